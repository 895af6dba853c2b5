package com.dalbelia;

import android.os.Looper;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowPausedMessageQueue;

/**
 * Drops what a finished test's network threads posted to the main looper after Robolectric reset it, before the next
 * test's environment runs the looper: those answers belong to views of the test before.
 */
public class StaleMessagesPlugin implements TestEnvironmentLifecyclePlugin {
    @Override
    public void onSetupApplicationState() {
        Looper main = Looper.getMainLooper();
        if (main != null) {
            ((ShadowPausedMessageQueue) Shadow.extract(main.getQueue())).reset();
        }
    }
}
