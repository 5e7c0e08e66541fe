package com.ralderex.dqc.http;

import android.content.Context;

import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.ralderex.dqc.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.util.Collections;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class VolleyErrorHelperTest {
    private final Context context = RuntimeEnvironment.getApplication();

    private static ServerError status(int code, String body) {
        return new ServerError(new NetworkResponse(code, body.getBytes(StandardCharsets.UTF_8),
                Collections.<String, String>emptyMap(), false));
    }

    /** A timeout reads as the server being busy. */
    @Test
    public void timeout() {
        assertEquals(context.getString(R.string.general_server_down), VolleyErrorHelper.getMessage(new TimeoutError(), context));
    }

    /** No connection reads as no network. */
    @Test
    public void noConnection() {
        assertEquals(context.getString(R.string.general_no_internet),
                VolleyErrorHelper.getMessage(new NoConnectionError(), context));
    }

    /** A server error status outside 401/404/422 reads as the server being busy. */
    @Test
    public void serverErrorStatus() {
        assertEquals(context.getString(R.string.general_server_down), VolleyErrorHelper.getMessage(status(500, ""), context));
    }

    /** A 404 whose body is {"error": "..."} shows the server's text. */
    @Test
    public void notFoundShowsServerText() {
        assertEquals("not found: room 9", VolleyErrorHelper.getMessage(status(404, "{\"error\":\"not found: room 9\"}"), context));
    }

    /** A 404 whose body is not such JSON falls back to the general message. */
    @Test
    public void notFoundWithoutTextIsGeneral() {
        assertEquals(context.getString(R.string.general_error), VolleyErrorHelper.getMessage(status(404, "<html/>"), context));
    }
}
