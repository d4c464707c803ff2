/*
 * A log strategy that only writes each log to the local log file, never sending it; the write goes
 * through AbsLogStrategy.write, not ILogMachine.dump (which would call this strategy again).
 */
package com.dc.angry.abstraction.impl.log.strategy;

import com.dc.angry.abstraction.abs.log.AbsLogStrategy;
import com.dc.angry.api.bean.log.AbsLogInfo;
import com.dc.angry.api.interfaces.log.ILogMachine;
import com.dc.angry.base.task.ITask;
import com.dc.angry.base.task.Tasker;

import kotlin.Unit;

public class DumpOnlyLogStrategy<T extends AbsLogInfo> extends AbsLogStrategy<T> {

    public DumpOnlyLogStrategy(ILogMachine<T> logMachine) {
        super(logMachine);
    }

    @Override
    public ITask<Unit> handle(T logInfo) {
        write(logInfo);
        return Tasker.success(Unit.INSTANCE);
    }
}
