/*
 * Carries one route change from CaptureController.postRoute() to routeCallback on the main thread,
 * doing nothing when no callback is set.
 */
package com.quadatra.voicelive.sdk.stream.audio;

/**
 * 输出切换时，回调
 */
final class RouteTask implements Runnable {

    final CaptureController controller;
    final int state;
    final String description;

    RouteTask(CaptureController controller, int state, String description) {
        this.controller = controller;
        this.state = state;
        this.description = description;
    }

    @Override
    public final void run() {
        if (this.controller.routeCallback != null) {
            controller.routeCallback.onRoute(state, description);
        }
    }
}
