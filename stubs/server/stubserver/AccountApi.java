/*
 * Stand-in for the sign-in service (a test and start tool, not part of the app): the account API
 * under /api/... and the contents server's accounts.php, on every host name of stubs/hosts.
 * Accounts live in memory: phone number, email, password and the QQ / WeChat / Weibo ids bound to
 * them; each account's profile (nickname, avatar, gender, ...) is the one Profile keeps, which
 * /api/account/profile and accounts.php (dispatched to Profile on "do") both read and change; its
 * uid is the account id. accounts.php's Password.Modify changes the password as
 * /api/password/info does.
 * A token names the account it was issued for (the app sends it as the "token" query parameter).
 * A verify code is six random digits, printed to System.out and readable through
 * verifyCode(account); a code is good once. A CMCC one-tap token ("cmcc.<number>.<random>", see
 * stubs/java com.cmic.sso.sdk) stands for the phone number in it. Every answer is the envelope
 * {code, message, data}: 200 on success, else 400 (refused), 401 (not logged in) or 404 (unknown).
 * The "sign" parameter is not checked. Uploaded avatars are served through Files.
 */
package stubserver;

import static stubserver.StubServer.reply;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

/**
 * Serves each request under one lock, LOCK, which task() also takes, so the account list, the
 * token map and the pending codes change one request at a time. handle reads the body and
 * parameters and turns the token parameter into an account, or null when it is absent or unknown.
 * It then hands accounts.php to accounts() and every other path to api(), keyed by method and
 * path, such as "POST /api/token/account". api() first answers the calls that need no login,
 * replies 401 to the rest when there is no account, then serves the logged-in calls, with 404 for
 * a call it does not know. Every sign-in ends in token(), which issues a fresh token each time;
 * older tokens for the same account stay in the map and keep working. Lookups scan the accounts in
 * creation order and take the first match.
 */
public class AccountApi implements HttpHandler {

    private static final Gson GSON = new Gson();
    private static final String[] GENDERS = {"保密", "男", "女"};

    private static final Object LOCK = new Object();
    private static final List<Account> ACCOUNTS = new ArrayList<>();
    private static final Map<String, Account> BY_TOKEN = new HashMap<>();
    /** phone number or email -> the last code sent to it */
    private static final Map<String, String> CODES = new HashMap<>();
    private static final Random RANDOM = new Random();
    private static int sNextId = 10001;

    static class Account {
        int id;
        String phone;
        String email;
        String password;
        /** qq / wechat / weibo -> the id bound */
        final Map<String, String> oauth = new HashMap<>();

        /** nickname, avatar, gender and the rest: kept by Profile, one per account */
        JsonObject profile() {
            JsonObject profile = Profile.of("account:" + id);
            profile.addProperty("uid", id);
            return profile;
        }
    }

    /** The last verify code sent to a phone number or email (null if none). */
    public static String verifyCode(String account) {
        synchronized (LOCK) {
            return CODES.get(account);
        }
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        byte[] body = StubServer.readBody(ex);
        Map<String, String> p = StubServer.params(ex, body);
        String path = ex.getRequestURI().getPath();
        synchronized (LOCK) {
            Account me = BY_TOKEN.get(p.get("token"));
            if (path.startsWith("/accounts.php")) {
                accounts(ex, p, body, me);
            } else {
                api(ex, p, body, ex.getRequestMethod() + " " + path, me);
            }
        }
    }

    /**
     * growth.php?do=Lrqd.Task (Growth dispatches it here): type=bindPhone answers whether the
     * account the token names has a phone bound, the task that earns the bind reward.
     */
    static void task(HttpExchange ex, Map<String, String> p) throws IOException {
        synchronized (LOCK) {
            Account me = BY_TOKEN.get(p.get("token"));
            if (me == null) {
                reply(ex, 401, "请先登录", null);
            } else if ("bindPhone".equals(p.get("type"))) {
                reply(ex, 200, "ok", me.phone != null);
            } else {
                reply(ex, 404, "unknown task: " + p.get("type"), null);
            }
        }
    }

