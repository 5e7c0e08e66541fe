package com.ralderex.dqc.utils;

import org.junit.Test;

import java.util.HashMap;
import java.util.LinkedHashMap;

import static org.junit.Assert.assertEquals;

public class UrlJoinTest {

    /** The first parameter opens the query with "?", the next join with "&", keys and values URL-encoded. */
    @Test
    public void startsQueryAndEncodes() {
        HashMap<String, String> params = new LinkedHashMap<String, String>();
        params.put("key", "西湖 & 灵隐");
        params.put("page", "2");
        assertEquals("http://h.example/app/s?key=%E8%A5%BF%E6%B9%96+%26+%E7%81%B5%E9%9A%90&page=2",
                UrlJoin.MakeURL("http://h.example/app/s", params));
    }

    /** A URL that already has a query gets its parameters after "&". */
    @Test
    public void extendsExistingQuery() {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("unid", "u1");
        assertEquals("http://h.example/p?id=5&unid=u1", UrlJoin.MakeURL("http://h.example/p?id=5", params));
    }
}
