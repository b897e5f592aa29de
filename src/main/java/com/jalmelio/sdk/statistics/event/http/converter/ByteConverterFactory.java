/*
 * Lets Retrofit carry byte[] request and response bodies unchanged. Each side is matched only when
 * the declared type is exactly byte[].class. Any other type is declined, so Retrofit asks the next
 * converter factory.
 */
package com.jalmelio.sdk.statistics.event.http.converter;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Converter;
import retrofit2.Retrofit;

/**
 * byte[] bodies both ways.
 */
public final class ByteConverterFactory extends Converter.Factory {

    public static ByteConverterFactory create() {
        return new ByteConverterFactory();
    }

    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
        // Returning null tells Retrofit this factory does not handle the type, so it moves on to
        // any later factory.
        return type == byte[].class ? new ByteResponseBodyConverter() : null;
    }

    @Override
    public Converter<?, RequestBody> requestBodyConverter(Type type, Annotation[] parameterAnnotations,
                                                          Annotation[] methodAnnotations, Retrofit retrofit) {
        // Only a raw byte[] @Body matches; a generic or boxed array type falls through to other
        // factories.
        return type == byte[].class ? new ByteRequestBodyConverter() : null;
    }
}