    /**
     * accounts.php on the contents server: Password.Modify (password_old, password_new) changes the
     * password of the account the token names; the profile calls go to Profile, with the profile of
     * the account the token names (a token this service did not issue keeps a profile of its own).
     */
    private void accounts(HttpExchange ex, Map<String, String> p, byte[] body, Account me) throws IOException {
        if ("Password.Modify".equals(p.get("do"))) {
            if (me == null) {
                reply(ex, 401, "请先登录", null);
            } else {
                changePassword(ex, me, p.get("password_old"), p.get("password_new"));
            }
            return;
        }
        if (me != null) {
            p.put("token", "account:" + me.id);
            me.profile().addProperty("phone", me.phone == null ? "" : me.phone);
        }
        Profile.handle(ex, p, String.valueOf(p.get("do")), body);
    }

    private void api(HttpExchange ex, Map<String, String> p, byte[] body, String call, Account me) throws IOException {
        // calls made before logging in
        switch (call) {
            case "POST /api/verifycode/phonenum":
                if (!String.valueOf(p.get("phonenum")).matches("1[0-9]{10}")) {
                    reply(ex, 400, "手机号格式不正确", null);
                } else if ("register".equals(p.get("type")) && byPhone(p.get("phonenum")) != null) {
                    reply(ex, 400, "该手机号已注册", null);
                } else {
                    sendCode(ex, p.get("phonenum"), p.get("type"));
                }
                return;
            case "POST /api/verifycode/email":
                sendCode(ex, p.get("email"), p.get("type"));
                return;
            case "POST /api/token/phonenum":
                if (!codeOk(p.get("phonenum"), p.get("verify_code"))) {
                    reply(ex, 400, "验证码错误", null);
                } else if (byPhone(p.get("phonenum")) != null) {
                    reply(ex, 400, "该手机号已注册", null);
                } else {
                    Account account = create();
                    account.phone = p.get("phonenum");
                    account.password = p.get("password");
                    token(ex, account, true);
                }
                return;
            case "POST /api/token/account": {
                Account account = byPhone(p.get("account_name"));
                if (account == null) {
                    account = byEmail(p.get("account_name"));
                }
                if (account == null || account.password == null || !account.password.equals(p.get("password"))) {
                    reply(ex, 400, "帐号或密码错误", null);
                } else {
                    token(ex, account, false);
                }
                return;
            }
            case "POST /api/token/oauth": {
                String type = p.get("type");
                String id = p.get("access_token");
                if (id == null || id.isEmpty()) {
                    reply(ex, 400, "授权失败", null);
                    return;
                }
                Account account = byOauth(type, id);
                boolean isNew = account == null;
                if (isNew) {
                    account = create();
                    account.oauth.put(type, id);
                }
                token(ex, account, isNew);
                return;
            }
            case "POST /api/token/cmpassport": {
                String phone = cmccPhone(p.get("access_token"));
                if (phone == null) {
                    reply(ex, 400, "一键登录授权失败", null);
                    return;
                }
                Account account = byPhone(phone);
                boolean isNew = account == null;
                if (isNew) {
                    account = create();
                    account.phone = phone;
                }
                token(ex, account, isNew);
                return;
            }
            case "POST /api/password/phonenum":
            case "POST /api/password/email": {
                boolean byPhone = call.endsWith("phonenum");
                String name = p.get(byPhone ? "phonenum" : "email");
                Account account = byPhone ? byPhone(name) : byEmail(name);
                if (!codeOk(name, p.get("verify_code"))) {
                    reply(ex, 400, "验证码错误", null);
                } else if (account == null) {
                    reply(ex, 400, "该帐号未注册", null);
                } else {
                    account.password = p.get("password");
                    reply(ex, 200, "ok", true);
                }
                return;
            }
            case "POST /api/password/cmpassport": {
                Account account = byPhone(cmccPhone(p.get("access_token")));
                if (account == null || (me != null && account != me)) {
                    reply(ex, 400, "本机号码不是当前帐号绑定的手机号", null);
                } else {
                    account.password = p.get("password");
                    reply(ex, 200, "ok", true);
                }
                return;
            }
            case "GET /api/product/icon":
                products(ex);
                return;
            default:
                break;
        }
        if (me == null) {
            reply(ex, 401, "请先登录", null);
            return;
        }
        // calls of a logged-in account
        switch (call) {
            case "GET /api/token/info": {
                Map<String, Object> data = new LinkedHashMap<>();
                data.put("token", p.get("token"));
                reply(ex, 200, "ok", data);
                return;
            }
            case "POST /api/verifycode/password":
                if (me.password != null && me.password.equals(p.get("password"))) {
                    reply(ex, 200, "ok", true);
                } else {
                    reply(ex, 400, "密码错误", null);
                }
                return;
            case "POST /api/password/info":
                changePassword(ex, me, p.get("old_password"), p.get("new_password"));
                return;
            case "GET /api/account/info":
                reply(ex, 200, "ok", info(me, me.phone, false));
                return;
            case "GET /api/account/cmpassport": {
                String phone = cmccPhone(p.get("access_token"));
                Account holder = byPhone(phone);
                if (phone == null) {
                    reply(ex, 400, "一键登录授权失败", null);
                } else {
                    reply(ex, 200, "ok", info(me, phone, holder != null && holder != me));
                }
                return;
            }
            case "POST /api/account/cmpassport": {
                String phone = cmccPhone(p.get("access_token"));
                if (phone == null) {
                    reply(ex, 400, "一键登录授权失败", null);
                    return;
                }
                Account holder = byPhone(phone);
                if (holder != null) {
                    holder.phone = null;
                }
                me.phone = phone;
                reply(ex, 200, "ok", true);
                return;
            }
            case "POST /api/account/phonenum": {
                Account holder = byPhone(p.get("phonenum"));
                if (!codeOk(p.get("phonenum"), p.get("verify_code"))) {
                    reply(ex, 400, "验证码错误", null);
                } else if (holder != null && holder != me) {
                    reply(ex, 400, "该手机号已绑定其他帐号", null);
                } else {
                    me.phone = p.get("phonenum");
                    if (p.get("password") != null && !p.get("password").isEmpty()) {
                        me.password = p.get("password");
                    }
                    reply(ex, 200, "ok", true);
                }
                return;
            }
            case "POST /api/account/oauth": {
                String type = p.get("type");
                String id = p.get("access_token");
                Account holder = id == null ? null : byOauth(type, id);
                if (id == null || id.isEmpty()) {
                    me.oauth.remove(type);
                } else if (holder != null && holder != me) {
                    reply(ex, 400, "该帐号已绑定其他帐号", null);
                    return;
                } else {
                    me.oauth.put(type, id);
                }
                reply(ex, 200, "ok", true);
                return;
            }
            case "GET /api/account/profile": {
                JsonObject profile = me.profile();
                Map<String, Object> data = new LinkedHashMap<>();
                data.put("avatar", profile.get("avatar").getAsString());
                data.put("nickname", profile.get("nickname").getAsString());
                data.put("gender", Arrays.asList(GENDERS).indexOf(profile.get("gender").getAsString()));
                reply(ex, 200, "ok", data);
                return;
            }
            case "POST /api/account/profile": {
                JsonObject profile = me.profile();
                if (!String.valueOf(p.get("gender")).matches("[012]")) {
                    reply(ex, 400, "gender must be 0, 1 or 2", null);
                    return;
                }
                profile.addProperty("nickname", p.get("nickname"));
                profile.addProperty("gender", GENDERS[Integer.parseInt(p.get("gender"))]);
                byte[] avatar = Profile.part(ex, body, "avatar");
                if (avatar != null) {
                    String path = Files.put("account/avatar/" + me.id + "-" + System.nanoTime() + ".jpg", avatar);
                    profile.addProperty("avatar", "http://" + ex.getRequestHeaders().getFirst("Host") + path);
                }
                reply(ex, 200, "ok", true);
                return;
            }
            default:
                reply(ex, 404, "unknown call: " + call, null);
        }
    }

