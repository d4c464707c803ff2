package com.dc.angry.api.interfaces.gateway;

/**
 * Hears the gateway connection: socket connected, gateway connected, and disconnected with the
 * cause. DefaultGatewayTcpMonitor ignores every event, so a listener overrides only those it needs.
 */
public interface IGatewayNetworkChangeListener {
    void onSocketConnected();

    void onConnected();

    void onDisconnected(Throwable throwable);

    class DefaultGatewayTcpMonitor implements IGatewayNetworkChangeListener {
        @Override
        public void onSocketConnected() {
        }

        @Override
        public void onConnected() {
        }

        @Override
        public void onDisconnected(Throwable throwable) {
        }
    }
}
