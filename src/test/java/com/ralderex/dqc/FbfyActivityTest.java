/*
 * Robolectric tests of the listing form screen, run against the stub AppServer. Each test logs in
 * as the merchant through open, which starts FbfyActivity with the isTjf extra. It then fills
 * fields and taps, and checks the latest toast, the store's room count or the two date views. The
 * helpers edit, pickPhoto and dialog come from MerchantJobsTest, and tap, start, loginAs and
 * waitForToast are inherited from AppTestBase. refusalIsShown changes the shared merchant account,
 * so it puts the old value back in a finally block for the tests that run after it.
 */
package com.ralderex.dqc;

import android.content.Intent;
import android.widget.TextView;

import com.ralderex.dqc.ui.FbfyActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;

import stub.AppServer;
import stub.Store;

import static com.ralderex.dqc.MerchantJobsTest.dialog;
import static com.ralderex.dqc.MerchantJobsTest.edit;
import static com.ralderex.dqc.MerchantJobsTest.pickPhoto;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

public class FbfyActivityTest extends AppTestBase {

    /** Submit names the first missing field in turn and sends nothing while one is missing. */
    @Test
    public void submitAsksForMissingFields() throws Exception {
        FbfyActivity fb = open(false);
        // Room count taken before any submit, so the final check proves that none of the refused
        // submits reached the server.
        int rooms = AppServer.store.rooms.size();
        submit(fb, "请输入标题！");
        edit(fb, R.id.ll_title, "缺项房");
        submit(fb, "请先拍个照！");
        // A photo counts only after the picture view is tapped and pickPhoto completes the picker
        // flow.
        tap(fb.findViewById(R.id.iv_pic));
        pickPhoto(fb);
        submit(fb, "请输入日付价格！");
        edit(fb, R.id.rl_rf_price, "100");
        submit(fb, "请输入月付价格！");
        edit(fb, R.id.rl_yf_price, "2000");
        // Picking the first item of the dialog opened from ll_sc_is makes the next submit ask for
        // one more price, so this choice adds a required field.
        tap(fb.findViewById(R.id.ll_sc_is));
        tap(dialog().findViewById(R.id.item1_tv));
        submit(fb, "请输入一日三餐价格！");
        assertEquals(rooms, AppServer.store.rooms.size());
    }

    /** A shop still under review is refused by the server: the screen shows the reason and stays open. */
    @Test
    public void refusalIsShown() throws Exception {
        Store.Account a = AppServer.store.accounts.get(MERCHANT);
        // room_check "1" makes the server refuse the listing; the finally block restores "2"
        // because the account is shared with later tests.
        a.room_check = "1";
        try {
            FbfyActivity fb = open(false);
            edit(fb, R.id.ll_title, "审核中房");
            tap(fb.findViewById(R.id.iv_pic));
            pickPhoto(fb);
            edit(fb, R.id.rl_rf_price, "100");
            edit(fb, R.id.rl_yf_price, "2000");
            // Every client-side check passes with these fields, so the reason comes back in the
            // server reply and is awaited rather than read at once.
            tap(fb.findViewById(R.id.tv_submit));
            waitForToast("店铺尚未通过审核");
            assertFalse(fb.isFinishing());
        } finally {
            a.room_check = "2";
        }
    }

    /** Stored special-price dates from the past become today and tomorrow; future ones are kept. */
    @Test
    public void pastDatesStartToday() throws Exception {
        // The range is written before open because the screen reads the "date" preferences when it
        // starts.
        RuntimeEnvironment.getApplication().getSharedPreferences("date", 0).edit()
                .putString("dateIn", "2000-01-01").putString("dateOut", "2000-01-03").commit();
        FbfyActivity fb = open(true);
        SimpleDateFormat ymd = new SimpleDateFormat("yyyy-MM-dd");
        long now = System.currentTimeMillis();
        // Tomorrow is now plus 86400000 ms, one day; the two dates are joined with no separator,
        // as dates() returns them.
        assertEquals(ymd.format(new Date(now)) + ymd.format(new Date(now + 86400000L)), dates(fb));
        RuntimeEnvironment.getApplication().getSharedPreferences("date", 0).edit()
                .putString("dateIn", "2999-01-01").putString("dateOut", "2999-01-05").commit();
        // Both stored dates lie in the future, so they are shown unchanged.
        assertEquals("2999-01-012999-01-05", dates(open(true)));
    }

    private static FbfyActivity open(boolean tjf) {
        loginAs(MERCHANT);
        return start(FbfyActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), FbfyActivity.class).putExtra("isTjf", tjf));
    }

    /**
     * Reads the latest toast right after the tap with no wait, so it only fits checks the screen
     * makes before it sends anything.
     */
    private static void submit(FbfyActivity fb, String toast) throws Exception {
        tap(fb.findViewById(R.id.tv_submit));
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
    }

    private static String dates(FbfyActivity fb) {
        return ((TextView) fb.findViewById(R.id.tv_start)).getText() + "" + ((TextView) fb.findViewById(R.id.tv_end)).getText();
    }
}
