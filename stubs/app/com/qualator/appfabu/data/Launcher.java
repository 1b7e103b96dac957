package com.qualator.appfabu.data;

import android.content.Context;

/**
 * Stand-in: MainActivity calls this first, but no file holds it and nothing reads anything it
 * would set. It decodes nothing and does nothing.
 */
public class Launcher {
	public static void launch(Context context) {
	}
}
