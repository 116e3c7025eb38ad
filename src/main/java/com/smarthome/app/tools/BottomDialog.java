/*
 * A variant of the project's Dialog that spans the whole screen width and shows with no window
 * animation.
 */
package com.smarthome.app.tools;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;

import com.altafen.smarthome.R;

public class BottomDialog extends Dialog {

    float DIALOG_WIDTH_FACTOR = 1f;

    public static Dialog create(Activity activity) {
        return create_2(activity);
    }

    BottomDialog(Activity activity) {
        super(activity);
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        // With a factor of 1 the width equals the display width, for example 1080 px on a
        // 1080-px-wide screen.
        dialogWidth = (int)(dm.widthPixels * DIALOG_WIDTH_FACTOR);
        rootView = LayoutInflater.from(context).inflate(R.layout.widget_bottomdialog, null, false);
    }

    public static BottomDialog create_2(Activity activity) {
        BottomDialog dlg = new BottomDialog(activity);
        // initDialog is called only after the constructor has set the width and the root view.
        dlg.initDialog();
        return dlg;
    }

    @Override
    void initDialog() {
        super.initDialog();
        // Style 0 gives no animation resource.
        window.setAnimationStyle(0);
    }
}
