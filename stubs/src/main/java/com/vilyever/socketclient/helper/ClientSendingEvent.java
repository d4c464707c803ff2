/*
 * Stand-in for the AndroidSocketClient fork's com.vilyever.socketclient.helper.ClientSendingEvent,
 * the sending-progress listener of SocketClient.connect; the SDK passes none, so it has no members
 * here.
 */
package com.vilyever.socketclient.helper;

public interface ClientSendingEvent {
}
