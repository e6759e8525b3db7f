/*
 * Runnable delivering one push-stream status to the stream manager's listener, with the manager's
 * current pushUserId attached in every branch. Disconnect and close both reset the manager's
 * pushing state through StreamManager.resetPushing before notifying, while any other status is
 * only forwarded. The listener is read when the task runs, so a null listener means the status is
 * dropped.
 */
package com.quadatra.voicelive.sdk.stream;

import com.quadatra.sdk.CvImSdk;
import com.quadatra.voicelive.sdk.constants.VoiceConstants;
import com.quadatra.voicelive.sdk.util.LogUtil;

/**
 * 推流相关状态变化
 */
final class PushStatusTask implements Runnable {

    final StreamCallbackAdapter owner;
    final int status;

    PushStatusTask(StreamCallbackAdapter owner, int status) {
        this.owner = owner;
        this.status = status;
    }

    @Override
    public final void run() {
        switch (status) {
            case CvImSdk.STATUS_PUSH_DISCONNECT:
                LogUtil.d("----close and release push");
                StreamManager.resetPushing(owner.streamManager);
                if (owner.streamManager.listener != null) {
                    // pushUserId is read after resetPushing, so the id reported is whatever the
                    // reset left in place.
                    owner.streamManager.listener.onStatus(VoiceConstants.PUSH, status, owner.streamManager.pushUserId);
                }
                break;
            case CvImSdk.STATUS_PUSH_CLOSE:
                StreamManager.resetPushing(owner.streamManager);
                if (owner.streamManager.listener != null) {
                    owner.streamManager.listener.onStatus(VoiceConstants.PUSH, status, owner.streamManager.pushUserId);
                }
                break;
            default:
                if (owner.streamManager.listener != null) {
                    owner.streamManager.listener.onStatus(VoiceConstants.PUSH, status, owner.streamManager.pushUserId);
                }
                break;
        }
    }
}
