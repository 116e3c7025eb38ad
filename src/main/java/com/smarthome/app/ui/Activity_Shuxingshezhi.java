/*
 * Shows and stores the app's property settings: a vibrate switch, a notification switch, and a
 * gesture-lock switch, plus entries for a version check and logout. Each switch reads its state
 * from SharedPreferences in onResume and writes it back when toggled. puttSetParamString and
 * getSetParamString convert these same preferences to and from a compact JSON string in which
 * double quotes are swapped for "~". The "lock"/"lock_key" preference holding the gesture pattern
 * is also read by the splash screen to decide whether to show the lock screen.
 */
package com.smarthome.app.ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.Toast;

import com.gusturelock.LockPatternView;
import com.gusturelock.LockSetupActivity;
import com.altafen.smarthome.R;
import com.smarthome.app.model.Account;
import com.smarthome.app.tools.AppVersion;
import com.smarthome.app.tools.PreferencesUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class Activity_Shuxingshezhi extends Activity_Base {
	// "属性设置"在SharedPreferences中的键名.
	public static final String PREFERENCE_KEY_SHOCK = "shuxing_key_shock";
	public static final String PREFERENCE_KEY_NOTICE = "shuxing_key_notice";
	public static final String PREFERENCE_KEY_PRESSNUM = "shuxing_key_pressnum";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shuxingshezhi);
	}

	/**
	 * Turns every "~" back into a double quote, reversing jsonSpecialCharsCode; the round trip
	 * only restores the input exactly when the original text contained no "~" of its own.
	 */
	public static String jsonSpecialCharsDecode(String text) {
		if (text == null)
			return null;
		return text.replaceAll("~", "\"");
	}

	/**
	 * Replaces each double quote with "~", so a JSON object such as {"a":1} becomes {~a~:1} before
	 * being handed on.
	 */
	public static String jsonSpecialCharsCode(String text) {
		if (text == null)
			return null;
		return text.replaceAll("\"", "~");
	}

	/**
	 * Applies a settings string from getSetParamString: the three flags are read as 1 = on,
	 * anything else = off, and stored before the gesture is handled. A missing key or non-integer
	 * flag throws before anything is stored. A gesture failure (bad number) is caught after the
	 * flags are already saved, leaving the old pattern in place.
	 */
	public static void puttSetParamString(Context cxt, String paramStr) {
		if (paramStr == null) {
			return;
		}
		paramStr = jsonSpecialCharsDecode(paramStr);
		try {
			JSONObject obj = new JSONObject(paramStr);
			boolean shock = obj.getInt("setkeymove") == 1;
			boolean notice = obj.getInt("setpushnoti") == 1;
			boolean pressNum = obj.getInt("setguestpass") == 1;
			PreferencesUtils.putBoolean(cxt, PREFERENCE_KEY_SHOCK, shock);
			PreferencesUtils.putBoolean(cxt, PREFERENCE_KEY_NOTICE, notice);
			PreferencesUtils.putBoolean(cxt, PREFERENCE_KEY_PRESSNUM, pressNum);

			// An empty gesture value returns here, so the saved pattern is left unchanged rather
			// than cleared.
			String gestureVal = obj.getString("setguestpassvalue");
			if (gestureVal == null || gestureVal.length() <= 0) {
				// 如果没有手势，就不往下运行了。
				return;
			}

			// Each comma-separated number is a cell index on the 3x3 grid: for "4,0,8" the cells
			// are (1,1), (0,0), (2,2).
			String[] gestureValArr = gestureVal.split(",");
			List<LockPatternView.Cell> pattern = new ArrayList<LockPatternView.Cell>();
			for (int i = 0; i < gestureValArr.length; ++i) {
				int val = Integer.parseInt(gestureValArr[i]);
				int row = val / 3;
				int col = val % 3;
				LockPatternView.Cell c = new LockPatternView.Cell(row, col);
				pattern.add(c);
			}
			String pStr = LockPatternView.patternToString(pattern);

			SharedPreferences preferences = cxt.getSharedPreferences("lock", Context.MODE_PRIVATE);
			// Stores the pattern in the same "lock"/"lock_key" slot that initView and the splash
			// screen check for a non-null value.
			preferences.edit().putString("lock_key", pStr).commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Builds the counterpart of puttSetParamString: the flags become 1 or 0, and the saved pattern
	 * becomes comma-separated cell indexes. The whole JSON text is then encoded with "~" in place
	 * of quotes.
	 */
	public static String getSetParamString(Context cxt) {
		JSONObject obj = new JSONObject();
		// Vibrate defaults to on when never set, matching the default used in initView.
		boolean shock = PreferencesUtils.getBoolean(cxt, PREFERENCE_KEY_SHOCK, true);
		boolean notice = PreferencesUtils.getBoolean(cxt, PREFERENCE_KEY_NOTICE);
		boolean pressNum = PreferencesUtils.getBoolean(cxt, PREFERENCE_KEY_PRESSNUM);
		try {
			obj.put("setkeymove", shock ? 1 : 0);
			obj.put("setpushnoti", notice ? 1 : 0);
			obj.put("setguestpass", pressNum ? 1 : 0);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}

		// 获取之前保存的手势运算后的值。
		String patternString = cxt.getSharedPreferences("lock", Context.MODE_PRIVATE).getString("lock_key", null);
		// Stays empty when no gesture is saved, so the receiver's puttSetParamString will skip the
		// gesture step.
		String patternStr = "";
		if (patternString != null) {
			List<LockPatternView.Cell> pattern = LockPatternView.stringToPattern(patternString);
			for (int i = 0; i < pattern.size(); ++i) {
				LockPatternView.Cell c = pattern.get(i);
				patternStr += (i == 0 ? "" : ",");
				// Inverse of the row = val / 3, col = val % 3 split: cell (2,1) gives 2*3+1 = 7.
				patternStr += (c.getRow() * 3 + c.getColumn());
			}
		}
		try {
			obj.put("setguestpassvalue", patternStr);

		} catch (JSONException e) {
			e.printStackTrace();
		}

		try {
			// Always sent as an empty string; puttSetParamString does not read this key.
			obj.put("setlogindata", "");
		} catch (JSONException e) {
			e.printStackTrace();
		}

		String json = obj.toString();
		Log.d("TAG12", "getSetParamString: " + json);
		String encoded = jsonSpecialCharsCode(json);
		Log.d("TAG12", "getSetParamString~~~: " + encoded);

		return encoded;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Rebuilt on every resume so the lock switch reflects a pattern saved or cancelled in
		// LockSetupActivity. On later resumes, the listener from the previous call is still
		// attached when setChecked runs, so it writes back the value just read.
		initView();
	}

	void initView() {
		setActionBarTitle("属性设置");
		// All three rows reuse the same inner id switch1, so each switch is found through its own
		// row container.
		Switch sw1 = (Switch) (findViewById(R.id.listitem1).findViewById(R.id.switch1));
		boolean shock = PreferencesUtils.getBoolean(this, PREFERENCE_KEY_SHOCK, true);
		sw1.setChecked(shock);
		sw1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				PreferencesUtils.putBoolean(Activity_Shuxingshezhi.this, PREFERENCE_KEY_SHOCK, isChecked);
			}
		});

		Switch sw2 = (Switch) (findViewById(R.id.listitem2).findViewById(R.id.switch1));
		boolean notice = PreferencesUtils.getBoolean(this, PREFERENCE_KEY_NOTICE);
		sw2.setChecked(notice);
		sw2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				PreferencesUtils.putBoolean(Activity_Shuxingshezhi.this, PREFERENCE_KEY_NOTICE, isChecked);
			}
		});

		Switch sw3 = (Switch) (findViewById(R.id.listitem3).findViewById(R.id.switch1));
		String lockPattenString = getSharedPreferences("lock", Context.MODE_PRIVATE).getString("lock_key", null);
		// The switch is on exactly when a pattern string is stored; its content is not checked.
		sw3.setChecked(lockPattenString != null);
		sw3.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					Intent intent = new Intent(Activity_Shuxingshezhi.this, LockSetupActivity.class);
					startActivity(intent);
				} else {
					// 清除保存的手势密码
					getSharedPreferences("lock", Context.MODE_PRIVATE).edit().clear().commit();
				}
			}
		});

		View_OnClick_Listener listener = new View_OnClick_Listener();
		findViewById(R.id.listitem4).setOnClickListener(listener);
		findViewById(R.id.listitem5).setOnClickListener(listener);
	}

	private class View_OnClick_Listener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.listitem4:
				AppVersion.getInstance().queryRemoteVersion(Activity_Shuxingshezhi.this);
				break;

			case R.id.listitem5:
				Toast.makeText(Activity_Shuxingshezhi.this, "已登出", Toast.LENGTH_SHORT).show();
				// Logout resets the account fields to -1 or empty, persists them with
				// Account.write, and closes this screen.
				Account.groupId = -1;
				Account.pwd = "";
				Account.tel = "";
				Account.userId = -1;
				Account.write(Activity_Shuxingshezhi.this);
				Activity_Shuxingshezhi.this.finish();
				break;
			default:
				break;
			}
		}
	}

}
