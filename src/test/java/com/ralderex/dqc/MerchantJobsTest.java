/*
 * Exercises the approved merchant's tools against the stub server: shop settings, reviews, order
 * management with its paging, and withdrawal; its static helpers are also used by RoomJobsTest.
 * Each test reaches its screen through menu() and open(): log in as MERCHANT, tap the home grid
 * entry with the given label, then start the activity that entry launched. Child screens that
 * return results are finished in the test and their results handed to the parent with back() or
 * receiveResult. Tests that add to or change the shared store undo it in finally so later tests
 * see the fixture data unchanged.
 */
package com.ralderex.dqc;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.view.View;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ralderex.dqc.ui.DdglActivity;
import com.ralderex.dqc.ui.MainBusinessActivity;
import com.ralderex.dqc.utils.RefreshViewLoadMoreProxy;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

import stub.AppServer;
import stub.Store;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A 2400dp-tall screen, so lists and the menu grid lay out more of their rows at once.
 */
@Config(qualifiers = "h2400dp")
public class MerchantJobsTest extends AppTestBase {

    /** J25: 店铺设置 -> name, street, phone, region page, intro, album add and delete, save -> the server holds them. */
    @Test
    public void shopSettings() throws Exception {
        final Store.Account a = AppServer.store.accounts.get(MERCHANT);
        // a is the live object the server changes; a Gson round trip makes a separate copy that
        // finally puts back in its place.
        Store.Account saved = new Gson().fromJson(new Gson().toJson(a), Store.Account.class);
        try {
            Activity d = open(menu("店铺设置"));
            assertNotNull(find(root(d), a.nickname));
            String name = "店" + System.nanoTime();
            edit(d, R.id.ll_title, name);
            edit(d, R.id.ll_jd, "湖滨路1号");
            edit(d, R.id.ll_phone, "0571-12345678");
            tap(d.findViewById(R.id.ll_dz));
            final Activity page = next(d);
            // The region web page's form is posted directly; tapping the native 保存 then finishes
            // the page with the region.
            post(shadowOf((WebView) page.findViewById(R.id.content_wv)).getLastLoadedUrl(),
                    "provinces=海南省&cities=三亚市&counties=吉阳区&save=1");
            tap(find(root(page), "保存"));
            waitFor(finished(page));
            // Hands the region page's result back, so the settings screen joins the three parts as
            // 海南省三亚市吉阳区.
            back(d, page);
            assertNotNull(find(root(d), "海南省三亚市吉阳区"));
            ((EditText) d.findViewById(R.id.et_introduce)).setText("新的店铺介绍");

            final int n = a.pic.size();
            tap(d.findViewById(R.id.ll_zp));
            byte[] photo = pickPhoto(d);
            final GridView grid = (GridView) d.findViewById(R.id.grid);
            waitFor(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    // The grid shows one cell more than there are photos, so after one upload it
                    // holds n + 2 cells and after the delete n + 1.
                    return grid.getAdapter().getCount() == n + 2;
                }
            });
            // The new photo is appended at index n, and its upload must hold the picked bytes.
            assertArrayEquals(photo, upload(a.pic.get(n)));
            grid.performItemClick(null, n, n);
            tap(find(dialog(), "删除照片"));
            waitFor(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return grid.getAdapter().getCount() == n + 1;
                }
            });
            // The delete reaches the server at once: before saving, the photo list already equals
            // the original.
            assertEquals(saved.pic, a.pic);

            tap(d.findViewById(R.id.tv_submit));
            waitForToast("保存成功");
            // Saving sends every field together; the order pairs each expected value with its
            // store field.
            assertEquals(Arrays.asList(name, "湖滨路1号", "0571-12345678", "新的店铺介绍", "海南省", "三亚市", "吉阳区"),
                    Arrays.asList(a.nickname, a.address, a.phone, a.content, a.provinces, a.cities, a.counties));
        } finally {
            synchronized (AppServer.store) {
                AppServer.store.accounts.put(MERCHANT, saved);
            }
        }
    }

    /** J26: 评价管理 lists the reviews, filters them by date, and 回复 sends a reply the server then holds. */
    @Test
    public void reviews() throws Exception {
        final Activity k = open(menu("评价管理"));
        waitForText(root(k), "位置方便，离景区很近。");
        // Pages past the end first, so paging state is exercised before the date filter reloads
        // the list.
        pastEnd(k, root(k));
        tap(find(root(k), "选择日期"));
        tap(find(dialog(), "三天内"));
        // The 三天内 filter must drop a review older than three days.
        waitFor(gone(root(k), "位置方便，离景区很近。"));
        tap(row(find(root(k), "环境很好，老板热情，早餐可口。")).findViewById(R.id.tv_hf));
        Activity h = next(k);
        String reply = "谢谢光临" + System.nanoTime();
        ((EditText) h.findViewById(R.id.content_et)).setText(reply);
        tap(h.findViewById(R.id.tv_submit));
        waitForToast("回复成功");
        Store.Comment held = null;
        // Keeps the last review holding the reply; if none reached the server, held stays null and
        // the next line fails.
        for (Store.Comment c : AppServer.store.reviews) {
            if (c.plcontent.equals(reply)) {
                held = c;
            }
        }
        assertEquals("201", held.pid);
    }

    /** J27: 订单管理's four tabs and date filter; 立即接单 and 处理退款 change the orders on the server. */
    @Test
    public void manageOrders() throws Exception {
        String tag = "订单" + System.nanoTime();
        // fresh is state "1" dated today, refund state "4" dated ten days back; the tag keeps them
        // apart from fixture orders.
        Store.Order fresh = order(tag + "新", "1", 0), refund = order(tag + "退", "4", 10);
        try {
            DdglActivity d = (DdglActivity) open(menu("订单管理"));
            for (String t : new String[]{"全部", "待接单", "已处理", "已取消"}) {
                assertNotNull(find(root(d), t));
            }
            d.findViewById(R.id.rb_djd).performClick();
            // The 待接单 tab is the fragment whose "type" argument is 1.
            View page = tab(d, 1);
            waitForText(page, tag + "新");
            assertNull(find(page, tag + "退"));
            tap(row(find(page, tag + "新")).findViewById(R.id.tv_edit));
            waitForToast("已接单");
            // Accepting moves the order from "1" to "2"; a refund moves "4" to "3".
            assertEquals("2", fresh.mtype);

            d.findViewById(R.id.rb_qb).performClick();
            page = tab(d, 0);
            waitForText(page, tag + "退");
            tap(row(find(page, tag + "退")).findViewById(R.id.tv_edit));
            waitForToast("已退款");
            assertEquals("3", refund.mtype);
            tap(find(root(d), "选择日期"));
            tap(find(dialog(), "一周内"));
            // 一周内 must hide the ten-day-old order while today's stays.
            waitFor(gone(page, tag + "退"));
            assertNotNull(find(page, tag + "新"));
        } finally {
            synchronized (AppServer.store) {
                AppServer.store.orders.removeAll(Arrays.asList(fresh, refund));
            }
        }
    }

    /** 订单管理: a load-more the server fails is asked for again; one past the last page lets the next go on. */
    @Test
    public void ordersLoadMore() throws Exception {
        String tag = "旧单" + System.nanoTime();
        // Three orders dated 1000 to 1002 days back, one day apart.
        Store.Order[] old = {order(tag + "1", "2", 1000), order(tag + "2", "2", 1001), order(tag + "3", "2", 1002)};
        // An order the server cannot read makes it fail every list call while it is there.
        Store.Order bad = new Store.Order();
        bad.merchant = null;
        try {
            DdglActivity d = (DdglActivity) open(menu("订单管理"));
            final View page = tab(d, 0);
            waitForText(page, tag + "1");
            // The bad order is added only after the first page has shown, so only the following
            // load-more calls fail.
            synchronized (AppServer.store) {
                AppServer.store.orders.add(bad);
            }
            // Scrolls until a failed load has produced the server-error toast.
            scrollUntil(page, () -> ShadowToast.getTextOfLatestToast() != null && ShadowToast.getTextOfLatestToast().contains("服务器错误"));
            synchronized (AppServer.store) {
                AppServer.store.orders.remove(bad);
            }
            // With the bad order gone, the same load-more must succeed on a later scroll rather
            // than be skipped.
            scrollUntil(page, () -> find(page, tag + "3") != null);
            // The load-more proxy is a field of the tab's fragment, so pastEnd needs the fragment
            // that owns this view.
            for (Fragment f : d.getSupportFragmentManager().getFragments()) {
                if (f.getView() == page) {
                    pastEnd(f, page);
                }
            }
        } finally {
            synchronized (AppServer.store) {
                AppServer.store.orders.removeAll(Arrays.asList(old));
                AppServer.store.orders.remove(bad);
            }
        }
    }

    /** J28: 立即提现 shows the balance, opens the statement page, and submitting lowers the turnover on the server. */
    @Test
    public void withdraw() throws Exception {
        Store.Account a = AppServer.store.accounts.get(MERCHANT);
        String before = a.turnover;
        try {
            Activity l = open(menu("立即提现"));
            assertEquals(before, ((TextView) l.findViewById(R.id.tv_money)).getText().toString());
            tap(l.findViewById(R.id.ll_zdmx));
            String url = shadowOf((WebView) next(l).findViewById(R.id.content_wv)).getLastLoadedUrl();
            assertTrue(url, url.contains("/wapshop/m_order_show.php") && url.contains("unid=" + a.unid));
            edit(l, R.id.ll_txje, "100.5");
            tap(l.findViewById(R.id.tv_submit));
            waitForToast("提现申请已提交");
            // compareTo ignores scale, so "899.50" held by the server matches 1000 minus 100.5 =
            // 899.5, which equals() would reject.
            assertEquals(0, new BigDecimal(before).subtract(new BigDecimal("100.5")).compareTo(new BigDecimal(a.turnover)));
        } finally {
            // Puts the balance back even when an assertion failed.
            a.turnover = before;
        }
    }

    /** Logs in as the merchant, opens the merchant home and taps its menu entry; returns what the entry started. */
    static Intent menu(String label) throws Exception {
        loginAs(MERCHANT);
        MainBusinessActivity main = start(MainBusinessActivity.class, null);
        GridView grid = (GridView) main.findViewById(R.id.grid);
        int pos = grid.getPositionForView(find(grid, label));
        // Child views are indexed from the first visible item: position 5 with item 2 first
        // visible is child 3.
        grid.performItemClick(grid.getChildAt(pos - grid.getFirstVisiblePosition()), pos, pos);
        // Null if the entry started nothing.
        return shadowOf(main).getNextStartedActivity();
    }

    static Activity open(Intent intent) throws Exception {
        // Starts the class named in the intent, passing the intent itself so its extras arrive.
        return start(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
    }

    /** Taps a row that opens EditInfoActivity, types the text, confirms, and hands the result back. */
    static void edit(Activity from, int row, String text) throws Exception {
        tap(from.findViewById(row));
        Activity edit = next(from);
        ((EditText) edit.findViewById(R.id.content_et)).setText(text);
        tap(edit.findViewById(R.id.tv_submit));
        back(from, edit);
    }

    /** Delivers the result a finished child set to the activity that started it. */
    static void back(Activity from, Activity child) {
        assertTrue(child.isFinishing());
        // The child's own intent identifies the started-for-result request, so the parent receives
        // the result under that request's code.
        shadowOf(from).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
    }

    /** With the photo dialog open: 选取照片, grants the storage permission, and picks a new PNG in the system picker. */
    static byte[] pickPhoto(Activity a) throws Exception {
        tap(find(dialog(), "选取照片"));
        ShadowActivity.PermissionsRequest r = shadowOf(a).getLastRequestedPermission();
        shadowOf(a.getApplication()).grantPermissions(r.requestedPermissions);
        // A zero-filled array gives PERMISSION_GRANTED, which is 0, for each requested permission.
        a.onRequestPermissionsResult(r.requestCode, r.requestedPermissions, new int[r.requestedPermissions.length]);
        Intent pick = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
        File f = new File(a.getCacheDir(), "photo" + System.nanoTime() + ".png");
        // Writes a fresh 4 by 3 black PNG under a new name; its bytes are returned for comparison
        // with the upload.
        ImageIO.write(new BufferedImage(4, 3, BufferedImage.TYPE_INT_RGB), "png", f);
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(f)));
        return Files.readAllBytes(f.toPath());
    }

    /** The bytes the server holds for an uploaded file's URL. */
    static byte[] upload(String url) {
        // Keyed by the last path segment: "x/y/a.png" gives "a.png"; null when nothing was
        // uploaded under it.
        return AppServer.store.uploads.get(url.substring(url.lastIndexOf('/') + 1));
    }

    static View dialog() {
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    /** The list row that holds the view. */
    static View row(View v) {
        // Climbs until the parent is a ListView; a view outside any ListView ends in an exception
        // instead of a result.
        while (!(v.getParent() instanceof ListView)) {
            v = (View) v.getParent();
        }
        return v;
    }

    static Callable<Boolean> gone(final View root, final String text) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return find(root, text) == null;
            }
        };
    }

    static Callable<Boolean> finished(final Activity a) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return a.isFinishing();
            }
        };
    }

    /** Scrolls the list under root to its end, as a finger does, again and again until the condition holds. */
    static void scrollUntil(View root, Callable<Boolean> done) throws Exception {
        final PullToRefreshListView list = (PullToRefreshListView) root.findViewById(R.id.list);
        waitFor(() -> {
            ListView lv = list.getRefreshableView();
            // Reports a scroll with every item visible, then the idle state, which is when the
            // list checks for loading more; waitFor repeats both.
            list.onScroll(lv, 0, lv.getCount(), lv.getCount());
            list.onScrollStateChanged(lv, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
            return done.call();
        });
    }

    /** Scrolls past the screen's last page: once that empty page has come, the next scroll asks for the one after. */
    static void pastEnd(Object screen, View root) throws Exception {
        Field f = screen.getClass().getDeclaredField("rViewLoadMoreProxy");
        f.setAccessible(true);
        final RefreshViewLoadMoreProxy proxy = (RefreshViewLoadMoreProxy) f.get(screen);
        final int last = proxy.getPage();
        // One page more for the empty page after the last, one for the request that follows it:
        // with last 3 it waits for 5.
        scrollUntil(root, () -> proxy.getPage() == last + 2);
        // Waits until no load is running, so later taps don't race a page still arriving.
        waitFor(() -> !BrowsingJobsTest.loading(screen));
    }

    /** Submits a web page's form as its 保存 button does. */
    private static void post(String url, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setDoOutput(true);
        c.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
        // Only the status is checked; the page's answer body is not read.
        assertEquals(200, c.getResponseCode());
    }

    private static View tab(DdglActivity d, int type) {
        for (Fragment f : d.getSupportFragmentManager().getFragments()) {
            if (f.getArguments().getInt("type") == type) {
                return f.getView();
            }
        }
        // Thrown when no fragment has this "type".
        throw new AssertionError("no tab " + type);
    }

    private static Store.Order order(String title, String mtype, int daysAgo) {
        Store.Order o = new Store.Order();
        o.id = o.orderno = title;
        o.title = title;
        o.buyer = "13800009999";
        o.merchant = MERCHANT;
        // Both status fields start equal.
        o.mtype = o.type = mtype;
        // The long literal keeps the product from overflowing: 1002 days is 86,572,800,000 ms,
        // past int's 2,147,483,647.
        o.oadate = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(System.currentTimeMillis() - daysAgo * 86400000L));
        synchronized (AppServer.store) {
            AppServer.store.orders.add(o);
        }
        return o;
    }
}
