/*
 * Robolectric tests of the browsing journeys: the home screens for each account type, category and
 * route lists with paging, filters, search, web pages and the region page. Each test logs in
 * through AppTestBase and drives the screens with taps, drags and item clicks. It then reads from
 * the shadows which activity or dial intent was started. The private helpers below wait on list
 * rows, read the load-more flag through reflection and post forms straight to the server.
 */
package com.ralderex.dqc;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ralderex.dqc.entity.CommonInfo;
import com.ralderex.dqc.ui.BusinessTypeActivity;
import com.ralderex.dqc.ui.CommonListActivity;
import com.ralderex.dqc.ui.DpszActivity;
import com.ralderex.dqc.ui.FeedbackActivity;
import com.ralderex.dqc.ui.Html2Activity;
import com.ralderex.dqc.ui.HtmlActivity;
import com.ralderex.dqc.ui.JdDetailActivity;
import com.ralderex.dqc.ui.MainActivity;
import com.ralderex.dqc.ui.QrActivity;
import com.ralderex.dqc.ui.SearchActivity;
import com.ralderex.dqc.ui.ShDetailActivity;
import com.ralderex.dqc.ui.YyyListActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Scanner;

import stub.AppServer;
import stub.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Relies on AppTestBase starting the server before each test. The list helpers expect screens that
 * have a PullToRefreshListView at R.id.list.
 */
public class BrowsingJobsTest extends AppTestBase {

    /** J5: the normal home's banner, bssd strip, grid, tiles, buttons and spot / merchant tabs open what they name. */
    @Test
    public void normalHome() throws Exception {
        Store.Account user = loginAs(USER);
        MainActivity main = start(MainActivity.class, null);
        View root = root(main);
        // Waits for the strip title and for a merchant-tab row to show before anything is tapped.
        waitForText(root, AppServer.store.bssdTitle);
        waitForText(root, "湖畔人家");
        AdapterView<?> banner = main.findViewById(R.id.ad_gallery);
        // The banner has a selected view only once its ads are in, and performItemClick needs that
        // view.
        waitFor(() -> banner.getSelectedView() != null);
        assertEquals(AppServer.store.banners.size(), banner.getCount());
        banner.performItemClick(banner.getSelectedView(), 0, 0);
        assertEquals(AppServer.store.banners.get(0).get("url"), opened(main, HtmlActivity.class).getStringExtra("url"));
        assertEquals(8, ((AdapterView<?>) main.findViewById(R.id.grid)).getCount());
        tapRow(root, "一键包车");
        assertEquals("6", opened(main, CommonListActivity.class).getStringExtra("type"));
        tapRow(root, "千岛湖");
        assertItem(opened(main, JdDetailActivity.class), "15", "3");
        tap(main.findViewById(R.id.ll_tty));
        assertEquals("14", opened(main, CommonListActivity.class).getStringExtra("type"));
        tap(main.findViewById(R.id.iv_qr));
        opened(main, QrActivity.class);
        tap(main.findViewById(R.id.iv_bj));
        assertEquals("tel:" + user.yjbj, dialed(main));
        tap(main.findViewById(R.id.iv_dzly));
        assertEquals("tel:" + user.dzly, dialed(main));
        tapRow(root, "灵隐寺");
        assertItem(opened(main, JdDetailActivity.class), "32", "2");
        main.findViewById(R.id.rb_sh).performClick();
        assertEquals(1, ((ViewPager) main.findViewById(R.id.content_vp)).getCurrentItem());
        tapRow(root, "湖畔人家");
        assertItem(opened(main, ShDetailActivity.class), "7", "21");
    }

