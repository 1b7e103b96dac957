package com.qualator.appfabu.strings2;

import android.content.Context;

/**
 * Stand-in: MainActivity calls this first, but no file holds it and nothing reads anything it
 * would set. It decodes nothing and does nothing.
 */
public class Initializer {
	public static void init(Context context) {
	}
}
