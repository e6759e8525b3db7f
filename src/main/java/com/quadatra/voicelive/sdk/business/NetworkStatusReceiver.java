/*
 * Turns connectivity broadcasts into a coarse network status for one listener: 1 when Wi-Fi is
 * connected, 2 when only mobile is connected, and 0 otherwise. register subscribes only to
 * CONNECTIVITY_ACTION. The Wi-Fi network-state and Wi-Fi enabled-state branches therefore run only
 * if those intents reach onReceive by some other registration, and they only log. register and
 * unregister pair up through the stored context, as the audio receiver's do.
 */
package com.quadatra.voicelive.sdk.business;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Parcelable;

import com.quadatra.voicelive.sdk.util.LogUtil;

/**
 * 网络状态接收器
 */

public class NetworkStatusReceiver extends BroadcastReceiver {
	private Context context;
	private NetworkStateListener listener;

	// 监听netWork
	@Override
	public void onReceive(Context context, Intent intent) {
		// 接收网络变化广播
		if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
			// The context passed with the broadcast is used here, so this branch does not depend
			// on the stored registration context.
			ConnectivityManager cm = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);

			// getNetworkInfo returns null when the device has no network of that type, so both
			// results are null-checked before use.
			NetworkInfo mobileInfo = cm
					.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
			NetworkInfo wifiInfo = cm
					.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

			if (mobileInfo != null) {
				LogUtil.i("network mobile:" + mobileInfo.isConnected() + ",wifi : "
						+ (wifiInfo != null && wifiInfo.isConnected()));
			} else {
				LogUtil.i("network mobile:" + "false" + ",wifi : "
						+(wifiInfo != null && wifiInfo.isConnected()));
			}
			// Wi-Fi is checked first, so with both Wi-Fi and mobile connected the status reported
			// is 1.
			if (wifiInfo != null && wifiInfo.isConnected()) {
				// wifi
				dispatchStatus(1);
			} else if (mobileInfo != null && mobileInfo.isConnected()) {
				// mobile
				dispatchStatus(2);
			} else {
				dispatchStatus(0);
			}
		}
		// 接收网络状态广播
		if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(intent.getAction())) {
			Parcelable parcelableExtra = intent
					.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
			// This branch only logs the connected state and never notifies the listener.
			if (parcelableExtra != null) {
				NetworkInfo networkInfo = (NetworkInfo) parcelableExtra;
				NetworkInfo.State state = networkInfo.getState();
				boolean isConnected = state == NetworkInfo.State.CONNECTED;
				LogUtil.i("NETWORK_STATE_CHANGED_ACTION isConnected:"+isConnected);
			}
		}

		// 接收WifiManager状态
		if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(intent.getAction())) {
			String wifiState = "Wifi状态未知";
			// A missing extra defaults to WIFI_STATE_UNKNOWN, which matches no case, so the
			// default text is logged.
			switch (intent.getIntExtra("wifi_state",
					WifiManager.WIFI_STATE_UNKNOWN)) {
			case WifiManager.WIFI_STATE_DISABLED:
				wifiState = "Wifi已关闭";
				break;
			case WifiManager.WIFI_STATE_DISABLING:
				wifiState = "Wifi正在关闭";
				break;
			case WifiManager.WIFI_STATE_ENABLED:
				wifiState = "Wifi已打开";
				break;
			case WifiManager.WIFI_STATE_ENABLING:
				wifiState = "Wifi正在打开";
				break;
			}
			LogUtil.d("WifiChangedBroadcastReceiver onReceive wifiState : "
					+ wifiState);

		}

	}

	private void dispatchStatus(int status) {
		if (listener != null) {
			listener.onStatus(status);
		}
	}

	// 注册网络状态接收器
	public final void register(Context context) {
		// Registration happens only once per context, and a null context leaves the receiver
		// unregistered.
		if (this.context == null && context != null) {
			this.context = context;
			IntentFilter filter = new IntentFilter();
			filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
			this.context.registerReceiver(this, filter);
		}
	}

	// 取消注册网络状态接收器
	public final void unregister() {
		if (this.context != null) {
			this.context.unregisterReceiver(this);
			// Clearing the context allows register to bind again later.
			this.context = null;
		}
	}

	public final void setListener(NetworkStateListener listener) {
		this.listener = listener;
	}

	public interface NetworkStateListener {
		void onStatus(int status);
	}

}
