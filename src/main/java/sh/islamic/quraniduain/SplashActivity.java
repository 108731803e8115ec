/*
 * Shows the splash layout and schedules a one-shot Timer task. After splashDelay, an inherited
 * value, the task finishes this activity and starts MainActivity.
 */
package sh.islamic.quraniduain;

import android.content.Intent;
import android.os.Bundle;

import java.util.Timer;
import java.util.TimerTask;

public class SplashActivity extends Common {
	private Timer timer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    
	    setContentView(R.layout.splash);

	    TimerTask task = new TimerTask() {
	        @Override
	        public void run() {
	            // Runs on the Timer's background thread, not the UI thread.
	            finish();
	            Intent mainActivity = new Intent().setClass(SplashActivity.this, MainActivity.class);
	            startActivity(mainActivity);
	        }
	    };

	    timer = new Timer();
	    timer.schedule(task, splashDelay);
	}

	@Override
	protected void onDestroy() {
	    super.onDestroy();
	    // A splash left before splashDelay ends opens no MainActivity.
	    timer.cancel();
	}
}