    /** J6: the elder home's banner, 6-item grid, medical, service and long-stay tiles open what they name. */
    @Test
    public void elderHome() throws Exception {
        Store.Account elder = loginAs(ELDER);
        MainActivity main = start(MainActivity.class, null);
        View root = root(main);
        AdapterView<?> banner = main.findViewById(R.id.ad_gallery);
        // The banner count matching the store shows that the home data has been applied.
        waitFor(() -> banner.getCount() == AppServer.store.banners.size());
        assertEquals(6, ((AdapterView<?>) main.findViewById(R.id.grid)).getCount());
        tapRow(root, "我的亲人");
        opened(main, QrActivity.class);
        tapRow(root, "人工客服");
        opened(main, FeedbackActivity.class);
        tapRow(root, "养老胜地");
        assertEquals("16", opened(main, CommonListActivity.class).getStringExtra("type"));
        tap(main.findViewById(R.id.rl_fjyy));
        assertEquals("20", opened(main, CommonListActivity.class).getStringExtra("type"));
        tap(main.findViewById(R.id.rl_yjbj));
        assertEquals("tel:" + elder.yjbj, dialed(main));
        tap(main.findViewById(R.id.rl_jbyl));
        assertEquals("22", opened(main, CommonListActivity.class).getStringExtra("type"));
        tap(main.findViewById(R.id.iv_wqyl));
        assertEquals("25", opened(main, CommonListActivity.class).getStringExtra("type"));
        tap(main.findViewById(R.id.rl_3y));
        assertEquals("29", opened(main, YyyListActivity.class).getStringExtra("type"));
    }

    /** J7: a category list retries after failing offline, loads the next page at its end, refreshes on a pull, and opens its detail screen. */
    @Test
    public void categoryList() throws Exception {
        loginAs(USER);
        MainActivity main = start(MainActivity.class, null);
        ConnectivityManager cm = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The active network is saved and then set to null, which NetIsConnectUtil reports as
        // offline, so the list opens on its retry view.
        NetworkInfo online = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        tapRow(root(main), "热门景点");
        Activity list = next(main);
        assertEquals("热门景点", ((TextView) list.findViewById(R.id.titlename_tv)).getText().toString());
        View retry = list.findViewById(R.id.loading_empty_prompt_linear);
        assertTrue(retry.isShown());
        shadowOf(cm).setActiveNetworkInfo(online);
        // With the network restored, a tap on the retry view loads the first page of 10 rows.
        tap(retry);
        waitFor(() -> rows(list).size() == 10);
        PullToRefreshListView ptr = list.findViewById(R.id.list);
        ListView lv = ptr.getRefreshableView();
        // Up to 10 upward drags, stopping once the last rows show, reach the end and trigger
        // load-more. Reaching 12 rows means the second page added 2.
        for (int i = 0; i < 10 && lv.getLastVisiblePosition() < lv.getCount() - 2; i++) {
            drag(ptr, ptr.getHeight() - 5, 5);
        }
        waitFor(() -> rows(list).size() == 12);
        // Downward drags from the top start a pull refresh; after it, the list holds only the
        // first page's 10 rows again.
        for (int i = 0; i < 10 && !ptr.isRefreshing(); i++) {
            drag(ptr, 5, ptr.getHeight() - 5);
        }
        waitFor(() -> rows(list).size() == 10 && !ptr.isRefreshing());
        tapRow(root(list), "千岛湖");
        assertItem(opened(list, JdDetailActivity.class), "32", "3");
    }

    /** J7 / J8: after a load-more that fails, the next one asks for the same page; one past the last page ends too. */
    @Test
    public void loadMoreAfterFailure() throws Exception {
        loginAs(USER);
        List<Store.Item> routes = new ArrayList<>();
        for (int i = 0; i < 11; i++) {
            Store.Item r = new Store.Item();
            // nanoTime keeps the ids unique, so these rows cannot clash with items added by
            // another run.
            r.id = "r" + i + "-" + System.nanoTime();
            r.kind = "route";
            r.types.add("26");
            r.title = "半月游" + i;
            routes.add(r);
        }
        // The store's items are changed only while its lock is held.
        synchronized (AppServer.store) {
            AppServer.store.items.addAll(routes);
        }
        // finally removes the routes so that later tests see the store as it was.
        try {
            loadMore(start(CommonListActivity.class, new Intent(RuntimeEnvironment.getApplication(), CommonListActivity.class).putExtra("type", "32")), 12);
            loadMore(start(YyyListActivity.class, new Intent(RuntimeEnvironment.getApplication(), YyyListActivity.class).putExtra("type", "26")), 12);
        } finally {
            synchronized (AppServer.store) {
                AppServer.store.items.removeAll(routes);
            }
        }
    }

