/*
 * Enum that mirrors the MessageCode values, each constant carrying a numeric code and a Chinese
 * label. codeOf maps an incoming code back to its constant. The fields have public setters, and an
 * enum constant is a single shared instance. So a setCode call changes that constant for every
 * caller and alters later codeOf lookups.
 */
package com.quadatra.voicelive.sdk.constants;

public enum MessageType {
	LoginInReq(1, "登录请求"),
	LoginInResp(2, "登录请求响应"),
	LoginOutReq(7, "登出请求"),
	LoginOutResp(8, "登出请求响应"),
	HeartBeatReq(9, "心跳请求"),
	HeartBeatResp(16, "心跳请求响应"),
	QueryRoomUserCountReq(17, "查询房间人数请求"),
	QueryRoomUserCountResp(18, "查询房间人数请求响应"),

	SendMsgReq(3, "发送消息请求"),
	SendMsgResp(4, "发送消息请求响应"),
	MsgNotice(5, "消息通知"),

	MicQueryReq(0x23, "麦查询请求"),
	MicQueryResp(0x24, "麦查询响应"),
	MicActionResultReq(0x25, "麦操作结果请求"),
	MicActionResultResq(0x26, "麦操作结果响应"),
	MicActionReq(0x21, "麦操作请求"),
	MicActionResp(0x22, "麦操作响应"),
	MicActionNotify(0x27, "麦操作通知"),
	MicActionResultNotify(0x29, "麦操作结果通知"),

	MsgKickOut(0x30, "新设备登录通知");

	/**
	 * 成员变量：消息码
	 */
	private int code;
	/**
	 * 成员变量：消息内容
	 */
	private String text;
	/**
	 * 成员变量：附加信息
	 */
	private String extra;

	/**
	 * 构造方法
	 */
	MessageType(int code, String text) {
		this.code = code;
		this.text = text;
		// extra starts as an empty string rather than null, so getExtra returns non-null unless
		// setExtra(null) is called.
		this.extra = "";
	}

	/**
	 * 获取消息码成员变量值
	 */
	public final int getCode() {
		return code;
	}

	/**
	 * 设置消息码成员变量的值
	 */
	public final void setCode(int code) {
		this.code = code;
	}

	/**
	 * 获取消息内容成员变量的值
	 */
	public final String getText() {
		return text;
	}

	/**
	 * 设置消息内容成员变量的值
	 */
	public final void setText(String text) {
		this.text = text;
	}

	/**
	 * 获取成员变量extra的值
	 */
	public final String getExtra() {
		return extra;
	}

	/**
	 * 设置成员变量extra的值
	 */
	public final void setExtra(String extra) {
		this.extra = extra;
	}

	/**
	 * 通过code获取msgType
	 */
	public static MessageType codeOf(int code) {
		// This is a linear scan in declaration order, so if two constants ever shared a code the
		// earlier one would win.
		for (MessageType msgType : values()) {
			if (msgType.getCode() == code) {
				return msgType;
			}
		}
		// Unknown codes return null, for example codeOf(6), so callers must check the result for
		// null.
		return null;
	}
}
