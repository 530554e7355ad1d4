/*
 * Stand-in for the channel's sign-in and billing SDK (not available here): only the members the
 * game calls, plus what a test or the start sets. Billing answers unpaid unless a test sets
 * paidForTest; login fails until an account is signed in (signedIn); exit reports no exiter
 * unless a test sets channelExitResult; setData and setRoleData keep what they are given.
 */
package com.snowfish.cn.ganga.helper;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class SFOnlineHelper {

	public static SFOnlineUser signedIn;
	public static boolean paidForTest;
	public static Boolean channelExitResult;
	public static SFOnlineLoginListener loginListener;
	/** {key, value} of each setData call, in order. */
	public static final List<String[]> data = new ArrayList<String[]>();
	public static String[] roleData;
	public static int payUnitPrice;
	public static int payCount;

	public static void setLoginListener(Context context, SFOnlineLoginListener listener) {
		loginListener = listener;
	}

	public static void login(Context context, Object customParams) {
		if (signedIn != null) {
			loginListener.onLoginSuccess(signedIn, customParams);
		} else {
			loginListener.onLoginFailed("no account signed in", customParams);
		}
	}

	/** The channel's own logout, as when the player leaves the account in the SDK's UI. */
	public static void logout(Context context, Object customParams) {
		signedIn = null;
		loginListener.onLogout(customParams);
	}

	public static void pay(Context context, int unitPrice, String itemName, int count,
			String callBackInfo, String callBackUrl, SFOnlinePayResultListener listener) {
		payUnitPrice = unitPrice;
		payCount = count;
		if (paidForTest) {
			listener.onSuccess("paid");
		} else {
			listener.onFailed("unpaid");
		}
	}

	public static void exit(Context context, SFOnlineExitListener listener) {
		if (channelExitResult != null) {
			listener.onSDKExit(channelExitResult);
		} else {
			listener.onNoExiterProvide();
		}
	}

	public static void setData(Context context, String key, String value) {
		data.add(new String[] {key, value});
	}

	public static void setRoleData(Context context, String roleId, String roleName,
			String roleLevel, String zoneId, String zoneName) {
		roleData = new String[] {roleId, roleName, roleLevel, zoneId, zoneName};
	}
}
