package com.ralderex.dqc.http;

import android.app.Activity;

import com.ralderex.dqc.MyApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

@RunWith(RobolectricTestRunner.class)
public class HttpParamsTest {

    /** Each request map starts from the unid saved now, and keys one caller adds stay out of the next map. */
    @Test
    public void freshMapWithCurrentUnid() {
        Activity ac = Robolectric.buildActivity(Activity.class).get();
        MyApplication.setUnid("u-first");
        HashMap<String, String> first = HttpParams.getRequestNetHashMap(ac);
        first.put("page", "1");
        MyApplication.setUnid("u-second");
        HashMap<String, String> second = HttpParams.getRequestNetHashMap(ac);
        assertEquals("u-first", first.get("unid"));
        assertEquals("u-second", second.get("unid"));
        assertFalse(second.containsKey("page"));
    }
}
