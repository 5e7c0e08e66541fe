/*
 * Drives the app's screens under Robolectric, against the in-process AppServer and its shared
 * store, to check six reported slips. Each test logs in or seeds the store, starts an activity and
 * taps through it with helpers inherited from AppTestBase, then asserts on views, dialogs,
 * activity state or the store's contents. Writes to AppServer.store are made while holding its
 * lock, and an item added for one test is removed in a finally block so other tests never list it.
 * The private helpers header, roundTrip, loaded and rows are shared by the slip 3 and slip 6
 * tests.
 */
package com.ralderex.dqc;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ralderex.dqc.ui.BusinessTypeActivity;
import com.ralderex.dqc.ui.CommonListActivity;
import com.ralderex.dqc.ui.Html2Activity;
import com.ralderex.dqc.ui.HtmlActivity;
import com.ralderex.dqc.ui.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.concurrent.Callable;

import stub.AppServer;
import stub.Store;

import static com.ralderex.dqc.BrowsingJobsTest.tapRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SlipsTest extends AppTestBase {

    /** Slip 1: a tap on ClzcActivity's list header opens nothing; a row tap opens its options. */
    @Test
    public void clzcHeaderTap() throws Exception {
        Store.Account a = new Store.Account();
        // Gives an 11-character number: "135" plus the last eight digits of nanoTime, zero-padded,
        // e.g. 12345678 gives "13512345678", so each run puts a new account rather than replacing
        // one.
        a.tel = a.phone = "135" + String.format("%08d", System.nanoTime() % 100000000);
        a.unid = "m" + a.tel;
        a.typeid = "business";
        a.car_check = a.room_check = "0";
        // The store is shared with the server, so the put is made under its lock.
        synchronized (AppServer.store) {
            AppServer.store.accounts.put(a.tel, a);
        }
        loginAs(a.tel);
        BusinessTypeActivity type = start(BusinessTypeActivity.class, new Intent());
        tap(type.findViewById(R.id.ll_1));
        ListView list = next(type).findViewById(R.id.list);
        waitForText(list, "大众");
        // Position 0 is the list header; its tap must leave no dialog showing, and the null case
        // covers a run in which no dialog was ever created.
        list.performItemClick(list.getChildAt(0), 0, 0);
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d == null || !d.isShowing());
        // Position 1 is the first real row, and its tap must show a dialog; if none was created,
        // getLatestDialog returns null and the test fails there.
        list.performItemClick(list.getChildAt(1), 1, 1);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    /** Slip 3: a spot without merchants (JdDetailActivity) and a charter without comments (BcDetailActivity) still fill the header. */
    @Test
    public void headerWithoutRows() throws Exception {
        loginAs(USER);
        MainActivity main = start(MainActivity.class, null);
        waitForText(root(main), "千岛湖");
        tapRow(root(main), "千岛湖");
        header(next(main), "千岛湖");

        // An item with no comments, so its detail page has a header but no rows; the nanoTime id
        // keeps the title unique across runs.
        Store.Item car = new Store.Item();
        car.id = "c" + System.nanoTime();
        car.kind = "charter";
        car.types.add("6");
        car.title = "无评包车" + car.id;
        car.praise = "3";
        synchronized (AppServer.store) {
            AppServer.store.items.add(car);
        }
        // The finally block takes the item out of the store even when an assertion fails, so later
        // list tests don't see it.
        try {
            // Type "6" matches the one entry in car.types, which is what puts the new item in this
            // list.
            Activity list = start(CommonListActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                    CommonListActivity.class).putExtra("type", "6").putExtra("title", "一键包车"));
            waitForText(root(list), car.title);
            tapRow(root(list), car.title);
            header(next(list), car.title);
        } finally {
            synchronized (AppServer.store) {
                AppServer.store.items.remove(car);
            }
        }
    }

    /** Slip 4: the bridge methods the pages call (HtmlActivity gotoMain/carBack/goBack, Html2Activity getAddress/carBack) reach the app. */
    @Test
    public void bridgeMethods() throws Exception {
        loginAs(MERCHANT);
        // Each pair is a page class and the name of the bridge method that page's script calls.
        Object[][] calls = {{HtmlActivity.class, "gotoMain"}, {HtmlActivity.class, "carBack"}, {HtmlActivity.class, "goBack"},
                {Html2Activity.class, "getAddress"}, {Html2Activity.class, "carBack"}};
        for (Object[] c : calls) {
            Activity page = start(((Class<?>) c[0]).asSubclass(Activity.class),
                    new Intent().putExtra("url", "https://www.app-server.example/page.php?cid=1"));
            // "jsObj" is the name under which the page registered its bridge object on content_wv.
            Object bridge = shadowOf((WebView) page.findViewById(R.id.content_wv)).getJavascriptInterface("jsObj");
            Method m = null;
            // Methods are matched by name only; with overloads, the last one listed wins.
            for (Method x : bridge.getClass().getMethods()) {
                if (x.getName().equals(c[1])) m = x;
            }
            assertTrue(c[1] + " is not a @JavascriptInterface", m.isAnnotationPresent(JavascriptInterface.class));
            m.setAccessible(true);
            // Every argument is passed as null, in an array sized to the method's parameter count.
            m.invoke(bridge, new Object[m.getParameterTypes().length]);
            // Each bridge method must end by finishing its page.
            assertTrue(c[0] + "." + c[1], page.isFinishing());
        }
    }

    /** Slip 5: a picked photo whose path can't be resolved is skipped, and the moment is still posted. */
    @Test
    public void momentWithUnresolvablePhoto() throws Exception {
        // External storage is marked mounted and given block counts, so any storage check on the
        // add page sees a card with room.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
        loginAs(USER);
        MainActivity main = start(MainActivity.class, new Intent());
        main.findViewById(R.id.rb_yjs).performClick();
        // Runs the work posted by the tab switch before tapping a view on the new tab.
        shadowOf(Looper.getMainLooper()).idle();
        tap(main.findViewById(R.id.tv_add_yj));
        Activity add = next(main);
        tap(add.findViewById(R.id.iv_pic));
        // item2_tv in the picker dialog starts a pick that first asks for a permission; the
        // request is read back and answered below.
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.item2_tv));
        ShadowActivity.PermissionsRequest r = shadowOf(add).getLastRequestedPermission();
        shadowOf(add.getApplication()).grantPermissions(r.requestedPermissions);
        // A zero-filled array is PERMISSION_GRANTED (0) for each requested permission.
        add.onRequestPermissionsResult(r.requestCode, r.requestedPermissions, new int[r.requestedPermissions.length]);
        // The result points at a file in the cache directory that was never written, so its path
        // can't be resolved.
        shadowOf(add).receiveResult(shadowOf(add).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(new File(add.getCacheDir(), "gone.png"))));
        assertEquals(2, ((GridView) add.findViewById(R.id.grid)).getAdapter().getCount());
        // So is one whose media row has no file path.
        MeJobsTest.Provider.rows = new Object[][]{{9L, "图", 0}};
        // Registers MeJobsTest.Provider, with the rows set just above, under the media store
        // authority, so the content Uri below is answered by that single row.
        Robolectric.buildContentProvider(MeJobsTest.Provider.class).create(MediaStore.AUTHORITY);
        ((GridView) add.findViewById(R.id.grid)).performItemClick(null, 1, 1);
        // Reopens the picker from grid position 1.
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.item2_tv));
        // The permission was granted earlier, so the same request code and zeroed results are
        // reused.
        add.onRequestPermissionsResult(r.requestCode, r.requestedPermissions, new int[r.requestedPermissions.length]);
        shadowOf(add).receiveResult(shadowOf(add).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://" + MediaStore.AUTHORITY + "/external/images/media/9")));
        assertEquals(3, ((GridView) add.findViewById(R.id.grid)).getAdapter().getCount());
        final String text = "无图" + System.nanoTime();
        ((EditText) add.findViewById(R.id.et_content)).setText(text);
        tap(add.findViewById(R.id.tv_submit));
        waitForToast("提交成功");
        Store.Moment held = null;
        // Iterates a copy so that adds to the live list during the scan can't throw
        // ConcurrentModificationException; the last moment with this text wins.
        for (Store.Moment m : new ArrayList<>(AppServer.store.moments)) {
            if (text.equals(m.cc)) held = m;
        }
        // An empty photo field shows that neither unresolved pick was sent with the moment.
        assertTrue(held != null && held.photo.isEmpty());
    }

    /** Slip 6: 我的订单's first tab (DdItemFragment), rebuilt after a trip two tabs away, shows its rows once and no loading view. */
    @Test
    public void userOrdersTabRebuilt() throws Exception {
        loginAs(USER);
        MainActivity main = start(MainActivity.class, new Intent());
        main.findViewById(R.id.rb_wd).performClick();
        tap(main.findViewById(R.id.rl_wddd));
        FragmentActivity dd = (FragmentActivity) next(main);
        // The order tabs live in this fragment's child manager, which is what roundTrip searches.
        Fragment orders = dd.getSupportFragmentManager().findFragmentById(R.id.container);
        // rb_dcx is two tabs away from the first tab, and rb_qb returns to it.
        roundTrip(orders.getChildFragmentManager(), dd.findViewById(R.id.rb_dcx), dd.findViewById(R.id.rb_qb));
    }

    /** Slip 6: the same for 订单管理's first tab (DdglFragment). */
    @Test
    @Config(qualifiers = "h2400dp")
    public void merchantOrdersTabRebuilt() throws Exception {
        FragmentActivity d = (FragmentActivity) MerchantJobsTest.open(MerchantJobsTest.menu("订单管理"));
        roundTrip(d.getSupportFragmentManager(), d.findViewById(R.id.rb_ycl), d.findViewById(R.id.rb_qb));
    }

    /**
     * Waits until tv_tilte shows the title, then checks that iv_star4's drawable was created from
     * R.mipmap.star1, which shows the header was filled even with no rows below it.
     */
    private static void header(final Activity a, final String title) throws Exception {
        waitFor(() -> title.equals(((TextView) a.findViewById(R.id.tv_tilte)).getText().toString()));
        assertEquals(R.mipmap.star1, shadowOf(((ImageView) a.findViewById(R.id.iv_star4)).getDrawable()).getCreatedFromResId());
    }

    /**
     * Finds the first tab by its "type" argument 0 and records its view and row count once loaded.
     * It then jumps to the far tab until the first tab's view is destroyed, returns, and requires
     * a new view with the same count, so rows aren't appended twice. If no fragment has type 0,
     * tab stays null and the first wait fails.
     */
    private static void roundTrip(FragmentManager fm, View far, View first) throws Exception {
        Fragment tab = null;
        for (Fragment f : fm.getFragments()) {
            if (f.getArguments() != null && f.getArguments().getInt("type") == 0) tab = f;
        }
        waitFor(loaded(tab));
        View view = tab.getView();
        int rows = rows(view);
        // More than two rows are required, so that a doubled list would change the count.
        assertTrue(rows > 2);
        far.performClick();
        // A jump of two pages drops the far page only when the scroll ends, on a drawn frame: draw a few.
        Canvas frame = new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));
        // Three rounds of 500 ms of looper time, each followed by a drawn frame, let the scroll
        // finish.
        for (int i = 0; i < 3; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            far.getRootView().draw(frame);
        }
        shadowOf(Looper.getMainLooper()).idle();
        // A null view proves the first tab's view was destroyed, not just hidden.
        assertNull(tab.getView());
        first.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // A different view object proves the tab was rebuilt rather than reused.
        assertNotSame(view, tab.getView());
        waitFor(loaded(tab));
        assertEquals(rows, rows(tab.getView()));
    }

    private static Callable<Boolean> loaded(final Fragment tab) {
        // The null check comes first because the view is null while the fragment is torn down, and
        // the wait must keep polling rather than throw.
        return () -> tab.getView() != null && tab.getView().findViewById(R.id.loading_prompt_linear).getVisibility() == View.GONE;
    }

    private static int rows(View page) {
        return ((PullToRefreshListView) page.findViewById(R.id.list)).getRefreshableView().getCount();
    }
}
