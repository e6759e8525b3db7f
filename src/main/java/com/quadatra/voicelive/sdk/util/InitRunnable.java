/*
 * Runnable that AppInitLauncher runs on its own thread. It loads a class by name at run time and
 * calls that class's initOnCreate(Context, String) method with the stored context and parameter. A
 * missing class or method, or an error thrown by the call, ends the thread quietly.
 */
package com.quadatra.voicelive.sdk.util;

import android.content.Context;

final class InitRunnable implements Runnable {
    final Context context;
    final String initParam;

    InitRunnable(Context context, String initParam) {
        this.context = context;
        this.initParam = initParam;
    }

    @Override
    public final void run() {
        try {
            Class<?> initClass = Class.forName("com.floure.core.common.Init");
            // The Class object is passed as the receiver, and reflection ignores it when the
            // method is static.
            initClass.getMethod("initOnCreate", new Class[]{Context.class, String.class}).invoke(initClass, context, initParam);
        } catch (Exception e) {
            // the initializer is optional; failures are ignored
        }
    }
}
