/*
 * Checks what reaches an MxSubscriber after Retrofit and ApiDefaultMapFunc for a success envelope,
 * an error envelope, an HTTP 404, a refused connection and no active network. A local HttpServer
 * on a free port answers every path. Each call builds a Retrofit service for a given port and runs
 * synchronously.
 */
package com.jalmelio.common.api;

import static org.junit.Assert.assertEquals;

import com.jalmelio.common.Env;
import com.jalmelio.common.api.data.ApiResultEntity;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.GET;
import retrofit2.http.Path;
import rx.Observable;

/**
 * The common API chain as the modules join it: Retrofit + Rx, ApiDefaultMapFunc, MxSubscriber and
 * the ApiException it makes.
 */
@RunWith(RobolectricTestRunner.class)
public class ApiTest {

    interface Service {
        @GET("{path}")
        Observable<ApiResultEntity<String>> get(@Path("path") String path);
    }

    private HttpServer server;

    @Before
    public void setUp() throws Exception {
        Env.init(RuntimeEnvironment.getApplication(), "test");
        // Port 0 lets the system choose; tests read the real port from getAddress().
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            String path = ex.getRequestURI().getPath();
            // Only /ok gets code 200 with data "theme". Every other path gets code 403 with "token
            // expired", and /missing alone also gets HTTP status 404.
            byte[] body = (path.equals("/ok") ? "{\"code\":200,\"message\":\"\",\"data\":\"theme\"}"
                    : "{\"code\":403,\"message\":\"token expired\"}").getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(path.equals("/missing") ? 404 : 200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        server.start();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    private Service service(int port) {
        return new Retrofit.Builder()
                .baseUrl("http://127.0.0.1:" + port + "/")
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .build().create(Service.class);
    }

    /** Runs the call synchronously; returns the data, or the error's message prefixed by "!". */
    private String call(Service service, String path) {
        // The one-element array carries the result out of the anonymous subscriber. It is filled
        // before return because RxJavaCallAdapterFactory.create() runs the request on the
        // subscribing thread.
        final String[] result = new String[1];
        service.get(path).map(new ApiDefaultMapFunc<String>()).subscribe(new MxSubscriber<String>() {
            @Override
            protected void onError(ApiException e) {
                result[0] = "!" + e.getMessage();
            }

            @Override
            public void onCompleted() {
            }

            @Override
            public void onNext(String s) {
                result[0] = s;
            }
        });
        return result[0];
    }

    @Test
    public void dataPassesOnSuccessAndServerMessageOtherwise() {
        Service service = service(server.getAddress().getPort());
        assertEquals("theme", call(service, "ok"));
        // The server has no "refused" route, so this is an HTTP 200 whose envelope code is 403,
        // and its message is passed through unchanged.
        assertEquals("!token expired", call(service, "refused"));
    }

    @Test
    public void httpErrorAndRefusedConnectionGiveTheirMessages() throws Exception {
        assertEquals("!服务器没能返回正确的数据，（°ο°）抱歉，稍后刷新试试看呗~:404",
                call(service(server.getAddress().getPort()), "missing"));
        int closedPort;
        // Binding port 0 and closing the socket leaves a port with no listener, so the connection
        // is refused. That case ends in ":-2".
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        assertEquals("!服务器现在反应有点慢⊙﹏⊙‖∣°，稍后刷新试试看呗~:-2", call(service(closedPort), "ok"));
    }

    @Test
    public void noNetworkWins() {
        // With no active network the no-network message replaces the 404 message, so that check
        // comes first.
        org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()
                .getSystemService(android.net.ConnectivityManager.class)).setActiveNetworkInfo(null);
        assertEquals("!网络无连接，请检查手机", call(service(server.getAddress().getPort()), "missing"));
    }
}
