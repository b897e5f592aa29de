/*
 * Stand-in for the update server (a test and start tool, not part of the app): answers the update
 * SDK's check, GET soft.beta.example/json.php?do=Update&version_code=N&packagename=...&channel=...
 * (com.jalmelio.sdk.update.http.ApiService), from the version it holds. A held version above the
 * asked version_code gives {"code":200,"data":{version_code, version_name, notification, sdk_type,
 * url, file, md5, ...}} with the URL of its APK (served by Files from stubs/data); otherwise a
 * non-200 code with a message. do=User.Misc.Location goes to Profile; other "do" values are not this
 * service's: 404.
 * The APK stubs/data/update/theme-diy-101.apk holds only a manifest (package com.jalmelio.theme.diy,
 * versionCode 101), made with `aapt package -M AndroidManifest.xml -I framework-res.apk -F ...`.
 * A test may change what the server holds (versionCode...) and read the last request's parameters.
 */
package stubserver;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.File;
import java.io.IOException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.Map;

public final class Update implements HttpHandler {

    /** What the server holds: the version it offers, its text for the dialog and its APK. */
    public static volatile int versionCode = 101;
    public static volatile String versionName = "1.0.1";
    public static volatile String notification = "1.0.1: 新增字体下载, 修复已知问题";
    public static volatile String apk = "update/theme-diy-101.apk";

    /** The parameters of the last update check. */
    public static volatile Map<String, String> lastParams;

    @Override
    public void handle(HttpExchange ex) throws IOException {
        Map<String, String> params = StubServer.params(ex, StubServer.readBody(ex));
        if ("User.Misc.Location".equals(params.get("do"))) {
            Profile.handle(ex, params, params.get("do"), null);
            return;
        }
        if (Contents.handle(ex, params)) {
            return;
        }
        if (!"Update".equals(params.get("do"))) {
            StubServer.send(ex, 404, "text/plain", new byte[0]);
            return;
        }
        lastParams = params;
        int asked;
        try {
            asked = Integer.parseInt(params.get("version_code"));
        } catch (NumberFormatException e) {
            asked = 0;
        }
        JsonObject json = new JsonObject();
        if (versionCode <= asked) {
            json.addProperty("code", 304);
            json.addProperty("message", "当前已是最新版本");
            StubServer.sendJson(ex, json.toString());
            return;
        }
        File file = new File(new File(StubServer.STUBS, "data"), apk);
        JsonObject data = new JsonObject();
        data.addProperty("version_code", versionCode);
        data.addProperty("version_name", versionName);
        data.addProperty("notification", notification);
        data.addProperty("sdk_type", "default");
        data.addProperty("type", "update");
        data.addProperty("url", "http://" + ex.getRequestHeaders().getFirst("Host") + Files.PREFIX + apk);
        data.addProperty("file", file.getName().replaceAll("\\.apk$", ""));
        data.addProperty("md5", md5(java.nio.file.Files.readAllBytes(file.toPath())));
        data.addProperty("markets", "");
        data.addProperty("ctime", file.lastModified() / 1000);
        data.addProperty("third", Boolean.parseBoolean(params.get("third")));
        json.addProperty("code", 200);
        json.addProperty("message", "发现新版本");
        json.add("data", data);
        StubServer.sendJson(ex, json.toString());
    }

    static String md5(byte[] bytes) throws IOException {
        try {
            return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(bytes)));
        } catch (Exception e) {
            throw new IOException(e);
        }
    }
}
