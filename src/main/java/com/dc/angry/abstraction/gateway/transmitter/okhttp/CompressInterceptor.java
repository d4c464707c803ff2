/*
 * An OkHttp interceptor for gateway traffic that tells the gateway which compression types the
 * client accepts, can compress the outgoing body, and inflates a compressed response body using
 * the type named in the Gw-Compress-Type response header. Compression and decompression both go
 * through the IDataProcessorService, which is looked up on first use. Requests tagged as
 * heartbeats by a KSRequestTag skip decompression; unless also tagged as Traefik, they must carry
 * a Gw-Code header. Failures in any of these steps surface as IOException, so OkHttp callers treat
 * them like network errors.
 */
package com.dc.angry.abstraction.gateway.transmitter.okhttp;

import android.text.TextUtils;

import com.dc.angry.api.service.ServiceFinderProxy;
import com.dc.angry.api.service.internal.IDataProcessorService;
import com.dc.angry.plugin_libs_ksc.interceptor.KSRequestTag;
import com.dc.angry.sdk_client.GatewayProtobuf;

import java.util.Objects;

import java.io.IOException;
import java.util.Locale;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import okio.Buffer;

public class CompressInterceptor implements Interceptor {
    /**
     * Looked up by getDataProcessorService on first use and then reused.
     */
    private IDataProcessorService mDataProcessorService;

    /**
     * Returns false, so the compress branch in intercept never runs as shown and every outgoing
     * request has Gw-Compress-Type removed.
     */
    private boolean enableCompress() {
        return false;
    }

    private IDataProcessorService getDataProcessorService() {
        if (mDataProcessorService == null) {
            mDataProcessorService = ServiceFinderProxy.findService(IDataProcessorService.class);
        }
        return mDataProcessorService;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();

        // Read from the original request before it is rebuilt; null for untagged requests, which
        // then take the ordinary decompression path.
        KSRequestTag requestTag = request.tag(KSRequestTag.class);

        Request.Builder builder = request.newBuilder();

        // 发送数据时支持对发送的数据进行压缩的压缩算法
        builder.header("Gw-Accept-Compress-Type", "zstd,gzip");

        // 压缩
        if (enableCompress() && (request.body() != null)) {
            builder.header("Gw-Compress-Type", "zstd"); // 对发送数据进行压缩并使用zstd压缩算法
            // The whole body is buffered in memory so its raw bytes can be handed to compress;
            // try-with-resources closes the buffer afterwards.
            try (final Buffer buffer = new Buffer()) {
                request.body().writeTo(buffer);
                byte[] data = buffer.readByteArray();
                byte[] compressData = getDataProcessorService().compress(GatewayProtobuf.CompressType.ZSTD, data);
                // builder.post sets the method to POST and keeps the original content type for the
                // compressed bytes.
                builder.post(RequestBody.create(request.body().contentType(), compressData));
            } catch (Throwable throwable) {
                // Any failure, including a NullPointerException when no data processor service is
                // found, is rethrown as an IOException that keeps the cause.
                throw new IOException("gateway compressError: " + throwable.getMessage(), throwable);
            }
        } else {
            // Strips any Gw-Compress-Type set earlier, so the gateway is not told that an
            // uncompressed body is compressed.
            builder.removeHeader("Gw-Compress-Type");
        }

        Response response = chain.proceed(builder.build());

        // 尝试解压缩
        if (response.isSuccessful()) {
            // Heartbeats are validated, not decompressed: a successful non-Traefik heartbeat whose
            // Gw-Code header is absent or empty counts as a failure.
            if (requestTag != null && requestTag.isHeartbeat()) {
                if (!requestTag.isTraefik() && (TextUtils.isEmpty(response.header("Gw-Code")))) {
                    if (response.body() != null) response.close();
                    throw new IOException("heartbeat failed, nontraefik gateway missing gw-code.");
                }
            } else {
                ResponseBody responseBody = response.body();
                if (responseBody != null) {
                    String compressType = response.header("Gw-Compress-Type");
                    // An absent or empty header means the body is plain, and the response is
                    // returned unchanged at the end.
                    if (!TextUtils.isEmpty(compressType)) {
                        final Response.Builder decompressBuilder = response.newBuilder();
                        GatewayProtobuf.CompressType decompressType;
                        // Matching is done on the upper-cased value, so "zstd", "Zstd" and "ZSTD"
                        // all select ZSTD; any other value, such as "br", throws before the body
                        // is read.
                        switch (Objects.requireNonNull(compressType).toUpperCase(Locale.getDefault())) {
                            case "NONE":
                                decompressType = GatewayProtobuf.CompressType.NONE_COMPRESS;
                                break;
                            case "GZIP":
                                decompressType = GatewayProtobuf.CompressType.GZIP;
                                break;
                            case "ZSTD":
                                decompressType = GatewayProtobuf.CompressType.ZSTD;
                                break;
                            default:
                                response.close();
                                throw new IOException("gateway compress type: " + compressType + ", is unsupported right now.");
                        }
                        try {
                            // bytes() reads the whole body into memory; the decompressed bytes are
                            // wrapped in a new body that keeps the original content type.
                            byte[] bytes = responseBody.bytes();
                            byte[] decompressData = getDataProcessorService().decompress(decompressType, bytes);
                            decompressBuilder.body(ResponseBody.create(responseBody.contentType(), decompressData));
                            return decompressBuilder.build();
                        } catch (Throwable throwable) {
                            // The error message carries the gateway's trace-id header and the
                            // request URL so the failure can be matched to server logs; if the URL
                            // cannot be built, it stays empty.
                            String traceId = response.header("trace-id");
                            String url = "";
                            try {
                                url = request.url().url().toString();
                            } catch (Exception e) {
                                // do nothing
                            }
                            throw new IOException("gateway decompressType: " + decompressType.name()
                                    + ", causeBy:\n" + throwable.getMessage() + "\n url:" + url  + "\n traceId:" + traceId, throwable);
                        } finally {
                            // Runs on both success and failure, so the original response is always
                            // closed; a successful result holds its own in-memory body and is not
                            // affected.
                            try {
                                response.close();
                            } catch (Throwable ignored) {
                            }
                        }
                    }
                }
            }
        }

        // Reached for unsuccessful responses, heartbeats, responses without a body and bodies with
        // no compression header.
        return response;
    }
}
