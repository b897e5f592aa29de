/*
 * Stand-in for the growth server (growth.php, a test and start tool, not part of the app).
 * One handler for /growth.php that dispatches on "do" (the H5 pages' do=Lrqd.* go to Lrqd).
 * The tasks, their credits and the level thresholds are in stubs/data/growth/tasks.json. Per user
 * (token) it records the credits, the tasks completed today and the medals earned: a task
 * completed once a day earns its credits once, and a signed call whose sign does not match is
 * refused.
 */
package stubserver;

import static stubserver.StubServer.reply;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Keeps every user's state in memory for as long as this instance lives. Each request is handled
 * while holding this instance's lock, so the plain HashMap of users and the User fields are only
 * read or changed by one request at a time. The task and level data is read once, when the
 * instance is built.
 */
public class Growth implements HttpHandler {

    private static final Gson GSON = new Gson();

    /**
     * The parsed tasks.json, only ever read: "tasks" is an array of objects with alias, show and
     * credits, and "levels" is an array of integer credit thresholds.
     */
    private final JsonObject config;
    /**
     * Maps each token to its User. A User is created on the token's first counted call and is
     * never removed.
     */
    private final Map<String, User> users = new HashMap<>();

    /**
     * Credits add up across days and doneToday holds only the current day. Medals are never
     * cleared, so each one can be earned once per token for the life of the server.
     */
    private static class User {
        int credits;
        LocalDate day = LocalDate.now();
        final Set<String> doneToday = new HashSet<>();
        final Set<String> medals = new HashSet<>();
    }

    public Growth() {
        try {
            File file = new File(StubServer.STUBS, "data/growth/tasks.json");
            // If the file is missing or unreadable, the IOException becomes an
            // IllegalStateException, so a Growth cannot be built without its task data.
            config = GSON.fromJson(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8), JsonObject.class);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        Map<String, String> p = StubServer.params(ex, StubServer.readBody(ex));
        String op = String.valueOf(p.get("do"));
        // The Lrqd and AccountApi calls also run under this lock, so they wait for any growth call
        // in progress.
        synchronized (this) {
            switch (op) {
                case "Tasks":
                case "Task.Complete":
                case "Incentive.Task.Complete":
                case "Incentive.Medal.Callback":
                    // A null or empty token gets 401 before user() runs, so no User is ever kept
                    // under an empty token.
                    if (p.get("token") == null || p.get("token").isEmpty()) {
                        reply(ex, 401, "请先登录", null);
                        return;
                    }
                    // user() runs before dispatch, so a new day clears the completed tasks even
                    // for a plain "Tasks" call.
                    credits(ex, p, user(p.get("token")), op);
                    return;
                case "Lrqd.Collect":
                case "Lrqd.Phone":
                    Lrqd.handle(ex, p, op);
                    return;
                case "Lrqd.Task":
                    AccountApi.task(ex, p);
                    return;
                default:
                    reply(ex, 404, "unknown do: " + op, null);
            }
        }
    }

    private void credits(HttpExchange ex, Map<String, String> p, User user, String op) throws IOException {
        if (op.equals("Tasks")) {
            reply(ex, 200, "ok", taskList(user));
        } else if (op.equals("Task.Complete")) {
            completeTask(ex, user, p.get("alias"));
        } else if (signed(ex, p, p.get("token"))) {
            if (op.equals("Incentive.Task.Complete")) {
                completeAction(ex, user, p.get("type"));
            } else {
                medal(ex, user, p.get("type"), p.get("actName"));
            }
        }
    }

    /** The user of this token, with today's tasks cleared on a new day. */
    private User user(String token) {
        User user = users.computeIfAbsent(token, t -> new User());
        // For example, a user last seen yesterday has day set to today and doneToday emptied,
        // while credits and medals stay.
        if (!LocalDate.now().equals(user.day)) {
            user.day = LocalDate.now();
            user.doneToday.clear();
        }
        return user;
    }

    private Map<String, Object> taskList(User user) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (JsonElement e : config.getAsJsonArray("tasks")) {
            JsonObject task = e.getAsJsonObject();
            Map<String, Object> item = new LinkedHashMap<>();
            item.put("alias", task.get("alias").getAsString());
            item.put("completed", user.doneToday.contains(task.get("alias").getAsString()));
            item.put("show", task.get("show").getAsBoolean());
            list.add(item);
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("timestamp", System.currentTimeMillis() / 1000);
        data.put("taskList", list);
        data.put("userProfile", Collections.singletonMap("credits", user.credits));
        return data;
    }

