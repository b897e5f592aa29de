/*
 * Stand-in for the DIY server (a test and start tool, not part of the app): answers the editor's
 * /app/api.php?do=... (diytheme/communication/IDiyCommunication) on diy.example and diy-test.example
 * from what it holds:
 *   - Project.Init (token): the user's project, kept per token (a new user gets stubs/data/diy/
 *     project.json), with the editor's config; no token: code 401.
 *   - Work.Image (multipart source, file): keeps the picture, serves it through Files and answers its
 *     id, URL and size; a wallpaper below config.wallpaper's minimum size is refused in data.message.
 *   - Work.Font (content, fontId): the URL of a font file it serves (stubs/data/diy/font/font.ttf,
 *     copied from the machine's DejaVu fonts); an unknown fontId: 404.
 *   - Res.LockClock, Res.LockDeco, Res.Font, Res.IconDeco, Res.IconPack (page): what stubs/data/diy/
 *     res.json holds, PAGE_SIZE items a page, with meta {page, pages}.
 *   - Project.Pack (form token, project, info): packs the project into a theme file (.mx, a zip of
 *     theme.json {packageName, title, fontId, tag, cate, drawable_level, vlocker_color,
 *     isLockerWidget}, project.json and preview.png, the format diytheme.LocalThemeManager reads),
 *     serves it through Files, keeps the project as the user's and lists the theme as published;
 *     no token: 401, no name: 400.
 *   - Project.List (token): the user's published themes (as Pack answers them, with their tag and cate).
 * Paths "/files/..." in the data files are answered as URLs on the host the request came to.
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsExchange;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

public final class DiyApi implements HttpHandler {

    public static final int PAGE_SIZE = 6;

    private static final File DATA = new File(StubServer.STUBS, "data/diy");
    private static final Gson GSON = new Gson();
    private static final AtomicInteger IDS = new AtomicInteger(1000);

    /** token -> the user's project. */
    private static final Map<String, JsonObject> PROJECTS = new ConcurrentHashMap<>();
    /** token -> the themes the user published. */
    private static final Map<String, List<JsonObject>> PUBLISHED = new ConcurrentHashMap<>();
    /** picture id -> the uploaded picture. */
    private static final Map<String, byte[]> IMAGES = new ConcurrentHashMap<>();

    /** The themes the user with this token published, oldest first. */
    public static List<JsonObject> published(String token) {
        List<JsonObject> list = PUBLISHED.get(token);
        return list == null ? Collections.<JsonObject>emptyList() : list;
    }

    /** The project the user with this token last packed (or the one Project.Init gave). */
    public static JsonObject project(String token) {
        return PROJECTS.get(token);
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        byte[] body = StubServer.readBody(ex);
        Map<String, String> params = StubServer.params(ex, body);
        String op = String.valueOf(params.get("do"));
        String base = (ex instanceof HttpsExchange ? "https://" : "http://") + ex.getRequestHeaders().getFirst("Host");
        JsonObject answer;
        if (op.equals("Project.Init")) {
            answer = init(params.get("token"));
        } else if (op.equals("Project.Pack")) {
            answer = pack(params, base);
        } else if (op.equals("Project.List")) {
            answer = result(200, "");
            answer.add("data", new JsonObject());
            answer.getAsJsonObject("data").add("list", GSON.toJsonTree(published(params.get("token"))));
        } else if (op.equals("Work.Image")) {
            answer = image(ex, body, base);
        } else if (op.equals("Work.Font") && item("Font", params.get("fontId")) != null) {
            answer = data("url", new JsonPrimitive(base + Files.PREFIX + "diy/font/font.ttf"));
        } else if (op.startsWith("Res.") && res().has(op.substring(4))) {
            answer = page(res().getAsJsonArray(op.substring(4)), params.get("page"));
        } else {
            StubServer.send(ex, 404, "text/plain", new byte[0]);
            return;
        }
        StubServer.sendJson(ex, absolute(answer, base).toString());
    }

    private static JsonObject init(String token) throws IOException {
        if (token == null || token.isEmpty()) {
            return result(401, "请先登录");
        }
        JsonObject project = PROJECTS.get(token);
        if (project == null) {
            project = template().getAsJsonObject("project");
            PROJECTS.put(token, project);
        }
        JsonObject answer = result(200, "");
        JsonObject data = new JsonObject();
        data.add("project", project.deepCopy());
        data.add("config", template().get("config"));
        answer.add("data", data);
        return answer;
    }

    private static JsonObject image(HttpExchange ex, byte[] body, String base) throws IOException {
        Map<String, String> fields = new HashMap<>();
        Map<String, byte[]> files = new HashMap<>();
        parseMultipart(ex.getRequestHeaders().getFirst("Content-Type"), body, fields, files);
        if (files.isEmpty()) {
            return result(400, "没有图片");
        }
        String name = files.keySet().iterator().next();
        byte[] picture = files.get(name);
        BufferedImage img = ImageIO.read(new ByteArrayInputStream(picture));
        JsonObject entity = new JsonObject();
        if (img == null) {
            entity.addProperty("message", "不是图片");
            return data(entity);
        }
        JsonObject wallpaper = template().getAsJsonObject("config").getAsJsonObject("wallpaper");
        String source = String.valueOf(fields.get("source"));
        if ((source.equals("wallpaper") || source.equals("locker"))
                && (img.getWidth() < wallpaper.get("minWidth").getAsInt() || img.getHeight() < wallpaper.get("minHeight").getAsInt())) {
            entity.addProperty("message", "图片尺寸太小");
            return data(entity);
        }
        String id = String.valueOf(IDS.incrementAndGet());
        IMAGES.put(id, picture);
        entity.addProperty("data", id);
        entity.addProperty("value", base + Files.put("diy/work/" + id + "-" + name, picture));
        entity.addProperty("format", name.substring(name.lastIndexOf('.') + 1));
        entity.addProperty("width", img.getWidth());
        entity.addProperty("height", img.getHeight());
        entity.addProperty("message", "");
        return data(entity);
    }

    private static JsonObject pack(Map<String, String> params, String base) throws IOException {
        String token = params.get("token");
        if (token == null || token.isEmpty()) {
            return result(401, "请先登录");
        }
        JsonObject project = JsonParser.parseString(params.get("project")).getAsJsonObject();
        JsonObject info = JsonParser.parseString(params.get("info")).getAsJsonObject();
        String name = info.has("name") ? info.get("name").getAsString().trim() : "";
        if (name.isEmpty()) {
            return result(400, "主题名称不能为空");
        }
        String id = String.valueOf(IDS.incrementAndGet());
        JsonObject desc = new JsonObject();
        desc.addProperty("packageName", "com.jalmelio.theme.diy.t" + id);
        desc.addProperty("title", name);
        desc.addProperty("fontId", string(project, "appText", "fontId"));
        desc.addProperty("tag", info.has("tag") ? info.get("tag").getAsString() : "");
        desc.addProperty("cate", info.has("cate") ? info.get("cate").getAsString() : "");
        desc.addProperty("drawable_level", "");
        String color = string(project, "numlock", "color");
        desc.addProperty("vlocker_color", color.matches("[0-9A-Fa-f]{6}") ? Integer.parseInt(color, 16) | 0xFF000000 : 0xFFFFFFFF);
        desc.addProperty("isLockerWidget", 0);

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            entry(zip, "theme.json", desc.toString().getBytes(StandardCharsets.UTF_8));
            entry(zip, "project.json", project.toString().getBytes(StandardCharsets.UTF_8));
            byte[] preview = IMAGES.get(string(project, "locker", "data"));
            if (preview != null) {
                entry(zip, "preview.png", preview);
            }
        }
        byte[] mx = out.toByteArray();
        JsonObject theme = new JsonObject();
        theme.addProperty("id", id);
        theme.addProperty("title", name);
        theme.addProperty("packageName", desc.get("packageName").getAsString());
        theme.addProperty("filesize", mx.length);
        theme.addProperty("fileurl", base + Files.put("diy/themes/" + id + ".mx", mx));
        theme.addProperty("shareurl", "https://www.app.example/theme/" + id);
        theme.addProperty("preview", string(project, "locker", "value"));
        theme.add("tag", desc.get("tag"));
        theme.add("cate", desc.get("cate"));
        PROJECTS.put(token, project);
        PUBLISHED.computeIfAbsent(token, t -> Collections.synchronizedList(new ArrayList<JsonObject>())).add(theme);
        JsonObject answer = data("theme", theme);
        answer.addProperty("code", 200);
        answer.addProperty("message", "");
        return answer;
    }

    /** One page of a resource list: {data:{meta:{page,pages},list:[...]}}; pages start at 1. */
    private static JsonObject page(JsonArray all, String pageParam) {
        int page;
        try {
            page = Math.max(1, Integer.parseInt(pageParam));
        } catch (NumberFormatException e) {
            page = 1;
        }
        JsonArray list = new JsonArray();
        for (int i = (page - 1) * PAGE_SIZE; i < Math.min(all.size(), page * PAGE_SIZE); i++) {
            list.add(all.get(i).deepCopy());
        }
        JsonObject meta = new JsonObject();
        meta.addProperty("page", page);
        meta.addProperty("pages", (all.size() + PAGE_SIZE - 1) / PAGE_SIZE);
        JsonObject data = new JsonObject();
        data.add("meta", meta);
        data.add("list", list);
        JsonObject answer = new JsonObject();
        answer.add("data", data);
        return answer;
    }

    private static JsonObject item(String kind, String id) throws IOException {
        for (JsonElement e : res().getAsJsonArray(kind)) {
            if (e.getAsJsonObject().get("id").getAsString().equals(id)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /** Multipart form data: text parts into fields, file parts (with a filename) into files by name. */
    private static void parseMultipart(String type, byte[] body, Map<String, String> fields, Map<String, byte[]> files) {
        int at = type == null ? -1 : type.indexOf("boundary=");
        if (at < 0) {
            return;
        }
        String text = new String(body, StandardCharsets.ISO_8859_1);
        String boundary = "--" + type.substring(at + 9).replace("\"", "");
        for (String part : text.split(java.util.regex.Pattern.quote(boundary))) {
            int split = part.indexOf("\r\n\r\n");
            if (split < 0) {
                continue;
            }
            String head = part.substring(0, split);
            String content = part.substring(split + 4, part.endsWith("\r\n") ? part.length() - 2 : part.length());
            String name = attribute(head, "name");
            String file = attribute(head, "filename");
            if (file != null) {
                files.put(file, content.getBytes(StandardCharsets.ISO_8859_1));
            } else if (name != null) {
                fields.put(name, new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            }
        }
    }

    private static String attribute(String head, String key) {
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("[; ]" + key + "=\"([^\"]*)\"").matcher(head);
        return m.find() ? m.group(1) : null;
    }

    private static void entry(ZipOutputStream zip, String name, byte[] data) throws IOException {
        zip.putNextEntry(new ZipEntry(name));
        zip.write(data);
        zip.closeEntry();
    }

    private static String string(JsonObject project, String part, String key) {
        JsonElement e = project.get(part);
        if (e == null || !e.isJsonObject() || !e.getAsJsonObject().has(key) || e.getAsJsonObject().get(key).isJsonNull()) {
            return "";
        }
        return e.getAsJsonObject().get(key).getAsString();
    }

    /** Turns every "/files/..." string into a URL on base. */
    private static JsonElement absolute(JsonElement e, String base) {
        if (e.isJsonObject()) {
            for (Map.Entry<String, JsonElement> entry : e.getAsJsonObject().entrySet()) {
                entry.setValue(absolute(entry.getValue(), base));
            }
        } else if (e.isJsonArray()) {
            JsonArray array = e.getAsJsonArray();
            for (int i = 0; i < array.size(); i++) {
                array.set(i, absolute(array.get(i), base));
            }
        } else if (e.isJsonPrimitive() && e.getAsJsonPrimitive().isString() && e.getAsString().startsWith(Files.PREFIX)) {
            return new JsonPrimitive(base + e.getAsString());
        }
        return e;
    }

    private static JsonObject result(int code, String message) {
        JsonObject answer = new JsonObject();
        answer.addProperty("code", code);
        answer.addProperty("message", message);
        return answer;
    }

    private static JsonObject data(String key, JsonElement value) {
        JsonObject data = new JsonObject();
        data.add(key, value);
        return data(data);
    }

    private static JsonObject data(JsonObject data) {
        JsonObject answer = new JsonObject();
        answer.add("data", data);
        return answer;
    }

    private static JsonObject template() throws IOException {
        return read("project.json");
    }

    private static JsonObject res() throws IOException {
        return read("res.json");
    }

    private static JsonObject read(String name) throws IOException {
        byte[] bytes = java.nio.file.Files.readAllBytes(new File(DATA, name).toPath());
        return JsonParser.parseString(new String(bytes, StandardCharsets.UTF_8)).getAsJsonObject();
    }
}
