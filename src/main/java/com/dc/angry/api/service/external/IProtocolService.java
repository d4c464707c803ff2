package com.dc.angry.api.service.external;

import com.dc.angry.base.task.ITask;

public interface IProtocolService {

    /** Shows the protocol page; completes with whether the user accepted it. */
    ITask<ProtocolShowResult> showHomePage();

    class ProtocolShowResult {
        public final boolean isAccept;

        public ProtocolShowResult(boolean isAccept) {
            this.isAccept = isAccept;
        }
    }
}
