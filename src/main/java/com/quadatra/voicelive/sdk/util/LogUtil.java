/*
 * Static wrapper around android.util.Log with a global switch and a level threshold. Each of v, d,
 * i, w and e prints only when logging is enabled and sLevel is above 4, 3, 2, 1 or 0 respectively.
 * The one-argument forms use the shared Tag.
 */
package com.quadatra.voicelive.sdk.util;

import android.util.Log;

public class LogUtil {
	public static boolean enable = true;
	public static int sLevel = 5;
	public static String Tag = "VoiceLive";
	
	/**
	 * This touches only the switch, so turning logging back on restores the previous sLevel.
	 */
	public static void setLogEnable(boolean enable) {
		LogUtil.enable = enable;
	}
	
	/**
	 * loglevel<br/>
	 * 5 日志全开<br/>
	 * 0 关闭日志<br/>
	 * 其他按照Android日志的级别。<br/>
	 * 
	 * @param level
	 *            5|0|(1~4)
	 */
	public static void setLogLevel(int level) {
		// Level 0 turns logging off, 1 to 5 turn it on and keep the level, and anything else means
		// on at 5. For example, level 3 lets i, w and e print and blocks v and d.
		switch (level) {
		case 0:
			setLogEnable(false);
			sLevel = level;
			break;
		case 1:
		case 2:
		case 3:
		case 4:
		case 5:
			setLogEnable(true);
			sLevel = level;
			break;
		default:
			setLogEnable(true);
			sLevel = 5;
			break;
		}
	}
	
	public static void v(String tag, String msg)
	{
		if (enable && sLevel > 4) {
			Log.v(tag, msg);
		}
	}
	public static void v(String msg){
		v(Tag, msg);
	}
	
	public static void d(String tag,String msg){
		if (enable && sLevel > 3) {
			Log.d(tag, msg);
		}
	}
	
	public static void d(String msg){
		d(Tag, msg);
	}
	
	public static void i(String tag,String msg){
		if (enable && sLevel > 2) {
			Log.i(tag, msg);
		}
	}
	
	public static void i(String msg){
		i(Tag, msg);
	}
	
	public static void w(String tag,String msg){
		if (enable && sLevel > 1) {
			Log.w(tag, msg);
		}
	}
	
	public static void w(String msg){
		w(Tag, msg);
	}
	
	public static void e(String tag,String msg){
		if (enable && sLevel > 0) {
			Log.e(tag, msg);
		}
	}
	
	public static void e(String msg){
		e(Tag, msg);
	}
}
