/*
 * An ILogService that records each call as an action to be replayed later on another ILogService,
 * in the order the calls arrived. The tasks Vector synchronizes appends made from several threads.
 * popCacheLogs hands over a snapshot of the queue and empties it, so each call is replayed once.
 */
package com.dc.angry.abstraction.impl.log;

import com.dc.angry.api.service.internal.ILogService;
import com.dc.angry.base.arch.action.Action1;
import com.dc.angry.base.task.ITask;
import com.dc.angry.base.task.Tasker;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Vector;

class CacheLogService implements ILogService {
    /**
     * Each entry captures one call's arguments and applies them to whatever logger it is later
     * given.
     */
    private final List<Action1<ILogService>> tasks = new Vector<>();

    @Override
    public void debug(String message) {
        tasks.add($ -> $.debug(message));
    }

    @Override
    public void doMonitor(Object payLoad) {
        tasks.add($ -> $.doMonitor(payLoad));
    }

    @Override
    public void error(String message) {
        tasks.add($ -> $.error(message));
    }

    @Override
    public void event(String serviceProvider, String eventKey, EventBean eventBean) {
        tasks.add($ -> $.event(serviceProvider, eventKey, eventBean));
    }

    @Override
    public void event(String serviceProvider, String eventKey, Map<String, ?> eventBean, String openId) {
        tasks.add($ -> $.event(serviceProvider, eventKey, eventBean, openId));
    }

    @Override
    public void fatal(String message) {
        tasks.add($ -> $.fatal(message));
    }

    @Override
    public void info(String message) {
        tasks.add($ -> $.info(message));
    }

    public List<Action1<ILogService>> popCacheLogs() {
        // Copying before clearing gives the caller a list it can iterate while new calls keep
        // appending to tasks.
        synchronized (tasks) {
            ArrayList<Action1<ILogService>> ret = new ArrayList<>(tasks);
            tasks.clear();
            return ret;
        }
    }

    @Override
    public ITask<Boolean> sendDcMonitor(String gw_url, Map<String, ?> extraParam) {
        // 保留tasks中原有的值，sendDcMonitor排列到最后
        return Tasker.empty().<ILogService>hookMap((t, span) -> {
                    // The queued entry is span::onSuccess, so replaying it passes the new logger
                    // into the task chain; taskMap then calls sendDcMonitor on that logger.
                    tasks.add(span::onSuccess);
                }).taskMap($ -> $.sendDcMonitor(gw_url, extraParam))
                .toTask();
    }

    @Override
    public void trace(String message) {
        tasks.add($ -> $.trace(message));
    }

    @Override
    public void vital(String serviceProvider, String eventKey, Map<String, ?> vitalBean) {
        tasks.add($ -> $.vital(serviceProvider, eventKey, vitalBean));
    }

    @Override
    public void warn(String message) {
        tasks.add($ -> $.warn(message));
    }
}
