package com.ralratia.util;

import android.app.Activity;

/**
 * The bridge between the game's native (C++) side and a channel SDK. The native side calls the
 * registered instance's methods and gets the results through the four native callbacks.
 */
public abstract class SdkJniInterface {

	protected static Activity context;

	private static SdkJniInterface instance;

	/** Registers the game's activity and the bridge that the native side is to call. */
	public static void setSdkInterface(Activity activity, SdkJniInterface sdkInterface) {
		context = activity;
		instance = sdkInterface;
	}

	/** The bridge that the native side calls. */
	public static SdkJniInterface getInstance() {
		return instance;
	}

	public abstract void initSDK(String gameId, boolean b);

	public abstract void login(String s);

	public abstract void logout();

	public abstract void pay(int price, String label, String singalId, String serverName,
			String cpInfo, String productName, String productCode,
			String sdkGoodsId, String publicKey, int payType);

	public abstract void exitSDK(boolean b);

	public abstract void enterGame(String serverID, String serverName, String roleid,
			String rolename, String roleLevel, String extraJson);

	public abstract void SDKEventLog(String serverID, String serverName, String roleid,
			String rolename, String roleLevel, String extraJson, int eventType);

	public abstract void Updated(String s, String s1, boolean b);

	public abstract void Updating(String s);

	public abstract void upgrade(String title, String msg, String url);

	// The game's C++ implements these.
	public static native void _loginCallBack(String userId, String channelId, String token);

	public static native void _logoutCallBack(String code, String msg);

	public static native void _payCallBack(String code, String msg);

	public static native void _exitCallBack(String code, String msg);
}
