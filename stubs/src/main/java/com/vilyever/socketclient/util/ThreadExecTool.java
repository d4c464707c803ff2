/*
 * Stand-in for the AndroidSocketClient fork's com.vilyever.socketclient.util.ThreadExecTool: runs
 * tasks on a shared pool of daemon threads.
 */
package com.vilyever.socketclient.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ThreadExecTool {
    private static final ThreadExecTool INSTANCE = new ThreadExecTool();

    private final ExecutorService executor = Executors.newCachedThreadPool(r -> {
        Thread thread = new Thread(r, "socket-client");
        thread.setDaemon(true);
        return thread;
    });

    public static ThreadExecTool getInstance() {
        return INSTANCE;
    }

    public void exec(Runnable runnable) {
        executor.execute(runnable);
    }
}
