// Stands in for the app's server (not part of the app): its web pages and the uploaded files.
// The app appends unid and app_name; a form posts back to its own path with save=1, and the
// saved page calls window.jsObj (the app's JavaScript bridge) when it runs inside the app.
package stub;

import com.google.gson.Gson;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Map;

import stub.AppServer.Request;
import stub.AppServer.Response;
import stub.Store.Account;
import stub.Store.Order;

class Pages {

    private static final Gson JS = new Gson(); // 输出 JS 字面量（转义 < > &）
    private static final String[] MSTATE = {"", "待接单", "已处理", "已取消", "售后退款"};

    static Response handle(Request q) throws Exception {
        Store s = AppServer.store;
        Account a = s.byUnid(q.p("unid"));
        boolean save = q.p("save").equals("1");
        switch (q.path) {
            case "/page.php":
            case "/xieyi.php":
            case "/wap_new/static/reg.html": {
                Map<String, String> pg = s.pages.get(q.path.endsWith(".html") ? "reg" : q.p("cid"));
                if (pg == null) return AppServer.notFound(q.path + "?cid=" + q.p("cid"));
                return html(pg.get("title"), pg.get("body"));
            }
            case "/city/change.php": {
                if (a == null) return login();
                if (save) {
                    a.region = Arrays.asList(q.p("provinces"), q.p("cities"), q.p("counties"));
                    return html("地址设置", "<p>已保存：" + esc(q.p("provinces") + " " + q.p("cities") + " " + q.p("counties"))
                            + "</p>" + bridge("getAddress(" + JS.toJson(q.p("provinces")) + "," + JS.toJson(q.p("cities"))
                            + "," + JS.toJson(q.p("counties")) + ")"));
                }
                String cur = JS.toJson(a.region == null ? Arrays.asList("", "", "") : a.region);
                return html("地址设置", form(q, "/city/change.php",
                        "<p>省份 <select name=\"provinces\" id=\"p\" onchange=\"fill(1)\"></select></p>"
                                + "<p>城市 <select name=\"cities\" id=\"c\" onchange=\"fill(2)\"></select></p>"
                                + "<p>区县 <select name=\"counties\" id=\"co\"></select></p>")
                        + "<script>var R=" + JS.toJson(s.regions) + ",cur=" + cur + ";"
                        + "function keys(o){var k=[];for(var x in o)k.push(x);return k;}"
                        + "function sel(i){return document.getElementById(i);}"
                        + "function opts(i,l,v){var e=sel(i);e.options.length=0;"
                        + "for(var j=0;j<l.length;j++)e.options.add(new Option(l[j],l[j],false,l[j]==v));}"
                        + "function fill(l){if(l<1)opts('p',keys(R),cur[0]);var c=R[sel('p').value]||{};"
                        + "if(l<2)opts('c',keys(c),cur[1]);opts('co',c[sel('c').value]||[],cur[2]);}fill(0);</script>");
            }
            case "/dianpu.php": {
                if (a == null) return login();
                String err = "";
                if (save) {
                    if (!q.p("nickname").isEmpty() && !q.p("phone").isEmpty()) {
                        a.nickname = q.p("nickname");
                        a.phone = q.p("phone");
                        a.room_check = "1";
                        return html("店铺注册", "<p>已提交，请等待审核。</p>" + bridge("gotoMain()"));
                    }
                    err = "<p>请填写店铺名称和联系电话</p>";
                }
                return html("店铺注册", err + form(q, "/dianpu.php",
                        "<p>店铺名称 <input name=\"nickname\" value=\"" + esc(q.p("nickname")) + "\"></p>"
                                + "<p>联系电话 <input name=\"phone\" type=\"tel\" value=\"" + esc(q.p("phone")) + "\"></p>"));
            }
            case "/house/car_bank.php": {
                if (a == null) return login();
                String err = "";
                if (save) {
                    if (!q.p("card").isEmpty()) {
                        a.card = q.p("card");
                        return html("银行卡", "<p>银行卡已保存。</p>" + bridge("carBack()"));
                    }
                    err = "<p>请填写银行卡号</p>";
                }
                return html("银行卡", err + form(q, "/house/car_bank.php?action=bank",
                        "<p>银行卡号 <input name=\"card\" value=\"" + esc(a.card) + "\"></p>"));
            }
            case "/car/show.php": {
                if (a == null) return login();
                if (a.car == null) return html("我的车辆", "<p>尚未注册车辆</p>");
                StringBuilder b = new StringBuilder("<p>审核状态：")
                        .append(a.car_check.equals("2") ? "已通过" : a.car_check.equals("1") ? "审核中" : "未通过").append("</p><ul>");
                for (String[] kv : Api.attrs(s.carAttrs, a.car.get("cond")))
                    b.append("<li>").append(esc(kv[0])).append("：").append(esc(kv[1])).append("</li>");
                b.append("</ul>");
                for (Map.Entry<String, String> e : a.car.entrySet())
                    if (!e.getKey().equals("cond")) b.append("<img width=\"80\" src=\"").append(esc(e.getValue())).append("\">");
                return html("我的车辆", b.toString());
            }
            case "/wapshop/m_order_show.php": {
                if (a == null) return login();
                StringBuilder b = new StringBuilder("<p>可提现余额：￥" + esc(a.turnover) + "</p><h4>订单</h4><table>");
                for (Order o : s.orders)
                    if (o.merchant.equals(a.tel))
                        b.append(row(o.oadate, o.title, o.ototal + "元", MSTATE[Integer.parseInt(o.mtype)]));
                b.append("</table><h4>提现</h4><table>");
                for (Store.Withdrawal w : s.withdrawals)
                    if (w.phone.equals(a.tel)) b.append(row(w.date, "提现", w.amount + "元", "已申请"));
                return html("账单明细", b.append("</table>").toString());
            }
            default:
                if (q.path.startsWith("/upload/")) {
                    String name = q.path.substring("/upload/".length());
                    byte[] data = name.equals("placeholder.png")
                            ? Files.readAllBytes(Paths.get(System.getProperty("server.dir", "stubs/server"), "placeholder.png"))
                            : s.uploads.get(name);
                    if (data != null) return new Response(200, name.endsWith(".png") ? "image/png" : "image/jpeg", data);
                }
                return AppServer.notFound(q.path);
        }
    }

    private static Response html(String title, String body) {
        String page = "<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width,initial-scale=1\"><title>" + esc(title)
                + "</title></head><body><h3>" + esc(title) + "</h3>" + body + "</body></html>";
        return new Response(200, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
    }

    private static Response login() {
        return html("提示", "<p>请先登录</p>");
    }

    /** 表单提交回同一路径，带上 unid、app_name 和 save=1 */
    private static String form(Request q, String action, String fields) {
        return "<form method=\"post\" action=\"" + action + "\">" + fields
                + "<input type=\"hidden\" name=\"unid\" value=\"" + esc(q.p("unid")) + "\">"
                + "<input type=\"hidden\" name=\"app_name\" value=\"" + esc(q.p("app_name")) + "\">"
                + "<input type=\"hidden\" name=\"save\" value=\"1\"><p><button type=\"submit\">保存</button></p></form>";
    }

    private static String bridge(String call) {
        return "<script>if(window.jsObj){window.jsObj." + call + ";}</script>";
    }

    private static String row(String... cells) {
        StringBuilder b = new StringBuilder("<tr>");
        for (String c : cells) b.append("<td>").append(esc(c)).append("</td>");
        return b.append("</tr>").toString();
    }

    private static String esc(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
