package com.ralratia.FireJudge;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.ralratia.util.SdkJniInterface;

import org.cocos2dx.lib.Cocos2dxActivity;

/** The game's activity: it registers the channel-SDK bridge that the native side calls. */
public class FireJudge extends Cocos2dxActivity {

	/** Message 1 asks the player to confirm the game's own exit. */
	public static Handler hander;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		hander = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 1) {
					confirmExit();
				}
			}
		};
		SdkJniInterface.setSdkInterface(this, new NoSdkJniHelper());
	}

	/** On yes, the same as a successful SDK exit. */
	private void confirmExit() {
		new AlertDialog.Builder(this)
				.setMessage("确定退出游戏吗？")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						SdkJniInterface._exitCallBack("0", "success");
						finish();
					}
				})
				.setNegativeButton("取消", null)
				.show();
	}
}
