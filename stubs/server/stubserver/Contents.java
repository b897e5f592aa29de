/*
 * Stand-in for the contents server's json.php (a test and start tool, not part of the app); the
 * /json.php handler (Update) hands it the "do" values below.
 *   Resource.Font.Info (id): the font of that id among those the DIY server holds
 *       (stubs/data/diy/res.json "Font"), as {id, name, fileUrl, preview, fileSize}, fileUrl being the
 *       font file it serves (stubs/data/diy/font/font.ttf); an unknown id: code 404.
 *   Last (packagename): the APK held for that package, stubs/data/apk/<packagename>.apk with its
 *       version from stubs/data/apk/apps.json, as {version_code, version_name, type, file, ctime,
 *       third, url, md5, notification, markets, AppName}; an unknown package: code 404.
 * The envelope is {code, message, data} with code 200 on success.
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsExchange;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Map;

final class Contents {

    private static final Gson GSON = new Gson();

    private Contents() {
    }

    /** Answers the request if its "do" is one of this service's; false otherwise. */
    static boolean handle(HttpExchange ex, Map<String, String> params) throws IOException {
        String op = String.valueOf(params.get("do"));
        String base = (ex instanceof HttpsExchange ? "https://" : "http://") + ex.getRequestHeaders().getFirst("Host");
        JsonObject data;
        if (op.equals("Resource.Font.Info")) {
            data = font(base, String.valueOf(params.get("id")));
        } else if (op.equals("Last")) {
            data = apk(base, String.valueOf(params.get("packagename")));
        } else {
            return false;
        }
        JsonObject json = new JsonObject();
        json.addProperty("code", data == null ? 404 : 200);
        json.addProperty("message", data == null ? "not found" : "ok");
        json.add("data", data);
        StubServer.sendJson(ex, json.toString());
        return true;
    }

    private static JsonObject font(String base, String id) throws IOException {
        for (JsonElement e : read("diy/res.json").getAsJsonArray("Font")) {
            JsonObject font = e.getAsJsonObject();
            if (font.get("id").getAsString().equals(id)) {
                JsonObject data = new JsonObject();
                data.addProperty("id", id);
                data.addProperty("name", id);
                data.addProperty("fileUrl", base + Files.PREFIX + "diy/font/font.ttf");
                data.addProperty("preview", base + font.get("show").getAsString());
                data.addProperty("fileSize", file("diy/font/font.ttf").length());
                return data;
            }
        }
        return null;
    }

    private static JsonObject apk(String base, String packageName) throws IOException {
        JsonObject held = read("apk/apps.json").getAsJsonObject(packageName);
        File file = file("apk/" + packageName + ".apk");
        if (held == null || !file.isFile()) {
            return null;
        }
        JsonObject data = held.deepCopy();
        data.addProperty("type", "manual");
        data.addProperty("file", packageName);
        data.addProperty("ctime", file.lastModified() / 1000);
        data.addProperty("third", false);
        data.addProperty("url", base + Files.PREFIX + "apk/" + file.getName());
        data.addProperty("md5", Update.md5(java.nio.file.Files.readAllBytes(file.toPath())));
        data.addProperty("markets", "");
        return data;
    }

    private static File file(String path) {
        return new File(new File(StubServer.STUBS, "data"), path);
    }

    private static JsonObject read(String path) throws IOException {
        return GSON.fromJson(new String(java.nio.file.Files.readAllBytes(file(path).toPath()), StandardCharsets.UTF_8), JsonObject.class);
    }
}
