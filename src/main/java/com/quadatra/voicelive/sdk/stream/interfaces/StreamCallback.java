/*
 * onPullData delivers a typed chunk with offset, pts and seq; onPush reports state per message.
 */
package com.quadatra.voicelive.sdk.stream.interfaces;

public interface StreamCallback {

	void onPullData(int type, byte[] data, int offset, long pts, long seq);

	void onPush(int state, long msgId);
}
