/*
 * Feeds raw bodies straight to GsonRequest.parseNetworkResponse, with no request queue, and
 * asserts on the parsed result or error. The parse helpers encode the body in a given charset and
 * attach headers; request builds the two-class form (outer envelope plus item class) and plain
 * builds the one-class form.
 */
package com.ralderex.dqc.http;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.ralderex.dqc.entity.BaseEntity;
import com.ralderex.dqc.entity.BaseListEntity;
import com.ralderex.dqc.entity.CommentInfo;
import com.ralderex.dqc.entity.DetailListEntity;
import com.ralderex.dqc.entity.JdInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.Charset;
import java.util.Collections;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class GsonRequestTest {
    /**
     * The URL is only stored on the request; no test sends it.
     */
    private static final String URL = "http://api.app-server.example/app/x";

    /**
     * The body is encoded with the named charset, so a header naming that charset can be checked
     * against matching bytes.
     */
    private static <T> Response<T> parse(GsonRequest<T> request, String body, String charset, Map<String, String> headers) {
        return request.parseNetworkResponse(new NetworkResponse(body.getBytes(Charset.forName(charset)), headers));
    }

    /**
     * The default case: UTF-8 bytes and no headers.
     */
    private static <T> Response<T> parse(GsonRequest<T> request, String body) {
        return parse(request, body, "UTF-8", Collections.<String, String>emptyMap());
    }

    private static <T> GsonRequest<T> request(Class<?> clazz, Class<?> class1) {
        return new GsonRequest<T>(Request.Method.GET, URL, clazz, class1, null, null);
    }

    private static GsonRequest<BaseEntity> plain() {
        return new GsonRequest<BaseEntity>(Request.Method.GET, URL, BaseEntity.class, null, null);
    }

    /** An outer class with its item class gives a list of real items, not maps. */
    @Test
    public void parameterisedListHoldsItemClass() {
        Response<BaseListEntity<JdInfo>> r = parse(GsonRequestTest.<BaseListEntity<JdInfo>>request(BaseListEntity.class, JdInfo.class),
                "{\"ret\":\"0\",\"data\":{\"list\":[{\"id\":\"7\",\"title\":\"西湖\"}]}}");
        // Read as Object so the check sees the element's real runtime class, not one forced by the
        // generic cast.
        Object item = r.result.data.list.get(0);
        assertTrue(item.getClass().getName(), item instanceof JdInfo);
        assertEquals("西湖", ((JdInfo) item).title);
        // range is absent from the body, so "0" has to come from the JdInfo object itself, which a
        // map element could not provide.
        assertEquals("0", ((JdInfo) item).range);
    }

    /** The detail envelope (list of items next to info) also gives real items. */
    @Test
    public void detailListHoldsItemClass() {
        Response<DetailListEntity<CommentInfo>> r = parse(
                GsonRequestTest.<DetailListEntity<CommentInfo>>request(DetailListEntity.class, CommentInfo.class),
                "{\"ret\":\"0\",\"data\":{\"info\":{\"title\":\"游轮\"},\"list\":[{\"plcontent\":\"好\"}]}}");
        assertEquals("游轮", r.result.data.info.title);
        Object item = r.result.data.list.get(0);
        assertTrue(item.getClass().getName(), item instanceof CommentInfo);
        assertEquals("好", ((CommentInfo) item).plcontent);
    }

    /** A body without a charset header is read as UTF-8. */
    @Test
    public void noCharsetHeaderReadsUtf8() {
        Response<BaseEntity> r = parse(plain(), "{\"ret\":\"1\",\"msg\":\"验证码错误\"}");
        assertEquals("验证码错误", r.result.msg);
    }

    /** A charset named in the header is honoured. */
    @Test
    public void charsetHeaderIsHonoured() {
        // GBK bytes decoded as UTF-8 would not give back "已发送", so a pass shows the charset named
        // in the header was used.
        Response<BaseEntity> r = parse(plain(), "{\"msg\":\"已发送\"}", "GBK",
                Collections.singletonMap("Content-Type", "application/json; charset=GBK"));
        assertEquals("已发送", r.result.msg);
    }

    /** A body that is not JSON of the type gives a ParseError, not a result. */
    @Test
    public void badBodyGivesParseError() {
        // An HTML body must yield a ParseError and a null result rather than an exception.
        Response<BaseEntity> r = parse(plain(), "<html>502 Bad Gateway</html>");
        assertTrue(r.error instanceof ParseError);
        assertNull(r.result);
    }
}
