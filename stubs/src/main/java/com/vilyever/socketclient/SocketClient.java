/*
 * Stand-in for com.vilyever.socketclient.SocketClient of the AndroidSocketClient fork the SDK was
 * built with (no registry serves it): a small TCP client on java.net.Socket. Every frame, both
 * ways, is the magic bytes, the payload length as a big-endian integer of the configured width,
 * then the payload. connect opens the socket in the calling thread and reads frames on a thread of
 * ThreadExecTool; bytes that do not start a frame are reported as missing packets and skipped. The
 * disconnect is reported once, whether the remote side, a failed write or disconnect() ends it.
 */
package com.vilyever.socketclient;

import com.vilyever.socketclient.helper.ClientReceivingEvent;
import com.vilyever.socketclient.helper.ClientSendingEvent;
import com.vilyever.socketclient.helper.ClientStatusEvent;
import com.vilyever.socketclient.helper.DisconnectedEvent;
import com.vilyever.socketclient.helper.SocketResponsePacket;
import com.vilyever.socketclient.util.ThreadExecTool;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.concurrent.atomic.AtomicBoolean;

public class SocketClient {
    private final String host;
    private final int port;
    private final int connectTimeout;
    private final int lengthBytes;
    private final byte[] magicNumber;

    private volatile Socket socket;
    private ClientStatusEvent statusEvent;
    private final AtomicBoolean disconnected = new AtomicBoolean(false);

    protected SocketClient(String host, int port, int connectTimeout, int lengthBytes, byte[] magicNumber) {
        this.host = host;
        this.port = port;
        this.connectTimeout = connectTimeout;
        this.lengthBytes = lengthBytes;
        this.magicNumber = magicNumber;
    }

    public void connect(ClientStatusEvent statusEvent, ClientSendingEvent sendingEvent, ClientReceivingEvent receivingEvent) {
        this.statusEvent = statusEvent;
        Socket s = new Socket();
        try {
            s.setTcpNoDelay(true);
            s.connect(new InetSocketAddress(host, port), connectTimeout);
        } catch (IOException e) {
            closeQuietly(s);
            onDisconnected("connect to " + host + ":" + port + " failed: " + e.getMessage(), e);
            return;
        }
        socket = s;
        statusEvent.onConnected(this);
        ThreadExecTool.getInstance().exec(() -> readLoop(s, receivingEvent));
    }

    public void send(byte[] data) {
        Socket s = socket;
        if (s == null) {
            return;
        }
        byte[] frame = new byte[magicNumber.length + lengthBytes + data.length];
        System.arraycopy(magicNumber, 0, frame, 0, magicNumber.length);
        for (int i = 0; i < lengthBytes; i++) {
            frame[magicNumber.length + i] = (byte) (data.length >>> ((lengthBytes - 1 - i) * 8));
        }
        System.arraycopy(data, 0, frame, magicNumber.length + lengthBytes, data.length);
        try {
            OutputStream out = s.getOutputStream();
            synchronized (this) {
                out.write(frame);
                out.flush();
            }
        } catch (IOException e) {
            closeQuietly(s);
            onDisconnected("send failed: " + e.getMessage(), e);
        }
    }

    public void disconnect() {
        Socket s = socket;
        if (s != null) {
            closeQuietly(s);
        }
        onDisconnected("disconnected by client", null);
    }

    private void readLoop(Socket s, ClientReceivingEvent receivingEvent) {
        try {
            DataInputStream in = new DataInputStream(s.getInputStream());
            while (true) {
                int matched = 0;
                while (matched < magicNumber.length) {
                    int b = in.read();
                    if (b < 0) {
                        throw new IOException("connection closed by remote");
                    }
                    if ((byte) b == magicNumber[matched]) {
                        matched++;
                    } else {
                        matched = 0;
                        if (receivingEvent != null) {
                            receivingEvent.onReceivePacketMissing(this, null, 1, "unexpected byte " + b + " before a frame");
                        }
                    }
                }
                int length = 0;
                for (int i = 0; i < lengthBytes; i++) {
                    length = (length << 8) | in.readUnsignedByte();
                }
                byte[] payload = new byte[length];
                in.readFully(payload);
                SocketResponsePacket packet = new SocketResponsePacket(payload, false);
                if (receivingEvent != null) {
                    receivingEvent.onReceivePacketBegin(this, packet);
                    receivingEvent.onReceivePacketEnd(this, packet);
                }
                statusEvent.onResponse(this, packet);
            }
        } catch (IOException e) {
            closeQuietly(s);
            onDisconnected(e.getMessage() == null ? "connection closed" : e.getMessage(), e);
        }
    }

    private void onDisconnected(String reason, Throwable cause) {
        if (disconnected.compareAndSet(false, true) && statusEvent != null) {
            statusEvent.onDisconnected(this, new DisconnectedEvent(reason, cause));
        }
    }

    private static void closeQuietly(Socket s) {
        try {
            s.close();
        } catch (IOException ignored) {
        }
    }
}