    /** Credits the task if it is not yet done today; returns the credits earned (0 if none). */
    private int earn(User user, String alias) {
        // Returns -1 when no task has this alias, which includes a null alias. Returns 0 when
        // doneToday already holds the alias. Otherwise returns the task's credits. For a task
        // worth 10, the first call on a day adds 10 and returns 10, and a repeat that day returns
        // 0.
        for (JsonElement e : config.getAsJsonArray("tasks")) {
            JsonObject task = e.getAsJsonObject();
            if (task.get("alias").getAsString().equals(alias)) {
                if (!user.doneToday.add(alias)) {
                    return 0;
                }
                user.credits += task.get("credits").getAsInt();
                return task.get("credits").getAsInt();
            }
        }
        return -1;
    }

    private void completeTask(HttpExchange ex, User user, String alias) throws IOException {
        int earned = earn(user, alias);
        // Only an unknown alias is an error. A repeat gets 200 with a null toast and the credits
        // unchanged.
        if (earned < 0) {
            reply(ex, 404, "no such task: " + alias, null);
            return;
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("alias", alias);
        data.put("toast", earned > 0 ? "任务完成 +" + earned + " 积分" : null);
        data.put("credits", user.credits);
        data.put("completed", true);
        reply(ex, 200, "ok", data);
    }

    private void completeAction(HttpExchange ex, User user, String type) throws IOException {
        // The level is taken before earning so a rise can be seen. With levels [0,100,300], 90
        // credits give level 1. Earning 20 makes 110, which gives level 2, so isUpgrade is true.
        int before = level(user.credits);
        int earned = earn(user, type);
        if (earned < 0) {
            reply(ex, 404, "no such task: " + type, null);
            return;
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("action", type);
        data.put("toast", earned > 0 ? "任务完成 +" + earned + " 积分" : "今天已经领过了，明天再来吧");
        data.put("isUpgrade", level(user.credits) > before);
        data.put("isLimited", earned == 0);
        reply(ex, 200, "ok", data);
    }

    private void medal(HttpExchange ex, User user, String type, String actName) throws IOException {
        String medal = type + "/" + actName;
        // Set.add returns false for a repeat, so a second call with the same type and actName gets
        // isGet false, a null targetUri and isLimited true.
        boolean isGet = user.medals.add(medal);
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("type", type);
        data.put("isGet", isGet);
        data.put("targetUri", isGet ? "medal/" + medal : null);
        data.put("isLimited", !isGet);
        reply(ex, 200, "ok", data);
    }

    private int level(int credits) {
        int level = 0;
        // The level is the count of thresholds the credits reach, so the order of the thresholds
        // does not matter.
        for (JsonElement threshold : config.getAsJsonArray("levels")) {
            if (credits >= threshold.getAsInt()) {
                level++;
            }
        }
        return level;
    }

    /** sign = SHA-1 (lower-case hex) of token, timestamp, nonce and type, sorted and joined. */
    private boolean signed(HttpExchange ex, Map<String, String> p, String token) throws IOException {
        String[] values = {token, p.get("timestamp"), p.get("nonce"), p.get("type")};
        try {
            // A missing parameter leaves a null in the array, and sorting it throws. The catch
            // below turns that into a 403. The values sort as strings: token "b", timestamp "1",
            // nonce "a" and type "c" are hashed as "1abc".
            Arrays.sort(values);
            byte[] digest = MessageDigest.getInstance("SHA-1").digest(String.join("", values).getBytes(StandardCharsets.UTF_8));
            StringBuilder sign = new StringBuilder();
            for (byte b : digest) {
                // Masking with 0xff keeps negative bytes as two hex digits, so the sign is 40
                // lower-case characters.
                sign.append(String.format("%02x", b & 0xff));
            }
            // A missing sign parameter never equals the digest, so the call falls through to the
            // 403.
            if (sign.toString().equals(p.get("sign"))) {
                return true;
            }
        } catch (Exception e) {
            // a missing value: refused below
        }
        reply(ex, 403, "sign error", null);
        return false;
    }
}
