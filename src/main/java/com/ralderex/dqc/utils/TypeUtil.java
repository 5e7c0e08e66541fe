/*
 * Maps string category ids to integer kinds for lists, rows and detail screens. Each getter starts
 * from a default and replaces it only when the id exactly matches a listed value, and a null id
 * returns the default. The codes are public static fields that are not final, so any code can
 * reassign them.
 */
package com.ralderex.dqc.utils;

/**
 * 各种类型的辅助类
 *
 *
 */
public class TypeUtil {
    // list中的类型
    public static int LIST_JD_TYPE = 1; // 第一种类型
    /**
     * The groups use separate ranges (1–3, 11–13, 111–115), so a code on its own shows which group
     * it belongs to.
     */
    public static int LIST_SH_TYPE = 2; // 第二种类型
    public static int LIST_YYY_TYPE = 3; // 第三种类型
    // row类型
    public static int ROW_QI_TYPE = 11; // 第一种类型
    public static int ROW_REN_TYPE = 12; // 第二种类型
    public static int ROW_NO_TYPE = 13; // 第三种类型
    // detail类型
    public static int DETAIL_BC_TYPE = 111;
    public static int DETAIL_JD_TYPE = 112;
    public static int DETAIL_YW_TYPE = 113;
    public static int DETAIL_SH_TYPE = 114;
    public static int DETAIL_H5_TYPE = 115;

    /***
     * 获取分类类型
     *
     * @param id
     */
    public static int getListType(String id) {
        // Default for null or unlisted ids, e.g. "11" gives 1, "27" gives 3 and "5" gives 2.
        int type = LIST_SH_TYPE;
        if (id != null) {
            // Plain equals, so padded or prefixed forms such as " 11" or "011" fall through to the
            // default.
            if (id.equals("11") ||
                    id.equals("12") ||
                    id.equals("13") ||
                    id.equals("32") ||
                    id.equals("16") ||
                    id.equals("17") ||
                    id.equals("21") ||
                    id.equals("22") ||
                    id.equals("23") ||
                    id.equals("24") ||
                    id.equals("25")) {
                type = LIST_JD_TYPE;
            } else if (id.equals("26") ||
                    id.equals("27") ||
                    id.equals("28") ||
                    id.equals("29")) {
                type = LIST_YYY_TYPE;
            }
        }
        return type;
    }

    /***
     * 获取Row类型
     *
     * @param id
     */
    public static int getRowType(String id) {
        // Default for null or unlisted ids, e.g. "5" gives 12, "9" gives 11 and "2" gives 13.
        int type = ROW_NO_TYPE;
        if (id != null) {
            if (id.equals("3") ||
                    id.equals("5") ||
                    id.equals("7")) {
                type = ROW_REN_TYPE;
            } else if (id.equals("4") ||
                    id.equals("6") ||
                    id.equals("8") ||
                    id.equals("9")) {
                type = ROW_QI_TYPE;
            }
        }
        return type;
    }

    /***
     * 获取详情类型
     *
     * @param id
     */
    public static int getDetailType(String id) {
        int type = DETAIL_SH_TYPE;
        if (id != null) {
            // Covers every id that getListType maps to either LIST_JD_TYPE or LIST_YYY_TYPE, so
            // all of them open as 112; e.g. "19" gives 111 and "10" gives 115.
            if (id.equals("11") ||
                    id.equals("12") ||
                    id.equals("13") ||
                    id.equals("32") ||
                    id.equals("16") ||
                    id.equals("17") ||
                    id.equals("21") ||
                    id.equals("22") ||
                    id.equals("23") ||
                    id.equals("24") ||
                    id.equals("25") ||
                    id.equals("26") ||
                    id.equals("27") ||
                    id.equals("28") ||
                    id.equals("29")) {
                type = DETAIL_JD_TYPE;
            } else if (id.equals("6") ||
                    id.equals("19")) {
                type = DETAIL_BC_TYPE;
            } else if (id.equals("4") ||
                    id.equals("8")) {
                type = DETAIL_YW_TYPE;
            } else if (id.equals("10") ||
                    id.equals("9") ||
                    id.equals("5") ||
                    id.equals("18") ||
                    id.equals("20")) {
                type = DETAIL_H5_TYPE;
            }
        }
        return type;
    }

    /***
     * 判断分类是否有头部
     *
     * @param id
     */
    public static boolean isHaveHead(String id) {
        boolean isHead = false;
        // Unlike the getters above, this has no null check, so id must be non-null; only "7" gives
        // true.
        if (id.equals("7")) {
            isHead = true;
        }
        return isHead;
    }
}
