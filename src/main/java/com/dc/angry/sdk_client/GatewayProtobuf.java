package com.dc.angry.sdk_client;

import com.dianchu.protobuf.ByteString;
import com.dianchu.protobuf.CodedInputStream;
import com.dianchu.protobuf.ExtensionRegistryLite;
import com.dianchu.protobuf.GeneratedMessageLite;
import com.dianchu.protobuf.InvalidProtocolBufferException;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.Map;

public final class GatewayProtobuf {
    private GatewayProtobuf() {
    }

    public static void registerAllExtensions(com.dianchu.protobuf.ExtensionRegistryLite registry) {
    }

    public enum MessageType implements com.dianchu.protobuf.Internal.EnumLite {
        REQ(0),
        RESP(1),
        UNRECOGNIZED(-1),
        ;

        /**
         * <code>REQ = 0;</code>
         */
        public static final int REQ_VALUE = 0;
        /**
         * <code>RESP = 1;</code>
         */
        public static final int RESP_VALUE = 1;


        public final int getNumber() {
            if (this == UNRECOGNIZED) {
                throw new IllegalArgumentException(
                        "Can't get the number of an unknown enum value.");
            }
            return value;
        }

        /**
         * @param value The numeric wire value of the corresponding enum entry.
         * @return The enum associated with the given numeric wire value.
         * @deprecated Use {@link #forNumber(int)} instead.
         */
        @Deprecated
        public static MessageType valueOf(int value) {
            return forNumber(value);
        }

        public static MessageType forNumber(int value) {
            switch (value) {
                case 0:
                    return REQ;
                case 1:
                    return RESP;
                default:
                    return null;
            }
        }

        public static com.dianchu.protobuf.Internal.EnumLiteMap<MessageType>
        internalGetValueMap() {
            return internalValueMap;
        }

        private static final com.dianchu.protobuf.Internal.EnumLiteMap<
                MessageType> internalValueMap =
                new com.dianchu.protobuf.Internal.EnumLiteMap<MessageType>() {
                    public MessageType findValueByNumber(int number) {
                        return MessageType.forNumber(number);
                    }
                };

        public static com.dianchu.protobuf.Internal.EnumVerifier
        internalGetVerifier() {
            return MessageTypeVerifier.INSTANCE;
        }      private static final class MessageTypeVerifier implements
                com.dianchu.protobuf.Internal.EnumVerifier {
            static final com.dianchu.protobuf.Internal.EnumVerifier INSTANCE =
                    new MessageTypeVerifier();

            @Override
            public boolean isInRange(int number) {
                return MessageType.forNumber(number) != null;
            }
        }

        private final int value;

        private MessageType(int value) {
            this.value = value;
        }

    }

