/*
 * Mutable wrapper around an int connection state code that is passed to listeners.
 */
package com.quadatra.voicelive.sdk.net.model;

public final class ConnectionState {

	public int state;

	public ConnectionState(int state) {
		this.state = state;
	}
}