    /** Sets a new password for an account that proves the old one. */
    private static void changePassword(HttpExchange ex, Account me, String oldPassword, String newPassword) throws IOException {
        if (me.password == null || !me.password.equals(oldPassword)) {
            reply(ex, 400, "原密码错误", null);
        } else {
            me.password = newPassword;
            reply(ex, 200, "ok", true);
        }
    }

    private static Account create() {
        Account account = new Account();
        account.id = sNextId++;
        ACCOUNTS.add(account);
        return account;
    }

    private static Account byPhone(String phone) {
        for (Account account : ACCOUNTS) {
            if (phone != null && phone.equals(account.phone)) {
                return account;
            }
        }
        return null;
    }

    private static Account byEmail(String email) {
        for (Account account : ACCOUNTS) {
            if (email != null && email.equals(account.email)) {
                return account;
            }
        }
        return null;
    }

    private static Account byOauth(String type, String id) {
        for (Account account : ACCOUNTS) {
            if (id.equals(account.oauth.get(type))) {
                return account;
            }
        }
        return null;
    }

    private static String cmccPhone(String accessToken) {
        String[] parts = String.valueOf(accessToken).split("\\.");
        return parts.length == 3 && parts[0].equals("cmcc") ? parts[1] : null;
    }

    private static void sendCode(HttpExchange ex, String account, String type) throws IOException {
        String code = String.format("%06d", RANDOM.nextInt(1000000));
        CODES.put(account, code);
        System.out.println("[account] verify code for " + account + " (" + type + "): " + code);
        reply(ex, 200, "ok", true);
    }

