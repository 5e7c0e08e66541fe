/*
 * Drives CalendarActivity's day-selection callback directly with January 2030 days. It checks the
 * tip text, whether the screen finishes, and the dateIn and dateOut values stored in the "date"
 * preferences.
 */
package com.ralderex.dqc;

import android.content.SharedPreferences;
import android.widget.CalendarView;
import android.widget.TextView;

import com.ralderex.dqc.ui.CalendarActivity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class CalendarActivityTest extends AppTestBase {

    /** A day not after the check-in day starts over as the check-in day; only a later day saves both and closes. */
    @Test
    public void checkOutFollowsCheckIn() {
        CalendarActivity cal = start(CalendarActivity.class, null);
        SharedPreferences sp = cal.getSharedPreferences("date", 0);
        pick(cal, 10);
        assertEquals("请选择离店日期", ((TextView) cal.findViewById(R.id.tv_tip)).getText().toString());
        pick(cal, 10);
        pick(cal, 8);
        // Picking 10, 10 and then 8 leaves 8 as the pending check-in day, so the screen stays open
        // and nothing is written yet.
        assertFalse(cal.isFinishing());
        assertNull(sp.getString("dateIn", null));
        pick(cal, 9);
        assertTrue(cal.isFinishing());
        assertEquals("2030-01-08 2030-01-09", sp.getString("dateIn", "") + " " + sp.getString("dateOut", ""));
    }

    private static void pick(CalendarActivity cal, int day) {
        // CalendarView's listener counts months from zero, so month 0 is January and day 9 is
        // stored as 2030-01-09.
        cal.onSelectedDayChange((CalendarView) cal.findViewById(R.id.cv_date), 2030, 0, day);
    }
}
