/*
 * Stand-in for the Cocos engine's com.cocos.lib.CocosHelper (libcocos Java part, served by no
 * registry). Only runOnGameThread: there is no game thread here, so the task runs at once on the
 * calling thread.
 */
package com.cocos.lib;

public class CocosHelper {
    public static void runOnGameThread(Runnable runnable) {
        runnable.run();
    }
}
