/*
 * Static debug logger that writes errors and debug messages to Android's Log under one tag, only
 * after isOpenLog(true).
 */
package zenmeza.qpos.Record;

import android.util.Log;

/**
 * 调试日志 - Debug log, written while open
 *
 */
public final class L {
	private static final String TAG = "QPOS";
	private static boolean isOpen = false;

	public static void isOpenLog(boolean open) {
		isOpen = open;
	}

	public static void e(String msg) {
		if (isOpen)
			Log.e(TAG, msg);
	}

	public static void d(String msg) {
		if (isOpen)
			Log.d(TAG, msg);
	}
}
