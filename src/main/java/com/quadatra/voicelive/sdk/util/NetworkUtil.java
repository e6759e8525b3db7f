/*
 * Reports whether an active network is connected or still connecting. It returns false for a null
 * context, a missing connectivity service or no active network.
 */
package com.quadatra.voicelive.sdk.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public final class NetworkUtil {
	
	public static boolean isNetworkConnected(Context context) {
	  if (context == null) {
	  	LogUtil.e("NetworkUtil","isNetworkConnected,context is null");
	  	return false;
	  }
		ConnectivityManager connectivity = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connectivity != null) {
			NetworkInfo info = connectivity.getActiveNetworkInfo();
			if (info != null) {
				return info.isConnectedOrConnecting();
			}
		}
		return false;
	}
}
