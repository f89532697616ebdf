/*
 * Drives the app's Weex image adapter against real ImageViews. The cases are placeholders and
 * assets looked up by name, nine-patch assets mapped to bundled drawables, empty URLs, and remote
 * loads reported to a listener. Loading runs through Glide, which finishes off the main thread and
 * posts results back. Each request is therefore followed by polling that idles the main looper
 * until a condition holds or five seconds pass. Glide is torn down after each test so cached state
 * does not carry over.
 */
package com.dratalia.inspections.weex.Adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.dratalia.inspections.Page;
import com.dratalia.inspections.R;
import com.sun.net.httpserver.HttpServer;
import com.taobao.weex.WXSDKManager;
import com.taobao.weex.common.WXImageStrategy;
import com.taobao.weex.dom.WXImageQuality;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class ImageAdapterTest {

    @After
    public void tearDown() {
        Glide.tearDown();
    }

    /**
     * A fixed square size gives the adapter a known target. MATCH_PARENT leaves the view without
     * one, which the unsized case below relies on.
     */
    private static ImageView view(int size) {
        ImageView view = new ImageView(RuntimeEnvironment.getApplication());
        view.setLayoutParams(new ViewGroup.LayoutParams(size, size));
        return view;
    }

    private static WXImageStrategy placeholder(String name) {
        WXImageStrategy strategy = new WXImageStrategy();
        strategy.placeHolder = name;
        return strategy;
    }

    private static void setImage(String url, ImageView view, WXImageStrategy strategy, BooleanSupplier done) throws Exception {
        WXSDKManager.getInstance().getIWXImgLoaderAdapter().setImage(url, view, WXImageQuality.NORMAL, strategy);
        Page.idle();
        // Real time passes between idles so background loads can finish. A condition of true
        // returns after the first idle, and false waits the full five seconds.
        for (int waited = 0; !done.getAsBoolean() && waited < 5000; waited += 20) {
            Thread.sleep(20);
            Page.idle();
        }
    }

    @Test
    public void placeholdersAndBundledDrawablesByName() throws Exception {
        ImageView launcher = view(100);
        // With an empty URL, the placeholder is loaded instead.
        setImage("", launcher, placeholder("images/ic_launcher.png"), () -> launcher.getDrawable() != null);
        assertNotNull(launcher.getDrawable());

        ImageView bundled = view(100);
        setImage("file://assets/images/ic_qiyiqi_launcher.png", bundled, null, () -> bundled.getDrawable() != null);
        assertNotNull(bundled.getDrawable());

        ImageView ninePatch = view(100);
        setImage("file://assets/ic_qiyiqi_launcher.9.png", ninePatch, null, () -> true);
        assertEquals(R.drawable.ic_qiyiqi_launcher, shadowOf(ninePatch.getDrawable()).getCreatedFromResId());

        ImageView unsized = view(ViewGroup.LayoutParams.MATCH_PARENT);
        setImage("file://assets/ic_qiyiqi_launcher.9.png", unsized, placeholder("ic_launcher.png"), () -> false);
        // With no known size, nothing is set within the five seconds, not even the placeholder.
        assertNull(unsized.getDrawable());
    }

    @Test
    public void anEmptyUrlClearsTheImageUnlessAPlaceholderIsSet() throws Exception {
        ImageView kept = view(100);
        kept.setImageResource(R.drawable.ic_qiyiqi_launcher);
        // A placeholder that does not resolve leaves the view's existing drawable untouched.
        setImage("", kept, placeholder("missing.png"), () -> true);
        assertEquals(R.drawable.ic_qiyiqi_launcher, shadowOf(kept.getDrawable()).getCreatedFromResId());

        ImageView cleared = view(100);
        cleared.setImageResource(R.drawable.ic_qiyiqi_launcher);
        setImage("", cleared, null, () -> true);
        // Without a placeholder, the view gets a drawable that holds no bitmap rather than no
        // drawable at all.
        assertNull(((BitmapDrawable) cleared.getDrawable()).getBitmap());
    }

    @Test
    public void aRemoteImageTellsTheListenerWhetherItLoaded() throws Exception {
        byte[] png = Files.readAllBytes(new File("src/main/res/drawable/ic_qiyiqi_launcher.png").toPath());
        // Port 0 picks a free port. Only /car.png has a handler, so the server answers the second
        // request with 404.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/car.png", exchange -> {
            exchange.sendResponseHeaders(200, png.length);
            exchange.getResponseBody().write(png);
            exchange.close();
        });
        server.start();
        try {
            String base = "http://127.0.0.1:" + server.getAddress().getPort();
            List<Boolean> results = new ArrayList<>();
            WXImageStrategy strategy = new WXImageStrategy();
            // The listener is shared, so results holds one entry per request, in request order.
            strategy.setImageListener((url, view, result, extra) -> results.add(result));
            setImage(base + "/car.png", view(100), strategy, () -> results.size() == 1);
            setImage(base + "/missing.png", view(100), strategy, () -> results.size() == 2);
            assertEquals(List.of(true, false), results);
        } finally {
            server.stop(0);
        }
    }
}
