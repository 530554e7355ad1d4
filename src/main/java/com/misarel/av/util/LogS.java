/*
 * Writes debug messages to Android's Log under the given tag.
 */
package com.misarel.av.util;

import android.util.Log;

public final class LogS {

	public static void d(String tag, String msg) {
		Log.d(tag, msg);
	}
}
