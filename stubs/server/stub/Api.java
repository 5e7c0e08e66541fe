// Stands in for the app's server (not part of the app): the JSON calls under /app/.
// Replies {"ret","msg","data"}; ret "0" ok, "1" failure with the reason, "2020102" unknown unid.
package stub;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import stub.AppServer.Request;
import stub.AppServer.Response;
import stub.AppServer.Upload;
import stub.Store.Account;
import stub.Store.Comment;
import stub.Store.Item;
import stub.Store.Kin;
import stub.Store.Moment;
import stub.Store.Msg;
import stub.Store.Order;

class Api {

    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    static final String HOST = "https://api.app-server.example";
    private static final SecureRandom RND = new SecureRandom();
    private static final int PAGE = 10;

    /** 需要登录的调用：unid 不认识时回 2020102 */
    private static final Set<String> MINE = new HashSet<>(Arrays.asList(
            "login/get_userinfo", "user/getcityinfo", "kinsfolk/get_kinsfolk", "kinsfolk/add_kinsfolk",
            "kinsfolk/del_kinsfolk", "pay/orderlist", "message/get_system_list", "dynamic/lists", "dynamic/create",
            "merchant/car_reg", "merchant/shanghurenzheng", "requestinfo/add_hotel_info", "requestinfo/updata_room",
            "merchant/room_guanli", "merchant/getreview", "merchant/huifupl", "merchant/withdrawals",
            "pay/company_orderlist", "pay/shenqing_tuikuan", "merchant/add_pic_t", "merchant/del_pic",
            "merchant/release_set"));

    static Response handle(Request q) {
        Store s = AppServer.store;
        String path = q.path.substring("/app/".length());
        Account a = s.byUnid(q.p("unid"));
        if (MINE.contains(path) && a == null) return json(m("ret", "2020102", "msg", "登录已失效，请重新登录"));
        Object r = call(s, path, q, a);
        return r == null ? AppServer.notFound(q.path) : json(r);
    }

