/*
 * A static logging front end that forwards every call to a swappable ILogService. Until the
 * service starts, calls are queued in a CacheLogService. When the Android onCreate event fires, a
 * sub thread looks up ILogInnerService. If there is none, it replays the queue into a
 * ConsoleLogService at once; otherwise it waits for the inner service's init callback to supply
 * the real logger and then replays. Every static method swallows exceptions, so a failing logger
 * never breaks its caller.
 */
package com.dc.angry.abstraction.impl.log;

import com.dc.angry.api.service.IServiceLifecycle;
import com.dc.angry.api.service.ServiceFinderProxy;
import com.dc.angry.api.service.internal.IAndroidService;
import com.dc.angry.api.service.internal.ILogInnerService;
import com.dc.angry.api.service.internal.ILogService;
import com.dc.angry.api.service.internal.IThirdSdkService;
import com.dc.angry.base.apt.ano.ServiceProvider;
import com.dc.angry.base.arch.action.Action1;
import com.dc.angry.base.task.ITask;
import com.dc.angry.base.task.Tasker;
import com.dc.angry.utils.common.UIHandler;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@ServiceProvider(IThirdSdkService.class)
public class AKLogger implements IThirdSdkService, IServiceLifecycle<Object> {
    /**
     * Starts as a cache so that calls made before startup are kept rather than lost; popCachedLogs
     * replaces it.
     */
    private static volatile ILogService log = new CacheLogService();
    /**
     * Set by the generated provider's finding; onServiceStart needs it to be non-null.
     */
    IAndroidService androidService;

    public static void debug(String message) {
        try {
            log.debug(message);
        } catch (Exception ignored) {
        }
    }

    public static void doMonitor(Object payLoad) {
        try {
            log.doMonitor(payLoad);
        } catch (Exception ignored) {
        }
    }

    public static void error(String message) {
        try {
            log.error(message);
        } catch (Exception ignored) {
        }
    }

    public static void event(String serviceProvider, String eventKey, ILogService.EventBean eventBean) {
        try {
            log.event(serviceProvider, eventKey, eventBean);
        } catch (Exception ignored) {
        }
    }

    public static void event(String serviceProvider, String eventKey, Map<String, ?> eventBean) {
        try {
            log.event(serviceProvider, eventKey, eventBean, null);
        } catch (Exception ignored) {
        }
    }

    public static void event(String serviceProvider, String eventKey, Map<String, ?> eventBean, String openId) {
        try {
            log.event(serviceProvider, eventKey, eventBean, openId);
        } catch (Exception ignored) {
        }
    }

    public static void fatal(String message) {
        try {
            log.fatal(message);
        } catch (Exception ignored) {
        }
    }

    public static void info(String message) {
        try {
            log.info(message);
        } catch (Exception ignored) {
        }
    }
    /**
     * Takes the queued calls out of the current logger, installs newLog, replays each call on it
     * in its original order and returns the count; for example, three cached debug calls are
     * replayed in order and 3 is returned. If the current logger is not a cache, nothing is
     * replayed and 0 is returned.
     */
    private int popCachedLogs(ILogService newLog) {
        ILogService oldLog = log;
        log = newLog;
        List<Action1<ILogService>> logs;
        if (oldLog instanceof CacheLogService) {
            logs = ((CacheLogService) oldLog).popCacheLogs();
        } else {
            logs = new ArrayList<>();
        }
        for (Action1<ILogService> action : logs) {
            action.call(newLog);
        }
        return logs.size();
    }

    public static ITask<Boolean> sendDcMonitor(String gw_url, Map<String, ?> extraParam) {
        try {
            return log.sendDcMonitor(gw_url, extraParam);
        } catch (Exception e) {
            // A failure yields a task that has already succeeded with false instead of throwing.
            return Tasker.success(false);
        }
    }

    public static void trace(String message) {
        try {
            log.trace(message);
        } catch (Exception ignored) {
        }
    }

    public static void vital(String serviceProvider, String eventKey, Map<String, ?> vitalBean) {
        try {
            log.vital(serviceProvider, eventKey, vitalBean);
        } catch (Exception ignored) {
        }
    }

    public static void warn(String message) {
        try {
            log.warn(message);
        } catch (Exception ignored) {
        }
    }
    @Override
    public void onServiceLoad(Object payload) {

    }

    @Override
    public void onServiceStart() {
        androidService.getLifeCycle().getOnCreate().subscribe(bundle -> {
            // 在sub线程中寻找服务
            UIHandler.INSTANCE.runOnSubThread(() -> {
                // 看是否拥有log服务，如果是有的话就替换
                ILogInnerService logInnerService = ServiceFinderProxy.findService(ILogInnerService.class);
                // With no inner log service, the queued calls go to the console logger right away.
                if (logInnerService == null) {
                    popCachedLogs(new ConsoleLogService());
                } else {
                    // Otherwise the swap waits until the inner service's init callback passes its
                    // logger into popCachedLogs.
                    logInnerService.registerInitCallback(this::popCachedLogs);
                }
            });
        });
    }

    @Override
    public void onServiceUnload() {

    }
}