    /**
     * Checks the load-more cycle of a list screen. First comes a load-more while requests fail,
     * then one that must bring the list to all rows, then one past the last page. Each must leave
     * the loading flag cleared so that further loads can happen.
     */
    private static void loadMore(Activity list, int all) throws Exception {
        waitFor(() -> rows(list).size() == 10);
        String http = System.getProperty("http.proxyPort"), https = System.getProperty("https.proxyPort");
        // Setting port 1 for both proxy settings makes the app's requests fail while these values
        // are in place.
        System.setProperty("http.proxyPort", "1");
        System.setProperty("https.proxyPort", "1");
        try {
            toEnd(list);
            waitFor(() -> !loading(list));
        } finally {
            // Restored in finally so that the retry and later tests reach the server again.
            System.setProperty("http.proxyPort", http);
            System.setProperty("https.proxyPort", https);
        }
        toEnd(list);
        waitFor(() -> rows(list).size() == all && !loading(list));
        toEnd(list);
        // A load past the last page must also end with the flag cleared.
        waitFor(() -> !loading(list));
    }

    /** J7: the merchant list (type 7) narrows by the price, type, good-rating and place filters of get_search_data. */
    @Test
    public void merchantListFilters() throws Exception {
        loginAs(USER);
        MainActivity main = start(MainActivity.class, null);
        tapRow(root(main), "特色商户");
        Activity list = next(main);
        waitFor(() -> rows(list).contains("湖畔人家"));
        // Filters combine: the price option leaves three rows, and the type option then narrows
        // those to two.
        choose(list, R.id.ll_jg, "100-300元");
        waitFor(() -> rows(list).equals(Arrays.asList("漓江渔家", "阳朔客栈", "椰林食坊")));
        choose(list, R.id.ll_lx, "民宿");
        waitFor(() -> rows(list).equals(Arrays.asList("漓江渔家", "椰林食坊")));
        // The good-rating filter toggles on a tap, with no dialog.
        tap(list.findViewById(R.id.ll_hp));
        waitFor(() -> rows(list).equals(Collections.singletonList("漓江渔家")));
        tapRow(root(list), "漓江渔家");
        assertItem(opened(list, ShDetailActivity.class), "7", "23");
        // A place with no matching merchants gives the empty-data toast and shows the retry view.
        choose(list, R.id.ll_dz, "三亚");
        waitForToast("暂无数据");
        assertTrue(list.findViewById(R.id.loading_empty_prompt_linear).isShown());
    }

    /** J5 / J6: a home page and its spots tab, rebuilt on the same fragments, show their rows and bottom panel once. */
    @Test
    public void homeRebuilt() throws Exception {
        for (String phone : new String[] {ELDER, USER}) {
            loginAs(phone);
            MainActivity main = start(MainActivity.class, null);
            waitForText(root(main), "灵隐寺");
            // The home fragment is the activity's first fragment. The spots fragment is the first
            // child of the fragment placed in R.id.fragment_container.
            Fragment home = main.getSupportFragmentManager().getFragments().get(0);
            Fragment jd = home.getChildFragmentManager().findFragmentById(R.id.fragment_container)
                    .getChildFragmentManager().getFragments().get(0);
            int spots = ((ListView) jd.getView().findViewById(R.id.list)).getCount();
            rebuild(jd);
            ListView lv = jd.getView().findViewById(R.id.list);
            // Rows are counted only after the rebuilt list's layout height has changed from
            // MATCH_PARENT.
            waitFor(() -> lv.getLayoutParams().height != ViewGroup.LayoutParams.MATCH_PARENT);
            assertEquals(spots, lv.getCount());
            int grid = ((AdapterView<?>) main.findViewById(R.id.grid)).getCount();
            rebuild(home);
            assertEquals(grid, ((AdapterView<?>) home.getView().findViewById(R.id.grid)).getCount());
            int panels = 0;
            // Exactly one child fragment in the container means the rebuild reused the panel
            // instead of adding a second one.
            for (Fragment f : home.getChildFragmentManager().getFragments()) {
                if (f.getId() == R.id.fragment_container) panels++;
            }
            assertEquals(1, panels);
        }
    }

