/*
 * Polling helpers for tests whose server answers arrive on HTTP threads and are posted to the main
 * looper. Each poll first runs pending main-looper work, then reads the condition.
 */
package com.dorvizo.employee;

import android.os.Looper;

import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/**
 * Waits for work that the HTTP stand-in finishes on its own threads and hands to the main looper.
 */
public final class TestSupport {
    private TestSupport() {
    }

    /** Waits until no call of an earlier test is still on its way to the server stand-in. */
    public static void waitForNoCallsInFlight() {
        // Polls the running-call count of the HTTP library's OkHttp dispatcher. Zero means no
        // earlier request is still on its way.
        waitFor(() -> com.zhouyou.http.b.getOkHttpClient().dispatcher().runningCallsCount() == 0);
    }

    public static void waitFor(BooleanSupplier condition) {
        // Gives a condition ten seconds. Each round idles the main looper so posted callbacks run
        // before the check, then sleeps 20 ms to let network threads progress. A condition that is
        // already true returns after a single idle.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met in time");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interrupted wait fails the test rather than returning as if the condition
                // held.
                throw new AssertionError(e);
            }
        }
    }
}
