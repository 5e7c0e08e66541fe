/*
 * Provides three click throttles, each with its own static timestamp shared by every caller in the
 * process. A check returns true while its window has not yet passed since the last accepted call.
 * It records the current time only when it accepts, so rejected calls do not extend the wait.
 */
package com.ralderex.dqc.utils;

public class ClickUtil {

    // 两次点击按钮之间的点击间隔不能少于 1000 毫秒
    private static final int MIN_CLICK_DELAY_TIME = 1000;
    private static long lastClickTime;

    // 自定义间隔的上次点击时间
    private static long intervalLastClickTime;

    // 技能快速点击
    private static long useSkillTime;
    private static final int MIN_CLICK_SKILL_TIME = 5000;

    public static boolean isFastDoubleClick() {
        long currentTime = System.currentTimeMillis();
        long timeD = currentTime - lastClickTime;
        // Example: if the last accepted click was at 10000 ms, a click at 10600 gives 600 < 1000,
        // so it returns true and 10000 is kept.
        if (timeD < MIN_CLICK_DELAY_TIME) {
            return true;
        }
        lastClickTime = currentTime;
        return false;
    }

    /**
     * The window comes from the caller, but every caller shares one timestamp, so different
     * intervals affect one another.
     */
    public static boolean isLongFastDoubleClick(int intervalTime) {
        long currentTime = System.currentTimeMillis();
        long timeD = currentTime - intervalLastClickTime;
        if (timeD < intervalTime) {
            return true;
        }
        intervalLastClickTime = currentTime;
        return false;
    }

    public static boolean isFastUseSkill() {
        long currentTime = System.currentTimeMillis();
        long timeD = currentTime - useSkillTime;
        if (timeD < MIN_CLICK_SKILL_TIME) {
            return true;
        }
        useSkillTime = currentTime;
        return false;
    }

    /**
     * Setting 0 makes the next isFastUseSkill call pass, because the elapsed time is then far
     * above 5000.
     */
    public static void setFastUseSkillTime(long time) {
        useSkillTime = time;
    }
}
