package com.ralderex.dqc;

import android.app.Activity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import stub.AppServer;

import static com.ralderex.dqc.MerchantJobsTest.edit;
import static com.ralderex.dqc.MerchantJobsTest.menu;
import static com.ralderex.dqc.MerchantJobsTest.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

public class LjtxActivityTest extends AppTestBase {

    /** An amount above the balance gets the server's reason and leaves the turnover as it was. */
    @Test
    public void amountAboveBalanceIsRefused() throws Exception {
        String before = AppServer.store.accounts.get(MERCHANT).turnover;
        Activity l = open(menu("立即提现"));
        edit(l, R.id.ll_txje, "99999999");
        tap(l.findViewById(R.id.tv_submit));
        waitForToast("提现金额不能大于可提现余额");
        assertEquals(before, AppServer.store.accounts.get(MERCHANT).turnover);
    }

    /** Without an amount nothing is sent and the screen stays open for one. */
    @Test
    public void emptyAmountIsNotSent() throws Exception {
        int withdrawals = AppServer.store.withdrawals.size();
        Activity l = open(menu("立即提现"));
        tap(l.findViewById(R.id.tv_submit));
        assertEquals("输入提现金额！", ShadowToast.getTextOfLatestToast());
        assertEquals(withdrawals, AppServer.store.withdrawals.size());
        assertFalse(l.isFinishing());
    }
}
