/*
 * Shows a full-screen splash layout for one second, then opens Login and finishes itself.
 */
package com.fw.xc.xkhl.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.Window;
import android.view.WindowManager;

import com.fw.xc.xkhl.R;

public class Loading extends Activity {

	/**
	 * Any message opens Login and closes this screen.
	 */
	public Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg) {
			Intent i = new Intent();
			i.setClass(Loading.this, Login.class);
			startActivity(i);
			finish();
		}
	};
	
    Runnable finishRunnable = new Runnable() {
    	  @Override
    	  public void run() {
    	    Message message = Message.obtain();
    	    message.what =  0;
    	    handler.sendMessage(message);
    	  }
    	};

    	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_loading);
	    
	    // After 1000 ms the runnable runs on the main thread and sends the message that triggers
	    // the switch.
	    handler.postDelayed(finishRunnable, 1000);
	}

	@Override
	protected void onDestroy() {
		// Clearing all pending callbacks and messages keeps Login from opening after this screen
		// is already gone.
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

}
