/*
 * Part of the stand-in game server (for the game's TCP gateway, "DCRPC", which is not on this
 * machine): reads and writes one GatewayMessage in the protobuf wire format of the SDK's
 * gateway.proto (type 1, id 2, isHeartbeat 3, isOneway 4, compress 5, status 6, encryption 7,
 * servicePath 8, serviceMethod 9, metadata map 10, body 11), and one frame of the gateway's
 * framing: 0xD2, the payload length as a big-endian uint32, then the payload.
 */
package standin.server;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

public class GatewayWire {
    public static final int MAGIC = 0xD2;
    public static final int RESP = 1;
    public static final int ENCRYPTION = 1;
    public static final int CHAHCA20 = 2;

    /** One gateway message; fields left at their defaults are not written. */
    public static class Msg {
        public int type;
        public int id;
        public boolean heartbeat;
        public boolean oneway;
        public int compress;
        public int status;
        public int encryption;
        public String servicePath = "";
        public String serviceMethod = "";
        public final Map<String, String> metadata = new LinkedHashMap<>();
        public byte[] body = new byte[0];
    }

    /** Reads one frame's payload; null at the end of the stream. */
    public static byte[] readFrame(DataInputStream in) throws IOException {
        int magic = in.read();
        if (magic < 0) {
            return null;
        }
        if (magic != MAGIC) {
            throw new IOException("frame does not start with 0xD2 but " + magic);
        }
        byte[] payload = new byte[in.readInt()];
        in.readFully(payload);
        return payload;
    }

    public static void writeFrame(OutputStream out, byte[] payload) throws IOException {
        byte[] frame = new byte[5 + payload.length];
        frame[0] = (byte) MAGIC;
        for (int i = 0; i < 4; i++) {
            frame[1 + i] = (byte) (payload.length >>> (24 - 8 * i));
        }
        System.arraycopy(payload, 0, frame, 5, payload.length);
        out.write(frame);
        out.flush();
    }

    public static Msg decode(byte[] data) throws IOException {
        Reader r = new Reader(data);
        Msg m = new Msg();
        while (r.pos < data.length) {
            int tag = (int) r.varint();
            int field = tag >>> 3;
            if ((tag & 7) == 0) {
                long v = r.varint();
                switch (field) {
                    case 1: m.type = (int) v; break;
                    case 2: m.id = (int) v; break;
                    case 3: m.heartbeat = v != 0; break;
                    case 4: m.oneway = v != 0; break;
                    case 5: m.compress = (int) v; break;
                    case 6: m.status = (int) v; break;
                    case 7: m.encryption = (int) v; break;
                    default: break;
                }
            } else if ((tag & 7) == 2) {
                byte[] v = r.bytes();
                if (field == 8) {
                    m.servicePath = new String(v, StandardCharsets.UTF_8);
                } else if (field == 9) {
                    m.serviceMethod = new String(v, StandardCharsets.UTF_8);
                } else if (field == 10) {
                    Reader e = new Reader(v);
                    String key = "";
                    String value = "";
                    while (e.pos < v.length) {
                        int entryTag = (int) e.varint();
                        String s = new String(e.bytes(), StandardCharsets.UTF_8);
                        if (entryTag >>> 3 == 1) key = s; else value = s;
                    }
                    m.metadata.put(key, value);
                } else if (field == 11) {
                    m.body = v;
                }
            } else {
                // A field of wire type 1 or 5 (fixed64, fixed32) makes decode throw here.
                // Protobuf's own parsers skip an unknown field of those wire types and go on
                // reading the message.
                throw new IOException("unexpected wire type " + (tag & 7) + " of field " + field);
            }
        }
        return m;
    }

    public static byte[] encode(Msg m) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        varintField(out, 1, m.type);
        varintField(out, 2, m.id);
        varintField(out, 3, m.heartbeat ? 1 : 0);
        varintField(out, 4, m.oneway ? 1 : 0);
        varintField(out, 5, m.compress);
        varintField(out, 6, m.status);
        varintField(out, 7, m.encryption);
        bytesField(out, 8, m.servicePath.getBytes(StandardCharsets.UTF_8));
        bytesField(out, 9, m.serviceMethod.getBytes(StandardCharsets.UTF_8));
        for (Map.Entry<String, String> entry : m.metadata.entrySet()) {
            ByteArrayOutputStream e = new ByteArrayOutputStream();
            bytesField(e, 1, entry.getKey().getBytes(StandardCharsets.UTF_8));
            bytesField(e, 2, entry.getValue().getBytes(StandardCharsets.UTF_8));
            tag(out, 10, 2);
            varint(out, e.size());
            out.write(e.toByteArray(), 0, e.size());
        }
        bytesField(out, 11, m.body);
        return out.toByteArray();
    }

    private static void varintField(ByteArrayOutputStream out, int field, int value) {
        if (value != 0) {
            tag(out, field, 0);
            varint(out, value);
        }
    }

    private static void bytesField(ByteArrayOutputStream out, int field, byte[] value) {
        if (value.length > 0) {
            tag(out, field, 2);
            varint(out, value.length);
            out.write(value, 0, value.length);
        }
    }

    private static void tag(ByteArrayOutputStream out, int field, int wireType) {
        varint(out, (field << 3) | wireType);
    }

    private static void varint(ByteArrayOutputStream out, long value) {
        // int32 negatives are written as ten-byte varints, as protobuf does
        while ((value & ~0x7FL) != 0) {
            out.write((int) ((value & 0x7F) | 0x80));
            value >>>= 7;
        }
        out.write((int) value);
    }

    private static class Reader {
        final byte[] data;
        int pos;

        Reader(byte[] data) {
            this.data = data;
        }

        long varint() throws IOException {
            long result = 0;
            for (int shift = 0; shift < 64; shift += 7) {
                if (pos >= data.length) {
                    throw new IOException("truncated varint");
                }
                byte b = data[pos++];
                result |= (long) (b & 0x7F) << shift;
                if ((b & 0x80) == 0) {
                    return result;
                }
            }
            throw new IOException("malformed varint");
        }

        byte[] bytes() throws IOException {
            int length = (int) varint();
            if (length < 0 || pos + length > data.length) {
                throw new IOException("truncated field");
            }
            byte[] v = new byte[length];
            System.arraycopy(data, pos, v, 0, length);
            pos += length;
            return v;
        }
    }
}
