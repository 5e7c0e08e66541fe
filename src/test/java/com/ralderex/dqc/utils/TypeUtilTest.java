package com.ralderex.dqc.utils;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class TypeUtilTest {

    /** Listed ids are scenic lists, 26-29 long-stay lists; others and null fall back to shops. */
    @Test
    public void listType() {
        assertEquals(TypeUtil.LIST_JD_TYPE, TypeUtil.getListType("32"));
        assertEquals(TypeUtil.LIST_YYY_TYPE, TypeUtil.getListType("27"));
        assertEquals(TypeUtil.LIST_SH_TYPE, TypeUtil.getListType("011"));
        assertEquals(TypeUtil.LIST_SH_TYPE, TypeUtil.getListType(null));
    }

    /** 3/5/7 are REN rows, 4/6/8/9 QI rows, anything else none. */
    @Test
    public void rowType() {
        assertEquals(TypeUtil.ROW_REN_TYPE, TypeUtil.getRowType("7"));
        assertEquals(TypeUtil.ROW_QI_TYPE, TypeUtil.getRowType("9"));
        assertEquals(TypeUtil.ROW_NO_TYPE, TypeUtil.getRowType("11"));
        assertEquals(TypeUtil.ROW_NO_TYPE, TypeUtil.getRowType(null));
    }

    /** Each detail table maps to its screen; unknown ids and null open the shop detail. */
    @Test
    public void detailType() {
        assertEquals(TypeUtil.DETAIL_JD_TYPE, TypeUtil.getDetailType("16"));
        assertEquals(TypeUtil.DETAIL_BC_TYPE, TypeUtil.getDetailType("19"));
        assertEquals(TypeUtil.DETAIL_YW_TYPE, TypeUtil.getDetailType("8"));
        assertEquals(TypeUtil.DETAIL_H5_TYPE, TypeUtil.getDetailType("20"));
        assertEquals(TypeUtil.DETAIL_SH_TYPE, TypeUtil.getDetailType("7"));
        assertEquals(TypeUtil.DETAIL_SH_TYPE, TypeUtil.getDetailType(null));
    }

    /** Only category 7 has a list head. */
    @Test
    public void head() {
        assertTrue(TypeUtil.isHaveHead("7"));
        assertFalse(TypeUtil.isHaveHead("17"));
    }
}
