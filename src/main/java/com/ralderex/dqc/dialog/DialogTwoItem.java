/*
 * Shows a two-choice bottom dialog built from dialog_two_item: titleless, on the top activity,
 * with its width from MyApplication.getWindowWidth. Each choice calls its listener and then
 * dismisses, while cancel just dismisses.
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

public class DialogTwoItem {
    public static void show(String item1, String item2,
                            OnClickInterface listener1, OnClickInterface listener2) {
        final Dialog dialog = new Dialog(BaseActivity.GetTopActivity(), R.style.DialogStyle);
        // Feature requests are accepted only before content is set, which is why this call comes
        // first.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_two_item);
        Window dialogWindow = dialog.getWindow();
        WindowManager.LayoutParams p = dialogWindow.getAttributes();
        p.width = MyApplication.getWindowWidth(BaseActivity.GetTopActivity());
        dialogWindow.setGravity(Gravity.BOTTOM);
        dialogWindow.setAttributes(p);
        // Outside taps do nothing, yet the back key still cancels, and cancelling never reaches
        // either listener.
        dialog.setCanceledOnTouchOutside(false);

        // Each id must exist in dialog_two_item, or findViewById returns null and setText throws.
        final TextView item1_tv = (TextView) dialog.findViewById(R.id.item1_tv);
        item1_tv.setText(item1);
        final TextView item2_tv = (TextView) dialog.findViewById(R.id.item2_tv);
        item2_tv.setText(item2);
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
                // listener1 must be non-null; it runs before the dismiss, so a throw keeps the
                // dialog up.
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
    }
}
