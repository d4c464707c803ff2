/*
 * Stand-in for the AndroidSocketClient fork's com.vilyever.socketclient.helper.ClientReceivingEvent:
 * the stages of receiving a packet, and bytes that belong to no packet.
 */
package com.vilyever.socketclient.helper;

import com.vilyever.socketclient.SocketClient;

public interface ClientReceivingEvent {
    void onReceivePacketBegin(SocketClient client, SocketResponsePacket responsePacket);

    void onReceivingPacketInProgress(SocketClient client, SocketResponsePacket responsePacket, float progress, int total);

    void onReceivePacketCancel(SocketClient client, SocketResponsePacket responsePacket);

    void onReceivePacketEnd(SocketClient client, SocketResponsePacket responsePacket);

    void onReceivePacketMissing(SocketClient client, SocketResponsePacket responsePacket, int type, String message);
}
