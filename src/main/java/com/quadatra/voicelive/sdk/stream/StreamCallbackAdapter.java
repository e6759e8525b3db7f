/*
 * Moves SDK status callbacks onto the main thread by posting tasks to the manager's handler. For
 * pull events the user id is looked up on the calling thread first. Only the type, user id and
 * context are passed on, never the audio bytes.
 */
package com.quadatra.voicelive.sdk.stream;

import com.quadatra.voicelive.sdk.stream.interfaces.StreamCallback;

final class StreamCallbackAdapter implements StreamCallback {
    final StreamManager streamManager;

    StreamCallbackAdapter(StreamManager streamManager) {
        this.streamManager = streamManager;
    }

    @Override
    public final void onPush(int type, long context) {
        streamManager.handler.post(new PushStatusTask(this, type));
    }

    @Override
    public final void onPullData(int type, byte[] data, int len, long timestamp, long context) {
        String userId = streamManager.findUserIdByContext(context);
        streamManager.handler.post(new PullStatusTask(this, type, userId, context));
    }
}
