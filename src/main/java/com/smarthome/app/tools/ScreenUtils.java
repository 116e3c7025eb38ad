/*
 * Multiplies dp by the display density, e.g. 16 dp at density 2.0 gives 32 px.
 */
package com.smarthome.app.tools;

import android.content.Context;

/**
 * Converts sizes in dp to pixels for the screen of the given context.
 */
public class ScreenUtils {

	public static float dpToPx(Context context, float dp) {
		return dp * context.getResources().getDisplayMetrics().density;
	}
}
