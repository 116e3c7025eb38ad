/*
 * Base fragment whose empty onSwitch hook subclasses may override.
 */
package com.smarthome.app.ui;

import android.support.v4.app.Fragment;

public class Fragment_Base extends Fragment {
	
	public Fragment_Base() {
	}
	
	protected void onSwitch(){};
}