    /** J8: the elder home's long-stay tiles open the route lists of types 26-29. */
    @Test
    public void longStayLists() throws Exception {
        loginAs(ELDER);
        MainActivity main = start(MainActivity.class, null);
        int[] tiles = {R.id.rl_by, R.id.rl_1y, R.id.rl_2y, R.id.rl_3y};
        String[] routes = {"杭州慢游半月", "桂林山水一月游", "三亚避寒两月", "江南古镇三月居"};
        for (int i = 0; i < tiles.length; i++) {
            tap(main.findViewById(tiles[i]));
            Activity list = next(main);
            assertEquals(YyyListActivity.class, list.getClass());
            String route = routes[i];
            // rows reads the adapter, while find also checks that the title is shown on screen.
            waitFor(() -> rows(list).equals(Collections.singletonList(route)));
            assertNotNull(find(root(list), route));
        }
    }

    /** J10: the home's search refuses an empty keyword, finds spots by keyword, opens a found spot and empties the list when nothing is found. */
    @Test
    public void searchSpots() throws Exception {
        loginAs(USER);
        MainActivity main = start(MainActivity.class, null);
        tap(main.findViewById(R.id.ll_search));
        Activity search = next(main);
        assertEquals(SearchActivity.class, search.getClass());
        tap(search.findViewById(R.id.tv_search));
        // An empty keyword must produce a toast instead of a search.
        waitForToast("请输入关键字");
        ((EditText) search.findViewById(R.id.et_keyword)).setText("湖");
        tap(search.findViewById(R.id.tv_search));
        waitForText(root(search), "千岛湖");
        assertNotNull(find(root(search), "西湖"));
        // The keyword search returns the matching spots and leaves out the others.
        assertNull(find(root(search), "灵隐寺"));
        tapRow(root(search), "千岛湖");
        assertItem(opened(search, JdDetailActivity.class), "32", "3");
        ((EditText) search.findViewById(R.id.et_keyword)).setText("长城");
        tap(search.findViewById(R.id.tv_search));
        waitForToast("暂无数据");
        // When nothing matches, the toast appears and the list is cleared to zero items.
        assertEquals(0, ((ListView) search.findViewById(R.id.list)).getCount());
    }

    /** J11: a banner and the elder's 人工客服 load the server's pages with unid and app_name; the hotline calls rgfw. */
    @Test
    public void webPages() throws Exception {
        Store.Account elder = loginAs(ELDER);
        MainActivity main = start(MainActivity.class, null);
        AdapterView<?> banner = main.findViewById(R.id.ad_gallery);
        waitFor(() -> banner.getSelectedView() != null);
        banner.performItemClick(banner.getSelectedView(), 0, 0);
        // The banner's page must be loaded with the elder's unid and the app name added to its
        // query.
        page(next(main), AppServer.store.banners.get(0).get("url"), elder);
        tapRow(root(main), "人工客服");
        Activity feedback = next(main);
        page(feedback, "https://www.elder-trip.example/page.php?cid=9", elder);
        // The feedback screen's call icon dials the account's rgfw number.
        tap(feedback.findViewById(R.id.iv_call));
        assertEquals("tel:" + elder.rgfw, dialed(feedback));
    }

