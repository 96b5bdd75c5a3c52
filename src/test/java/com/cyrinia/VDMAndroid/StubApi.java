package com.cyrinia.VDMAndroid;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.IOException;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import stub.ApiServer;

/**
 * Runs the stand-in API server on one port for the whole test run and points the app's API at it.
 */
public final class StubApi {

    private static ApiServer sServer;
    /**
     * Zero means no port has been chosen yet. It is never reset, so every restart reuses the first
     * port.
     */
    private static int sPort;

    private StubApi() {
    }

    /**
     * Starts the server afresh from its seed data.
     */
    public static synchronized void up() throws IOException {
        if (sPort == 0) {
            // Binding port 0 lets the system pick a free port. The socket is closed at once, so
            // the server can bind that port just after.
            try (ServerSocket socket = new ServerSocket(0)) {
                sPort = socket.getLocalPort();
            }
            System.setProperty("vdm.api.url", "http://127.0.0.1:" + sPort + "/");
        }
        // Stopping any running server first makes a repeated up() drop the state that earlier
        // requests changed and reload the seed file.
        down();
        sServer = new ApiServer("stubs/data.txt");
        sServer.start(sPort);
    }

    public static synchronized void down() {
        if (sServer != null) {
            sServer.stop();
            sServer = null;
        }
    }

    /**
     * Runs the main looper, its clock going on, until the condition holds: the API answers on
     * its own thread.
     */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // 500 rounds of 20 ms give the 10 s in the message. idleFor moves Robolectric's clock so
        // posted callbacks run, and the sleep gives the server thread time to answer.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
        assertTrue("waited 10 s in vain", condition.getAsBoolean());
    }
}