    public static final class GatewayMessage extends
            com.dianchu.protobuf.GeneratedMessageLite<
                    GatewayMessage, GatewayMessage.Builder> implements
            GatewayMessageOrBuilder {
        private GatewayMessage() {
        }    private static volatile com.dianchu.protobuf.Parser<GatewayMessage> PARSER;
        public static final int TYPE_FIELD_NUMBER = 1;
        private int type_;

        public int getTypeValue() {
            return type_;
        }

        @Override
        public MessageType getType() {
            MessageType result = MessageType.forNumber(type_);
            return result == null ? MessageType.UNRECOGNIZED : result;
        }

        private void setTypeValue(int value) {
            type_ = value;
        }

        private void setType(MessageType value) {
            type_ = value.getNumber();
        }

        private void clearType() {
            type_ = 0;
        }    public static final int ID_FIELD_NUMBER = 2;
        private int id_;

        @Override
        public int getId() {
            return id_;
        }

        private void setId(int value) {
            id_ = value;
        }

        private void clearId() {
            id_ = 0;
        }    public static final int ISHEARTBEAT_FIELD_NUMBER = 3;
        private boolean isHeartbeat_;

        @Override
        public boolean getIsHeartbeat() {
            return isHeartbeat_;
        }

        private void setIsHeartbeat(boolean value) {
            isHeartbeat_ = value;
        }

        private void clearIsHeartbeat() {
            isHeartbeat_ = false;
        }    public static final int ISONEWAY_FIELD_NUMBER = 4;
        private boolean isOneway_;

        @Override
        public boolean getIsOneway() {
            return isOneway_;
        }

        private void setIsOneway(boolean value) {
            isOneway_ = value;
        }

        private void clearIsOneway() {
            isOneway_ = false;
        }    public static final int COMPRESS_FIELD_NUMBER = 5;
        private int compress_;

        @Override
        public int getCompressValue() {
            return compress_;
        }

        @Override
        public CompressType getCompress() {
            CompressType result = CompressType.forNumber(compress_);
            return result == null ? CompressType.UNRECOGNIZED : result;
        }

        private void setCompressValue(int value) {
            compress_ = value;
        }

        private void setCompress(CompressType value) {
            compress_ = value.getNumber();
        }

        private void clearCompress() {
            compress_ = 0;
        }    public static final int STATUS_FIELD_NUMBER = 6;
        private int status_;

        public int getStatusValue() {
            return status_;
        }

        @Override
        public StatusType getStatus() {
            StatusType result = StatusType.forNumber(status_);
            return result == null ? StatusType.UNRECOGNIZED : result;
        }

        private void setStatusValue(int value) {
            status_ = value;
        }

        private void setStatus(StatusType value) {
            status_ = value.getNumber();
        }

        private void clearStatus() {
            status_ = 0;
        }    public static final int ENCRYPTION_FIELD_NUMBER = 7;
        private int encryption_;

        @Override
        public int getEncryptionValue() {
            return encryption_;
        }

        @Override
        public EncryptionType getEncryption() {
            EncryptionType result = EncryptionType.forNumber(encryption_);
            return result == null ? EncryptionType.UNRECOGNIZED : result;
        }

        private void setEncryptionValue(int value) {
            encryption_ = value;
        }

        private void setEncryption(EncryptionType value) {
            encryption_ = value.getNumber();
        }

        private void clearEncryption() {
            encryption_ = 0;
        }    public static final int SERVICEPATH_FIELD_NUMBER = 8;
        private String servicePath_ = "";
        @Override
        public String getServicePath() {
            return servicePath_;
        }

        @Override
        public ByteString getServicePathBytes() {
            return ByteString.copyFromUtf8(servicePath_);
        }

        private void setServicePath(String value) {
            value.getClass();
            servicePath_ = value;
        }

        private void clearServicePath() {
            servicePath_ = getDefaultInstance().getServicePath();
        }

        private void setServicePathBytes(ByteString value) {
            checkByteStringIsUtf8(value);
            servicePath_ = value.toStringUtf8();
        }    public static final int SERVICEMETHOD_FIELD_NUMBER = 9;
        private String serviceMethod_ = "";
        @Override
        public String getServiceMethod() {
            return serviceMethod_;
        }

        @Override
        public ByteString getServiceMethodBytes() {
            return ByteString.copyFromUtf8(serviceMethod_);
        }

        private void setServiceMethod(String value) {
            value.getClass();
            serviceMethod_ = value;
        }

        private void clearServiceMethod() {
            serviceMethod_ = getDefaultInstance().getServiceMethod();
        }

        private void setServiceMethodBytes(ByteString value) {
            checkByteStringIsUtf8(value);
            serviceMethod_ = value.toStringUtf8();
        }    public static final int METADATA_FIELD_NUMBER = 10;
        private static final class MetadataDefaultEntryHolder {
            static final com.dianchu.protobuf.MapEntryLite<
                    String, String> defaultEntry =
                    com.dianchu.protobuf.MapEntryLite
                            .<String, String>newDefaultInstance(
                                    com.dianchu.protobuf.WireFormat.FieldType.STRING,
                                    "",
                                    com.dianchu.protobuf.WireFormat.FieldType.STRING,
                                    "");
        }
        private com.dianchu.protobuf.MapFieldLite<
                String, String> metadata_ =
                com.dianchu.protobuf.MapFieldLite.emptyMapField();
        private com.dianchu.protobuf.MapFieldLite<String, String>
        internalGetMetadata() {
            return metadata_;
        }
        private com.dianchu.protobuf.MapFieldLite<String, String>
        internalGetMutableMetadata() {
            if (!metadata_.isMutable()) {
                metadata_ = metadata_.mutableCopy();
            }
            return metadata_;
        }

        public int getMetadataCount() {
            return internalGetMetadata().size();
        }
        @Override
        public boolean containsMetadata(
                String key) {
            key.getClass();
            return internalGetMetadata().containsKey(key);
        }
        /**
         * Use {@link #getMetadataMap()} instead.
         */
        @Override
        @Deprecated
        public java.util.Map<String, String> getMetadata() {
            return getMetadataMap();
        }
        @Override
        public java.util.Map<String, String> getMetadataMap() {
            return java.util.Collections.unmodifiableMap(
                    internalGetMetadata());
        }
        @Override

        public String getMetadataOrDefault(
                String key,
                String defaultValue) {
            key.getClass();
            java.util.Map<String, String> map =
                    internalGetMetadata();
            return map.containsKey(key) ? map.get(key) : defaultValue;
        }
        @Override
        public String getMetadataOrThrow(
                String key) {
            key.getClass();
            java.util.Map<String, String> map =
                    internalGetMetadata();
            if (!map.containsKey(key)) {
                throw new IllegalArgumentException();
            }
            return map.get(key);
        }

        private Map<String, String> getMutableMetadataMap() {
            return internalGetMutableMetadata();
        }    public static final int BODY_FIELD_NUMBER = 11;
        private com.dianchu.protobuf.ByteString body_ = ByteString.EMPTY;
        @Override
        public com.dianchu.protobuf.ByteString getBody() {
            return body_;
        }

        private void setBody(ByteString value) {
            value.getClass();
            body_ = value;
        }

        private void clearBody() {
            body_ = getDefaultInstance().getBody();
        }

        public static GatewayMessage parseFrom(ByteBuffer data)
                throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
        }

