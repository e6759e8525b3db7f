package com.quadatra.voicelive.sdk.business;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.CopyOnWriteArrayList;

// 消息分发器
public final class MessageDispatcher {

	/**
	 * Duplicates are kept, so a callback added twice hears each event twice; remove drops one
	 * occurrence. A dispatch walks a snapshot, so a callback may add or remove callbacks meanwhile.
	 */
	CopyOnWriteArrayList<MessageCallback> callbacks = new CopyOnWriteArrayList<MessageCallback>();
	/**
	 * Every dispatch runs on the main thread, whatever thread calls it.
	 */
	private Handler handler = new Handler(Looper.getMainLooper());


	public final void addCallback(MessageCallback callback) {
		callbacks.add(callback);
	}

	public final void removeCallback(MessageCallback callback) {
		callbacks.remove(callback);
	}

	// 派发云端消息
	public final void dispatchMessage(int code, Object message) {
		OnMessageTask task = new OnMessageTask(this,code,message);
		handler.post(task);
	}

	// 派发消息发送结果
	public final void dispatchSend(boolean success, int code, Object message) {
		OnSendTask task = new OnSendTask(this,success,code,message);
		handler.post(task);
	}

	// 派发服务状态信息
	public final void dispatchStatus(int status, String message) {
		OnStatusTask task = new OnStatusTask(this, status, message);
		handler.post(task);
	}
}
