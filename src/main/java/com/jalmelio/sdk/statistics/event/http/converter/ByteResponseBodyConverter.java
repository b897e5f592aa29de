/*
 * Retrofit converter that reads an entire response body into one byte array and closes the body
 * before returning those bytes.
 */
package com.jalmelio.sdk.statistics.event.http.converter;

import java.io.IOException;

import okhttp3.ResponseBody;

import retrofit2.Converter;

/**
 * 将响应体读取为 byte[]。
 */
final class ByteResponseBodyConverter implements Converter<ResponseBody, byte[]> {
    @Override
    public byte[] convert(ResponseBody value) throws IOException {
        byte[] data = value.bytes();
        value.close();
        return data;
    }
}
