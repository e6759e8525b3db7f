/*
 * Reports a state code with its user id and extra text.
 */
package com.quadatra.voicelive.sdk.stream.interfaces;

public interface StatusCallback {

	void onStatus(String userId, int state, String extra);
}
