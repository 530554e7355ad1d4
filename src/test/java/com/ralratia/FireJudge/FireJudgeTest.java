/*
 * Tests the game activity with its NoSdkJniHelper bridge. ShadowSdkJniInterface records each
 * native callback as text. SFOnlineHelper's static fields both set the outcomes (signedIn,
 * paidForTest, channelExitResult) and record what was sent (payUnitPrice, payCount, roleData,
 * data). launch resets that static state before each test, because it outlives any activity. It
 * then builds a fresh activity and reads the bridge that activity registered.
 */
package com.ralratia.FireJudge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import com.Stack;
import com.ralratia.util.SdkJniInterface;
import com.ralratia.util.ShadowSdkJniInterface;
import com.snowfish.cn.ganga.helper.SFOnlineHelper;
import com.snowfish.cn.ganga.helper.SFOnlineUser;

import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FireJudgeTest {

	private FireJudge game;
	private SdkJniInterface sdk;

	@Before
	public void launch() {
		ShadowSdkJniInterface.calls.clear();
		SFOnlineHelper.signedIn = null;
		SFOnlineHelper.paidForTest = false;
		SFOnlineHelper.channelExitResult = null;
		SFOnlineHelper.loginListener = null;
		SFOnlineHelper.data.clear();
		game = Robolectric.buildActivity(FireJudge.class).setup().get();
		sdk = SdkJniInterface.getInstance();
	}

	private void idle() {
		// Runs work queued on the main looper, such as the exit dialog that FireJudge's handler
		// shows.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void startRegistersTheHelperOfTheRunningGame() {
		assertTrue(RuntimeEnvironment.getApplication() instanceof Stack);
		// The app is expected to be com.Stack, with the bridge registered by this activity and of
		// type NoSdkJniHelper.
		assertSame(game, FireJudge.getContext());
		assertTrue(sdk instanceof NoSdkJniHelper);
	}

	@Test
	public void initSDKShowsTheUpdateViewAndListensForLogin() {
		sdk.initSDK("FireJudge", false);
		ViewGroup content = game.findViewById(android.R.id.content);
		// initSDK is expected to put a TextView first in the content view and to set a login
		// listener.
		assertTrue(content.getChildAt(0) instanceof TextView);
		assertNotNull(SFOnlineHelper.loginListener);
	}

	@Test
	public void loginPassesTheAccountOrToastsTheFailure() {
		sdk.initSDK("FireJudge", false);
		sdk.login("");
		// With no signed-in user, login gives a failure toast and no native callback.
		assertEquals("登录失败", ShadowToast.getTextOfLatestToast());
		assertTrue(ShadowSdkJniInterface.calls.isEmpty());

		SFOnlineHelper.signedIn = new SFOnlineUser("p", "{12ab-34cd}", "user1", "tok");
		sdk.login("");
		// The channel id reaches the native side with braces and dashes removed: "{12ab-34cd}"
		// becomes "12ab34cd".
		assertEquals(Arrays.asList("_loginCallBack(user1, 12ab34cd, tok)"), ShadowSdkJniInterface.calls);
	}

	@Test
	public void logoutTellsTheGameThenLogsInAgain() {
		sdk.initSDK("FireJudge", false);
		SFOnlineHelper.signedIn = new SFOnlineUser("p", "c", "user1", "tok");
		sdk.logout();
		// logout reports success to the native side first and then logs in again with the
		// signed-in user, so the two callbacks arrive in that order.
		assertEquals(Arrays.asList("_logoutCallBack(0, success)", "_loginCallBack(user1, c, tok)"),
				ShadowSdkJniInterface.calls);

		ShadowSdkJniInterface.calls.clear();
		// A logout that starts from SFOnlineHelper itself is expected to give one logout callback
		// and a failed-login toast.
		SFOnlineHelper.logout(game, null);
		assertEquals(Arrays.asList("_logoutCallBack(0, success)"), ShadowSdkJniInterface.calls);
		assertEquals("登录失败", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void payChargesCentsAndReportsPaidOrUnpaid() {
		sdk.pay(6, "gold", "s", "S1", "cp", "Gold", "g60", "goods", "key", 0);
		// The price is multiplied by 100, so 6 becomes 600, with a count of 1.
		assertEquals(600, SFOnlineHelper.payUnitPrice);
		assertEquals(1, SFOnlineHelper.payCount);
		// Even an unpaid result calls _payCallBack, with message "1" and a failure toast; a paid
		// result sends "2" instead.
		assertEquals(Arrays.asList("_payCallBack(0, 1)"), ShadowSdkJniInterface.calls);
		assertEquals("支付失败", ShadowToast.getTextOfLatestToast());

		SFOnlineHelper.paidForTest = true;
		sdk.pay(6, "gold", "s", "S1", "cp", "Gold", "g60", "goods", "key", 0);
		assertEquals("_payCallBack(0, 2)", ShadowSdkJniInterface.calls.get(1));
	}

	@Test
	public void exitThroughTheChannelOrTheGamesOwnConfirmation() {
		// A channel exit result of true needs no dialog: the callback and finish happen at once.
		SFOnlineHelper.channelExitResult = true;
		sdk.exitSDK(false);
		assertEquals(Arrays.asList("_exitCallBack(0, success)"), ShadowSdkJniInterface.calls);
		assertTrue(game.isFinishing());

		ShadowSdkJniInterface.calls.clear();
		SFOnlineHelper.channelExitResult = null;
		// A new activity registers itself again, so the bridge is read from getInstance again
		// instead of using sdk.
		game = Robolectric.buildActivity(FireJudge.class).setup().get();
		SdkJniInterface.getInstance().exitSDK(false);
		idle();
		// With no channel result, nothing reaches the native side until the player confirms.
		assertTrue(ShadowSdkJniInterface.calls.isEmpty());
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(Arrays.asList("_exitCallBack(0, success)"), ShadowSdkJniInterface.calls);
		assertTrue(game.isFinishing());
	}

	@Test
	public void enterGameSetsTheRoleThenSendsItTwice() throws Exception {
		sdk.enterGame("7", "S7", "r1", "Hero", "10", "");
		assertEquals(Arrays.asList("r1", "Hero", "10", "7", "S7"), Arrays.asList(SFOnlineHelper.roleData));
		// Both action names keep a trailing space, and both sends carry the same role JSON.
		assertEquals("enterServer ", SFOnlineHelper.data.get(0)[0]);
		assertEquals("loginGameRole ", SFOnlineHelper.data.get(1)[0]);
		assertEquals(SFOnlineHelper.data.get(0)[1], SFOnlineHelper.data.get(1)[1]);
		JSONObject role = new JSONObject(SFOnlineHelper.data.get(0)[1]);
		assertEquals("r1", role.getString("roleId"));
		assertEquals("S7", role.getString("zoneName"));
	}

	@Test
	public void eventLogSendsCreationAndLevelUpOnly() throws Exception {
		sdk.SDKEventLog("7", "S7", "r1", "Hero", "1",
				"{\"roleVipLevel\":3,\"roleMoney\":9,\"roleParty\":\"Red\"}", 0);
		// Event type 2 is expected to send nothing; 0 sends createrole and 1 sends levelup.
		sdk.SDKEventLog("7", "S7", "r1", "Hero", "2", "{}", 1);
		sdk.SDKEventLog("7", "S7", "r1", "Hero", "3", "{}", 2);
		sdk.SDKEventLog("7", "S7", "r1", "Hero", "4", "{\"roleMoney\":9}", 1);
		assertEquals(3, SFOnlineHelper.data.size());
		assertEquals("createrole ", SFOnlineHelper.data.get(0)[0]);
		JSONObject created = new JSONObject(SFOnlineHelper.data.get(0)[1]);
		assertEquals("3", created.getString("vip"));
		assertEquals("Red", created.getString("partyName"));
		assertEquals("levelup ", SFOnlineHelper.data.get(1)[0]);
		JSONObject levelled = new JSONObject(SFOnlineHelper.data.get(1)[1]);
		// When roleVipLevel and roleParty are missing, the sent JSON falls back to "0" and an
		// empty string.
		assertEquals("0", levelled.getString("vip"));
		assertEquals("", levelled.getString("partyName"));
		assertEquals("2", levelled.getString("roleLevel"));
		JSONObject withoutVip = new JSONObject(SFOnlineHelper.data.get(2)[1]);
		assertEquals("0", withoutVip.getString("vip"));
		assertEquals("4", withoutVip.getString("roleLevel"));
	}
}
