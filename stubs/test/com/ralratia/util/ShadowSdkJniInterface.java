/*
 * Stand-in for the game's native (C++) side: the four callbacks that SdkJniInterface declares
 * native. A Robolectric shadow, registered for every run in robolectric.properties; it keeps each
 * call, as "name(arg, ...)", and logs it.
 */
package com.ralratia.util;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(SdkJniInterface.class)
public class ShadowSdkJniInterface {

	public static final List<String> calls = new ArrayList<String>();

	private static void receive(String name, String... args) {
		String call = name + "(" + String.join(", ", args) + ")";
		calls.add(call);
		Log.i("native", call);
	}

	@Implementation
	protected static void _loginCallBack(String userId, String channelId, String token) {
		receive("_loginCallBack", userId, channelId, token);
	}

	@Implementation
	protected static void _logoutCallBack(String code, String msg) {
		receive("_logoutCallBack", code, msg);
	}

	@Implementation
	protected static void _payCallBack(String code, String msg) {
		receive("_payCallBack", code, msg);
	}

	@Implementation
	protected static void _exitCallBack(String code, String msg) {
		receive("_exitCallBack", code, msg);
	}
}
