/*
 * Stand-in for every remote service the app calls (a test and start tool, not part of the app).
 * One JDK HttpServer on port 80 and one HttpsServer on port 443 of the address given by the system
 * property "stub.addr" (default 127.0.0.1); stubs/hosts maps the code's host names there. Each
 * service is a handler of its own in this package, registered by path below.
 */
package stubserver;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class StubServer {

    /** The stubs/ folder: data, key store and hosts file. */
    public static final File STUBS = findStubs();

    /**
     * Each Robolectric sandbox loads its own copy of this class: the one started last owns the
     * ports, and a copy that starts again takes them back (System properties are shared by all).
     */
    private static final String OWNER = "stubserver.owner";
    private static final Runnable STOPPER = StubServer::stop;

    /** Access log, as a real server keeps one: "METHOD rawPathAndQuery" of every request handled. */
    public static final List<String> ACCESS_LOG = Collections.synchronizedList(new ArrayList<String>());

    private static HttpServer http;
    private static HttpsServer https;

    private StubServer() {
    }

    /** Path prefix -> handler; each service adds its own line. */
    private static Map<String, HttpHandler> handlers() {
        Map<String, HttpHandler> map = new LinkedHashMap<>();
        map.put("/collector/", new Collector());
        map.put("/growth.php", new Growth());
        map.put(Files.PREFIX, new Files());
        map.put("/app/api.php", new DiyApi());
        map.put("/api/", new AccountApi());
        map.put("/accounts.php", new AccountApi());
        map.put("/json.php", new Update()); // only do=Update; other json.php services branch on "do" here
        return map;
    }

    public static synchronized void start() throws Exception {
        Object owner = System.getProperties().get(OWNER);
        if (http != null && owner == STOPPER) {
            return;
        }
        stop();
        if (owner instanceof Runnable) {
            ((Runnable) owner).run();
        }
        String addr = System.getProperty("stub.addr", "127.0.0.1");
        http = HttpServer.create(new InetSocketAddress(addr, 80), 50);
        https = HttpsServer.create(new InetSocketAddress(addr, 443), 50);
        https.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
        for (Map.Entry<String, HttpHandler> e : handlers().entrySet()) {
            HttpHandler handler = e.getValue();
            HttpHandler logged = ex -> {
                ACCESS_LOG.add(ex.getRequestMethod() + " " + ex.getRequestURI());
                handler.handle(ex);
            };
            http.createContext(e.getKey(), logged);
            https.createContext(e.getKey(), logged);
        }
        http.setExecutor(Executors.newCachedThreadPool());
        https.setExecutor(Executors.newCachedThreadPool());
        http.start();
        https.start();
        System.getProperties().put(OWNER, STOPPER);
        System.out.println("stub server on " + addr + ":80 and :443");
    }

    public static synchronized void stop() {
        System.getProperties().remove(OWNER, STOPPER);
        if (http != null) {
            http.stop(0);
            https.stop(0);
            http = null;
            https = null;
        }
    }

    private static SSLContext sslContext() throws Exception {
        char[] pass = "stubpass".toCharArray();
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(new File(STUBS, "server.p12"))) {
            ks.load(in, pass);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, pass);
        SSLContext ctx = SSLContext.getInstance("TLS");
        ctx.init(kmf.getKeyManagers(), null, null);
        return ctx;
    }

    private static File findStubs() {
        File dir = new File(System.getProperty("user.dir")).getAbsoluteFile();
        while (dir != null && !new File(dir, "stubs/server.p12").exists()) {
            dir = dir.getParentFile();
        }
        return new File(dir == null ? new File(".") : dir, "stubs");
    }

    // ---- helpers the services share ----

    public static byte[] readBody(HttpExchange ex) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        InputStream in = ex.getRequestBody();
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    /** Query and url-encoded form parameters together. */
    public static Map<String, String> params(HttpExchange ex, byte[] body) {
        Map<String, String> map = new LinkedHashMap<>();
        parse(ex.getRequestURI().getRawQuery(), map);
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (body != null && type != null && type.startsWith("application/x-www-form-urlencoded")) {
            parse(new String(body, StandardCharsets.UTF_8), map);
        }
        return map;
    }

    private static void parse(String query, Map<String, String> map) {
        if (query == null || query.isEmpty()) {
            return;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            try {
                map.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
            } catch (IOException e) {
                throw new IllegalArgumentException(e);
            }
        }
    }

    public static void send(HttpExchange ex, int status, String contentType, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", contentType);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    public static void sendJson(HttpExchange ex, String json) throws IOException {
        send(ex, 200, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
    }

    /** The envelope the app's servers answer in: {code, message, data}, a null data left out. */
    public static void reply(HttpExchange ex, int code, String message, Object data) throws IOException {
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("code", code);
        body.put("message", message);
        body.put("data", data);
        sendJson(ex, new Gson().toJson(body));
    }
}
