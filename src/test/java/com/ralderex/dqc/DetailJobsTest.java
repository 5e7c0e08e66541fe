/*
 * Walks the detail screens for spots, merchants, rooms, routes and charters against stub server
 * data. Each screen is reached through MainActivity or through a CommonListActivity started with a
 * type and a title. The tests wait for text or comments filled in by the server before asserting,
 * because the screens fill in after their requests return. Booking buttons are followed to
 * DdSureActivity, either directly or through the ZsYdActivity room panel. The row, page and opened
 * helpers are shared with BrowsingJobsTest, and comments reads CommentInfo rows out of a screen's
 * ListView.
 */
package com.ralderex.dqc;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.ListView;
import android.widget.TextView;

import com.ralderex.dqc.entity.CommentInfo;
import com.ralderex.dqc.ui.BcDetailActivity;
import com.ralderex.dqc.ui.CommonListActivity;
import com.ralderex.dqc.ui.DdSureActivity;
import com.ralderex.dqc.ui.HtmlActivity;
import com.ralderex.dqc.ui.MainActivity;
import com.ralderex.dqc.ui.ShDetailActivity;
import com.ralderex.dqc.ui.YwDetailActivity;
import com.ralderex.dqc.ui.ZsYdActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import stub.AppServer;
import stub.Store;

import static com.ralderex.dqc.BrowsingJobsTest.assertItem;
import static com.ralderex.dqc.BrowsingJobsTest.opened;
import static com.ralderex.dqc.BrowsingJobsTest.page;
import static com.ralderex.dqc.BrowsingJobsTest.tapRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

public class DetailJobsTest extends AppTestBase {

    /** J9: a spot's detail shows its header and merchant rows; a merchant row opens the merchant's detail, whose booking confirms. */
    @Test
    public void spotAndMerchant() throws Exception {
        loginAs(USER);
        MainActivity main = start(MainActivity.class, null);
        // Waiting for one home-list text first makes sure the list is filled before a row is
        // tapped.
        waitForText(root(main), "灵隐寺");
        tapRow(root(main), "西湖");
        Activity spot = next(main);
        waitForText(root(spot), "湖畔人家");
        assertEquals("西湖", text(spot, R.id.tv_tilte));
        assertEquals("杭州", text(spot, R.id.tv_location));
        tap(spot.findViewById(R.id.tv_introduce));
        // The introduce link passes the spot's page URL, carrying cid 101, to HtmlActivity as its
        // url extra.
        assertEquals("https://www.app-server.example/page.php?cid=101", opened(spot, HtmlActivity.class).getStringExtra("url"));
        tapRow(root(spot), "湖畔人家");
        Activity merchant = next(spot);
        assertEquals(ShDetailActivity.class, merchant.getClass());
        // The comments arrive after the merchant detail request, so the check polls the list until
        // the expected text appears.
        waitFor(() -> comments(merchant).contains("位置方便，离景区很近。"));
        assertEquals("￥88", text(merchant, R.id.tv_price));
        tap(merchant.findViewById(R.id.tv_submit));
        opened(merchant, DdSureActivity.class);
    }

    /** J9: a room's detail (type 3) opens the booking panel with the room's terms, and booking goes on to the order confirmation. */
    @Test
    public void roomBooking() throws Exception {
        loginAs(USER);
        // Type "3" selects rooms; the routes and charters below use "8" and "6".
        Activity list = list("3", "房源预订");
        waitForText(root(list), "湖景大床房");
        tapRow(root(list), "湖景大床房");
        Activity room = next(list);
        assertItem(room.getIntent(), "3", "101");
        waitFor(() -> comments(room).contains("住了半个月，像在家一样。"));
        tap(room.findViewById(R.id.tv_submit));
        Activity panel = next(room);
        assertEquals(ZsYdActivity.class, panel.getClass());
        waitForText(root(panel), "￥198");
        assertEquals("湖景大床房", text(panel, R.id.tv_tilte));
        assertNotNull(find(root(panel), "入住前3天可免费取消"));
        assertNotNull(find(root(panel), "双人间"));
        tap(panel.findViewById(R.id.tv_submit));
        Activity sure = next(panel);
        assertEquals(DdSureActivity.class, sure.getClass());
        assertEquals("订单确认", text(sure, R.id.titlename_tv));
    }

