/*
 * Connects the game's SdkJniInterface calls to the SFOnlineHelper SDK for login, logout, payment,
 * exit and role reporting. Results go back to native code through the static SdkJniInterface
 * callbacks. Login results reach native code only through the listener that initSDK registers, so
 * initSDK must run before login. The role fields are shared state: enterGame and SDKEventLog
 * overwrite them, and each also sends a role JSON snapshot to setData.
 */
package com.ralratia.FireJudge;

import android.util.Log;
import android.widget.Toast;

import com.ralratia.util.SdkJniInterface;
import com.snowfish.cn.ganga.helper.SFOnlineExitListener;
import com.snowfish.cn.ganga.helper.SFOnlineHelper;
import com.snowfish.cn.ganga.helper.SFOnlineLoginListener;
import com.snowfish.cn.ganga.helper.SFOnlinePayResultListener;
import com.snowfish.cn.ganga.helper.SFOnlineUser;

import java.util.HashMap;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.json.JSONException;
import org.json.JSONObject;

public class NoSdkJniHelper extends SdkJniInterface {
	private static final String TAG = "NoSdkJniHelper";
	private String fingerprint = "";
	private String roleid = "";
	private String rolename = "";
	private String roleLevel = "1";
	private String playerId = "";
	private String cpid= "YOUR_CP_ID";
	private String gameid= "YOUR_GAME_ID";
	private String md5key= "YOUR_MD5_KEY";
	private boolean close = true;
	private String serverName="";
	private String serverID="";
	private String roleVipLevel="";
	private String roleMoney="";
	private String rolePatryName="";
	private String user_Id = "";
	/**
	 * When false, an SDK-side logout triggers logout() and clears user_Id. onLogout resets it to
	 * false after every check.
	 */
	private boolean IsInitiativeEx = false;
	
	@Override
	public void SDKEventLog(String serverID, String serverName,
			String roleid, String rolename, String roleLevel,
			String extraJson, int eventType) {
		this.serverID=serverID;
		this.serverName=serverName;
		this.rolename=rolename;
		this.roleid=roleid;
		this.roleLevel=roleLevel;
		JSONObject o = null;
		// These are reset on every call so that values parsed from an earlier call's extraJson
		// never carry over.
		roleVipLevel = "0";
		roleMoney = "0";
		rolePatryName = "";
		try {  
			// Strings of 10 characters or fewer are not parsed, so the role keeps the defaults set
			// just above; so does each key not read when the string does not parse or lacks a key.
			if (extraJson.length() > 10  ) {
				JSONObject obj = new JSONObject(extraJson);  
				roleVipLevel = obj.get("roleVipLevel").toString();
				roleMoney = obj.get("roleMoney").toString();
				rolePatryName = obj.get("roleParty").toString();
			}
		} catch (JSONException e) {
		   e.printStackTrace();
		}
		try {
			// Every value put here is a string, including the timestamps and balance.
			o = new JSONObject();
			o.put("roleId", roleid);
			o.put("roleName", rolename);
			o.put("roleLevel", roleLevel);
			o.put("zoneId", serverID);
			o.put("zoneName", serverName);
			o.put("balance", "0");
			o.put("vip", roleVipLevel);
			o.put("partyName", rolePatryName);
			// Dividing by 1000 turns milliseconds into whole seconds, so 12345 ms gives "12". Both
			// timestamps are the same current time.
			o.put("roleCTime", System.currentTimeMillis() / 1000 + "");
			o.put("roleLevelMTime", System.currentTimeMillis() / 1000 + "");
		} catch (JSONException e) {  
		   e.printStackTrace();  
		} 
		
		// Event type 0 reports role creation and type 1 reports a level-up. Any other value still
		// updates the stored fields and builds the JSON, but sends nothing to the SDK.
		switch (eventType){
		case 0:
			SFOnlineHelper.setData(FireJudge.getContext(), "createrole ",o.toString());
		   break;
		case 1:
			SFOnlineHelper.setData(FireJudge.getContext(), "levelup ", o.toString());
		   break;
		default:
			break;
		}
	}

	@Override
	public void Updated(String s, String s1, boolean b) {
	}

	@Override
	public void Updating(String s) {
		try
        {
            HashMap map = new HashMap();
            map.put("updateDataId", s);
        }
        catch (Exception e)
        {
            Log.e(TAG, e.getMessage(), e);
        }
	}

