package com.dalbelia;

import android.os.Looper;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowPausedMessageQueue;

/**
 * Drops what a finished test's network threads posted to the main looper after Robolectric reset it, before the next
 * test's environment runs the looper: those answers belong to views of the test before. Waits until no request of
 * the app is still under way and nothing more comes in.
 */
public class StaleMessagesPlugin implements TestEnvironmentLifecyclePlugin {
    @Override
    public void onSetupApplicationState() {
        Looper main = Looper.getMainLooper();
        if (main == null) return;
        ShadowPausedMessageQueue queue = Shadow.extract(main.getQueue());
        long end = System.currentTimeMillis() + 10000;
        do {
            queue.reset();
            Host.sleep(100);
        } while ((requesting() || queue.internalGetSize() > 0) && System.currentTimeMillis() < end);
        queue.reset();
    }

    /** Whether a loopj or Volley thread is on a request; its answer would come to the main looper. */
    private static boolean requesting() {
        for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
            for (StackTraceElement frame : stack) {
                String c = frame.getClassName();
                if (c.startsWith("com.loopj.") || c.startsWith("com.android.volley.toolbox.BasicNetwork")) return true;
            }
        }
        return false;
    }
}