    private static Object call(Store s, String path, Request q, Account a) {
        switch (path) {
            // 账号
            case "setting/send_coder": {
                String phone = q.p("phone");
                if (!phone.matches("\\d{11}")) return fail("请输入正确的手机号");
                String code = String.format("%06d", RND.nextInt(1000000));
                s.codes.put(phone, code);
                System.out.println("SMS " + phone + ": " + code);
                return ok("验证码已发送", m());
            }
            case "login/userlogin": {
                String phone = q.p("phone"), code = q.p("code"), usertype = q.p("usertype");
                if (code.isEmpty() || !code.equals(s.codes.get(phone))) return fail("验证码错误");
                Account u = s.accounts.get(phone);
                if (u == null) {
                    if (usertype.isEmpty()) return fail("该手机号尚未注册");
                    u = GSON.fromJson(GSON.toJson(s.newAccount), Account.class);
                    u.unid = UUID.randomUUID().toString().replace("-", "");
                    u.tel = phone;
                    u.phone = phone;
                    u.nickname = "用户" + phone.substring(7);
                    u.typeid = usertype;
                    u.car_check = "0";
                    u.room_check = "0";
                    u.turnover = "0";
                    s.accounts.put(phone, u);
                }
                return ok("登录成功", m("userinfo", userinfo(s, u)));
            }
            case "login/get_userinfo":
                return ok("", m("userinfo", userinfo(s, a)));
            case "user/getcityinfo":
                if (a.region == null) return fail("请先选择地址");
                return ok("", m("provinces", a.region.get(0), "cities", a.region.get(1), "counties", a.region.get(2)));

            // 浏览
            case "gethome/youngman": {
                List<Object> rows = new ArrayList<>();
                String type = q.p("type");
                if (type.equals("banner")) {
                    rows.addAll(s.banners);
                } else if (type.equals("bssd") || type.equals("jingdian")) {
                    for (Item i : s.items)
                        if (type.equals("bssd") ? i.types.contains("15") : i.kind.equals("spot")) rows.add(jdInfo(i));
                    if (type.equals("bssd")) return page(rows, q, s.bssdTitle);
                } else if (type.equals("meishi")) {
                    for (Item i : s.items) if (i.types.contains("7")) rows.add(shInfo(i));
                } else {
                    return fail("未知类型");
                }
                return page(rows, q, "");
            }
            case "requestinfo/get_search_data":
                return ok("", s.search);
            case "requestinfo/route": {
                String type = q.p("type"), prange = q.p("prange"), areaid = q.p("areaid"), rtype = q.p("rtype");
                List<Item> all = new ArrayList<>();
                for (Item i : s.items) if (i.types.contains(type)) all.add(i);
                if (type.equals("3")) all.addAll(s.rooms);
                List<Object> rows = new ArrayList<>();
                for (Item i : all) {
                    if (!prange.isEmpty() && !prange.equals("0") && !inRange(i.price, prange)) continue;
                    if (!areaid.isEmpty() && !areaid.equals("0") && !areaid.equals(i.areaid)) continue;
                    if (!rtype.isEmpty() && !rtype.equals("0") && !rtype.equals(i.rtype)) continue;
                    if (q.p("isgood").equals("1") && num(i.praise) < 4) continue;
                    rows.add(m("id", i.id, "title", i.title, "subtitle", i.subtitle, "pic", i.pic, "price", i.price,
                            "hotelnum", i.hotelnum, "praise", i.praise, "pricerange", i.pricerange, "kucun", i.kucun,
                            "detail_link", i.detail_link));
                }
                return page(rows, q, "");
            }
            case "requestinfo/route_detail": {
                Item i = s.item(q.p("id"));
                if (i == null) return fail("信息不存在");
                List<Object> list = new ArrayList<>();
                if (i.kind.equals("spot")) {
                    for (Item x : s.items) if (x.spot.equals(i.id)) list.add(shInfo(x));
                } else {
                    for (Comment c : s.reviews) if (c.item.equals(i.id)) list.add(commentInfo(c));
                }
                Map<String, Object> info = m("title", i.title, "pic", i.pic, "praise", i.praise, "tel", i.tel,
                        "icall", i.icall, "detail_link", i.detail_link, "address", i.address, "start", i.start,
                        "end", i.end, "mileage", i.mileage, "subtitle", i.subtitle, "price", i.price);
                return ok("", m("info", info, "list", list));
            }
            case "requestinfo/hotel_details": {
                Item i = s.item(q.p("id"));
                if (i == null) return fail("房源不存在");
                List<String> names = new ArrayList<>(), values = new ArrayList<>();
                for (String[] kv : attrs(s.roomAttrs, i.cond)) {
                    names.add(kv[0]);
                    values.add(kv[1]);
                }
                List<String> have = new ArrayList<>();
                String[] flags = i.sheshi.split(",");
                for (int k = 0; k < flags.length && k < s.facilities.size(); k++)
                    if (flags[k].equals("1")) have.add(s.facilities.get(k));
                names.add("设施");
                values.add(join(have, "、"));
                Map<String, Object> info = m("title", i.title, "pic", i.pic, "price", i.price,
                        "product_price", i.product_price, "kucun", i.kucun, "chaungweinum", i.chaungweinum,
                        "ismeals", i.ismeals, "meals_price", i.meals_price, "ruzhu", i.ruzhu, "quxiao", i.quxiao);
                return ok("", m("info", info, "hotel_list", names, "hotel_list_value", values));
            }
            case "merchant/search_spot": {
                List<Object> rows = new ArrayList<>();
                for (Item i : s.items) if (i.kind.equals("spot") && i.title.contains(q.p("keyword"))) rows.add(jdInfo(i));
                return page(rows, q, "");
            }
            case "requestinfo/get_car_matching_data":
                return ok("", s.carAttrs);
            case "requestinfo/get_hotel_matching_data":
                return ok("", s.roomAttrs);

            // 我的
            case "kinsfolk/get_kinsfolk": {
                List<Object> rows = new ArrayList<>();
                for (Kin k : s.kinsfolk) if (k.owner.equals(a.tel)) rows.add(qrInfo(k));
                return page(rows, q, "");
            }
            case "kinsfolk/add_kinsfolk": {
                if (q.p("name").isEmpty() || q.p("tel").isEmpty()) return fail("请填写姓名和电话");
                Kin k = new Kin();
                k.id = s.newId();
                k.owner = a.tel;
                k.name = q.p("name");
                k.tel = q.p("tel");
                k.kindred = q.p("kindred");
                k.adate = Store.date(System.currentTimeMillis()).substring(0, 10);
                s.kinsfolk.add(k);
                return ok("添加成功", qrInfo(k));
            }
            case "kinsfolk/del_kinsfolk":
                for (Kin k : s.kinsfolk)
                    if (k.id.equals(q.p("kinsfolkID")) && k.owner.equals(a.tel)) {
                        s.kinsfolk.remove(k);
                        return ok("删除成功", m());
                    }
                return fail("亲人不存在");
            case "pay/orderlist":
            case "pay/company_orderlist": {
                boolean merchant = path.equals("pay/company_orderlist");
                List<Order> os = new ArrayList<>();
                for (Order o : s.orders) {
                    String type = merchant ? o.mtype : o.type;
                    if (!(merchant ? o.merchant : o.buyer).equals(a.tel)) continue;
                    if (!q.p("type").isEmpty() && !q.p("type").equals("0") && !q.p("type").equals(type)) continue;
                    if (!within(o.oadate, q.p("sxtime"))) continue;
                    os.add(o);
                }
                Collections.sort(os, new Comparator<Order>() {
                    @Override
                    public int compare(Order x, Order y) {
                        return y.oadate.compareTo(x.oadate);
                    }
                });
                List<Object> rows = new ArrayList<>();
                for (Order o : os)
                    rows.add(m("id", o.id, "pic", o.pic, "title", o.title, "subtitle", o.subtitle, "oadate", o.oadate,
                            "ototal", o.ototal, "type", merchant ? o.mtype : o.type, "orderno", o.orderno));
                return page(rows, q, "");
            }
            case "message/get_system_list": {
                List<Object> rows = new ArrayList<>();
                for (Msg x : s.messages)
                    if (x.owner.equals(a.tel))
                        rows.add(m("id", x.id, "title", x.title, "cc", x.cc, "adate", x.adate, "jumpUrl", x.jumpUrl, "pic", x.pic));
                return page(rows, q, "");
            }
            case "dynamic/lists": {
                List<Moment> ms = new ArrayList<>(s.moments);
                Collections.sort(ms, new Comparator<Moment>() {
                    @Override
                    public int compare(Moment x, Moment y) {
                        return Long.compare(Long.parseLong(y.d_date), Long.parseLong(x.d_date));
                    }
                });
                String last = q.p("last_time");
                boolean first = last.isEmpty() || last.equals("0");
                List<Object> rows = new ArrayList<>();
                for (Moment x : ms) {
                    if (rows.size() == PAGE) break;
                    if (first || Long.parseLong(x.d_date) < Long.parseLong(last))
                        rows.add(m("id", x.id, "cc", x.cc, "d_date", x.d_date, "a_time", x.a_time, "a_click", x.a_click,
                                "zan_count", x.zan_count, "h_count", x.h_count, "nickname", x.nickname, "head", x.head,
                                "photo", x.photo));
                }
                if (first && rows.isEmpty()) return fail("暂无数据");
                return ok("", m("list", rows));
            }
            case "dynamic/create": {
                if (q.p("cc").isEmpty()) return fail("请输入内容");
                Moment x = new Moment();
                x.id = s.newId();
                x.author = a.tel;
                x.cc = q.p("cc");
                x.nickname = a.nickname;
                x.head = a.imgphoto;
                for (int k = 1; k <= 9; k++) if (q.files.containsKey("pic" + k)) x.photo.add(save(s, q.files.get("pic" + k)));
                long t = System.currentTimeMillis() / 1000;
                for (Moment y : s.moments) t = Math.max(t, Long.parseLong(y.d_date) + 1);
                x.d_date = String.valueOf(t);
                x.a_time = Store.date(t * 1000);
                s.moments.add(x);
                return ok("发布成功", m());
            }

            // 商户
            case "merchant/car_reg": {
                Map<String, String> car = new LinkedHashMap<>();
                car.put("cond", q.p("cond"));
                for (String f : new String[]{"xingshizheng", "jiazhao", "carphoto", "shenfenzheng"}) {
                    if (!q.files.containsKey(f)) return fail("请上传全部照片");
                    car.put(f, save(s, q.files.get(f)));
                }
                a.car = car;
                a.car_check = "1";
                return ok("提交成功，请等待审核", m());
            }
            case "merchant/shanghurenzheng": {
                Map<String, String> cert = new LinkedHashMap<>();
                for (String f : new String[]{"mendianzhaopian", "dianneihuanjing", "farensfz", "yingyezhizhao", "cyxukezheng"}) {
                    if (!q.files.containsKey(f)) return fail("请上传全部照片");
                    cert.put(f, save(s, q.files.get(f)));
                }
                a.cert = cert;
                return ok("提交成功，请等待审核", m());
            }
            case "requestinfo/add_hotel_info": {
                if (!a.room_check.equals("2")) return fail("店铺尚未通过审核，不能发布房源");
                if (q.p("title").isEmpty()) return fail("请输入标题");
                Item r = GSON.fromJson(GSON.toJson(s.newRoom), Item.class);
                r.id = s.newId();
                r.kind = "room";
                r.types = new ArrayList<>(Collections.singletonList("3"));
                r.owner = a.tel;
                r.subtitle = a.nickname;
                r.adate = Store.date(System.currentTimeMillis()).substring(0, 10);
                r.pic = q.files.containsKey("pic") ? save(s, q.files.get("pic")) : HOST + "/upload/placeholder.png";
                for (String f : new String[]{"title", "cond", "sheshi", "price", "kucun", "product_price", "chaungweinum",
                        "ismeals", "meals_price", "start_time", "end_time"})
                    if (q.params.containsKey(f)) setField(r, f, q.p(f));
                s.rooms.add(0, r);
                return ok("发布成功", m("id", r.id));
            }
            case "requestinfo/updata_room":
                for (Item r : s.rooms)
                    if (r.id.equals(q.p("roomid")) && r.owner.equals(a.tel)) {
                        for (String f : new String[]{"title", "price", "kucun", "product_price", "chaungweinum", "ismeals", "meals_price"})
                            if (q.params.containsKey(f)) setField(r, f, q.p(f));
                        return ok("修改成功", m());
                    }
                return fail("房源不存在");
            case "merchant/room_guanli": {
                List<Object> rows = new ArrayList<>();
                for (Item r : s.rooms)
                    if (r.owner.equals(a.tel))
                        rows.add(m("id", r.id, "title", r.title, "adate", r.adate, "price", r.price,
                                "product_price", r.product_price, "pic", r.pic, "lasttime", "", "subtitle", r.subtitle));
                return page(rows, q, "");
            }
            case "merchant/getreview": {
                List<Comment> cs = reviewsOf(s, a);
                List<Object> rows = new ArrayList<>();
                for (Comment c : cs) if (within(c.padate, q.p("sxtime"))) rows.add(commentInfo(c));
                return page(rows, q, "");
            }
            case "merchant/huifupl": {
                if (q.p("content").isEmpty()) return fail("请输入回复内容");
                for (Comment c : reviewsOf(s, a))
                    if (c.id.equals(q.p("fid"))) {
                        Comment r = new Comment();
                        r.id = s.newId();
                        r.pid = c.id;
                        r.item = c.item;
                        r.nickname = a.nickname;
                        r.imgphoto = a.imgphoto;
                        r.padate = Store.date(System.currentTimeMillis());
                        r.plcontent = q.p("content");
                        s.reviews.add(r);
                        return ok("回复成功", m());
                    }
                return fail("点评不存在");
            }
            case "merchant/withdrawals": {
                BigDecimal amount, turnover = new BigDecimal(a.turnover.isEmpty() ? "0" : a.turnover);
                try {
                    amount = new BigDecimal(q.p("carrymoney"));
                } catch (NumberFormatException e) {
                    return fail("请输入正确的金额");
                }
                if (amount.signum() <= 0) return fail("请输入正确的金额");
                if (amount.compareTo(turnover) > 0) return fail("提现金额不能大于可提现余额");
                a.turnover = turnover.subtract(amount).stripTrailingZeros().toPlainString();
                Store.Withdrawal w = new Store.Withdrawal();
                w.phone = a.tel;
                w.amount = amount.toPlainString();
                w.date = Store.date(System.currentTimeMillis());
                s.withdrawals.add(w);
                return ok("提现申请已提交", m());
            }
            case "pay/shenqing_tuikuan":
                for (Order o : s.orders)
                    if (o.id.equals(q.p("oid")) && o.merchant.equals(a.tel)) {
                        if (o.mtype.equals("1")) {
                            o.mtype = "2";
                            o.type = "2";
                            return ok("已接单", m());
                        }
                        if (o.mtype.equals("4")) {
                            o.mtype = "3";
                            return ok("已退款", m());
                        }
                        return fail("该订单无需处理");
                    }
                return fail("订单不存在");
            case "merchant/add_pic_t": {
                List<String> urls = new ArrayList<>();
                for (Map.Entry<String, Upload> e : q.files.entrySet())
                    if (e.getKey().startsWith("pic")) urls.add(save(s, e.getValue()));
                if (urls.isEmpty()) return fail("请选择图片");
                a.pic.addAll(urls);
                return ok("上传成功", m("list", urls));
            }
            case "merchant/del_pic":
                if (!a.pic.remove(q.p("pic"))) return fail("图片不存在");
                return ok("删除成功", m());
            case "merchant/release_set":
                for (String f : new String[]{"nickname", "content", "address", "phone", "provinces", "cities", "counties"})
                    if (q.params.containsKey(f)) setField(a, f, q.p(f));
                return ok("保存成功", m());
            default:
                return null;
        }
    }

