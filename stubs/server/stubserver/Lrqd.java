/*
 * Stand-in for the H5 pages' user calls on growth.php (do=Lrqd.*, a test and start tool, not part
 * of the app); Growth dispatches them here.
 *   Lrqd.Collect: "contents" is the JSON object the page collected about its user; it is kept
 *                 under its "token" (answers true), anything else is refused (400).
 *   Lrqd.Phone:   answers the fields of SignUserPOJO (idfa, appKey, sign, time, imei, phone) from
 *                 what was collected for "token", with time set to now; data is null when nothing
 *                 was collected for it.
 */
package stubserver;

import static stubserver.StubServer.reply;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

final class Lrqd {

    private static final Gson GSON = new Gson();
    private static final String[] FIELDS = {"idfa", "appKey", "sign", "imei", "phone"};
    private static final Map<String, JsonObject> COLLECTED = new ConcurrentHashMap<>();

    private Lrqd() {
    }

    static void handle(HttpExchange ex, Map<String, String> p, String op) throws IOException {
        if (op.equals("Lrqd.Collect")) {
            JsonObject record;
            try {
                record = GSON.fromJson(String.valueOf(p.get("contents")), JsonObject.class);
            } catch (RuntimeException e) {
                record = null;
            }
            if (record == null || !record.has("token")) {
                reply(ex, 400, "contents must be a JSON object with a token", null);
                return;
            }
            COLLECTED.put(record.get("token").getAsString(), record);
            reply(ex, 200, "ok", true);
            return;
        }
        JsonObject record = COLLECTED.get(String.valueOf(p.get("token")));
        if (record == null) {
            reply(ex, 200, "ok", null);
            return;
        }
        Map<String, Object> data = new LinkedHashMap<>();
        for (String field : FIELDS) {
            data.put(field, record.has(field) ? record.get(field).getAsString() : "");
        }
        data.put("time", String.valueOf(System.currentTimeMillis() / 1000));
        reply(ex, 200, "ok", data);
    }
}
