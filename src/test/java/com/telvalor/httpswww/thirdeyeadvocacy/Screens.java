package com.telvalor.httpswww.thirdeyeadvocacy;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import java.io.IOException;

import backend.BackendServer;

import static org.junit.Assert.fail;

/**
 * Test helper: starts the backend stand-in, and runs the main looper until something that works
 * off it, such as the splash thread or an AsyncTask, has happened.
 */
class Screens {

    /**
     * Starts the backend stand-in on a free loopback port, where the app's requests then go.
     */
    static BackendServer startBackend() throws IOException {
        BackendServer backend = new BackendServer();
        int port = backend.start(0);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port));
        return backend;
    }

    interface Condition {
        boolean met();
    }

    static void await(Condition condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.met()) {
            if (System.currentTimeMillis() > end)
                fail("timed out");
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Waits for the activity to start another one and returns that intent.
     */
    static Intent awaitStarted(final Activity activity) {
        await(new Condition() {
            public boolean met() {
                return shadowOf(activity).peekNextStartedActivity() != null;
            }
        });
        return shadowOf(activity).getNextStartedActivity();
    }
}
