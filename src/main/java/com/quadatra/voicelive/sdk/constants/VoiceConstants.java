/*
 * Shared constants for the audio layer: stream direction labels, audio status codes, push-message
 * type strings, volume types, and mic query, action and state bytes. Several groups reuse the same
 * numbers, for example MIC_TYPE_LISTENER and MIC_TYPE_UP are both 0. A value's meaning therefore
 * depends on which field it came from.
 */
package com.quadatra.voicelive.sdk.constants;

public class VoiceConstants {

	// audio 流状态
	public static final String PULL = "pull";
	public static final String PUSH = "push";

	// audio 状态
	public static final int STATUS_HAVE_NOT_INIT = 0x01;
	/**
	 * Zero means initialized and 1 means not initialized, so the status values are not in
	 * declaration order.
	 */
	public static final int STATUS_INITED = 0x00;
	public static final int STATUS_PUSH_STREAM_DISCONNECT = 0x02;
	public static final int STATUS_PUSH_STREAM_OPEN = 0x03;
	public static final int STATUS_PUSH_STREAM_CLOSE = 0x04;
	public static final int STATUS_PULL_STREAM_DISCONNECT = 0x05;
	public static final int STATUS_PULL_STREAM_OPEN = 0x06;
	public static final int STATUS_PULL_STREAM_CLOSE = 0x07;

	// 语音推送类型
	public static final String PUSH_TYPE_TEXT = "1"; // 文字消息
	public static final String PUSH_TYPE_PIC = "2"; // 图片消息
	public static final String PUSH_TYPE_VOICE = "3"; // 语音消息
	public static final String PUSH_TYPE_VIDEO = "4"; // 视频消息
	public static final String PUSH_TYPE_OPEN_PLATFORM = "5"; // 开平管理后台信息
	public static final String PUSH_TYPE_ANCHOR_DOWN = "6"; // 主播下麦
	public static final String PUSH_TYPE_CUSTOMI = "7"; // 自定义消息
	public static final String PUSH_TYPE_LOGIN_ROOM = "8"; // 登录直播间,直播间人数更新
	public static final String PUSH_TYPE_BAN_SPEAK = "9"; // 该用户是否被禁言

	// 声音类型
	public static final int VOLUME_TYPE_PLAY_MUSIC = 0x00;
	public static final int VOLUME_TYPE_SEND_MUSIC = 0x01;
	public static final int VOLUME_TYPE_SPEEK_SEND = 0x02;


	// 消息发送状态
	public static final boolean SEND_MSG_SUCCESS = true;
	public static final boolean SEND_MSG_FAIL = false;


	/**
	 * MicSpeakerPermission3 {0..4} is the union of MicSpeakerPermission1 {0, 1} and
	 * MicSpeakerPermission2 {2, 3, 4}. These numbers match MIC_TYPE_LISTENER through
	 * MIC_TYPE_HARD_DOWN below.
	 */
	public static final byte[] MicSpeakerPermission1 = {0, 1};
	public static final byte[] MicSpeakerPermission2 = {2, 3,
			4};
	public static final byte[] MicSpeakerPermission3 = {0, 1,
			2, 3, 4};

	public static final byte[] MicListenerType = {0,
			1};
	/**
	 * By value, MicListenerRoomType holds MIC_TYPE_DOWN_AUTO_AGREE (7) then MIC_TYPE_DOWN (1).
	 * MicSpeakType {5, 6} matches MIC_TYPE_SPEAKER_UP and MIC_TYPE_SPEAKER_DOWN.
	 */
	public static final byte[] MicListenerRoomType = {7, 1};
	public static final byte[] MicSpeakType = {5, 6};

	/**
	 * Index 0 holds "open" and index 1 holds "close".
	 */
	public static final String[] MicAudioPullStream = {"open", "close"};

	public static final String LISTENER_LOGIN = "0";// 用户登录
	public static final String LISTENER_LOGOUT = "1";// 用户退出登录

	// 观看状态
	public static final int ONLINE_STATE_LIVE = 0x00;
	public static final int ONLINE_STATE_NOT_LIVE = 0x01;

	public static final byte MIC_QUERY_CONNECT_USER = 0x00;		//麦查询连麦用户
	public static final byte MIC_QUERY_APPLY_USER = 0x01;		//麦查询申请用户

	public static final byte MIC_ACTION_AGREE = 0x00;			//麦操作同意
	public static final byte MIC_ACTION_REFUSE = 0x01;			//麦操作拒绝

	public static final byte MIC_TYPE_LISTENER = 0x00;			//麦状态类型：听众
	public static final byte MIC_TYPE_SPEAKER = 0x01;			//麦状态类型：观众
	public static final byte MIC_TYPE_FORBID = 0x02;			//麦状态类型：禁麦
	public static final byte MIC_TYPE_CANCER_FORBID = 0x03;		//麦状态类型：解禁麦
	public static final byte MIC_TYPE_HARD_DOWN = 0x04;			//麦状态类型：强制下麦

	/**
	 * The up/down values reuse 0 and 1, which MIC_TYPE_LISTENER and MIC_TYPE_SPEAKER already use,
	 * so context decides which meaning applies.
	 */
	public static final byte MIC_TYPE_UP = 0x00;				//麦状态类型：上麦
	public static final byte MIC_TYPE_DOWN = 0x01;				//麦状态类型：下麦
	public static final byte MIC_TYPE_SPEAKER_UP = 0x05;		//麦状态类型：观众上麦
	public static final byte MIC_TYPE_SPEAKER_DOWN = 0x06;		//麦状态类型：观众下麦
	public static final byte MIC_TYPE_DOWN_AUTO_AGREE = 0x07;		//自动同意下麦
}
