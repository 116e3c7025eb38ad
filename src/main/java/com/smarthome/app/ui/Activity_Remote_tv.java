/*
 * Opens the parent TV editor with an add-TV-remote title, then runs initActionBar.
 */
package com.smarthome.app.ui;

import android.os.Bundle;

public class Activity_Remote_tv extends Activity_Remote_bianji_TV {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setActionBarTitle("添加电视遥控器");
		initActionBar();
	}
}