	@Override
	public void enterGame(String serverID, String serverName, String roleid, String rolename,
			String roleLevel, String extraJson) {
		this.roleid=roleid;
		this.roleLevel=roleLevel;
		this.rolename=rolename;
		this.serverName=serverName;
		this.serverID=serverID;
		// Registers the role with the SDK before the two setData reports below, which send the
		// same identifiers.
		SFOnlineHelper.setRoleData(FireJudge.getContext(),roleid, rolename, roleLevel, serverID, serverName);
		
			JSONObject o = new JSONObject();
		try {
			o.put("roleId", roleid);
			o.put("roleName", rolename);
			o.put("roleLevel", roleLevel);
			o.put("zoneId", serverID);
			o.put("zoneName", serverName);
			o.put("balance", "0");
			// Unlike SDKEventLog, these vip and party values are fixed and are not parsed from
			// extraJson.
			o.put("vip", "1");
			o.put("partyName", "无帮派");
			o.put("roleCTime", System.currentTimeMillis() / 1000 + "");
			o.put("roleLevelMTime", System.currentTimeMillis() / 1000 + "");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
			SFOnlineHelper.setData(FireJudge.getContext(), "enterServer ", o.toString());
			
			SFOnlineHelper.setData(FireJudge.getContext(), "loginGameRole ", o.toString());
		   
	}

	@Override
	public void exitSDK(boolean b) {
		// On a successful exit, native code is told first and then the activity finishes. An
		// unsuccessful exit does nothing. When the SDK offers no exit dialog, the choice is handed
		// to FireJudge.hander as message 1.
		SFOnlineHelper.exit(FireJudge.getContext(), new SFOnlineExitListener() {
			
			@Override
			public void onSDKExit(boolean success) {
				if (success){
					SdkJniInterface._exitCallBack("0", "success");
					FireJudge.getContext().finish();
				}
				
			}
			
			@Override
			public void onNoExiterProvide() {
				
				FireJudge.hander.sendEmptyMessage(1);
			}
		});
	}

	@Override
	public void initSDK(String gameId, boolean b) {
		Log.d(TAG, "initSDK");
		System.out.println("============1=============");
		Cocos2dxActivity.getContext().switchToUpdateView();
		SFOnlineHelper.setLoginListener(FireJudge.getContext(), new SFOnlineLoginListener() {

			@Override
			public void onLoginFailed(String s, Object obj) {
				Toast.makeText(FireJudge.getContext(), "登录失败",Toast.LENGTH_LONG).show();
			}

			@Override
			public void onLoginSuccess(SFOnlineUser su, Object obj) {
				su.getProductCode();
				String channelId = su.getChannelId();
				String userId = su.getChannelUserId();
				String token = su.getToken();

				// strip braces and dashes from the channel id
				channelId = channelId.replace("{", "").replace("}", "").replace("-", "");
				
				// Native code receives the channel user id, the cleaned channel id and the SDK
				// token, in that order.
				SdkJniInterface._loginCallBack(userId, channelId, token);
				
			}

			@Override
			public void onLogout(Object obj) {
				// Calling logout() here reports the logout to native code and then reopens the SDK
				// login.
				if (!IsInitiativeEx) {
					Log.d(TAG, "调用 onLogout --> logout 非主动");
		            logout();
		            user_Id = "";
		        }
		        IsInitiativeEx = false;
			}
			
		});
	}

	@Override
	public void login(String s) {
		SFOnlineHelper.login(FireJudge.getContext(), "Login");
	}

	@Override
	public void logout() {
		Log.d(TAG, "调用 logout");
        // Runs on the UI thread. The logout is reported as code "0" before login("") restarts the
        // SDK login flow.
        context.runOnUiThread(new Runnable() {
            public void run() {
            	SdkJniInterface._logoutCallBack("0", "success");
                login("");
                Log.d(TAG, "调用 logout 成功");
            }
        });
	}

	@Override
	public void pay(int price, String label, String singalId, String serverName,
			String cpInfo, String productName, String productCode,
			String sdkGoodsId, String publicKey, int payType) {
		// The price is multiplied by 100 before it reaches the SDK, so a price of 6 is sent as
		// 600. The item name and a quantity of 1 are fixed. Only price, publicKey and sdkGoodsId
		// are taken from the arguments.
		SFOnlineHelper.pay(FireJudge.getContext(), price*100, "元宝", 1, publicKey, sdkGoodsId, new SFOnlinePayResultListener() {
			
			@Override
			public void onSuccess(String result) {
				// The second argument tells native code the outcome: "2" for success and "1" for
				// failure. The order number is only logged.
				SdkJniInterface._payCallBack("0", "2");
			}
			
			@Override
			public void onOderNo(String orderNo) {
				
				Log.d(TAG, orderNo);
			}
			
			@Override
			public void onFailed(String reason) {
				SdkJniInterface._payCallBack("0", "1");
				Toast.makeText(FireJudge.getContext(), "支付失败",Toast.LENGTH_SHORT).show();
			}
		});
	}

	@Override
	public void upgrade(String title,String msg, String url) {
	}
   
}
