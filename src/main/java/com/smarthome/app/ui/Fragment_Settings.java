/*
 * Builds the settings tab: each list row starts a fixed activity, and the header row starts
 * Activity_Login only while Account.userId is -1. The header text comes from the static Account
 * fields. showUser refreshes it on every resume and tab switch, because login and log-out happen
 * in other activities. onSwitch also sets Activity_Main's background 2 when this fragment is the
 * current one.
 */
package com.smarthome.app.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.TextView;

import com.altafen.smarthome.R;
import com.smarthome.app.model.Account;

/**
 * Tab 2 of Activity_Main (设置). The header shows the logged-in account and opens the login; the
 * rows open the settings, share/backup, engineering mode, help, about and feedback screens.
 */
public class Fragment_Settings extends Fragment_Base {
	View rootView = null;
	private TextView username;

	public Fragment_Settings() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.settings, container, false);
		username = (TextView) rootView.findViewById(R.id.username);
		rootView.findViewById(R.id.userinfo).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// When logged in, a tap on the header does nothing.
				if (Account.userId == -1) {
					startActivity(new Intent(getActivity(), Activity_Login.class));
				}
			}
		});
		openOnClick(R.id.listitem1, Activity_Shuxingshezhi.class);
		openOnClick(R.id.listitem2, Activity_Fenxiang.class);
		openOnClick(R.id.listitem3, Activity_Gongchengmoshi.class);
		openOnClick(R.id.listitem4, Activity_Help.class);
		openOnClick(R.id.listitem5, Activity_About.class);
		openOnClick(R.id.listitem6, Activity_Feedback.class);
		showUser();
		return rootView;
	}

	/**
	 * A tap on the row opens the activity.
	 */
	private void openOnClick(int rowId, final Class<?> activity) {
		// activity is final so that the listener can capture it; each row gets its own listener.
		rootView.findViewById(rowId).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(getActivity(), activity));
			}
		});
	}

	/**
	 * The phone number when logged in, otherwise the login prompt.
	 */
	void showUser() {
		// Guards calls made before onCreateView has set username.
		if (username == null)
			return;
		if (Account.userId == -1) {
			username.setText("登录");
		} else {
			username.setText(Account.tel);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Also runs after Activity_Login or Activity_Shuxingshezhi closes, so a login or log-out
		// made there shows at once.
		onSwitch();
	}

	@Override
	protected void onSwitch() {
		super.onSwitch();
		showUser();
		Activity_Main act = (Activity_Main) getActivity();
		// act is null once the fragment is detached; the fragCur check keeps a resume of a hidden
		// tab from changing the background.
		if (act != null && this.equals(act.fragCur))
			act.changeBackground(2);
	}
}
