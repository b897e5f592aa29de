/*
 * Stand-in for the user profile calls of the contents server (a test and start tool, not part of
 * the app). The accounts.php handler dispatches do=Profile.* here, Update (json.php) dispatches
 * do=User.Misc.Location. Every call carries the session "token"; a profile is kept per token, made
 * on first use (uid from a counter, nickname "用户<uid>", gender 保密, the rest empty).
 *   Profile.Get:     {uid, avatar, nickname, thumb, slogan, gender (保密|男|女), birthday, province,
 *                    city, phone}.
 *   Profile.Modify:  takes any of gender (0|1|2), birthday, province (pid) with city (cid), slogan,
 *                    nickname; region ids become the names of stubs/data/profile/regions.json.
 *                    Unknown gender or region ids are refused (400). Answers true.
 *   Profile.Avatar / Profile.Thumb: multipart, part "file"; kept by Files, its URL becomes the
 *                    avatar / thumb. Answers true.
 *   User.Misc.Location: the region list, [{pid, name, citys:[{cid, name}]}].
 * No token: 401. Other ops: 404.
 */
package stubserver;

import static stubserver.StubServer.reply;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public final class Profile {

    private static final Gson GSON = new Gson();
    private static final String[] GENDERS = {"保密", "男", "女"};
    private static final String[] FIELDS = {"avatar", "nickname", "thumb", "slogan", "gender",
            "birthday", "province", "city", "phone"};
    private static final Map<String, JsonObject> PROFILES = new ConcurrentHashMap<>();
    private static final AtomicInteger UID = new AtomicInteger(10000);

    private Profile() {
    }

    /** The profile kept for a session token (made on first use); tests may read or set it. */
    public static JsonObject of(String token) {
        return PROFILES.computeIfAbsent(token, t -> {
            JsonObject profile = new JsonObject();
            int uid = UID.incrementAndGet();
            profile.addProperty("uid", uid);
            for (String field : FIELDS) {
                profile.addProperty(field, "");
            }
            profile.addProperty("nickname", "用户" + uid);
            profile.addProperty("gender", GENDERS[0]);
            return profile;
        });
    }

    static void handle(HttpExchange ex, Map<String, String> p, String op, byte[] body) throws IOException {
        if (op.equals("User.Misc.Location")) {
            reply(ex, 200, "ok", regions());
            return;
        }
        String token = p.get("token");
        if (token == null || token.isEmpty()) {
            reply(ex, 401, "请先登录", null);
            return;
        }
        JsonObject profile = of(token);
        switch (op) {
            case "Profile.Get":
                reply(ex, 200, "ok", profile);
                return;
            case "Profile.Modify":
                modify(ex, p, profile);
                return;
            case "Profile.Avatar":
            case "Profile.Thumb":
                byte[] file = part(ex, body, "file");
                if (file == null) {
                    reply(ex, 400, "file is missing", null);
                    return;
                }
                String path = Files.put("profile/" + profile.get("uid").getAsString() + "-" + op
                        + "-" + System.nanoTime() + ".jpg", file);
                String url = "http://" + ex.getRequestHeaders().getFirst("Host") + path;
                profile.addProperty(op.equals("Profile.Avatar") ? "avatar" : "thumb", url);
                reply(ex, 200, "ok", true);
                return;
            default:
                StubServer.send(ex, 404, "text/plain", new byte[0]);
        }
    }

    private static void modify(HttpExchange ex, Map<String, String> p, JsonObject profile) throws IOException {
        Map<String, String> changes = new LinkedHashMap<>();
        if (p.containsKey("gender")) {
            int gender = p.get("gender").matches("[012]") ? Integer.parseInt(p.get("gender")) : -1;
            if (gender < 0) {
                reply(ex, 400, "gender must be 0, 1 or 2", null);
                return;
            }
            changes.put("gender", GENDERS[gender]);
        }
        if (p.containsKey("province")) {
            JsonObject province = find(regions(), "pid", p.get("province"));
            JsonObject city = province == null ? null
                    : find(province.getAsJsonArray("citys"), "cid", p.get("city"));
            if (city == null) {
                reply(ex, 400, "unknown region", null);
                return;
            }
            changes.put("province", province.get("name").getAsString());
            changes.put("city", city.get("name").getAsString());
        }
        for (String field : new String[]{"birthday", "slogan", "nickname"}) {
            if (p.containsKey(field)) {
                changes.put(field, p.get(field));
            }
        }
        synchronized (profile) {
            for (Map.Entry<String, String> e : changes.entrySet()) {
                profile.addProperty(e.getKey(), e.getValue());
            }
        }
        reply(ex, 200, "ok", true);
    }

    private static JsonArray regions() throws IOException {
        File file = new File(StubServer.STUBS, "data/profile/regions.json");
        return GSON.fromJson(new String(java.nio.file.Files.readAllBytes(file.toPath()),
                StandardCharsets.UTF_8), JsonArray.class);
    }

    private static JsonObject find(JsonArray list, String key, String id) {
        for (JsonElement e : list) {
            if (e.getAsJsonObject().get(key).getAsString().equals(id)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /** The body of the multipart part with this name, or null. */
    static byte[] part(HttpExchange ex, byte[] body, String name) {
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        int at = type.indexOf("boundary=");
        if (at < 0) {
            return null;
        }
        byte[] boundary = ("--" + type.substring(at + 9).replace("\"", "")).getBytes(StandardCharsets.ISO_8859_1);
        String text = new String(body, StandardCharsets.ISO_8859_1);
        String sep = new String(boundary, StandardCharsets.ISO_8859_1);
        for (String section : text.split(java.util.regex.Pattern.quote(sep))) {
            int headerEnd = section.indexOf("\r\n\r\n");
            if (headerEnd < 0 || !section.substring(0, headerEnd).contains("name=\"" + name + "\"")) {
                continue;
            }
            byte[] bytes = section.substring(headerEnd + 4).getBytes(StandardCharsets.ISO_8859_1);
            // the part ends with the CRLF before the next boundary
            return Arrays.copyOf(bytes, Math.max(0, bytes.length - 2));
        }
        return null;
    }
}
