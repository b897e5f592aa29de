package com.jalmelio.theme.diy.webview.activity;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.jalmelio.downloader.DownloadService;
import com.jalmelio.downloader.MXDownloadClient;
import com.jalmelio.mxauth.account.Accounts;
import com.jalmelio.mxauth.account.entity.MxAccount;
import com.jalmelio.mxauth.entity.UserAuthInfo;
import com.jalmelio.mxauth.srv.LocalManager;
import com.jalmelio.mxauth.srv.MxAuthStateReceiver;
import com.jalmelio.photopickerlib.model.PickerPhotoPOJO;
import com.jalmelio.photopickerlib.view.ImageSelectorActivity;
import com.jalmelio.sdk.imageloader.ImageCache;
import com.jalmelio.theme.diy.C;
import com.jalmelio.theme.diy.R;
import com.jalmelio.theme.diy.diytheme.DiyThemeMainActivity;
import com.jalmelio.theme.diy.webview.jsinterface.H5Interface;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.concurrent.Callable;

import stubserver.StubServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The H5 page opened by the themediy://h5detail deep link, and the JS interface it calls. Robolectric's
 * WebView runs no script: the test calls the interface as the page's script would and reads what
 * the app loads back into the page ("javascript:...").
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class H5ActivityTest {

    /**
     * The deep link carries this URL, and it must be on a host the activity accepts;
     * linkToAnotherHostsPageIsNotOpened shows that another host is refused.
     */
    private static final String PAGE = "http://contents.alpha.example/files/h5/test.html";

    private Application app;
    private H5Activity activity;
    private WebView webView;
    private H5Interface js;

    @Before
    public void setUp() throws Exception {
        // Accounts.setUp supplies the Application used for package lookup and account storage, and
        // it runs before the activity exists.
        app = Accounts.setUp();
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("themediy://h5detail?url=" + PAGE + "&from=test"));
        // resolveActivity finds the activity whose manifest filter claims the link, and setting it
        // as the component makes the intent explicit. If the filter stops matching,
        // resolveActivity returns null and setUp fails here; the cast on the next line checks that
        // the match is H5Activity.
        intent.setComponent(new ComponentName(app, app.getPackageManager().resolveActivity(intent, 0).activityInfo.name));
        // setup() runs create, start and resume, so the WebView is configured and the page is
        // loaded before any test body runs.
        activity = (H5Activity) Robolectric.buildActivity(H5Activity.class, intent).setup().get();
        webView = (WebView) activity.findViewById(R.id.webview);
        // The interface is looked up under "jalmelio"; the first test checks that the same object
        // is also registered as "app".
        js = (H5Interface) shadowOf(webView).getJavascriptInterface("jalmelio");
    }

    /**
     * Each round idles the main looper so posted callbacks run, then sleeps 10 ms so background
     * downloads can progress. It gives up after 15 s (about 1500 rounds), and the final assert
     * fails with "what" as its message.
     */
    private void await(String what, Callable<Boolean> done) throws Exception {
        long deadline = System.currentTimeMillis() + 15000;
        while (!done.call() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(what, done.call());
    }

    /**
     * Only the most recent loaded URL is kept, so a later load hides an earlier answer; the
     * condition is true once that latest URL starts with prefix.
     */
    private Callable<Boolean> pageGot(final String prefix) {
        return new Callable<Boolean>() {
            public Boolean call() {
                String url = shadowOf(webView).getLastLoadedUrl();
                return url != null && url.startsWith(prefix);
            }
        };
    }

    /**
     * Reads StubServer.STUBS/data/<path>. For example, h5/theme.mx is the expected content of the
     * theme fetched from .../files/h5/theme.mx.
     */
    private static byte[] stubData(String path) throws Exception {
        return Files.readAllBytes(new File(StubServer.STUBS, "data/" + path).toPath());
    }

    /** A logged-in user, stored as the account screens store it. */
    private void login(String token) {
        UserAuthInfo info = new UserAuthInfo();
        info.token = token;
        info.user = new UserAuthInfo.UserInfo();
        info.user.id = 7;
        // Both the MxAccount token and the LocalManager auth info are set, then the broadcast
        // announces the login; idling afterwards lets its receivers run before the caller
        // continues.
        MxAccount.updateToken(token);
        LocalManager.getInstance(app).saveAuthInfo(info);
        MxAuthStateReceiver.sendBroadcast(app, true, info);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void deepLinkOpensThePageWithItsTitleAndHistory() throws Exception {
        ShadowWebView web = shadowOf(webView);
        // The deep link's from parameter is appended to the page URL, so ?url=PAGE&from=test loads
        // PAGE?from=test.
        assertEquals(PAGE + "?from=test", web.getLastLoadedUrl());
        assertSame(js, web.getJavascriptInterface("app"));
        assertTrue(webView.getSettings().getJavaScriptEnabled());
        assertTrue(webView.getSettings().getUserAgentString().endsWith(" jalmelio/1.0.0.0"));

        // Robolectric's WebView fires no callbacks, so onReceivedTitle is called by hand; the
        // title must land in the toolbar while the network-error view stays hidden.
        web.getWebChromeClient().onReceivedTitle(webView, "H5 test page");
        assertEquals("H5 test page", ((TextView) activity.findViewById(R.id.toolbarTitle)).getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.netErrAndLoad).getVisibility());

        // With history available, the back key steps the WebView back once instead of leaving the
        // page.
        web.setCanGoBack(true);
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(1, web.getGoBackInvocations());

        // The argument is passed to DiyThemeMainActivity as its "event" extra.
        js.startThemeDiyActivity("h5");
        Intent editor = shadowOf(activity).getNextStartedActivity();
        assertEquals(DiyThemeMainActivity.class.getName(), editor.getComponent().getClassName());
        assertEquals("h5", editor.getStringExtra("event"));
    }

    @Test
    public void linkToAnotherHostsPageIsNotOpened() {
        // For a page on another host, the activity finishes during setup, loads nothing and
        // registers no interface on its WebView.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("themediy://h5detail?url=https://pages.other.example/h5.html"));
        H5Activity other = Robolectric.buildActivity(H5Activity.class, link).setup().get();
        assertTrue(other.isFinishing());
        assertNull(shadowOf(other.mWebView).getLastLoadedUrl());
        assertNull(shadowOf(other.mWebView).getJavascriptInterface("jalmelio"));
    }

    @Test
    public void tokenToastThemeAndImageCallsComeBack() throws Exception {
        login("h5-token");
        // getUserMxauth hands the page the token that login just stored.
        assertEquals("h5-token", js.getUserMxauth());

        js.showToast("hello from the H5 page");
        assertEquals("hello from the H5 page", ShadowToast.getTextOfLatestToast());

        // the host's part for the downloader: its service and the binder for its bind
        MXDownloadClient.mService = null;
        // mService is static, so it is cleared before init so that no service bound in an earlier
        // test is reused.
        MXDownloadClient.init(app, false);
        DownloadService service = Robolectric.buildService(DownloadService.class).create().get();
        // Robolectric's bindService then returns this real service's binder, so downloads run
        // in-process.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, DownloadService.class), service.onBind(null));

        js.themeDownload("{\"id\":\"1001\",\"title\":\"Test theme: 1\",\"file\":\"http://contents.alpha.example/files/h5/theme.mx\"}");
        await("theme_down", pageGot("javascript:theme_down("));
        assertEquals("javascript:theme_down(1)", shadowOf(webView).getLastLoadedUrl());
        // The file name is the title with spaces and colons removed, followed by the id: "Test
        // theme: 1" becomes "Testtheme1", and adding "1001" gives Testtheme11001.mx. theme_down(1)
        // is expected once the file is complete.
        assertArrayEquals(stubData("h5/theme.mx"),
                Files.readAllBytes(new File(C.JALMELIO_FOLDER_THEME_FILE, "Testtheme11001.mx").toPath()));

        final String image = "http://img.example/files/h5/pic.png";
        // The external-storage state is set to mounted before downloadImage writes into
        // C.JALMELIO_IMAGE_SAVE.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        js.downloadImage(image, "png");
        await("saved toast", new Callable<Boolean>() {
            public Boolean call() {
                return String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("图片已保存至");
            }
        });
        // The saved name is ImageCache.hashKeyForDisk of the URL plus the extension argument given
        // to downloadImage.
        assertArrayEquals(stubData("h5/pic.png"),
                Files.readAllBytes(new File(C.JALMELIO_IMAGE_SAVE, ImageCache.hashKeyForDisk(image) + ".png").toPath()));

        // an image the page offers for download keeps the extension of its MIME type
        final String offered = "http://img.example/files/photo/a.png";
        // The MIME type "image/png" alone sets the extension here, because the content disposition
        // is empty.
        shadowOf(webView).getDownloadListener().onDownloadStart(offered, "", "", "image/png", 0);
        final File saved = new File(C.JALMELIO_IMAGE_SAVE, ImageCache.hashKeyForDisk(offered) + ".png");
        // File.length() is 0 while the file is missing, so the poll continues until the full stub
        // size is written.
        await("offered image saved", new Callable<Boolean>() {
            public Boolean call() {
                return saved.length() == new File(StubServer.STUBS, "data/photo/a.png").length();
            }
        });
    }

    @Test
    public void userPhoneFromTheServerComesBack() throws Exception {
        login("phone-token");
        js.accountSetInfoToJalmelio("{\"token\":\"phone-token\",\"phone\":\"13800000000\",\"imei\":\"860000000000001\"}");
        long deadline = System.currentTimeMillis() + 15000;
        // Each round asks again with getUserPhoneJalmelio and then idles 20 times with 10 ms
        // sleeps (about 200 ms), until setPhoneInfo is loaded or 15 s pass.
        while (!pageGot("javascript:setPhoneInfo(").call() && System.currentTimeMillis() < deadline) {
            // Lrqd.Collect may still be on its way: ask again until the phone is there
            js.getUserPhoneJalmelio();
            for (int i = 0; i < 20; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
        }
        String url = shadowOf(webView).getLastLoadedUrl();
        // The URL doubles as the failure message. The answer is setPhoneInfo with a quoted JSON
        // object that holds the phone sent above.
        assertTrue(url, url.startsWith("javascript:setPhoneInfo('{") && url.contains("\"phone\":\"13800000000\""));
    }

    @Test
    public void albumPhotoIsUploadedToThePage() throws Exception {
        // The picker opens for result with request code TAKE_PHOTO, aspect 3:4 and crop enabled,
        // all carried in the "EXTRA_POJO" parcelable.
        js.startPhotoAlbumActivity(3, 4);
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(ImageSelectorActivity.class.getName(), picker.intent.getComponent().getClassName());
        assertEquals(H5Activity.TAKE_PHOTO, picker.requestCode);
        PickerPhotoPOJO pojo = picker.intent.getParcelableExtra("EXTRA_POJO");
        assertEquals(3, pojo.aspectX);
        assertEquals(4, pojo.aspectY);
        assertTrue(pojo.enableCrop);

        File photo = new File(app.getCacheDir(), "picked.png");
        Files.write(photo.toPath(), stubData("h5/pic.png"));
        ArrayList<String> output = new ArrayList<>();
        output.add(photo.getPath());
        // The picker's answer is a list of file paths under "outputList"; here it holds one real
        // PNG.
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().putExtra("outputList", output));
        await("fileupload", pageGot("javascript:fileupload()"));
        // fileupload() only signals the page; the page then pulls the image with
        // getContentfromwebview as Base64, and decoding it to a Bitmap proves it is a real
        // picture.
        byte[] png = Base64.decode(js.getContentfromwebview(), Base64.DEFAULT);
        assertNotNull(BitmapFactory.decodeByteArray(png, 0, png.length));

        // a later pick that brings no picture uploads nothing, not the earlier one again
        webView.loadUrl(PAGE);
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().putExtra("outputList", new ArrayList<String>()));
        // The sleep and idle give background work time to act on the empty list before the check.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(PAGE, shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void pickedFileThatIsNoPictureIsRefusedToThePage() throws Exception {
        js.startPhotoAlbumActivity(1, 1);
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        File broken = new File(app.getCacheDir(), "broken.png");
        // A file with a .png name but text content is answered with filecheck(0) instead of
        // fileupload().
        Files.write(broken.toPath(), "not a picture".getBytes("UTF-8"));
        ArrayList<String> output = new ArrayList<>();
        output.add(broken.getPath());
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().putExtra("outputList", output));
        await("filecheck", pageGot("javascript:filecheck(0)"));
    }
}