    // ---- 输出 ----

    static Response json(Object o) {
        return new Response(200, "application/json; charset=utf-8", GSON.toJson(o).getBytes(StandardCharsets.UTF_8));
    }

    static Map<String, Object> m(Object... kv) {
        Map<String, Object> r = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) r.put((String) kv[i], kv[i + 1]);
        return r;
    }

    static Map<String, Object> ok(String msg, Object data) {
        return m("ret", "0", "msg", msg, "data", data);
    }

    static Map<String, Object> fail(String msg) {
        return m("ret", "1", "msg", msg);
    }

    /** 每页 10 条，page 从 1 开始；第一页为空回 ret 1「暂无数据」，翻过末页回空列表 */
    private static Map<String, Object> page(List<Object> rows, Request q, String msg) {
        int p = q.p("page").isEmpty() ? 1 : Integer.parseInt(q.p("page"));
        if (p <= 1 && rows.isEmpty()) return fail("暂无数据");
        int from = Math.min(rows.size(), (Math.max(p, 1) - 1) * PAGE);
        return ok(msg, m("list", new ArrayList<>(rows.subList(from, Math.min(rows.size(), from + PAGE)))));
    }

    private static JsonObject userinfo(Store s, Account a) {
        int untreated = 0, all = 0;
        BigDecimal money = BigDecimal.ZERO;
        for (Order o : s.orders)
            if (o.merchant.equals(a.tel)) {
                all++;
                if (o.mtype.equals("1")) {
                    untreated++;
                    money = money.add(new BigDecimal(o.ototal));
                }
            }
        a.untreated_order = String.valueOf(untreated);
        a.untreated_price = money.toPlainString();
        a.ordernum = String.valueOf(all);
        JsonObject u = GSON.toJsonTree(a).getAsJsonObject();
        u.remove("car");
        u.remove("cert");
        u.remove("region");
        return u;
    }

    private static Map<String, Object> jdInfo(Item i) {
        return m("pic", i.pic, "id", i.id, "title", i.title, "range", i.range, "hotelnum", i.hotelnum);
    }

    private static Map<String, Object> shInfo(Item i) {
        return m("pic", i.pic, "id", i.id, "title", i.title, "price", i.price, "praise", i.praise, "subtitle", i.subtitle);
    }

    private static Map<String, Object> commentInfo(Comment c) {
        return m("id", c.id, "pid", c.pid, "nickname", c.nickname, "imgphoto", c.imgphoto, "padate", c.padate,
                "plcontent", c.plcontent, "praise", c.praise);
    }

    private static Map<String, Object> qrInfo(Kin k) {
        return m("id", k.id, "name", k.name, "tel", k.tel, "kindred", k.kindred, "adate", k.adate);
    }

    // ---- 小工具 ----

    /** 商户收到的点评（其房源上的，不含回复），新的在前 */
    static List<Comment> reviewsOf(Store s, Account a) {
        Set<String> mine = new HashSet<>();
        for (Item r : s.rooms) if (r.owner.equals(a.tel)) mine.add(r.id);
        List<Comment> cs = new ArrayList<>();
        for (Comment c : s.reviews) if (c.pid.isEmpty() && mine.contains(c.item)) cs.add(c);
        Collections.sort(cs, new Comparator<Comment>() {
            @Override
            public int compare(Comment x, Comment y) {
                return y.padate.compareTo(x.padate);
            }
        });
        return cs;
    }

    /** 属性名与 cond（逗号分隔的选项 id）选中的选项名，一一对应 */
    static List<String[]> attrs(Store.Attrs at, String cond) {
        List<String> ids = Arrays.asList(cond.split(","));
        List<String[]> r = new ArrayList<>();
        for (int k = 0; k < at.title.size(); k++) {
            String v = "";
            Store.Opts o = k < at.list.size() ? at.list.get(k) : new Store.Opts();
            for (int j = 0; j < o.value.size(); j++) if (ids.contains(o.value.get(j))) v = o.title.get(j);
            r.add(new String[]{at.title.get(k), v});
        }
        return r;
    }

    /** 日期在最近 sxtime 天内（sxtime 为空或 0 时不限） */
    private static boolean within(String date, String sxtime) {
        if (sxtime.isEmpty() || sxtime.equals("0")) return true;
        try {
            long t = new SimpleDateFormat(Store.DATE).parse(date).getTime();
            return t >= System.currentTimeMillis() - Long.parseLong(sxtime) * 86400000L;
        } catch (Exception e) {
            return false;
        }
    }

    private static double num(String s) {
        Matcher mt = Pattern.compile("\\d+(\\.\\d+)?").matcher(s == null ? "" : s);
        return mt.find() ? Double.parseDouble(mt.group()) : 0;
    }

    /** prange 形如 "100-300"，"300-" 不设上限 */
    private static boolean inRange(String price, String prange) {
        String[] lh = prange.split("-", -1);
        double p = num(price);
        return p >= num(lh[0]) && (lh.length < 2 || lh[1].isEmpty() || p < num(lh[1]));
    }

    private static String join(List<String> l, String sep) {
        StringBuilder b = new StringBuilder();
        for (String x : l) b.append(b.length() == 0 ? "" : sep).append(x);
        return b.toString();
    }

    /** 保存上传的文件，返回它在服务器上的网址 */
    static String save(Store s, Upload u) {
        String ext = u.filename != null && u.filename.toLowerCase().endsWith(".png") ? ".png" : ".jpg";
        String name = s.newId() + ext;
        s.uploads.put(name, u.data);
        return HOST + "/upload/" + name;
    }

    static void setField(Object o, String f, String v) {
        try {
            o.getClass().getField(f).set(o, v);
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException(f, e);
        }
    }

}
