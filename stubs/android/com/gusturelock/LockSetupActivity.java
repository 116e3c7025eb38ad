/*
 * Own stand-in for the gesture-lock setup screen of the com.gusturelock package, written for this project
 * from its caller (ui/Activity_Shuxingshezhi). The original demo code is served by no package registry.
 */
package com.gusturelock;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.altafen.smarthome.R;

import java.util.List;

/**
 * Records a new gesture: the user draws a pattern of at least 4 dots, draws it again alike, and
 * "确认" saves it under "lock"/"lock_key". "取消" leaves without saving.
 */
public class LockSetupActivity extends Activity {
	private static final int MIN_CELLS = 4;
	private static final int COLOR_TEXT = 0xFFFFFFFF;
	private static final int COLOR_ERROR = 0xFFFF4444;

	private LockPatternView lockPatternView;
	private TextView promptView;
	private Button rightBtn;
	// The first drawing, waiting for the second; null while none is accepted.
	private List<LockPatternView.Cell> firstPattern;
	// Drawn twice alike; saved by the right button.
	private List<LockPatternView.Cell> confirmedPattern;

	private final Runnable clearRunnable = new Runnable() {
		@Override
		public void run() {
			lockPatternView.clearPattern();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_lock_setup);
		lockPatternView = (LockPatternView) findViewById(R.id.lock_pattern);
		promptView = (TextView) findViewById(R.id.lock_prompt);
		Button leftBtn = (Button) findViewById(R.id.left_btn);
		rightBtn = (Button) findViewById(R.id.right_btn);

		leftBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		rightBtn.setEnabled(false);
		rightBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (confirmedPattern != null) {
					getSharedPreferences("lock", MODE_PRIVATE).edit()
							.putString("lock_key", LockPatternView.patternToString(confirmedPattern)).commit();
					finish();
				}
			}
		});

		lockPatternView.setOnPatternListener(new LockPatternView.OnPatternListener() {
			@Override
			public void onPatternStart() {
				lockPatternView.removeCallbacks(clearRunnable);
				showPrompt();
			}

			@Override
			public void onPatternDetected(List<LockPatternView.Cell> pattern) {
				patternDrawn(pattern);
			}
		});
		showPrompt();
	}

	private void showPrompt() {
		promptView.setTextColor(COLOR_TEXT);
		promptView.setText(firstPattern == null ? "请绘制手势密码，至少连接4个点" : "请再次绘制手势密码");
	}

	private void showError(String text) {
		promptView.setTextColor(COLOR_ERROR);
		promptView.setText(text);
		lockPatternView.setDisplayMode(LockPatternView.DisplayMode.Wrong);
		lockPatternView.postDelayed(clearRunnable, 1000);
	}

	private void patternDrawn(List<LockPatternView.Cell> pattern) {
		if (firstPattern == null) {
			if (pattern.size() < MIN_CELLS) {
				showError("至少连接4个点，请重新绘制");
				return;
			}
			firstPattern = pattern;
			showPrompt();
			lockPatternView.postDelayed(clearRunnable, 500);
		} else if (pattern.equals(firstPattern)) {
			confirmedPattern = pattern;
			promptView.setText("手势密码已记录，点击“确认”保存");
			lockPatternView.setInputEnabled(false);
			rightBtn.setEnabled(true);
		} else {
			// Starts over from the first drawing.
			firstPattern = null;
			showError("两次绘制不一致，请重新绘制");
		}
	}
}