        public static GatewayMessage parseFrom(ByteBuffer data, ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
        }

        public static GatewayMessage parseFrom(ByteString data)
                throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
        }

        public static GatewayMessage parseFrom(ByteString data, ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
        }

        public static GatewayMessage parseFrom(byte[] data)
                throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
        }

        public static GatewayMessage parseFrom(byte[] data, ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
        }

        public static GatewayMessage parseFrom(InputStream input)
                throws IOException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
        }

        public static GatewayMessage parseFrom(InputStream input, ExtensionRegistryLite extensionRegistry)
                throws IOException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
        }

        public static GatewayMessage parseDelimitedFrom(InputStream input)
                throws IOException {
            return parseDelimitedFrom(DEFAULT_INSTANCE, input);
        }

        public static GatewayMessage parseDelimitedFrom(InputStream input, ExtensionRegistryLite extensionRegistry)
                throws IOException {
            return parseDelimitedFrom(DEFAULT_INSTANCE, input, extensionRegistry);
        }

        public static GatewayMessage parseFrom(CodedInputStream input)
                throws IOException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
        }

        public static GatewayMessage parseFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry)
                throws IOException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
        }

        public static Builder newBuilder() {
            return DEFAULT_INSTANCE.createBuilder();
        }

        public static Builder newBuilder(GatewayMessage prototype) {
            return DEFAULT_INSTANCE.createBuilder(prototype);
        }
        public static final class Builder extends
                com.dianchu.protobuf.GeneratedMessageLite.Builder<
                        GatewayMessage, Builder> implements
                GatewayMessageOrBuilder {
            private Builder() {
                super(DEFAULT_INSTANCE);
            }

            @Override
            public boolean containsMetadata(
                    String key) {
                key.getClass();
                return instance.getMetadataMap().containsKey(key);
            }
            @Override
            public MessageType getType() {
                return instance.getType();
            }

            public Builder setType(MessageType value) {
                copyOnWrite();
                instance.setType(value);
                return this;
            }

            @Override
            public int getTypeValue() {
                return instance.getTypeValue();
            }
            public Builder setTypeValue(int value) {
                copyOnWrite();
                instance.setTypeValue(value);
                return this;
            }

            @Override
            public int getId() {
                return instance.getId();
            }
            public Builder clearType() {
                copyOnWrite();
                instance.clearType();
                return this;
            }

            public Builder setId(int value) {
                copyOnWrite();
                instance.setId(value);
                return this;
            }

            public Builder clearId() {
                copyOnWrite();
                instance.clearId();
                return this;
            }

            @Override
            public boolean getIsHeartbeat() {
                return instance.getIsHeartbeat();
            }
            public Builder setIsHeartbeat(boolean value) {
                copyOnWrite();
                instance.setIsHeartbeat(value);
                return this;
            }

            public Builder clearIsHeartbeat() {
                copyOnWrite();
                instance.clearIsHeartbeat();
                return this;
            }

            @Override
            public boolean getIsOneway() {
                return instance.getIsOneway();
            }
            public Builder setIsOneway(boolean value) {
                copyOnWrite();
                instance.setIsOneway(value);
                return this;
            }

            public Builder clearIsOneway() {
                copyOnWrite();
                instance.clearIsOneway();
                return this;
            }

            @Override
            public int getCompressValue() {
                return instance.getCompressValue();
            }
            public Builder setCompressValue(int value) {
                copyOnWrite();
                instance.setCompressValue(value);
                return this;
            }

            @Override
            public CompressType getCompress() {
                return instance.getCompress();
            }
            public Builder setCompress(CompressType value) {
                copyOnWrite();
                instance.setCompress(value);
                return this;
            }

            public Builder clearCompress() {
                copyOnWrite();
                instance.clearCompress();
                return this;
            }

            @Override
            public int getStatusValue() {
                return instance.getStatusValue();
            }
            public Builder setStatusValue(int value) {
                copyOnWrite();
                instance.setStatusValue(value);
                return this;
            }

            @Override
            public StatusType getStatus() {
                return instance.getStatus();
            }
            public Builder setStatus(StatusType value) {
                copyOnWrite();
                instance.setStatus(value);
                return this;
            }

            public Builder clearStatus() {
                copyOnWrite();
                instance.clearStatus();
                return this;
            }    @Override
            public int getEncryptionValue() {
                return instance.getEncryptionValue();
            }
            public Builder setEncryptionValue(int value) {
                copyOnWrite();
                instance.setEncryptionValue(value);
                return this;
            }

            @Override
            public EncryptionType getEncryption() {
                return instance.getEncryption();
            }
            public Builder setEncryption(EncryptionType value) {
                copyOnWrite();
                instance.setEncryption(value);
                return this;
            }

            public Builder clearEncryption() {
                copyOnWrite();
                instance.clearEncryption();
                return this;
            }    @Override
            public String getServicePath() {
                return instance.getServicePath();
            }    @Override
            public com.dianchu.protobuf.ByteString
            getServicePathBytes() {
                return instance.getServicePathBytes();
            }    public Builder setServicePath(
                    String value) {
                copyOnWrite();
                instance.setServicePath(value);
                return this;
            }    public Builder clearServicePath() {
                copyOnWrite();
                instance.clearServicePath();
                return this;
            }

            public Builder setServicePathBytes(
                    com.dianchu.protobuf.ByteString value) {
                copyOnWrite();
                instance.setServicePathBytes(value);
                return this;
            }    @Override
            public String getServiceMethod() {
                return instance.getServiceMethod();
            }    @Override
            public com.dianchu.protobuf.ByteString
            getServiceMethodBytes() {
                return instance.getServiceMethodBytes();
            }    public Builder setServiceMethod(
                    String value) {
                copyOnWrite();
                instance.setServiceMethod(value);
                return this;
            }    public Builder clearServiceMethod() {
                copyOnWrite();
                instance.clearServiceMethod();
                return this;
            }

            public Builder setServiceMethodBytes(
                    com.dianchu.protobuf.ByteString value) {
                copyOnWrite();
                instance.setServiceMethodBytes(value);
                return this;
            }    @Override
            public int getMetadataCount() {
                return instance.getMetadataMap().size();
            }    public Builder clearMetadata() {
                copyOnWrite();
                instance.getMutableMetadataMap().clear();
                return this;
            }
            @Override
            public java.util.Map<String, String> getMetadataMap() {
                return java.util.Collections.unmodifiableMap(
                        instance.getMetadataMap());
            }    public Builder removeMetadata(
                    String key) {
                key.getClass();
                copyOnWrite();
                instance.getMutableMetadataMap().remove(key);
                return this;
            }
            /**
             * Use {@link #getMetadataMap()} instead.
             */
            @Override
            @Deprecated
            public java.util.Map<String, String> getMetadata() {
                return getMetadataMap();
            }
            @Override

            public String getMetadataOrDefault(
                    String key,
                    String defaultValue) {
                key.getClass();
                java.util.Map<String, String> map =
                        instance.getMetadataMap();
                return map.containsKey(key) ? map.get(key) : defaultValue;
            }

            public Builder putMetadata(
                    String key,
                    String value) {
                key.getClass();
                value.getClass();
                copyOnWrite();
                instance.getMutableMetadataMap().put(key, value);
                return this;
            }
            @Override
            public String getMetadataOrThrow(
                    String key) {
                key.getClass();
                java.util.Map<String, String> map =
                        instance.getMetadataMap();
                if (!map.containsKey(key)) {
                    throw new IllegalArgumentException();
                }
                return map.get(key);
            }

            public Builder putAllMetadata(
                    java.util.Map<String, String> values) {
                copyOnWrite();
                instance.getMutableMetadataMap().putAll(values);
                return this;
            }

            @Override
            public com.dianchu.protobuf.ByteString getBody() {
                return instance.getBody();
            }

            public Builder setBody(ByteString value) {
                copyOnWrite();
                instance.setBody(value);
                return this;
            }    public Builder clearBody() {
                copyOnWrite();
                instance.clearBody();
                return this;
            }
        }

        @Override
        @SuppressWarnings({"unchecked", "fallthrough"})
        protected final Object dynamicMethod(
                com.dianchu.protobuf.GeneratedMessageLite.MethodToInvoke method,
                Object arg0, Object arg1) {
            switch (method) {
                case NEW_MUTABLE_INSTANCE: {
                    return new GatewayMessage();
                }
                case NEW_BUILDER: {
                    return new Builder();
                }
                case BUILD_MESSAGE_INFO: {
                    // Field names in wire order, with the map entry prototype after metadata_
                    Object[] objects = new Object[]{
                            "type_",
                            "id_",
                            "isHeartbeat_",
                            "isOneway_",
                            "compress_",
                            "status_",
                            "encryption_",
                            "servicePath_",
                            "serviceMethod_",
                            "metadata_",
                            MetadataDefaultEntryHolder.defaultEntry,
                            "body_",
                    };
                    String info =
                            "\u0000\u000b\u0000\u0000\u0001\u000b\u000b\u0001\u0000\u0000\u0001\f\u0002" +
                                    "\u0004\u0003\u0007\u0004\u0007\u0005\f\u0006\f\u0007\f\b\u0208\t\u0208" +
                                    "\n2\u000b\n";
                    return newMessageInfo(DEFAULT_INSTANCE, info, objects);
                }
                case GET_DEFAULT_INSTANCE: {
                    return DEFAULT_INSTANCE;
                }
                case GET_PARSER: {
                    com.dianchu.protobuf.Parser<GatewayMessage> parser = PARSER;
                    if (parser == null) {
                        synchronized (GatewayMessage.class) {
                            parser = PARSER;
                            if (parser == null) {
                                PARSER = parser =
                                        new DefaultInstanceBasedParser<GatewayMessage>(
                                                DEFAULT_INSTANCE);
                            }
                        }
                    }
                    return parser;
                }
                case GET_MEMOIZED_IS_INITIALIZED: {
                    return (byte) 1;
                }
                case SET_MEMOIZED_IS_INITIALIZED: {
                    return null;
                }
            }
            throw new UnsupportedOperationException();
        }

        private static final GatewayMessage DEFAULT_INSTANCE = new GatewayMessage();

        static {
            GeneratedMessageLite.registerDefaultInstance(GatewayMessage.class, DEFAULT_INSTANCE);
        }

        public static GatewayMessage getDefaultInstance() {
            return DEFAULT_INSTANCE;
        }

        public static com.dianchu.protobuf.Parser<GatewayMessage> parser() {
            return DEFAULT_INSTANCE.getParserForType();
        }
    }

    public interface GatewayMessageOrBuilder extends
            com.dianchu.protobuf.MessageLiteOrBuilder {

        int getTypeValue();

        MessageType getType();


        int getId();


        boolean getIsHeartbeat();


        boolean getIsOneway();


        int getCompressValue();

        CompressType getCompress();


        int getStatusValue();

        StatusType getStatus();

        int getEncryptionValue();

        EncryptionType getEncryption();


        String getServicePath();

        com.dianchu.protobuf.ByteString getServicePathBytes();


        String getServiceMethod();

        com.dianchu.protobuf.ByteString getServiceMethodBytes();

        int getMetadataCount();

        boolean containsMetadata(
                String key);

        /**
         * Use {@link #getMetadataMap()} instead.
         */
        @Deprecated
        java.util.Map<String, String>
        getMetadata();

        java.util.Map<String, String>
        getMetadataMap();

        String getMetadataOrDefault(
                String key,
                String defaultValue);

        String getMetadataOrThrow(
                String key);

        com.dianchu.protobuf.ByteString getBody();
    }

    public enum CompressType implements com.dianchu.protobuf.Internal.EnumLite {
        NONE_COMPRESS(0),
        GZIP(1),
        ZSTD(2),
        UNRECOGNIZED(-1),
        ;

        /**
         * <code>NONE_COMPRESS = 0;</code>
         */
        public static final int NONE_COMPRESS_VALUE = 0;
        /**
         * <code>GZIP = 1;</code>
         */
        public static final int GZIP_VALUE = 1;
        /**
         * <code>ZSTD = 2;</code>
         */
        public static final int ZSTD_VALUE = 2;


        public final int getNumber() {
            if (this == UNRECOGNIZED) {
                throw new IllegalArgumentException(
                        "Can't get the number of an unknown enum value.");
            }
            return value;
        }

        /**
         * @param value The numeric wire value of the corresponding enum entry.
         * @return The enum associated with the given numeric wire value.
         * @deprecated Use {@link #forNumber(int)} instead.
         */
        @Deprecated
        public static CompressType valueOf(int value) {
            return forNumber(value);
        }

        public static CompressType forNumber(int value) {
            switch (value) {
                case 0:
                    return NONE_COMPRESS;
                case 1:
                    return GZIP;
                case 2:
                    return ZSTD;
                default:
                    return null;
            }
        }

        public static com.dianchu.protobuf.Internal.EnumLiteMap<CompressType>
        internalGetValueMap() {
            return internalValueMap;
        }

        private static final com.dianchu.protobuf.Internal.EnumLiteMap<
                CompressType> internalValueMap =
                new com.dianchu.protobuf.Internal.EnumLiteMap<CompressType>() {
                    public CompressType findValueByNumber(int number) {
                        return CompressType.forNumber(number);
                    }
                };

        public static com.dianchu.protobuf.Internal.EnumVerifier
        internalGetVerifier() {
            return CompressTypeVerifier.INSTANCE;
        }      private static final class CompressTypeVerifier implements
                com.dianchu.protobuf.Internal.EnumVerifier {
            static final com.dianchu.protobuf.Internal.EnumVerifier INSTANCE =
                    new CompressTypeVerifier();

            @Override
            public boolean isInRange(int number) {
                return CompressType.forNumber(number) != null;
            }
        }

        private final int value;

        private CompressType(int value) {
            this.value = value;
        }

    }

    public enum EncryptionType implements com.dianchu.protobuf.Internal.EnumLite {
        NONE_ENCRYPTION(0),
        ENCRYPTION(1),
        CHAHCA20(2),
        UNRECOGNIZED(-1),
        ;

        /**
         * <code>NONE_ENCRYPTION = 0;</code>
         */
        public static final int NONE_ENCRYPTION_VALUE = 0;
        /**
         * <code>ENCRYPTION = 1;</code>
         */
        public static final int ENCRYPTION_VALUE = 1;
        /**
         * <code>CHAHCA20 = 2;</code>
         */
        public static final int CHAHCA20_VALUE = 2;


        public final int getNumber() {
            if (this == UNRECOGNIZED) {
                throw new IllegalArgumentException(
                        "Can't get the number of an unknown enum value.");
            }
            return value;
        }

        /**
         * @param value The numeric wire value of the corresponding enum entry.
         * @return The enum associated with the given numeric wire value.
         * @deprecated Use {@link #forNumber(int)} instead.
         */
        @Deprecated
        public static EncryptionType valueOf(int value) {
            return forNumber(value);
        }

        public static EncryptionType forNumber(int value) {
            switch (value) {
                case 0:
                    return NONE_ENCRYPTION;
                case 1:
                    return ENCRYPTION;
                case 2:
                    return CHAHCA20;
                default:
                    return null;
            }
        }

        public static com.dianchu.protobuf.Internal.EnumLiteMap<EncryptionType>
        internalGetValueMap() {
            return internalValueMap;
        }

        private static final com.dianchu.protobuf.Internal.EnumLiteMap<
                EncryptionType> internalValueMap =
                new com.dianchu.protobuf.Internal.EnumLiteMap<EncryptionType>() {
                    public EncryptionType findValueByNumber(int number) {
                        return EncryptionType.forNumber(number);
                    }
                };

        public static com.dianchu.protobuf.Internal.EnumVerifier
        internalGetVerifier() {
            return EncryptionTypeVerifier.INSTANCE;
        }      private static final class EncryptionTypeVerifier implements
                com.dianchu.protobuf.Internal.EnumVerifier {
            static final com.dianchu.protobuf.Internal.EnumVerifier INSTANCE =
                    new EncryptionTypeVerifier();

            @Override
            public boolean isInRange(int number) {
                return EncryptionType.forNumber(number) != null;
            }
        }

        private final int value;

        private EncryptionType(int value) {
            this.value = value;
        }

    }

    public enum StatusType implements com.dianchu.protobuf.Internal.EnumLite {
        SUCCESS(0),
        FAILED(1),
        UNRECOGNIZED(-1),
        ;

        /**
         * <code>SUCCESS = 0;</code>
         */
        public static final int SUCCESS_VALUE = 0;
        /**
         * <code>FAILED = 1;</code>
         */
        public static final int FAILED_VALUE = 1;


        public final int getNumber() {
            if (this == UNRECOGNIZED) {
                throw new IllegalArgumentException(
                        "Can't get the number of an unknown enum value.");
            }
            return value;
        }

        /**
         * @param value The numeric wire value of the corresponding enum entry.
         * @return The enum associated with the given numeric wire value.
         * @deprecated Use {@link #forNumber(int)} instead.
         */
        @Deprecated
        public static StatusType valueOf(int value) {
            return forNumber(value);
        }

        public static StatusType forNumber(int value) {
            switch (value) {
                case 0:
                    return SUCCESS;
                case 1:
                    return FAILED;
                default:
                    return null;
            }
        }

        public static com.dianchu.protobuf.Internal.EnumLiteMap<StatusType>
        internalGetValueMap() {
            return internalValueMap;
        }

        private static final com.dianchu.protobuf.Internal.EnumLiteMap<
                StatusType> internalValueMap =
                new com.dianchu.protobuf.Internal.EnumLiteMap<StatusType>() {
                    public StatusType findValueByNumber(int number) {
                        return StatusType.forNumber(number);
                    }
                };

        public static com.dianchu.protobuf.Internal.EnumVerifier
        internalGetVerifier() {
            return StatusTypeVerifier.INSTANCE;
        }      private static final class StatusTypeVerifier implements
                com.dianchu.protobuf.Internal.EnumVerifier {
            static final com.dianchu.protobuf.Internal.EnumVerifier INSTANCE =
                    new StatusTypeVerifier();

            @Override
            public boolean isInRange(int number) {
                return StatusType.forNumber(number) != null;
            }
        }

        private final int value;

        private StatusType(int value) {
            this.value = value;
        }

    }


}
