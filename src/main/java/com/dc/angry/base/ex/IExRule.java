package com.dc.angry.base.ex;

/** How errors are turned into text: the JSON dump, the DcEx string and the stack. */
public interface IExRule {
    String dump(Throwable throwable);

    String getDcExString(Throwable throwable);

    String getStack(Throwable throwable);
}
