/*
 * Retrofit converter that hands a byte array over unchanged as a request body of type
 * application/octet-stream, so raw bytes can be posted as is.
 */
package com.jalmelio.sdk.statistics.event.http.converter;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import retrofit2.Converter;

/**
 * 将 byte[] 转为 application/octet-stream 请求体。
 */
final class ByteRequestBodyConverter implements Converter<byte[], RequestBody> {
    private static final MediaType MEDIA_TYPE = MediaType.parse("application/octet-stream");

    @Override
    public RequestBody convert(byte[] value) throws IOException {
        return RequestBody.create(MEDIA_TYPE, value);
    }
}
