/*
 * Checks that WXJSFileManager fetches every bundle an update server lists and stores each one
 * where getFilePathWithPage points for its page key. Each test writes .js files into a temporary
 * folder and serves that folder through UpdateServerProcess while fetchAllUpdate runs, then reads
 * the stored file back as UTF-8 and compares it with what was written. The page key is the file
 * name without ".js", so "home$$2.2.9.js" is read back as "home$$2.2.9".
 */
package com.dratalia.inspections.weex.Utils;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.net.Uri;

import com.dratalia.inspections.UpdateServerProcess;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class WXJSFileManagerTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final Context app = RuntimeEnvironment.getApplication();
    private final WXJSFileManager manager = WXJSFileManager.getInstance();

    @Test
    public void everyListedBundleIsStoredUnderItsPageKey() throws Exception {
        write("home$$2.2.9.js", "home page");
        write("order$$2.2.9.js", "order page");
        try (UpdateServerProcess server = new UpdateServerProcess(folder.getRoot())) {
            manager.fetchAllUpdate(app);
            // The wait sits inside the try block so that the server is still open while the
            // fetches started by fetchAllUpdate finish.
            UpdateServerProcess.awaitFetches();
        }
        assertEquals("home page", stored("home$$2.2.9"));
        assertEquals("order page", stored("order$$2.2.9"));
    }

    @Test
    public void aFailedFetchKeepsWhatIsStored() throws Exception {
        write("home$$2.2.9.js", "home page");
        try (UpdateServerProcess server = new UpdateServerProcess(folder.getRoot())) {
            manager.fetchAllUpdate(app);
            UpdateServerProcess.awaitFetches();
        }
        // This fetch runs after the try block has closed the server, so the bundle stored by the
        // first fetch must survive it unchanged.
        manager.fetchAllUpdate(app);
        UpdateServerProcess.awaitFetches();
        assertEquals("home page", stored("home$$2.2.9"));
    }

    private void write(String name, String text) throws Exception {
        Files.write(new File(folder.getRoot(), name).toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    private String stored(String page) throws Exception {
        // getFilePathWithPage returns a URI string, so it is parsed and only its path is used to
        // open the file.
        File file = new File(Uri.parse(manager.getFilePathWithPage(page)).getPath());
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }
}
