/*
 * Runnable carrying one pull-stream status change for a user, dispatched through the owning
 * StreamCallbackAdapter's streamManager. On a pull disconnect it closes and then releases that
 * user's pull stream before telling the listener, and it reports the disconnect only if the
 * manager is still initialized. Every other status goes straight to the listener whenever one is
 * set.
 */
package com.quadatra.voicelive.sdk.stream;

import com.quadatra.sdk.CvImSdk;
import com.quadatra.voicelive.sdk.constants.VoiceConstants;
import com.quadatra.voicelive.sdk.util.LogUtil;

final class PullStatusTask implements Runnable {

    final StreamCallbackAdapter owner;
    final int status;
    final String userId;
    /**
     * Logged with the user id on a disconnect; not otherwise used here.
     */
    final long context;

    PullStatusTask(StreamCallbackAdapter adapter, int status, String userId,
                   long context) {
        this.owner = adapter;
        this.status = status;
        this.userId = userId;
        this.context = context;
    }

    @Override
    public final void run() {
        switch (status) {
            case CvImSdk.STATUS_PULL_DISCONNECT:
                LogUtil.i("pullUserId : " + userId + ", context : " + context);
                owner.streamManager.closeStream(userId, VoiceConstants.PULL);
                owner.streamManager.releaseStream(userId, VoiceConstants.PULL);
                if (owner.streamManager.initialized && owner.streamManager.listener != null) {
                    owner.streamManager.listener.onStatus(VoiceConstants.PULL, status, userId);
                }
                break;
            default:
                if (owner.streamManager.listener != null) {
                    owner.streamManager.listener.onStatus(VoiceConstants.PULL, status, userId);
                }
                break;
        }
    }
}
