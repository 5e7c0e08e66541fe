package com.ralderex.dqc.utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSystemClock;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** ClickUtil is instrumented so that its clock is Robolectric's. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.ralderex.dqc.utils.ClickUtil")
public class ClickUtilTest {

    private static void after(long ms) {
        ShadowSystemClock.advanceBy(ms, TimeUnit.MILLISECONDS);
    }

    @Before
    public void pastEveryCooldown() {
        after(86400000L);
    }

    /** Within 1000 ms of the last accepted click a click is rejected; a rejected click does not extend the window. */
    @Test
    public void doubleClickWindow() {
        assertFalse(ClickUtil.isFastDoubleClick());
        after(600);
        assertTrue(ClickUtil.isFastDoubleClick());
        after(500);
        assertFalse(ClickUtil.isFastDoubleClick());
    }

    /** The custom interval is measured from the last accepted call with that interval. */
    @Test
    public void customInterval() {
        assertFalse(ClickUtil.isLongFastDoubleClick(3000));
        after(2900);
        assertTrue(ClickUtil.isLongFastDoubleClick(3000));
        after(100);
        assertFalse(ClickUtil.isLongFastDoubleClick(3000));
    }

    /** The skill cooldown is 5000 ms, and setting its time to 0 lets the next use through. */
    @Test
    public void skillCooldown() {
        assertFalse(ClickUtil.isFastUseSkill());
        after(4999);
        assertTrue(ClickUtil.isFastUseSkill());
        ClickUtil.setFastUseSkillTime(0);
        assertFalse(ClickUtil.isFastUseSkill());
    }
}
