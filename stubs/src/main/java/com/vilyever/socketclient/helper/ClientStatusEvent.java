/*
 * Stand-in for the AndroidSocketClient fork's com.vilyever.socketclient.helper.ClientStatusEvent:
 * connection state changes and each packet received.
 */
package com.vilyever.socketclient.helper;

import com.vilyever.socketclient.SocketClient;

public interface ClientStatusEvent {
    void onConnected(SocketClient client);

    void onDisconnected(SocketClient client, DisconnectedEvent e);

    void onResponse(SocketClient client, SocketResponsePacket responsePacket);
}
