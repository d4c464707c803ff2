/*
 * Stand-in for com.vilyever.socketclient.DcTcpClient of the AndroidSocketClient fork (no registry
 * serves it): a SocketClient set up through DcClientBuilder with host, port, connect timeout (ms),
 * width of the length field and the magic bytes that open each frame.
 */
package com.vilyever.socketclient;

public class DcTcpClient extends SocketClient {

    private DcTcpClient(DcClientBuilder builder) {
        super(builder.host, Integer.parseInt(builder.port), builder.connectTimeout, builder.lengthBytes, builder.magicNumber);
    }

    public static class DcClientBuilder {
        private final String host;
        private final String port;
        private int connectTimeout = 15 * 1000;
        private int lengthBytes = 4;
        private byte[] magicNumber = new byte[0];

        public DcClientBuilder(String host, String port) {
            this.host = host;
            this.port = port;
        }

        public DcClientBuilder setConnectTimeout(int connectTimeout) {
            this.connectTimeout = connectTimeout;
            return this;
        }

        public DcClientBuilder setBytesThatIndicateDataLength(int lengthBytes) {
            this.lengthBytes = lengthBytes;
            return this;
        }

        public DcClientBuilder setMagicNumber(byte[] magicNumber) {
            this.magicNumber = magicNumber;
            return this;
        }

        public DcTcpClient build() {
            return new DcTcpClient(this);
        }
    }
}
