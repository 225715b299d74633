package com.wellaren;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.json.JSONObject;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URL;
import java.util.Scanner;
import java.util.concurrent.Callable;

/** Starts the server stand-in once for the test run, and waits for the app's background work. */
public final class TestSupport {
    public static final int PORT = 8787;

    private TestSupport() {
    }

    public static synchronized void startServer() throws Exception {
        if (isListening()) {
            return;
        }
        final Process server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
                "stubs/server/StubServer.java", Integer.toString(PORT), "stubs/server/forum.data")
                .redirectErrorStream(true).redirectOutput(new File("target/stub-server.log")).start();
        Runtime.getRuntime().addShutdownHook(new Thread(server::destroy));
        for (int i = 0; i < 300 && !isListening(); i++) {
            Thread.sleep(100);
        }
    }

    private static boolean isListening() {
        try (Socket socket = new Socket("127.0.0.1", PORT)) {
            return true;
        } catch (Exception ex) {
            return false;
        }
    }

    /** Runs the main looper until the condition holds. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("timed out");
    }

    /** Signs in to the forum stand-in; returns {token, secret}. */
    public static String[] forumLogin(String user, String password) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL("http://127.0.0.1:" + PORT + "/forum/login")
                .openConnection();
        connection.setDoOutput(true);
        connection.getOutputStream().write(("username=" + user + "&password=" + password).getBytes("UTF-8"));
        JSONObject json = new JSONObject(new Scanner(connection.getInputStream(), "UTF-8").useDelimiter("\\A").next());
        return new String[] { json.getString("token"), json.getString("secret") };
    }
}
