/*
 * Builds a bottom dialog that holds a vertical column of full-width text buttons. Instances come
 * from create, which sets up dlg (non-modal, with negativeButton) and the container that setTitle,
 * show and addButton rely on. Buttons appear in the order they are added, and any tap runs its
 * listener and then closes the dialog.
 */
package com.smarthome.app.tools;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.altafen.smarthome.R;

/**
 * 按钮组对话框
 *
 */
public class ButtonsGroupDialog {
    Context context;
    BottomDialog dlg;
    LinearLayout container;

    public static ButtonsGroupDialog create(Activity activity) {
        ButtonsGroupDialog cd = new ButtonsGroupDialog(activity);
        cd.dlg = BottomDialog.create_2(activity);
        cd.dlg.modal(false).negativeButton();
        cd.container = new LinearLayout(activity);
        cd.container.setOrientation(LinearLayout.VERTICAL);
        cd.dlg.setContentView(cd.container);
        // Adds 10 dp of padding above and below the column of buttons.
        cd.container.setPadding(0, (int)ScreenUtils.dpToPx(activity, 10), 0, (int)ScreenUtils.dpToPx(activity, 10));
        return cd;
    }

    ButtonsGroupDialog(Context cxt) {
        context = cxt;
    }

    public ButtonsGroupDialog setTitle(String t) {
        dlg.setTitle(t);
        return this;
    }

    public void show() {
        dlg.show();
    }

    public void dismiss() {
        dlg.dismiss();
    }

    public ButtonsGroupDialog addButton(String btnTitle,
                           final View.OnClickListener listener) {
        TextView btn = new TextView(context);
        btn.setText(btnTitle);
        btn.setGravity(Gravity.CENTER);
        // Each button gets 8 dp of padding above and below.
        btn.setPadding(0, (int)ScreenUtils.dpToPx(context, 8), 0,
                (int)ScreenUtils.dpToPx(context, 8));
        btn.setTextSize(18);
        btn.setBackgroundResource(R.drawable.button_transparent);
        // The caller's listener runs first and the dismiss follows, so every tap also closes the
        // dialog.
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onClick(v);
                dlg.dismiss();
            }
        });
        // A view has layout params only after addView, so the width is set to MATCH_PARENT after
        // the button is added.
        container.addView(btn);
        ((LinearLayout.LayoutParams) btn.getLayoutParams()).width =
                LinearLayout.LayoutParams.MATCH_PARENT;
        return this;
    }

}
