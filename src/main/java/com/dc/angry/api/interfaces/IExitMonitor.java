/*
 * Told about an exit request: whether it shows its own exit UI, and whether a third party will
 * carry out the exit itself.
 */
package com.dc.angry.api.interfaces;

public interface IExitMonitor {
    boolean isProvideUI();

    boolean willThirdPartInvokeExit();
}
