/*
 * Works like the five-choice dialog but with four choices. One static show call builds a
 * titleless, bottom-pinned dialog on the top activity from dialog_four_item, takes its width from
 * MyApplication.getWindowWidth, fills four labels, shows it and then attaches the handlers. Each
 * label click calls its own listener before dismissing, and the cancel row dismisses without any
 * callback.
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

public class DialogFourItem {
    public static void show(String item1, String item2, String item3, String item4, OnClickInterface listener1,
                            OnClickInterface listener2, OnClickInterface listener3, OnClickInterface listener4) {
        final Dialog dialog = new Dialog(BaseActivity.GetTopActivity(), R.style.DialogStyle);
        // Requesting FEATURE_NO_TITLE must come before setContentView, because Android refuses
        // feature requests once content is set.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_four_item);
        Window dialogWindow = dialog.getWindow();
        WindowManager.LayoutParams p = dialogWindow.getAttributes();
        p.width = MyApplication.getWindowWidth(BaseActivity.GetTopActivity());
        dialogWindow.setGravity(Gravity.BOTTOM);
        // Writing the edited attributes back is what applies the new width and gravity.
        dialogWindow.setAttributes(p);
        dialog.setCanceledOnTouchOutside(false);

        final TextView item1_tv = (TextView) dialog.findViewById(R.id.item1_tv);
        item1_tv.setText(item1);
        final TextView item2_tv = (TextView) dialog.findViewById(R.id.item2_tv);
        item2_tv.setText(item2);
        final TextView item3_tv = (TextView) dialog.findViewById(R.id.item3_tv);
        item3_tv.setText(item3);
        final TextView item4_tv = (TextView) dialog.findViewById(R.id.item4_tv);
        item4_tv.setText(item4);
        final TextView cancel_tv = (TextView) dialog.findViewById(R.id.cancel_tv);

        // Showing before the listeners are attached still works, because clicks are delivered on
        // the UI thread only after this method returns.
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
                // The listener runs first and the dismiss second, so if the callback throws the
                // dialog stays open; each listener must be non-null.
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

        item4_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener4.onClick();
                dialog.dismiss();
            }
        });
    }
}
