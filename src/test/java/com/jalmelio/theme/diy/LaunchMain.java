package com.jalmelio.theme.diy;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.Toast;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.Scanner;

import stubserver.StubServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start (a tool of the test tree, not part of the app). Under Robolectric it does what the
 * device does and no more: starts the stub server, lets Robolectric create DiyApplication, opens
 * the manifest's MAIN/LAUNCHER activity, or the activity that resolves the URI given as
 * -Dlaunch.uri (as a tapped link would), follows the activities the app starts, hands started
 * services their intents (bound ones are bound by Robolectric, robolectric.bindRealServices),
 * fetches the title of a page a WebView was told to load, and idles the main looper. Then it
 * prints the view tree of the screen on top (and the last toast) and writes the screen as a PNG to
 * target/screenshots/ (or the folder given as -Dlaunch.out).
 *
 *   mvn -q test -Dtest=LaunchMain
 *   mvn -q test -Dtest=LaunchMain -Dlaunch.uri='themediy://h5detail?url=http://contents.alpha.example/files/h5/test.html'
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = DiyApplication.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchMain {

    private static final int MAX_SCREENS = 5;

    private final Map<ComponentName, ServiceController<? extends Service>> services = new HashMap<>();

    public static void main(String[] args) {
        if (args.length > 0) {
            System.setProperty("launch.uri", args[0]);
        }
        Result result = JUnitCore.runClasses(LaunchMain.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @BeforeClass
    public static void startHost() {
        System.setProperty("robolectric.bindRealServices", "true");
    }

    @AfterClass
    public static void stopHost() {
        System.clearProperty("robolectric.bindRealServices");
    }

    @Test
    public void launch() throws Exception {
        // after Robolectric's setup (which puts Conscrypt first), so the server's TLS is Conscrypt's too
        StubServer.start();
        Application app = RuntimeEnvironment.getApplication();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        idle(500);
        String uri = System.getProperty("launch.uri", "");
        Intent intent = uri.isEmpty()
                ? new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName())
                : new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
        Activity top = null;
        for (int i = 0; intent != null && i < MAX_SCREENS; i++) {
            ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
            if (info == null) {
                System.out.println("no activity of this app resolves " + intent);
                break;
            }
            System.out.println("start " + info.activityInfo.name + " <- " + intent);
            intent.setClassName(info.activityInfo.packageName, info.activityInfo.name);
            top = Robolectric.buildActivity(Class.forName(info.activityInfo.name).asSubclass(Activity.class), intent)
                    .setup().get();
            idle(1000);
            loadPages(top.getWindow().getDecorView());
            idle(1000);
            intent = shadowOf(app).getNextStartedActivity();
        }
        if (top != null) {
            View decor = top.getWindow().getDecorView();
            System.out.println("screen: " + top.getClass().getName());
            print(decor, "");
            screenshot(top, decor);
        }
        Toast toast = ShadowToast.getLatestToast();
        if (toast != null) {
            System.out.println("last toast: " + (toast.getView() == null ? ShadowToast.getTextOfLatestToast() : ""));
            if (toast.getView() != null) {
                print(toast.getView(), "  ");
            }
        }
    }

    /** Runs the main looper for about ms milliseconds, starting the services the app starts. */
    private void idle(long ms) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        long deadline = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < deadline) {
            Intent service;
            while ((service = shadowOf(app).getNextStartedService()) != null) {
                startService(app, service);
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    private void startService(Application app, Intent intent) throws Exception {
        ResolveInfo info = app.getPackageManager().resolveService(intent, 0);
        if (info == null) {
            System.out.println("no service of this app resolves " + intent);
            return;
        }
        ComponentName name = new ComponentName(info.serviceInfo.packageName, info.serviceInfo.name);
        ServiceController<? extends Service> controller = services.get(name);
        if (controller == null) {
            controller = Robolectric.buildService(Class.forName(name.getClassName()).asSubclass(Service.class), intent).create();
            services.put(name, controller);
        }
        controller.withIntent(intent).startCommand(0, services.size());
    }

    /**
     * A device's WebView fetches the page and reports its title to the page's WebChromeClient;
     * Robolectric's WebView only records the URL, so this does that much. (It runs no script.)
     */
    private static void loadPages(View view) throws Exception {
        if (view instanceof WebView) {
            WebView webView = (WebView) view;
            String url = shadowOf(webView).getLastLoadedUrl();
            if (url != null && url.startsWith("http") && shadowOf(webView).getWebChromeClient() != null) {
                try (Scanner page = new Scanner(new URL(url).openStream(), "UTF-8")) {
                    String title = page.findWithinHorizon("(?is)<title>(.*?)</title>", 0);
                    if (title != null) {
                        shadowOf(webView).getWebChromeClient().onReceivedTitle(webView, page.match().group(1).trim());
                    }
                }
            }
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                loadPages(group.getChildAt(i));
            }
        }
    }

    private static void print(View view, String indent) {
        StringBuilder line = new StringBuilder(indent).append(view.getClass().getSimpleName());
        if (view.getId() != View.NO_ID) {
            try {
                line.append(" #").append(view.getResources().getResourceEntryName(view.getId()));
            } catch (RuntimeException e) {
                line.append(" #").append(view.getId());
            }
        }
        line.append(' ').append(view.getWidth()).append('x').append(view.getHeight());
        if (view.getVisibility() != View.VISIBLE) {
            line.append(view.getVisibility() == View.GONE ? " gone" : " invisible");
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            line.append(" \"").append(((TextView) view).getText()).append('"');
        }
        if (view instanceof WebView) {
            line.append(" url=").append(shadowOf((WebView) view).getLastLoadedUrl());
        }
        System.out.println(line);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i), indent + "  ");
            }
        }
    }

    private static void screenshot(Activity activity, View decor) throws Exception {
        if (decor.getWidth() == 0 || decor.getHeight() == 0) {
            return;
        }
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File dir = new File(System.getProperty("launch.out", "target/screenshots"));
        dir.mkdirs();
        File file = new File(dir, activity.getClass().getSimpleName() + ".png");
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + file);
    }
}
