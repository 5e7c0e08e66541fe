/*
 * Sends real requests through HttpVolleyRequest from a started LoginBootActivity and waits on the
 * outcome. Both listeners write to the single got slot, so a null slot means neither caller
 * callback ran. One test checks that an expired-login answer is taken over by the request class;
 * the other checks that a network error is toasted and still passed on.
 */
package com.ralderex.dqc.http;

import android.content.Intent;

import com.android.volley.NoConnectionError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ralderex.dqc.AppTestBase;
import com.ralderex.dqc.MyApplication;
import com.ralderex.dqc.R;
import com.ralderex.dqc.entity.BaseEntity;
import com.ralderex.dqc.ui.LoginBootActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class HttpVolleyRequestTest extends AppTestBase {
    /**
     * A one-slot array lets the anonymous listeners store what they receive.
     */
    private final Object[] got = new Object[1];

    private final Response.Listener<BaseEntity> onOk = new Response.Listener<BaseEntity>() {
        @Override
        public void onResponse(BaseEntity response) {
            got[0] = response;
        }
    };

    private final Response.ErrorListener onError = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            got[0] = error;
        }
    };

    /** ret "2020102" clears the login and opens LoginBootActivity; the caller's listeners hear nothing. */
    @Test
    public void expiredLoginGoesToReLogin() throws Exception {
        // A fresh unid per run, which the test expects to bring back the expired-login ret.
        MyApplication.setUnid("expired" + System.nanoTime());
        final LoginBootActivity ac = start(LoginBootActivity.class, null);
        new HttpVolleyRequest<BaseEntity>(ac).HttpVolleyRequestPost(Urls.GET_USERINFO, HttpParams.getRequestNetHashMap(ac), BaseEntity.class, onOk, onError);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ac.isFinishing();
            }
        });
        // The started intent must target LoginBootActivity and clear the task, so the old screens
        // are dropped.
        Intent next = shadowOf(ac).getNextStartedActivity();
        assertEquals(LoginBootActivity.class.getName(), next.getComponent().getClassName());
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        // The saved unid is reset to the empty string.
        assertEquals("", MyApplication.getUnid());
        assertEquals("登录状态失效，请重新登录", ShadowToast.getTextOfLatestToast());
        // Neither listener was called, so the caller never handles the expired answer itself.
        assertNull(got[0]);
    }

    /** A network error toasts its message and still reaches the caller's error listener. */
    @Test
    public void networkErrorToastsAndReachesCaller() throws Exception {
        LoginBootActivity ac = start(LoginBootActivity.class, null);
        // Nothing is expected to listen on localhost port 1, so the connection is refused, which
        // Volley reports as NoConnectionError.
        new HttpVolleyRequest<BaseEntity>(ac).HttpVolleyRequestGet("http://localhost:1/app/x", BaseEntity.class, onOk, onError);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return got[0] != null;
            }
        });
        assertTrue(String.valueOf(got[0]), got[0] instanceof NoConnectionError);
        assertEquals(ac.getString(R.string.general_no_internet), ShadowToast.getTextOfLatestToast());
    }
}