    /** J11: the shop page opens untitled in Html2Activity; the region page's 保存 returns the region saved on it (getcityinfo). */
    @Test
    public void regionPageReturnsSavedRegion() throws Exception {
        // For a positive nanoTime, the suffix lies in 10000000..99999999, which is 8 digits, so
        // each run uses a new 11-digit phone.
        String phone = "159" + (10000000 + System.nanoTime() % 90000000);
        // The code is requested and the merchant logged in on the server first, so that the
        // account exists before loginAs reads it.
        post("https://api.app-server.example/app/setting/send_coder", "phone=" + phone);
        post("https://api.app-server.example/app/login/userlogin", "usertype=business&phone=" + phone + "&code=" + AppServer.lastCode(phone));
        Store.Account shop = loginAs(phone);
        BusinessTypeActivity type = start(BusinessTypeActivity.class, null);
        tap(type.findViewById(R.id.ll_2));
        Activity dianpu = next(type);
        assertEquals(Html2Activity.class, dianpu.getClass());
        page(dianpu, "https://www.travel.example/dianpu.php", shop);
        // Html2Activity hides its title bar for this page.
        assertEquals(View.GONE, dianpu.findViewById(R.id.title_rl).getVisibility());
        DpszActivity settings = start(DpszActivity.class, null);
        tap(settings.findViewById(R.id.ll_dz));
        Activity region = next(settings);
        String url = page(region, "https://www.appserver.example/city/change.php", shop);
        // Posts the region to the page's own URL, as the page itself would, before the save button
        // is tapped.
        post(url, "save=1&provinces=" + URLEncoder.encode("浙江省", "UTF-8") + "&cities=" + URLEncoder.encode("杭州市", "UTF-8")
                + "&counties=" + URLEncoder.encode("西湖区", "UTF-8"));
        tap(find(root(region), "保存"));
        waitFor(region::isFinishing);
        ShadowActivity result = shadowOf(region);
        assertEquals(Activity.RESULT_OK, result.getResultCode());
        // The result is handed to the settings screen explicitly with receiveResult; its label
        // must then show the three region parts joined together.
        shadowOf(settings).receiveResult(region.getIntent(), result.getResultCode(), result.getResultIntent());
        assertEquals("浙江省杭州市西湖区", ((TextView) settings.findViewById(R.id.tv_location)).getText().toString());
    }

