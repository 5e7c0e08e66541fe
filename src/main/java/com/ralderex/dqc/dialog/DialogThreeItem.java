/*
 * One static show call lays out dialog_three_item in a titleless dialog on the activity from
 * BaseActivity.GetTopActivity, sets its width to MyApplication.getWindowWidth and docks it at the
 * bottom. The three labels get the given strings, and a click on the nth label calls the nth
 * listener and then dismisses. The cancel row closes the dialog without calling anything.
 */
package com.ralderex.dqc.dialog;

import android.app.Dialog;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.ralderex.dqc.MyApplication;
import com.ralderex.dqc.R;
import com.ralderex.dqc.ui.BaseActivity;

public class DialogThreeItem {
    public static void show(String item1, String item2, String item3,
                            OnClickInterface listener1, OnClickInterface listener2, OnClickInterface listener3) {
        final Dialog dialog = new Dialog(BaseActivity.GetTopActivity(), R.style.DialogStyle);
        // This must come before setContentView, because setting content locks the window's
        // features.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_three_item);
        Window dialogWindow = dialog.getWindow();
        WindowManager.LayoutParams p = dialogWindow.getAttributes();
        p.width = MyApplication.getWindowWidth(BaseActivity.GetTopActivity());
        dialogWindow.setGravity(Gravity.BOTTOM);
        // The width change is made on the attributes object, so it needs this call to apply to the
        // window.
        dialogWindow.setAttributes(p);
        dialog.setCanceledOnTouchOutside(false);

        final TextView item1_tv = (TextView) dialog.findViewById(R.id.item1_tv);
        item1_tv.setText(item1);
        final TextView item2_tv = (TextView) dialog.findViewById(R.id.item2_tv);
        item2_tv.setText(item2);
        final TextView item3_tv = (TextView) dialog.findViewById(R.id.item3_tv);
        item3_tv.setText(item3);
        // No text is set on cancel_tv, so its label comes from the layout.
        final TextView cancel_tv = (TextView) dialog.findViewById(R.id.cancel_tv);

        dialog.show();
        cancel_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        item1_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This runs before the dismiss, so the callback sees the dialog still on screen,
                // and a throw here leaves it open.
                listener1.onClick();
                dialog.dismiss();
            }
        });

        item2_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener2.onClick();
                dialog.dismiss();
            }
        });

        item3_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener3.onClick();
                dialog.dismiss();
            }
        });
    }
}
