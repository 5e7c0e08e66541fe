/*
 * Checks that after two progress dialogs are shown back to back, a single cancel leaves neither
 * the first one nor the one now held in mProgressDialog showing.
 */
package com.ralderex.dqc.dialog;

import android.app.Activity;
import android.app.Dialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertFalse;

@RunWith(RobolectricTestRunner.class)
public class DialogUtilTest {

    /** Two overlapping loads each show the progress dialog; once cancelled, none stays on screen. */
    @Test
    public void cancelReachesEveryShownDialog() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        DialogUtil.showProgressDialog(activity, "加载中");
        // Kept aside because the second show may replace the static field, and the first dialog
        // must be checked too.
        Dialog first = DialogUtil.mProgressDialog;
        DialogUtil.showProgressDialog(activity, "加载中");
        DialogUtil.cancleProgressDialog();
        assertFalse(first.isShowing());
        assertFalse(DialogUtil.mProgressDialog.isShowing());
    }
}
