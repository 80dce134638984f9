/*
 * onCreate registers each screen with the Application and onDestroy unregisters it, keeping the
 * Application's set to screens still alive. Subclasses call super.onCreate first and may then call
 * requestWindowFeature before their own setContentView.
 */
package com.fw.xc.xkhl.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;

import com.fw.gps.util.Application;

/**
 * Base of the plain screens. It sets no content, so screens can still request window features
 * after calling onCreate. Each screen is registered with the Application, so exitApp and logout
 * finish it.
 */
public class BaseActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registered right after creation, so exitApp and logout reach a screen from its first
		// frame.
		Application.getInstance().addActivity(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregistered so the Application no longer holds or finishes a destroyed screen.
		Application.getInstance().removeActivity(this);
	}

	// Screens with input fields say whether a touch falls outside the focused one.
	public boolean isTouchOutside(View v, MotionEvent event) {
		// Default for screens without input fields: no touch counts as outside.
		return false;
	}
}
