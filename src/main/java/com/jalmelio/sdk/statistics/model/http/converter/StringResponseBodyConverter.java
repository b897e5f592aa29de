package com.jalmelio.sdk.statistics.model.http.converter;

import java.io.IOException;

import okhttp3.ResponseBody;

import retrofit2.Converter;

/**
 * Reads a whole OkHttp response body into a String, then closes it.
 */
final class StringResponseBodyConverter implements Converter<ResponseBody, String> {
    @Override public String convert(ResponseBody value) throws IOException {
        // Loads the entire body into memory, so this suits only small responses.
        String data = value.string();
        value.close();
        return data;
    }
}
