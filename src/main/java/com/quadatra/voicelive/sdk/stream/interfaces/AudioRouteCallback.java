/*
 * Route codes passed as state to onRoute. Fields of an interface are implicitly final.
 */
package com.quadatra.voicelive.sdk.stream.interfaces;

public interface AudioRouteCallback {

	public static int ROUTE_LOUD_SPEAKER = 0;
	public static int ROUTE_TELEPHONE_RECEIVER = 1;
	public static int ROUTE_HEADPHONE = 2;
	public static int ROUTE_BLUETOOTH = 3;

	void onRoute(int state, String extra);

}
