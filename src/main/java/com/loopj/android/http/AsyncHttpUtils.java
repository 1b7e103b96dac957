/*
 * Writes Log.e messages only after setDebug(true) switches on the static flag, which starts off.
 */
package com.loopj.android.http;

import android.util.Log;

public class AsyncHttpUtils {
	private static boolean isDebug = false;
	public static void setDebug(boolean isDebug) {
		AsyncHttpUtils.isDebug = isDebug;
	}

	public static void setLoggle(String tag, String key) {
		if (isDebug) {
			Log.e(tag, key);
		}
	}
}
