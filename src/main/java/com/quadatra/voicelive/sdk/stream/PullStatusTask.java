package com.quadatra.voicelive.sdk.stream;

import com.quadatra.voicelive.sdk.util.LogUtil;

final class PullStatusTask implements Runnable {

    final StreamCallbackAdapter owner;
    final int status;
    final String userId;
    final long context;

    PullStatusTask(StreamCallbackAdapter adapter, int status, String userId,
                   long context) {
        this.owner = adapter;
        this.status = status;
        this.userId = userId;
        this.context = context;
    }

    /**
     * Status 2 closes and then releases the pulled stream for userId, and notifies only once
     * initialized; other statuses notify whether initialized or not. context is only logged.
     */
    @Override
    public final void run() {
        switch (status) {
            case 2:
                LogUtil.i("pullUserId : " + userId + ", context : " + context);
                owner.streamManager.closeStream(userId, "pull");
                owner.streamManager.releaseStream(userId, "pull");
                if (owner.streamManager.initialized && owner.streamManager.listener != null) {
                    owner.streamManager.listener.onStatus("pull", status, userId);
                }
                break;
            default:
                if (owner.streamManager.listener != null) {
                    owner.streamManager.listener.onStatus("pull", status, userId);
                }
                break;
        }
    }
}
