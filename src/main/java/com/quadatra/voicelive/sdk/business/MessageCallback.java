package com.quadatra.voicelive.sdk.business;

/**
 * MessageDispatcher invokes these on the main thread, once per registration, so a callback added
 * twice receives every event twice.
 */
public interface MessageCallback {
	/**
	 * 服务状态回调
	 * 
	 * @param status
	 *            服务状态码
	 * @param message
	 *            服务状态信息，配合服务状态码 {@code status} 使用
	 */
	void onStatus(int status, String message);

	/**
	 * 接收服务端消息，根据服务端定义的 msgCode 进行类型转换即可得到具体消息参数
	 * @param msgCode
	 * 			    服务端消息类型 {@linkplain com.quadatra.voicelive.sdk.constants.MessageType}
	 * @param message
	 *              消息参数封装类
	 */
	void onMessage(int msgCode, Object message);

	/**
	 * 服务端消息发送结果，code 为消息类型，message 为消息本体，
	 * 类型转换即可得到具体消息
	 * @param success
	 *              消息是否发送成功
	 * @param code
	 *            要发送的服务端消息类型 {@linkplain com.quadatra.voicelive.sdk.constants.MessageType}
	 * @param message
	 *            消息参数封装类
	 */
	void onSend(boolean success, int code, Object message);

}
