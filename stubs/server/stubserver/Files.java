/*
 * Stand-in for plain file downloads (a test and start tool, not part of the app): the theme, font,
 * picture and APK files the app fetches through the downloader (FileDownloader) or by a plain GET.
 *
 * Serves, under the path prefix "/files/" on every host name of stubs/hosts:
 *   - files registered at run time by other services:  Files.put("diy/pic/1.png", bytes)
 *     returns "/files/diy/pic/1.png"; build the URL as "http://<host>" + that path.
 *   - files under stubs/data:  /files/<dir>/<name> is stubs/data/<dir>/<name>.
 * A registered file wins over one in stubs/data. The query string is ignored (theme retries
 * append "&incr=2"). A GET answers 200 with the whole file and its Content-Length; a Range header
 * "bytes=<n>-" (spaces allowed around the numbers) with n > 0 answers
 * 206 with the bytes from offset n. An unknown file gets 404, an offset past the end 416.
 * For tests that pause a download midway: while Files.gate is set, a whole-file answer sends its
 * first half and waits for the gate to open before the rest.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class Files implements HttpHandler {

    public static final String PREFIX = "/files/";

    private static final Pattern RANGE = Pattern.compile("bytes\\s*=\\s*(\\d+)\\s*-");
    private static final Map<String, byte[]> FILES = new ConcurrentHashMap<>();

    public static volatile CountDownLatch gate;

    /** Serves data under PREFIX + path from now on and returns that URL path. */
    public static String put(String path, byte[] data) {
        FILES.put(path, data);
        return PREFIX + path;
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath().substring(PREFIX.length());
        byte[] data = FILES.get(path);
        File file = new File(new File(StubServer.STUBS, "data"), path);
        if (data == null && !path.contains("..") && file.isFile()) {
            data = java.nio.file.Files.readAllBytes(file.toPath());
        }
        if (data == null) {
            StubServer.send(ex, 404, "text/plain", ("no such file: " + path).getBytes(StandardCharsets.UTF_8));
            return;
        }
        String type = URLConnection.guessContentTypeFromName(path);
        type = type == null ? "application/octet-stream" : type;
        String range = ex.getRequestHeaders().getFirst("Range");
        Matcher m = range == null ? null : RANGE.matcher(range);
        long offset = m != null && m.find() ? Long.parseLong(m.group(1)) : 0;
        CountDownLatch held = gate;
        if (offset == 0 && held != null) {
            ex.getResponseHeaders().set("Content-Type", type);
            ex.sendResponseHeaders(200, data.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(data, 0, data.length / 2);
                out.flush();
                held.await();
                out.write(data, data.length / 2, data.length - data.length / 2);
            } catch (InterruptedException e) {
                throw new IOException(e);
            }
        } else if (offset == 0) {
            StubServer.send(ex, 200, type, data);
        } else if (offset >= data.length) {
            ex.getResponseHeaders().set("Content-Range", "bytes */" + data.length);
            StubServer.send(ex, 416, "text/plain", new byte[0]);
        } else {
            ex.getResponseHeaders().set("Content-Range", "bytes " + offset + "-" + (data.length - 1) + "/" + data.length);
            StubServer.send(ex, 206, type, Arrays.copyOfRange(data, (int) offset, data.length));
        }
    }
}
