/*
 * Builds a titleless dialog on the activity that BaseActivity.GetTopActivity returns, sized by
 * MyApplication.getWindowWidth and pinned to the bottom, with five labelled choices and a cancel
 * row. One static show call does everything in order: set the layout, adjust the window, fill the
 * labels, show, then wire the clicks. Choosing a label runs its matching callback and then
 * dismisses, while cancel only dismisses. Nothing is kept after show returns, so each call makes a
 * separate dialog.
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

public class DialogFiveItem {
    public static void show(String item1, String item2, String item3, String item4, String item5,
                            OnClickInterface listener1, OnClickInterface listener2,
                            OnClickInterface listener3, OnClickInterface listener4, OnClickInterface listener5){
        final Dialog dialog = new Dialog(BaseActivity.GetTopActivity(), R.style.DialogStyle);
        // The no-title feature has to be requested before setContentView adds content, or Android
        // rejects the request.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_five_item);
        Window dialogWindow = dialog.getWindow();
        // These attributes are edited in place and take effect only once they are passed back
        // through setAttributes below.
        WindowManager.LayoutParams p = dialogWindow.getAttributes();
        p.width = MyApplication.getWindowWidth(BaseActivity.GetTopActivity());
        dialogWindow.setGravity(Gravity.BOTTOM);
        dialogWindow.setAttributes(p);
        // Taps outside the dialog are ignored, but the back key still cancels it because
        // cancelable keeps its default.
        dialog.setCanceledOnTouchOutside(false);

        // dialog_five_item must contain each of these ids; a missing one yields null and the
        // setText call throws.
        final TextView item1_tv = (TextView) dialog.findViewById(R.id.item1_tv);
        item1_tv.setText(item1);
        final TextView item2_tv = (TextView) dialog.findViewById(R.id.item2_tv);
        item2_tv.setText(item2);
        final TextView item3_tv = (TextView) dialog.findViewById(R.id.item3_tv);
        item3_tv.setText(item3);
        final TextView item4_tv = (TextView) dialog.findViewById(R.id.item4_tv);
        item4_tv.setText(item4);
        final TextView item5_tv = (TextView) dialog.findViewById(R.id.item5_tv);
        item5_tv.setText(item5);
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
                // The callback runs while the dialog is still showing, and the dismiss follows
                // only if it returns normally; a null listener throws here on click.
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

        item5_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener5.onClick();
                dialog.dismiss();
            }
        });
    }
}
