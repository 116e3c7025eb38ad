/*
 * Own stand-in for the gesture-lock screen of the com.gusturelock package, written for this project from
 * its caller (ui/Activity_Splash). The original demo code is served by no package registry.
 */
package com.gusturelock;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.altafen.smarthome.R;
import com.smarthome.app.ui.Activity_Main;

import java.util.List;

/**
 * Asks for the saved gesture ("lock"/"lock_key") at start. The right one opens Activity_Main; a wrong
 * one shows red and an error text, then clears so the user can retry. Back leaves the app.
 */
public class LockActivity extends Activity {
	private static final int COLOR_TEXT = 0xFFFFFFFF;
	private static final int COLOR_ERROR = 0xFFFF4444;

	private LockPatternView lockPatternView;
	private TextView promptView;
	private String lockKey;

	private final Runnable clearRunnable = new Runnable() {
		@Override
		public void run() {
			lockPatternView.clearPattern();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		lockKey = getSharedPreferences("lock", MODE_PRIVATE).getString("lock_key", null);
		if (lockKey == null) {
			openMain();
			return;
		}
		setContentView(R.layout.activity_lock);
		lockPatternView = (LockPatternView) findViewById(R.id.lock_pattern);
		promptView = (TextView) findViewById(R.id.lock_prompt);
		lockPatternView.setOnPatternListener(new LockPatternView.OnPatternListener() {
			@Override
			public void onPatternStart() {
				lockPatternView.removeCallbacks(clearRunnable);
				promptView.setTextColor(COLOR_TEXT);
				promptView.setText("请绘制手势密码");
			}

			@Override
			public void onPatternDetected(List<LockPatternView.Cell> pattern) {
				if (LockPatternView.patternToString(pattern).equals(lockKey)) {
					openMain();
				} else {
					lockPatternView.setDisplayMode(LockPatternView.DisplayMode.Wrong);
					promptView.setTextColor(COLOR_ERROR);
					promptView.setText("密码错误，请重试");
					lockPatternView.postDelayed(clearRunnable, 1000);
				}
			}
		});
	}

	private void openMain() {
		startActivity(new Intent(this, Activity_Main.class));
		finish();
	}
}
