/*
 * Checks that RecyclingImageView loads a picture from the StubServer, shows it again from the
 * memory cache, and after that cache is cleared reads it from the disk cache, even though the
 * server now serves another picture. A second test checks that a disk-cache write cut short by a
 * stream error does not stop a later write under the same URL. Each view is attached at 100x100
 * and laid out before its URL is set, and awaitLoaded idles the main looper while polling, so
 * background loads can post their results.
 */
package com.jalmelio.sdk.imageloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;

import stubserver.StubServer;

/**
 * RecyclingImageView shows a picture from the stub server and shows it again from the caches.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(application = Application.class)
public class ImageLoaderTest {

    /**
     * Used as the key the server serves the picture under and as the end of the URL; the first
     * test overwrites it to change what the server returns.
     */
    private static final String PATH = "photo/loader.png";

    @Test
    public void netPictureIsShownThenComesFromTheCaches() throws Exception {
        StubServer.start();
        // Folder that holds both a.png and b.png.
        File data = new File(StubServer.STUBS, "data/photo");
        stubserver.Files.put(PATH, Files.readAllBytes(new File(data, "a.png").toPath()));
        // The URL is the stubserver.Files prefix plus PATH, so it names the picture just
        // registered.
        String url = "http://img.example" + stubserver.Files.PREFIX + PATH;
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The disk cache opens on a thread of its own.
        while (!ImageCache.getInstance().isDiskCacheEnable()) {
            Thread.sleep(10);
        }

        RecyclingImageView first = show(activity, url);
        awaitLoaded(first);
        // The width shows that the bitmap came from a.png.
        assertEquals(160, bitmap(first).getWidth());

        // Same picture and size: taken from the memory cache at once, no task.
        RecyclingImageView second = show(activity, url);
        // No awaitLoaded here: getIsLoad is true right after setImageUrl only if the memory cache
        // answered at once.
        assertTrue(second.getIsLoad());

        // Memory dropped and the server now holding another picture: the disk copy is shown.
        ImageCache.getInstance().clearMemCache();
        // Swapping the served bytes makes the source visible: a height of 120 comes from the a.png
        // copy on disk, not from b.png.
        stubserver.Files.put(PATH, Files.readAllBytes(new File(data, "b.png").toPath()));
        RecyclingImageView third = show(activity, url);
        awaitLoaded(third);
        assertEquals(120, bitmap(third).getHeight());
    }

    @Test
    public void pictureWhoseDownloadBrokeOffCanBeCachedAgain() throws Exception {
        // Nothing is registered under this path, so only the disk cache is involved.
        String url = "http://img.example" + stubserver.Files.PREFIX + "photo/broken.png";
        // A stream that fails on its first read, like a download that broke off.
        ImageCache.getInstance().addStreamToDiskCache(url, new InputStream() {
            @Override
            public int read() throws IOException {
                throw new IOException("connection reset");
            }
        });
        // Same URL, now with a whole PNG: the assert below passes only if this write leaves a
        // decodable entry after the failed one.
        ImageCache.getInstance().addStreamToDiskCache(url,
                new FileInputStream(new File(StubServer.STUBS, "data/photo/a.png")));
        assertNotNull(ImageCache.getInstance().getBitmapFromDiskCache(url, 100, 100));
    }

    /**
     * Attaches a new view to the activity's content at 100x100 and idles the looper, so the view
     * is laid out at that size before the load starts.
     */
    private static RecyclingImageView show(Activity activity, String url) {
        RecyclingImageView view = new RecyclingImageView(activity);
        ((ViewGroup) activity.findViewById(android.R.id.content)).addView(view, new FrameLayout.LayoutParams(100, 100));
        shadowOf(Looper.getMainLooper()).idle();
        view.setImageUrl(url);
        return view;
    }

    /**
     * Waits up to 10 seconds, idling the main looper every 10 ms so results posted by the loader
     * reach the view.
     */
    private static void awaitLoaded(RecyclingImageView view) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10000;
        while (!view.getIsLoad() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue("not loaded", view.getIsLoad());
    }

    /**
     * Expects the view's drawable to be a BitmapDrawable.
     */
    private static Bitmap bitmap(RecyclingImageView view) {
        return ((BitmapDrawable) view.getDrawable()).getBitmap();
    }
}
