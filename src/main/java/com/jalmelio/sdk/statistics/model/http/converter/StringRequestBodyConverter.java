package com.jalmelio.sdk.statistics.model.http.converter;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import retrofit2.Converter;

/**
 * Turns a String request body into an OkHttp body typed application/octet-stream.
 */
final class StringRequestBodyConverter implements Converter<String, RequestBody> {
    private static final MediaType MEDIA_TYPE = MediaType.parse("application/octet-stream");

    @Override public RequestBody convert(String value) throws IOException {
        // With no charset in the media type, OkHttp encodes the string as UTF-8.
        return RequestBody.create(MEDIA_TYPE, value);
    }
}
