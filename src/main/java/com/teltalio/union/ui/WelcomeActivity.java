/*
 * Shows a full-screen splash screen and moves to MainActivity only after both a two-second timer
 * and an AsyncServer configuration load have reported back. The timer's onFinish and each
 * AsyncServer result, error or success, call end(). The first call to end() only sets isEnd, and
 * the second starts MainActivity and finishes this screen, so whichever source finishes last
 * triggers the move.
 */
package com.teltalio.union.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.Window;
import android.view.WindowManager;

import com.teltalio.bean.union.ForcePromotionBean;
import com.teltalio.union.application.AsyncServer;
import com.teltalio.union.yt.R;

public class WelcomeActivity extends Activity {
	
	/**
	 * Milliseconds, used as both the duration and the tick interval, so the countdown runs one
	 * period and then calls onFinish.
	 */
	private final int minTime = 2000;
	
	private ForcePromotionBean forcePromotionBean;
	
	/**
	 * Counts the first of the two end() calls.
	 */
	private boolean isEnd = false;
	
	private CountDownTimer timer = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		setContentView(R.layout.welcome);
		
		timer = new MyCounter(minTime, minTime);

		timer.start();
		
		initSystemConfig();
	}
	
	private void initSystemConfig() {
		new AsyncServer(mAsyncServerListener).start(this);
	}
	
	private AsyncServer.AsyncServerListener mAsyncServerListener = new AsyncServer.AsyncServerListener() {
		
		@Override
		public void onStart() {
		}
		
		@Override
		public void onError(String msg) {
			end();
		}
		
		@Override
		public void onCompelete() {
			end();
		}
	};
	
	class MyCounter extends CountDownTimer {
		public MyCounter(long millisInFuture, long countDownInterval)
        {
            super(millisInFuture, countDownInterval);				
        }
   
        @Override
        public void onFinish()
        {				
        	end();
        }
   
        @Override
        public void onTick(long millisUntilFinished) {			
            
        }
	}
	
	@Override
	protected void onDestroy() {
		// Stops a pending onFinish from calling end() once the activity is being destroyed.
		timer.cancel();
		super.onDestroy();
	}
	
	// proceeds to the main screen only once both the timer and the config load have finished
	private void end(){
		// The check and the flip of isEnd happen under one lock, so two calls are always counted
		// as first and second.
		synchronized (this) {
			if (isEnd) {
				isEnd = false;
				startActivity(new Intent(this, MainActivity.class));
				finish();
			}else {
				isEnd = true;
			}
		}
	}
}
