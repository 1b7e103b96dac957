/*
 * Appends each message as a line to a file in the app's private files directory, only when writing
 * is switched on and a context is given. The file is reopened on every call, and write errors are
 * dropped.
 */
package zenmeza.qpos.Record;

import android.content.Context;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

/**
 * 日志文件 - Log file in the app's files folder, written while on
 *
 */
public final class Lw {
	public static final String FILE_NAME = "qpos_log.txt";
	private static boolean isWrite = false;

	public static void setWrite(boolean write) {
		isWrite = write;
	}

	public static void WriteLog(Context context, String msg) {
		if (!isWrite || context == null)
			return;
		try {
			FileWriter writer = new FileWriter(new File(context.getFilesDir(), FILE_NAME), true);
			writer.write(msg + "\n");
			writer.close();
		} catch (IOException e) {
		}
	}
}