    private static boolean codeOk(String account, String code) {
        return code != null && code.equals(CODES.get(account)) && CODES.remove(account) != null;
    }

    private static void token(HttpExchange ex, Account account, boolean isNew) throws IOException {
        String token = UUID.randomUUID().toString().replace("-", "");
        BY_TOKEN.put(token, account);
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("token", token);
        data.put("account_id", String.valueOf(account.id));
        data.put("has_phonenum", account.phone != null);
        data.put("is_new", isNew);
        reply(ex, 200, "ok", data);
    }

    private static Map<String, Object> info(Account me, String phone, boolean hasAccount) {
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("has_password", me.password != null);
        data.put("has_account", hasAccount);
        data.put("phonenum", phone == null ? "" : phone);
        data.put("email", me.email == null ? "" : me.email);
        for (String type : new String[]{"qq", "wechat", "weibo", "xiaomi"}) {
            data.put(type, me.oauth.containsKey(type) ? me.oauth.get(type) : "");
        }
        return data;
    }

    /** The products that take this account: stubs/data/account/products.json, icons served by Files. */
    private static void products(HttpExchange ex) throws IOException {
        File file = new File(StubServer.STUBS, "data/account/products.json");
        Map<?, ?>[] list = GSON.fromJson(new String(java.nio.file.Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8), Map[].class);
        String base = (ex.getLocalAddress().getPort() == 443 ? "https://" : "http://") + ex.getRequestHeaders().getFirst("Host");
        List<Map<String, Object>> products = new ArrayList<>();
        for (Map<?, ?> item : list) {
            Map<String, Object> product = new LinkedHashMap<>();
            product.put("name", item.get("name"));
            product.put("url", base + Files.PREFIX + "account/" + item.get("icon"));
            products.add(product);
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("list", products);
        reply(ex, 200, "ok", data);
    }
}
