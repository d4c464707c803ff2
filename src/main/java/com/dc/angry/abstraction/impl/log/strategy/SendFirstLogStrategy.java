/*
 * Sends each log through the log machine and falls back to a dump-only strategy when sending is
 * skipped or fails. Successful sends are counted. Once the count passes the configured limit,
 * every later log is only dumped.
 */
package com.dc.angry.abstraction.impl.log.strategy;

import android.os.Looper;

import com.dc.angry.abstraction.abs.log.AbsLogStrategy;
import com.dc.angry.abstraction.impl.log.exception.StrategyException;
import com.dc.angry.api.bean.log.AbsLogInfo;
import com.dc.angry.api.interfaces.log.ILogMachine;
import com.dc.angry.base.task.ITask;
import com.dc.angry.base.task.Tasker;

import kotlin.Unit;

public class SendFirstLogStrategy<T extends AbsLogInfo> extends AbsLogStrategy<T> {
    
    /**
     * Counts successful sends only; it is incremented inside the send task's callback, not when
     * handle is called.
     */
    private long sendRecordTimes = 0;
    private final long logLimitTimes;
    private final DumpOnlyLogStrategy<T> mDumpOnlyStrategy;

    // 默认无限发送
    public SendFirstLogStrategy(ILogMachine<T> logMachine) {
        // A limit of -1, like any value of zero or below, turns off the cap check in handle.
        this(logMachine, -1);
    }

    public SendFirstLogStrategy(ILogMachine<T> logMachine, long logLimitTimes) {
        super(logMachine);
        this.logLimitTimes = logLimitTimes;
        this.mDumpOnlyStrategy = new DumpOnlyLogStrategy<>(logMachine);
    }

    @Override
    public ITask<Unit> handle(T logInfo) {
        if (logLimitTimes > 0 && sendRecordTimes > logLimitTimes) {
            return mDumpOnlyStrategy.handle(logInfo);
        }
        // crash logs raised on the main thread are only dumped, not sent
        if (mLogMachine.logType().equals("type_crash") && Looper.myLooper() == Looper.getMainLooper()) {
            return mDumpOnlyStrategy.handle(logInfo);
        }
        return Tasker.from(mLogMachine.send(mLogMachine.getFileName(System.currentTimeMillis()), logInfo))
                .taskMap(data -> {
                    if (data.isSuccess()) {
                        sendRecordTimes = sendRecordTimes + 1;
                        return Tasker.success(Unit.INSTANCE);
                    }
                    // Throwing turns an unsuccessful send result into a task error, which triggers
                    // the doOnError dump fallback.
                    throw new StrategyException("send log failed");
                })
                .doOnError(e -> mDumpOnlyStrategy.handle(logInfo))
                .toTask();
    }
}
