/*
 * Rewrites each outgoing request so its body is sent encrypted. The body bytes go through DES
 * under the key from AppInfo.getEventEncryptKey(), are then XORed with that same key, and are
 * posted to the same URL as application/octet-stream. If encryption or the onward call throws, the
 * caller gets a local 400 response with an empty body instead of the exception.
 */
package com.jalmelio.sdk.statistics.event.http.interceptor;

import com.jalmelio.sdk.statistics.AppInfo;
import com.jalmelio.sdk.statistics.crypto.DES;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import okio.Buffer;

/**
 * 加密拦截器，加密方式如下：
 * req: Client -> DES -> XOR -> Server
 */
public class EncryptInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();

        // Needs a request that has a body; this copy happens before the try, so a failure here
        // still throws to the caller.
        Buffer buffer = new Buffer();
        request.body().writeTo(buffer);

        Response response;

        try {
            byte[] data = encrypt(buffer.readByteArray());

            Request req = request.newBuilder()
                    .url(request.url())
                    .post(RequestBody.create(MediaType.parse("application/octet-stream"), data))
                    .build();

            response = chain.proceed(req);
        } catch (Throwable e) {
            response = new Response.Builder()
                    .code(400)
                    .message("Bad Request")
                    .protocol(Protocol.HTTP_1_1)
                    .request(request)
                    .body(ResponseBody.create(
                            MediaType.parse("application/octet-stream"),
                            new byte[0]))
                    .build();
        }

        return response;
    }

    private byte[] encrypt(byte[] data) throws Exception {
        byte[] encryptKey = AppInfo.getEventEncryptKey();

        byte[] desOut = new DES().encrypt(data, encryptKey);
        byte[] xorOut = xorEncrypt(desOut, encryptKey);
        return xorOut;
    }

    private byte[] xorEncrypt(byte[] data, byte[] encryptKey) {
        // Only the first min(data length, key length) bytes are XORed, in place; e.g. a 16-byte
        // DES output with an 8-byte key changes bytes 0 to 7 and leaves 8 to 15 as they were.
        int length = Math.min(data.length, encryptKey.length);
        for (int i = 0; i < length; i++) {
            data[i] ^= encryptKey[i];
        }
        return data;
    }
}
