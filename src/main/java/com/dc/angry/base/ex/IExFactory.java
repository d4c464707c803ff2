/*
 * Makes a DcEx subtype: bare, around a cause, or with a sub-code and message.
 */
package com.dc.angry.base.ex;

public interface IExFactory<T extends DcEx> {
    T create();

    T create(Throwable cause);

    T create(Throwable cause, Integer subCode, String subMessage);
}
