package com.quadatra.voicelive.sdk.util;

import android.content.Context;

/** Runs an optional initializer on a background thread,
 * using reflection to avoid a compile-time dependency.
 */
public final class AppInitLauncher {

    /**
     * Each call starts a new thread and does not wait for it to finish.
     */
    public static void start(final Context context, final String initParam) {
        Thread thread = new Thread(new InitRunnable(context, initParam));
        thread.start();
    }
}
