/*
 * Shows a line of text, made only when it is shown, in the on-screen log view.
 */
package com.dc.angry.api.service.internal;

import com.dc.angry.base.arch.func.Func0;

public interface ILogViewService {
    void showLogView(Func0<String> content);
}
