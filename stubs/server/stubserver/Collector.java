/*
 * Stand-in for the statistics collector (StatisticsConfig.getAlcUrl()). flag=1: an event batch,
 * XOR then DES/ECB/PKCS5Padding under the app's event secret; after decryption 0x03 0x1D, the type
 * byte (0 cache/instant, 1 offline, 2 delay) and a protobuf ReportProto.Data. flag=0: a model report
 * as JSON. What it got is kept for tests.
 */
package stubserver;

import com.jalmelio.sdk.statistics.event.pb.ReportProto;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

public class Collector implements HttpHandler {

    /** Event secret of each app id known to the collector. */
    private static final Map<String, String> SECRETS = Collections.singletonMap("YOUR_APP_ID", "YOUR_APP_SECRET");

    /** One event post: its header type byte and its decoded data. */
    public static final class Batch {
        public final int type;
        public final ReportProto.Data data;

        Batch(int type, ReportProto.Data data) {
            this.type = type;
            this.data = data;
        }
    }

    private static final List<Batch> batches = new ArrayList<>();
    private static final List<String> models = new ArrayList<>();
    private static volatile boolean down;

    /** While down, every report is answered 503 and nothing is kept. */
    public static void setDown(boolean isDown) {
        down = isDown;
    }

    public static synchronized List<Batch> batches() {
        return new ArrayList<>(batches);
    }

    /** JSON bodies of the model reports. */
    public static synchronized List<String> models() {
        return new ArrayList<>(models);
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        byte[] body = StubServer.readBody(ex);
        Map<String, String> p = StubServer.params(ex, body);
        String secret = SECRETS.get(p.get("app"));
        try {
            if (down) {
                StubServer.send(ex, 503, "text/plain", new byte[0]);
                return;
            }
            if ("1".equals(p.get("flag")) && secret != null) {
                byte[] key = secret.getBytes(StandardCharsets.UTF_8);
                for (int i = 0; i < Math.min(body.length, key.length); i++) {
                    body[i] ^= key[i];
                }
                Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
                cipher.init(Cipher.DECRYPT_MODE, SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(key)));
                byte[] plain = cipher.doFinal(body);
                if (plain.length < 3 || plain[0] != 0x03 || plain[1] != 0x1d) {
                    throw new IllegalArgumentException("bad header");
                }
                Batch batch = new Batch(plain[2], ReportProto.Data.parseFrom(Arrays.copyOfRange(plain, 3, plain.length)));
                synchronized (Collector.class) {
                    batches.add(batch);
                }
            } else if ("0".equals(p.get("flag")) && secret != null) {
                synchronized (Collector.class) {
                    models.add(new String(body, StandardCharsets.UTF_8));
                }
            } else {
                throw new IllegalArgumentException("unknown app or flag");
            }
        } catch (Exception e) {
            StubServer.send(ex, 400, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
            return;
        }
        StubServer.send(ex, 200, "text/plain", "ok".getBytes(StandardCharsets.UTF_8));
    }
}
