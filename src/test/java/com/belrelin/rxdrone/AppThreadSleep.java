package com.belrelin.rxdrone;

import android.os.Looper;
import android.os.SystemClock;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowPausedSystemClock;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

/**
 * Android's SystemClock.sleep for the app under Robolectric (robolectric.properties): a thread of
 * the app waits that long in real time, as on a phone. Robolectric's only moves its clock on, so
 * the app's polling loops (encoder, detectors, recorders) spun and ran the app's clock ahead of
 * the test's. On the main thread the sleep stays the app's time passing (Robolectric's).
 */
@Implements(value = SystemClock.class, isInAndroidSdk = false)
public class AppThreadSleep extends ShadowPausedSystemClock {
    @Implementation
    protected static void sleep(long ms) {
        // Blocking the main thread would hold up Robolectric's looper, so its clock is moved on
        // instead.
        if (Looper.getMainLooper().isCurrentThread()) {
            ShadowSystemClock.advanceBy(Duration.ofMillis(ms));
            return;
        }
        // The deadline is in nanoseconds: ms times 1,000,000.
        long end = System.nanoTime() + ms * 1000000;
        boolean interrupted = false;
        // After an interrupt the loop sleeps only what is left before the deadline.
        for (long left = ms; left > 0; left = (end - System.nanoTime()) / 1000000) {
            try {
                Thread.sleep(left);
            } catch (InterruptedException e) {
                interrupted = true;
            }
        }
        // The full time has been waited out; the interrupt is kept for the caller to see.
        if (interrupted) {
            Thread.currentThread().interrupt();
        }
    }
}
