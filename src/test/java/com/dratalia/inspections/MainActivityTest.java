/*
 * Starts MainActivity under Robolectric and follows its launch page. With a local update server
 * running, the page bundle is fetched, stored and rendered into the content view. With an
 * unreachable server, each failed render is logged and the activity gives up after a fixed number
 * of retries. The fetch threads are joined before any check so the bundle is on disk, and the main
 * looper is idled after setup because rendering is posted to it.
 */
package com.dratalia.inspections;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.os.Looper;
import android.view.ViewGroup;

import com.dratalia.inspections.weex.Utils.WXJSFileManager;
import com.taobao.weex.WXSDKEngine;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * The expected file name of the stored launch bundle; the served fixture is this name plus
     * .js.
     */
    private static final String LAUNCH_KEY = "manage1.qiyiqi.com'&~launch'&~launch$$2.2.9";

    @Test
    public void launchPageRendersFromTheUpdateServer() throws Exception {
        File bundles = new File("stubs/update-server/bundles");
        try (UpdateServerProcess server = new UpdateServerProcess(bundles)) {
            MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            // Fetching runs on threads named js-update, so the test joins them before checking the
            // stored file.
            UpdateServerProcess.awaitFetches();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));

            String path = WXJSFileManager.getInstance().getFilePathWithPage(MainActivity.XUNCE_COM_LAUNCH_LAUNCH + "$$2.2.9");
            // getFilePathWithPage returns a URI string, and its path part is the file on disk.
            File stored = new File(Uri.parse(path).getPath());
            assertEquals(LAUNCH_KEY, stored.getName());
            assertArrayEquals(Files.readAllBytes(new File(bundles, LAUNCH_KEY + ".js").toPath()), Files.readAllBytes(stored.toPath()));
            ViewGroup content = activity.findViewById(android.R.id.content);
            assertNotNull(activity.mWXSDKInstance.getContainerView());
            // The rendered Weex view replaces the launch layout as the first child of the content
            // view.
            assertSame(activity.mWXSDKInstance.getContainerView(), content.getChildAt(0));

            System.out.println("modules registered: " + WXSDKEngine.getModules());
            System.out.println("components registered: " + WXSDKEngine.getComponents());
            System.out.println("update server: " + server.url);
            System.out.println("launch page key: " + LAUNCH_KEY);
            System.out.println("launch page path: " + path);
            System.out.println("rendered: " + content.getChildAt(0) + " is the content view");
        }
    }

    @Test
    public void failedInstanceCreationIsRetriedThreeTimesThenStops() throws Exception {
        // Points updates at a local port with no server, so the fetch fails and the page has
        // nothing to render.
        System.setProperty("update.url", "http://127.0.0.1:9/");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        UpdateServerProcess.awaitFetches();
        ViewGroup content = activity.findViewById(android.R.id.content);
        android.view.View launchLayout = content.getChildAt(0);

        // Idling in these steps gives each scheduled retry time to run, and the final long step
        // shows that no further attempt follows.
        for (long delay : new long[]{50, 0, 200, 400, 10000}) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(delay));
        }

        long failures = ShadowLog.getLogsForTag("fail").size();
        // Four failures are the first attempt plus three retries.
        assertEquals(4, failures);
        assertNull(activity.mWXSDKInstance.getContainerView());
        // The launch layout stays in place because no Weex view was ever attached.
        assertSame(launchLayout, content.getChildAt(0));
    }
}
