/*
 * Starts a network diagnosis of the given int type without any user interface.
 */
package com.dc.angry.api.service.external;

public interface INetworkDiagnosisService {
    void startDiagnosisNoUI(int type);
}
