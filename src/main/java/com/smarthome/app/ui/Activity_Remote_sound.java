/*
 * Opens the parent Sound editor with an add-speaker-remote title, then runs initActionBar.
 */
package com.smarthome.app.ui;

import android.os.Bundle;

public class Activity_Remote_sound extends Activity_Remote_bianji_Sound {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setActionBarTitle("添加音箱遥控器");
		initActionBar();
	}
}
