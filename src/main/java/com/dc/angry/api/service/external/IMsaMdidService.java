/*
 * Answers an OAID string asynchronously, through a task rather than a return value.
 */
package com.dc.angry.api.service.external;

import com.dc.angry.base.task.ITask;

public interface IMsaMdidService {

    ITask<String> getMdidOaid();
}
