package com.ralderex.dqc.utils;

import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class DateUtilTest {

    /** Every digit 1-7 anywhere becomes its weekday; other characters stay. */
    @Test
    public void dayByNum() {
        assertEquals("周一周三周日", DateUtil.getDayByNum("137"));
        assertEquals("周二,0", DateUtil.getDayByNum("2,0"));
    }

    /** Numbers below 10 get a leading zero. */
    @Test
    public void timeByNum() {
        assertEquals("05", DateUtil.getTimeByNum(5));
        assertEquals("10", DateUtil.getTimeByNum(10));
    }

    /** The picture name is the current time to the second plus ".jpg". */
    @Test
    public void jpgName() {
        SimpleDateFormat f = new SimpleDateFormat("yyyyMMddHHmmss");
        String before = f.format(new Date()) + ".jpg";
        String name = DateUtil.getCurrentTimeJPGName();
        String after = f.format(new Date()) + ".jpg";
        assertTrue(name, name.matches("\\d{14}\\.jpg") && name.compareTo(before) >= 0 && name.compareTo(after) <= 0);
    }
}
