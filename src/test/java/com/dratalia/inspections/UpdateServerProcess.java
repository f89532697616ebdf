/*
 * Starts the update server script in a separate JVM that serves a directory of bundles. It waits
 * for the script to report that it is listening, then sets the update.url property the app reads.
 * The port is found by briefly binding port 0 and closing that socket before the child binds it.
 * close ends the process, and awaitFetches lets tests wait for the app's download threads.
 */
package com.dratalia.inspections;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.ServerSocket;

/** Runs the update-server stand-in on a free port of 127.0.0.1 and points the app at it. */
public class UpdateServerProcess implements AutoCloseable {
    private final Process process;
    public final String url;

    public UpdateServerProcess(File dir) throws IOException {
        int port;
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        String java = System.getProperty("java.home") + "/bin/java";
        process = new ProcessBuilder(java, "stubs/update-server/UpdateServer.java", dir.getAbsolutePath(), String.valueOf(port))
                .redirectErrorStream(true).start();
        // Error output is merged, so a startup error becomes the first line and is included in the
        // exception.
        String line = new BufferedReader(new InputStreamReader(process.getInputStream())).readLine();
        if (line == null || !line.startsWith("update server on")) {
            process.destroy();
            throw new IOException("update server did not start: " + line);
        }
        url = "http://127.0.0.1:" + port + "/";
        System.setProperty("update.url", url);
    }

    /** Waits for the app's bundle fetches to end. */
    public static void awaitFetches() throws InterruptedException {
        // Only threads alive at this moment are joined, each for at most 20 seconds.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getName().equals("js-update")) {
                thread.join(20000);
            }
        }
    }

    @Override
    public void close() throws InterruptedException {
        process.destroy();
        process.waitFor();
    }
}
