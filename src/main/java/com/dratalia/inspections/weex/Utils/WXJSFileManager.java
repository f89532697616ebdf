/*
 * init must run first, because it sets the directory that store and getFilePathWithPage use.
 * fetchAllUpdate runs on its own thread: it downloads an index, a JSON object mapping page keys to
 * bundle URLs, then downloads each bundle and stores it. Each store writes a .part file and
 * renames it over the old one, so a page's file holds either the old bundle or the whole new one.
 */
package com.dratalia.inspections.weex.Utils;

import android.content.Context;
import android.util.Log;

import com.dratalia.inspections.BuildConfig;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * Keeps the JS bundles in the app's files, one file a page key, and fetches their updates.
 */
public class WXJSFileManager {

    private static final String TAG = "WXJSFileManager";
    /**
     * The update server's address; the system property, where it is set, points it elsewhere.
     */
    private static final String UPDATE_URL_PROPERTY = "update.url";
    private static final WXJSFileManager INSTANCE = new WXJSFileManager();

    private File jsDir;

    public static WXJSFileManager getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        jsDir = new File(context.getFilesDir(), "js");
        // mkdirs returns false when the directory already exists, which is fine here.
        jsDir.mkdirs();
    }

    /**
     * Off the main thread: reads the update server's index (page key to bundle URL) and stores
     * each bundle under its key. A failed fetch keeps what is stored.
     */
    public void fetchAllUpdate(Context context) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The index is decoded as UTF-8; the BuildConfig URL applies when the property
                    // is unset.
                    String index = new String(download(System.getProperty(UPDATE_URL_PROPERTY, BuildConfig.UPDATE_URL)), "UTF-8");
                    for (Map.Entry<String, Object> page : WXJsonMapConvert.JsonObject2HashMap(new JSONObject(index)).entrySet()) {
                        // Pages are stored one at a time, so a failure part way leaves the earlier
                        // pages updated and the later ones as they were.
                        store(page.getKey(), download(String.valueOf(page.getValue())));
                    }
                } catch (IOException | JSONException e) {
                    Log.w(TAG, "JS bundle update failed", e);
                }
            }
        }, "js-update").start();
    }

    /**
     * The file:// URL of the stored bundle for this page key.
     */
    public String getFilePathWithPage(String page) {
        // Built whether or not the file has been stored yet.
        return "file://" + new File(jsDir, page).getAbsolutePath();
    }

    private void store(String page, byte[] bundle) throws IOException {
        File part = new File(jsDir, page + ".part");
        try (OutputStream out = new FileOutputStream(part)) {
            out.write(bundle);
        }
        // On a failed rename the .part file stays, and the next store overwrites it.
        if (!part.renameTo(new File(jsDir, page))) {
            throw new IOException("cannot store " + page);
        }
    }

    private static byte[] download(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException(url + " answered " + connection.getResponseCode());
            }
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
                return out.toByteArray();
            }
        } finally {
            // In finally, so the connection is released on error responses and failed reads as
            // well.
            connection.disconnect();
        }
    }
}
