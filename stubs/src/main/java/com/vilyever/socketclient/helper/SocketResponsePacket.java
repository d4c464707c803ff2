/*
 * Stand-in for the AndroidSocketClient fork's com.vilyever.socketclient.helper.SocketResponsePacket:
 * the payload of one received frame, and whether it was the socket layer's own heartbeat (this
 * client sends and expects none, so frames it reads are never heartbeats).
 */
package com.vilyever.socketclient.helper;

public class SocketResponsePacket {
    private final byte[] data;
    private final boolean heartBeat;

    public SocketResponsePacket(byte[] data, boolean heartBeat) {
        this.data = data;
        this.heartBeat = heartBeat;
    }

    public byte[] getData() {
        return data;
    }

    public boolean isHeartBeat() {
        return heartBeat;
    }
}
