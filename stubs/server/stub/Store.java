// Stands in for the app's server (not part of the app): the server's state, kept in memory and
// seeded from stubs/server/data.json. Field names follow the app's entity classes.
package stub;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Store {

    /** 账号（UserInfo 的字段），以登录手机号为键 */
    public static class Account {
        public String unid = "", tel = "", phone = "", name = "", nickname = "", imgphoto = "";
        public String typeid = "", stype = "0", car_check = "0", room_check = "0", turnover = "0";
        public String untreated_order = "0", untreated_price = "0", ordernum = "0";
        public String card = "", address = "", content = "", provinces = "", cities = "", counties = "";
        public String dengji = "1", xydengji = "", praise = "5", sex = "0", age = "";
        public String yjqy = "", yjbj = "", dzly = "", rgfw = "", czxz = "";
        public List<String> pic = new ArrayList<>();           // 店铺相册
        // 以下不随 userinfo 下发
        public Map<String, String> car;                        // 注册的车辆：cond 和四张照片
        public Map<String, String> cert;                       // 商户认证的五张照片
        public List<String> region;                            // city/change.php 上最后选的省市县
    }

    /** 目录里的一项：景点、路线、包车、商户、演出……以及商户发布的房源（owner 为商户手机号） */
    public static class Item {
        public String id = "", kind = "", title = "", subtitle = "", pic = "", price = "", praise = "5";
        public List<String> types = new ArrayList<>();
        public String hotelnum = "", pricerange = "", kucun = "0", detail_link = "", range = "0";
        public String tel = "", icall = "", address = "", start = "", end = "", mileage = "";
        public String spot = "", areaid = "", rtype = "", owner = "", adate = "";
        public String product_price = "", chaungweinum = "0", ismeals = "no", meals_price = "";
        public String ruzhu = "", quxiao = "", cond = "", sheshi = "", start_time = "", end_time = "";
    }

    /** 点评（CommentInfo）；item 为被点评项的 id，pid 非空时是对该点评的回复 */
    public static class Comment {
        public String id = "", pid = "", item = "", nickname = "", imgphoto = "", padate = "", plcontent = "";
        public String praise = "5";
        public int days;
    }

    /** 订单（DdInfo）；type 用户端状态 1待支付 2待出行 3待评价 4取消退款，mtype 商户端状态 1待接单 2已处理 3已取消 4售后退款 */
    public static class Order {
        public String id = "", orderno = "", buyer = "", merchant = "", item = "", title = "", subtitle = "", pic = "";
        public String oadate = "", ototal = "0", type = "1", mtype = "1";
        public int days;
    }

    /** 动态（YjInfo）；author 为发布者手机号（种子里的可为空） */
    public static class Moment {
        public String id = "", author = "", cc = "", d_date = "", a_time = "", a_click = "0", zan_count = "0", h_count = "0";
        public String nickname = "", head = "";
        public List<String> photo = new ArrayList<>();
        public int days;
    }

    /** 系统消息（MsgInfo），owner 为收件人手机号 */
    public static class Msg {
        public String id = "", owner = "", title = "", cc = "0", adate = "", jumpUrl = "0", pic = "";
        public int days;
    }

    /** 亲人（QrInfo），owner 为账号手机号 */
    public static class Kin {
        public String id = "", owner = "", name = "", tel = "", kindred = "", adate = "";
    }

    public static class Withdrawal {
        public String phone = "", amount = "", date = "";
    }

    /** 车辆 / 房源属性：title[] 属性名，list[i] 为其选项 {title[], value[]}，id[] */
    public static class Attrs {
        public List<String> title = new ArrayList<>(), id = new ArrayList<>();
        public List<Opts> list = new ArrayList<>();
    }

    public static class Opts {
        public List<String> title = new ArrayList<>(), value = new ArrayList<>();
    }

    public Map<String, Account> accounts = new LinkedHashMap<>();
    public Account newAccount = new Account();
    public Item newRoom = new Item();
    public List<Map<String, String>> banners = new ArrayList<>();
    public String bssdTitle = "";
    public List<Item> items = new ArrayList<>();
    public List<Item> rooms = new ArrayList<>();
    public List<Comment> reviews = new ArrayList<>();
    public List<Order> orders = new ArrayList<>();
    public List<Moment> moments = new ArrayList<>();
    public List<Msg> messages = new ArrayList<>();
    public List<Kin> kinsfolk = new ArrayList<>();
    public List<Withdrawal> withdrawals = new ArrayList<>();
    public JsonObject search = new JsonObject();
    public Attrs carAttrs = new Attrs(), roomAttrs = new Attrs();
    public List<String> facilities = new ArrayList<>();
    public Map<String, Map<String, List<String>>> regions = new LinkedHashMap<>();
    public Map<String, Map<String, String>> pages = new LinkedHashMap<>();
    public Map<String, String> codes = new LinkedHashMap<>();    // 每个手机号最后一次的验证码
    public Map<String, byte[]> uploads = new LinkedHashMap<>();  // 上传的文件，按文件名
    public int nextId = 1000;

    static final String DATE = "yyyy-MM-dd HH:mm";

    static String date(long millis) {
        return new SimpleDateFormat(DATE).format(new Date(millis));
    }

    static String ago(int days) {
        return date(System.currentTimeMillis() - days * 86400000L);
    }

    /** 读取 data.json（目录取 System.getProperty("server.dir", "stubs/server")），把相对天数换成日期 */
    static Store load(String dir) throws Exception {
        Store s;
        try (Reader r = new InputStreamReader(Files.newInputStream(Paths.get(dir, "data.json")), StandardCharsets.UTF_8)) {
            s = new Gson().fromJson(r, Store.class);
        }
        long now = System.currentTimeMillis() / 1000;
        for (Comment c : s.reviews) if (c.padate.isEmpty()) c.padate = ago(c.days);
        for (Order o : s.orders) if (o.oadate.isEmpty()) o.oadate = ago(o.days);
        for (Msg m : s.messages) if (m.adate.isEmpty()) m.adate = ago(m.days);
        for (int i = 0; i < s.moments.size(); i++) {
            Moment m = s.moments.get(i);
            long t = now - m.days * 86400L - i * 60L;
            m.d_date = String.valueOf(t);
            m.a_time = date(t * 1000);
        }
        return s;
    }

    String newId() {
        return String.valueOf(nextId++);
    }

    Account byUnid(String unid) {
        if (unid == null || unid.isEmpty()) return null;
        for (Account a : accounts.values()) if (unid.equals(a.unid)) return a;
        return null;
    }

    Item item(String id) {
        for (Item i : items) if (i.id.equals(id)) return i;
        for (Item i : rooms) if (i.id.equals(id)) return i;
        return null;
    }
}
