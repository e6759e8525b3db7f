/*
 * Passes headset plug and unplug broadcasts to a single listener as an int state, 0 for unplugged
 * and 1 for plugged in. register binds the receiver to a context and unregister releases it. The
 * listener can be swapped at any time, and events that arrive while it is null are dropped.
 */
package com.quadatra.voicelive.sdk.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * 
 * 音频输出状态接收器
 * 
 */
public class AudioStatusReceiver extends BroadcastReceiver {

	private HeadsetStateListener listener;

	private Context context;

	@Override
	public void onReceive(Context context, Intent intent) {
		// Only the headset-plug action is handled, and an intent without the "state" extra, or
		// with a value other than 0 or 1, produces no callback.
		if (Intent.ACTION_HEADSET_PLUG.equals(intent.getAction())) {
			if (intent.hasExtra("state")) {
				if (intent.getIntExtra("state", 0) == 0) {
					// 耳机拔出
					dispatchState(0);
				} else if (intent.getIntExtra("state", 0) == 1) {
					// 耳机插入
					dispatchState(1);
				}
			}
		}
	}

	private void dispatchState(int state) {
		if (listener != null) {
			listener.onHeadsetState(state);
		}
	}

	// 注册音频接收器
	public final void register(Context context) {
		// A second register while already registered is ignored, so the receiver is never
		// registered twice, and a null context leaves it unregistered.
		if (this.context == null && context != null) {
			this.context = context;
			IntentFilter filter = new IntentFilter();
			filter.addAction(Intent.ACTION_HEADSET_PLUG);
			this.context.registerReceiver(this, filter);
		}
	}

	// 取消注册音频接收器
	public final void unregister() {
		if (this.context != null) {
			this.context.unregisterReceiver(this);
			// Clearing the context allows register to bind again after an unregister.
			this.context = null;
		}
	}

	public final void setListener(HeadsetStateListener listener) {
		this.listener = listener;
	}

	public interface HeadsetStateListener {
		void onHeadsetState(int state);
	}
}