    /** Taps the row of the list, grid or strip that shows the text. */
    static void tapRow(View root, String text) {
        View row = find(root, text);
        assertNotNull(text, row);
        // Climbs to the row view that is a direct child of the nearest AdapterView, so the click
        // gets that row's own position.
        while (!(row.getParent() instanceof AdapterView)) {
            row = (View) row.getParent();
        }
        AdapterView<?> list = (AdapterView<?>) row.getParent();
        int position = list.getPositionForView(row);
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
        // Idling lets anything the click posted run before the caller checks the result.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Drags a finger over the view from one height to another, slowly enough not to fling. */
    private static void drag(View v, float fromY, float toY) {
        long t = SystemClock.uptimeMillis();
        float x = v.getWidth() / 2f;
        // Events are 50 ms apart over ten equal steps, and the up comes 2 s after the down; x
        // stays at the view's centre.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, fromY, 0));
        for (int i = 1; i <= 10; i++) {
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 50, MotionEvent.ACTION_MOVE, x, fromY + (toY - fromY) * i / 10, 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 2000, MotionEvent.ACTION_UP, x, toY, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Destroys and builds again the fragment's view, as a pager or the back stack does, on the same fragment. */
    private static void rebuild(Fragment f) {
        FragmentManager fm = f.getFragmentManager();
        // commitNow makes detach destroy the view and attach create it again before each call
        // returns.
        fm.beginTransaction().detach(f).commitNow();
        fm.beginTransaction().attach(f).commitNow();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Drags the list screen up until its last rows show, at least once. */
    private static void toEnd(Activity list) {
        PullToRefreshListView ptr = list.findViewById(R.id.list);
        ListView lv = ptr.getRefreshableView();
        // i == 0 forces one drag even when the end already shows, so that another load-more can
        // fire; at most 10 drags are made.
        for (int i = 0; i == 0 || i < 10 && lv.getLastVisiblePosition() < lv.getCount() - 2; i++) {
            drag(ptr, ptr.getHeight() - 5, 5);
        }
    }

    /** Whether the list screen still waits for a page, so that it loads no more. */
    static boolean loading(Object list) throws Exception {
        // The field must be declared on the activity's own class under this name, and the proxy's
        // flag must be named isLoading; renaming either breaks this lookup.
        Field f = list.getClass().getDeclaredField("rViewLoadMoreProxy");
        f.setAccessible(true);
        Object proxy = f.get(list);
        Field l = proxy.getClass().getDeclaredField("isLoading");
        l.setAccessible(true);
        return l.getBoolean(proxy);
    }

    /** Picks an option in the list screen's filter dialog, once the filters have arrived. */
    private static void choose(Activity list, int filter, String option) throws Exception {
        // Taps the filter again on each poll until its dialog is showing.
        waitFor(() -> {
            tap(list.findViewById(filter));
            Dialog dialog = ShadowDialog.getLatestDialog();
            return dialog != null && dialog.isShowing();
        });
        // The option is tapped as a row inside the dialog's own window.
        tapRow(ShadowDialog.getLatestDialog().getWindow().getDecorView(), option);
    }

    /** Titles of the rows a list screen shows. */
    private static List<String> rows(Activity a) {
        ListView lv = ((PullToRefreshListView) a.findViewById(R.id.list)).getRefreshableView();
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < lv.getCount(); i++) {
            // Positions whose item is not a CommonInfo are skipped.
            if (lv.getItemAtPosition(i) instanceof CommonInfo) {
                titles.add(((CommonInfo) lv.getItemAtPosition(i)).title);
            }
        }
        return titles;
    }

    static Intent opened(Activity from, Class<? extends Activity> c) {
        // getNextStartedActivity hands out each started intent only once, so the next check sees
        // the following start.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing opened", intent);
        // Only the target class is compared here; callers check the extras themselves.
        assertEquals(c.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /**
     * Detail screens receive both a type extra and an id extra.
     */
    static void assertItem(Intent intent, String type, String id) {
        assertEquals(type, intent.getStringExtra("type"));
        assertEquals(id, intent.getStringExtra("id"));
    }

    private static String dialed(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        // The number must arrive as an ACTION_DIAL intent, as CallUtil sends it, and is returned
        // as the intent's tel: data string.
        assertEquals(Intent.ACTION_DIAL, intent.getAction());
        return intent.getDataString();
    }

    /** Checks that the screen's web view loaded the page with the account's unid and the app's name; returns the URL. */
    static String page(Activity a, String page, Store.Account account) {
        String url = shadowOf((WebView) a.findViewById(R.id.content_wv)).getLastLoadedUrl();
        Uri uri = Uri.parse(url);
        // The page's own query decides the separator: a page that already has a query must be
        // followed by &, and one without a query by ?.
        assertTrue(url, url.startsWith(page + (page.contains("?") ? "&" : "?")));
        assertEquals(account.unid, uri.getQueryParameter("unid"));
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.app_name), uri.getQueryParameter("app_name"));
        return url;
    }

    /** Posts a form to the server the way a browser or the app's page would. */
    private static String post(String url, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        // setDoOutput turns the request into a POST that carries the form as its body.
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(form.getBytes("UTF-8"));
        }
        try (Scanner in = new Scanner(c.getInputStream(), "UTF-8")) {
            // Reading the response completes the exchange; the \A delimiter returns the whole body
            // as one token.
            return in.useDelimiter("\\A").next();
        }
    }
}
