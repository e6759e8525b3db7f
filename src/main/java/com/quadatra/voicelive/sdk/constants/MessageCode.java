/*
 * Message codes exchanged with the server, plus result flags. Requests and responses are paired,
 * and each response is usually its request code plus one. The heartbeat pair is an exception, 9
 * with 16.
 */
package com.quadatra.voicelive.sdk.constants;

/**
 * 公共部分
 *
 */
public class MessageCode {

	public static final int MODULEID_ALL = 0; // 公共模块

	/**
	 * The result flags are declared as byte, unlike the message codes, which are int.
	 */
	public static final byte RESULT_OK = 0; // 处理成功
	public static final byte RESULT_FAIL = 1; // 处理失败
	
	// 消息代码
	public static final int MSGCODE_LOGININREQ = 1; // 用户登录请求
	public static final int MSGCODE_LOGININRESP = 2; // 用户登录请求响应
	public static final int MSGCODE_LOGINOUTREQ = 7; // 用户登出请求
	public static final int MSGCODE_LOGINOUTRESP = 8; // 用户登出请求响应
	/**
	 * MSGCODE_REGISTRESP has the same value, 2, as MSGCODE_LOGININRESP, so the code alone cannot
	 * tell the two apart.
	 */
	public static final int MSGCODE_REGISTRESP = 2; // 注册响应

	public static final int MSGCODE_SENDMSGREQ = 3; // 发送消息请求
	public static final int MSGCODE_SENDMSGRESP = 4; // 发送消息请求响应

	public static final int MSGCODE_MSGNOTIC = 5; // 消息通知

	public static final int MSGCODE_HEARTBEATREQ = 9; // 心跳请求
	public static final int MSGCODE_HEARTBEATRESP = 16; // 心跳请求响应

	public static final int MSGCODE_QUERYUSERSEQ = 17; // 查询房间人数请求
	public static final int MSGCODE_QUERYUSERSRESP = 18; // 查询房间人数请求响应

	/**
	 * The hex codes start at 0x21, which is 33, and end at 0x30, which is 48. The decimal codes
	 * above stop at 18, so the two groups never overlap.
	 */
	public static final int MSGCODE_KICKOUTNOTIFY = 0x30; // 新设备登陆通知

	public static final int MSGCODE_MICQUERYREQ = 0x23; // 麦查询请求
	public static final int MSGCODE_MICQUERYRESP = 0x24; // 麦查询请求响应

	public static final int MSGCODE_MICACTIONRESULTREQ= 0x25; // 麦操作结果请求
	public static final int MSGCODE_MICACTIONRESULTRESP = 0x26; // 麦操作结果请求响应

	public static final int MSGCODE_MICACTIONREQ = 0x21; // 麦操作请求
	public static final int MSGCODE_MICACTIONRESP = 0x22; // 麦操作请求响应

	public static final int MSGCODE_MICACTIONNOTIFY = 0x27; // 麦上下麦通知
	public static final int MSGCODE_MICACTIONRESULTNOTIFY = 0x29; // 麦操作结果通知
}