    /** J9 / J11: a route's detail shows its header, its detail page (HtmlFragment, with unid and app_name) and its comments tab. */
    @Test
    public void routeDetail() throws Exception {
        Store.Account user = loginAs(USER);
        Activity list = list("8", "旅居路线");
        waitForText(root(list), "杭州慢游半月");
        tapRow(root(list), "杭州慢游半月");
        Activity route = next(list);
        assertEquals(YwDetailActivity.class, route.getClass());
        waitForText(root(route), "￥2980起");
        assertEquals("杭州慢游半月", text(route, R.id.tv_tilte));
        page(route, "https://www.app-server.example/page.php?cid=101", user);
        // Clicking this radio button must move the pager to its second page, index 1.
        route.findViewById(R.id.rb_pj).performClick();
        assertEquals(1, ((ViewPager) route.findViewById(R.id.content_vp)).getCurrentItem());
        waitFor(() -> comments(route).contains("服务周到，帮忙订了包车。"));
        tap(route.findViewById(R.id.tv_submit));
        opened(route, DdSureActivity.class);
    }

    /** J9: a route's detail whose answer comes after the screen stopped shows its bottom panel. */
    @Test
    public void routeDetailAfterStop() throws Exception {
        loginAs(USER);
        // The activity is built by hand rather than with start, so its lifecycle can be stepped to
        // stopped before the reply lands.
        ActivityController<YwDetailActivity> c = Robolectric.buildActivity(YwDetailActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), YwDetailActivity.class).putExtra("type", "8").putExtra("id", "31"));
        // Holding the store's monitor across setup, pause and stop delays any server code that
        // synchronizes on the store until the activity has stopped.
        synchronized (AppServer.store) { // the server answers once the screen has stopped
            c.setup().pause().stop();
        }
        // The fragment appears only once the late reply has been handled while the activity was
        // stopped, and only after that is the screen restarted.
        waitFor(() -> c.get().getSupportFragmentManager().findFragmentById(R.id.fragment_container) != null);
        c.restart().resume();
        // A filled price after the restart shows that the bottom panel used the reply delivered
        // while the activity was stopped.
        assertEquals("￥2980起", text(c.get(), R.id.tv_price));
    }

    /** J9: a charter's detail shows its route, price and comments, and books on to the order confirmation. */
    @Test
    public void charterDetail() throws Exception {
        loginAs(USER);
        Activity list = list("6", "一键包车");
        waitForText(root(list), "西湖一日包车");
        tapRow(root(list), "西湖一日包车");
        Activity charter = next(list);
        assertEquals(BcDetailActivity.class, charter.getClass());
        waitFor(() -> comments(charter).contains("环境很好，老板热情，早餐可口。"));
        assertEquals("西湖一日包车", text(charter, R.id.tv_tilte));
        assertEquals("杭州东站", text(charter, R.id.tv_cf));
        assertEquals("西湖景区", text(charter, R.id.tv_zd));
        assertEquals("￥600起", text(charter, R.id.tv_price));
        tap(charter.findViewById(R.id.tv_submit));
        opened(charter, DdSureActivity.class);
    }

    /**
     * Starts the shared list screen for one content type, for example "8" with the title 旅居路线 for
     * routes.
     */
    private static Activity list(String type, String title) {
        return start(CommonListActivity.class, new Intent(RuntimeEnvironment.getApplication(), CommonListActivity.class)
                .putExtra("type", type).putExtra("title", title));
    }

    /** Texts of the comments a detail screen lists. */
    private static List<String> comments(Activity a) {
        ListView lv = a.findViewById(R.id.list);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < lv.getCount(); i++) {
            // Rows of any other item type are skipped, so only plcontent texts are compared.
            if (lv.getItemAtPosition(i) instanceof CommentInfo) {
                texts.add(((CommentInfo) lv.getItemAtPosition(i)).plcontent);
            }
        }
        return texts;
    }

    private static String text(Activity a, int id) {
        // The cast requires the id to name a TextView or a subclass of it.
        return ((TextView) a.findViewById(id)).getText().toString();
    }
}
