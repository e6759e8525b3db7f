/*
 * Builds one chat message as a JSON string with the same nine keys, from either a VoiceLiveMsg or
 * an AccountInfo plus content. The AccountInfo overloads take appId, roomId, userId and nickname
 * from the account and set msgId, ext and ext2 to "". One sets msg_type "6" with the type number
 * as payload; the other sets msg_type "5" with the text as payload. On a JSONException the method
 * still returns whatever keys were added before it.
 */
package com.quadatra.voicelive.sdk.util;

import com.quadatra.voicelive.sdk.account.AccountInfo;
import com.quadatra.voicelive.sdk.been.VoiceLiveMsg;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Json util for filling the msg
 */
public class JsonUtil {
  private static final String TAG = "JsonUtil";

  public static String toJson(VoiceLiveMsg  msg) {
    JSONObject jsonObj = new JSONObject();

    try {
      // putOpt skips null values, so a null getter leaves its key out. A JSONException, for
      // example from a NaN or infinite number, stops the chain at that key.
      jsonObj.putOpt("appId", msg.getAppId()).putOpt("roomId", msg.getRoomId())
        .putOpt("userId", msg.getUserId()).putOpt("nickname", msg.getNiceName())
        .putOpt("msg_type", msg.getMsg_type()).putOpt("playload", msg.getPlayload())
        .putOpt("msgId", msg.getMsgId()).putOpt("ext", msg.getExt()).putOpt("ext2", msg.getExt2());
    } catch (JSONException e) {
      e.printStackTrace();
      LogUtil.w(TAG,"toJson-1:"+e.getClass().getSimpleName()+":"+e.getMessage());
    }

    return jsonObj.toString();
  }

  public static String toJson(AccountInfo  info, int type) {
    JSONObject jsonObj = new JSONObject();

    try {
      jsonObj.putOpt("appId", info.getAppId()).putOpt("roomId", info.getRoomId())
          .putOpt("userId", info.getUserId()).putOpt("nickname", info.getNickname())
          .putOpt("msg_type", "6").putOpt("playload", String.valueOf(type))
          .putOpt("msgId", "").putOpt("ext", "").putOpt("ext2", "");
    } catch (JSONException e) {
      e.printStackTrace();
      LogUtil.w(TAG,"toJson-2:"+e.getClass().getSimpleName()+":"+e.getMessage());
    }

    return jsonObj.toString();
  }

  public static String toJson(AccountInfo  info, String text) {
    JSONObject jsonObj = new JSONObject();

    try {
      jsonObj.putOpt("appId", info.getAppId()).putOpt("roomId", info.getRoomId())
          .putOpt("userId", info.getUserId()).putOpt("nickname", info.getNickname())
          .putOpt("msg_type", "5").putOpt("playload", text)
          .putOpt("msgId", "").putOpt("ext", "").putOpt("ext2", "");
    } catch (JSONException e) {
      e.printStackTrace();
      LogUtil.w(TAG,"toJson-3:"+e.getClass().getSimpleName()+":"+e.getMessage());
    }

    return jsonObj.toString();
  }
}
