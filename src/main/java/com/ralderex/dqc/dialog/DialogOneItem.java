/*
 * Shows a bottom-pinned, titleless dialog on the top activity with one labelled choice and a
 * cancel row, using a width from MyApplication.getWindowWidth. Tapping the choice calls listener1
 * and then dismisses.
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

public class DialogOneItem {
    public static void show(String item1, OnClickInterface listener1) {
        final Dialog dialog = new Dialog(BaseActivity.GetTopActivity(), R.style.DialogStyle);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_one_item);
        Window dialogWindow = dialog.getWindow();
        WindowManager.LayoutParams p = dialogWindow.getAttributes();
        p.width = MyApplication.getWindowWidth(BaseActivity.GetTopActivity());
        dialogWindow.setGravity(Gravity.BOTTOM);
        dialogWindow.setAttributes(p);
        // Only outside taps are blocked; the back key still cancels, and cancelling never calls
        // listener1.
        dialog.setCanceledOnTouchOutside(false);

        final TextView item1_tv = (TextView) dialog.findViewById(R.id.item1_tv);
        item1_tv.setText(item1);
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
                // listener1 must be non-null, or this click throws before the dismiss is reached.
                listener1.onClick();
                dialog.dismiss();
            }
        });
    }
}
