/*
 * Stand-in for the cocos2d-x engine's activity (the engine and its GL view are not part of this
 * project): only the members the game calls. switchToUpdateView shows a plain text view.
 */
package org.cocos2dx.lib;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

public class Cocos2dxActivity extends Activity {

	private static Cocos2dxActivity sContext;

	public static Cocos2dxActivity getContext() {
		return sContext;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		sContext = this;
	}

	public void switchToUpdateView() {
		TextView view = new TextView(this);
		view.setText("Updating…");
		setContentView(view);
	}
}
