/* Stand-in for the app's own backend (not served): starts BackendServer in its own JVM for tests, unless something already answers. */
package com.valvolio.backend;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;

public final class BackendProcess {
    private static Process process;
    private static final String PORT = System.getProperty("backend.port", "8090");
    private static final String SOCKET_PORT = System.getProperty("backend.socketPort", "8091");

    public static synchronized void ensureStarted() throws Exception {
        if (answers() || process != null && process.isAlive()) return;
        String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
        process = new ProcessBuilder(java, "-Dbackend.port=" + PORT, "-Dbackend.socketPort=" + SOCKET_PORT, "-cp", System.getProperty("java.class.path"), BackendServer.class.getName()).inheritIO().start();
        Runtime.getRuntime().addShutdownHook(new Thread(process::destroy));
        long end = System.currentTimeMillis() + 20000;
        while (!answers()) {
            if (!process.isAlive() || System.currentTimeMillis() > end) throw new IllegalStateException("backend did not start on 127.0.0.1:" + PORT);
            Thread.sleep(200);
        }
    }

    private static boolean answers() {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + PORT + "/api/user/tweaks/").openConnection();
            c.setConnectTimeout(500);
            c.setReadTimeout(2000);
            c.setRequestMethod("POST");
            return c.getResponseCode() > 0;
        } catch (Exception e) {
            return false;
        }
    }

    private BackendProcess() {
    }
}
