/*
 * Tests GetApiUseCase.get in both forms, a relative API path with query parameters and an absolute
 * URL. Each request goes through run, which subscribes, pumps the main looper and returns whatever
 * reached onNext or onError. The callbacks assert they run on the main thread. A font the server
 * does not know must come back as an ApiException carrying the HTTP code.
 */
package com.jalmelio.theme.diy.domain;

import android.os.Looper;

import com.jalmelio.common.api.ApiException;
import com.jalmelio.theme.diy.C;
import com.jalmelio.theme.diy.diytheme.font.FontInfoPOJO;
import com.jalmelio.theme.diy.update.ApkUpdatePOJO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.util.Collections;

import rx.Observable;
import rx.Subscriber;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Plain GETs of the contents server (json.php): a relative URL on C's API base and an absolute one,
 * the data turned into the caller's class on the main thread, a failing code into an ApiException.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GetApiUseCaseTest {

    /** onNext's value or onError's exception, once the observable answered on the main thread. */
    private static Object run(Observable<?> observable) throws Exception {
        // The server must be running before the observable is subscribed.
        StubServer.start();
        final Object[] out = new Object[1];
        observable.subscribe(new Subscriber<Object>() {
            public void onCompleted() {
            }

            public void onError(Throwable e) {
                // Asserting the looper inside the callback makes a delivery off the main thread
                // fail the test.
                assertSame(Looper.getMainLooper(), Looper.myLooper());
                out[0] = e;
            }

            public void onNext(Object o) {
                assertSame(Looper.getMainLooper(), Looper.myLooper());
                out[0] = o;
            }
        });
        // The main looper is idled in a loop because the result is posted to it. After 10 s
        // without an answer, run returns null.
        long deadline = System.currentTimeMillis() + 10000;
        while (out[0] == null && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return out[0];
    }

    @Test
    public void fontInfoAndApkInfoComeAsTheirClasses() throws Exception {
        FontInfoPOJO font = (FontInfoPOJO) run(GetApiUseCase.get(C.API_FONT_INFO,
                Collections.singletonMap("id", "f1"), FontInfoPOJO.class));
        assertEquals("f1", font.id);
        assertEquals("https://contents.alpha.example/files/diy/font/font.ttf", font.fileUrl);
        // fileSize must equal the real size of the font file the server serves from its STUBS
        // folder.
        assertEquals(new File(StubServer.STUBS, "data/diy/font/font.ttf").length(), font.fileSize);

        ApkUpdatePOJO apk = (ApkUpdatePOJO) run(GetApiUseCase.get(
                "http://soft.launcher.example/json.php?do=Last&packagename=com.jalmelio.launcher", ApkUpdatePOJO.class));
        assertEquals(10, apk.version_code);
        assertEquals("http://soft.launcher.example/files/apk/com.jalmelio.launcher.apk", apk.url);
    }

    @Test
    public void unknownFontIsAnApiException() throws Exception {
        Object error = run(GetApiUseCase.get(C.API_FONT_INFO, Collections.singletonMap("id", "nope"), FontInfoPOJO.class));
        assertTrue(String.valueOf(error), error instanceof ApiException);
        // The failing status code is kept in the exception: 404 for an unknown font id.
        assertEquals(404, ((ApiException) error).getCode());
    }
}
