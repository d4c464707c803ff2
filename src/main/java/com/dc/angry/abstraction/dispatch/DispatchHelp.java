/*
 * Runs each named event callback at most once per process by recording its key in a shared list
 * under a class-wide lock. The first call with a key dispatches; later calls with that key do
 * nothing, even with a different callback or value.
 */
package com.dc.angry.abstraction.dispatch;

import com.dc.angry.api.interfaces.IEventDispatcher0;
import com.dc.angry.api.interfaces.IEventDispatcher1;

import java.util.ArrayList;
import java.util.List;

public class DispatchHelp {

    public static final String onApplicationCreate = "onApplicationCreate";
    public static final String onCreate = "onCreate";
    public static final String onAgreeProtocol = "onAgreeProtocol";

    public static final List<String> sDispatchList = new ArrayList<>();

    public static void singleDispatch(String key, IEventDispatcher0 call) {
        synchronized (DispatchHelp.class) {
            if (!sDispatchList.contains(key)) {
                // The key is recorded before the callback runs, so a callback that throws still
                // counts as dispatched; it also runs under the lock, so other threads wait until
                // it returns.
                sDispatchList.add(key);
                call.dispatch();
            }
        }
    }

    public static <T> void singleDispatch(String key, IEventDispatcher1<T> call, T value) {
        synchronized (DispatchHelp.class) {
            if (!sDispatchList.contains(key)) {
                sDispatchList.add(key);
                call.dispatch(value);
            }
        }
    }

}
