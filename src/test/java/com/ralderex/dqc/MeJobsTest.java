/*
 * End-to-end Robolectric tests of the user screens, backed by the stub AppServer store: the
 * moments feed and posting, kin, wallet, orders and messages. Most tests log in, open MainActivity
 * on a bottom tab with open, and drive taps. They compare list rows with store data sorted the way
 * the server should return it (newestFirst, ordersOf). Replies arrive asynchronously and are
 * awaited with waitFor and waitForText, while idle drains the main looper so that selected rows
 * exist before they are tapped. Provider answers the contacts and media-store authorities, and
 * attach, addKin and endThenAgain replay flows that span more than one screen.
 */
package com.ralderex.dqc;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ralderex.dqc.adapter.YjAdapter;
import com.ralderex.dqc.entity.DdInfo;
import com.ralderex.dqc.entity.MsgInfo;
import com.ralderex.dqc.entity.QrInfo;
import com.ralderex.dqc.entity.YjInfo;
import com.ralderex.dqc.http.RequestManager;
import com.ralderex.dqc.ui.DdActivity;
import com.ralderex.dqc.ui.DdItemFragment;
import com.ralderex.dqc.ui.DynamicAddActivity;
import com.ralderex.dqc.ui.ImageDetailsActivity;
import com.ralderex.dqc.ui.MainActivity;
import com.ralderex.dqc.ui.MgsActivity;
import com.ralderex.dqc.ui.QbActivity;
import com.ralderex.dqc.ui.QrActivity;
import com.ralderex.dqc.ui.QrAddActivity;
import com.ralderex.dqc.ui.YjsFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.Callable;

import stub.AppServer;
import stub.Store;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MeJobsTest extends AppTestBase {

    /** J12: the feed lists moments newest first, loads older ones by the cursor, opens a tapped photo, and has the notes tab. */
    @Test
    public void feed() throws Exception {
        MainActivity main = open(USER, R.id.rb_yjs);
        // Expected feed order: the store's moments sorted by d_date, newest first.
        List<Store.Moment> moments = newestFirst();
        PullToRefreshListView ptr = first(main.findViewById(R.id.content), PullToRefreshListView.class);
        final ListView lv = ptr.getRefreshableView();
        // The newest moment's text appearing means the first page has arrived.
        waitForText(lv, moments.get(0).cc);
        for (int i = 0; i < 10; i++) {
            // Position 0 of the refreshable list is the pull-to-refresh header, so moment i sits
            // at i + 1; the first page is checked for ten rows.
            assertEquals(moments.get(i).cc, ((YjInfo) lv.getItemAtPosition(i + 1)).cc);
        }
        int row = 0;
        while (moments.get(row).photo.size() != 2 && moments.get(row).photo.size() != 3) row++;
        // Scrolls the row into view and drains the looper so that its child view is laid out.
        lv.setSelection(row + 1);
        idle();
        // ListView keeps children only for visible rows, so the child index is the adapter
        // position minus the first visible position.
        tap(lv.getChildAt(row + 1 - lv.getFirstVisiblePosition()).findViewById(R.id.iv_v2_1));
        ImageDetailsActivity details = (ImageDetailsActivity) next(main);
        // The viewer opens on page 1, so the tapped view stands for the second photo, and the
        // viewer receives the moment's whole photo list.
        assertEquals(1, ((ViewPager) details.findViewById(R.id.view_pager)).getCurrentItem());
        assertEquals(moments.get(row).photo, details.getIntent().getStringArrayListExtra("list"));

        lv.setSelection(lv.getCount() - 2);
        idle();
        // Selecting near the end and then reporting an idle scroll state triggers load-more, as a
        // real scroll stop would.
        ptr.onScrollStateChanged(lv, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // More than 12 rows means a second page has joined the ten first-page rows and the
                // two rows the list adds.
                return lv.getCount() > 12;
            }
        });
        // The moment at index 10 sits right at position 11, so the older page continues where the
        // first one ended.
        assertEquals(moments.get(10).cc, ((YjInfo) lv.getItemAtPosition(11)).cc);
        endThenAgain(ptr, "dynamic/lists");

        // A row that showed photos, rebound to a moment without photos, hides them.
        YjAdapter a = new YjAdapter(main, R.layout.row_yj, Arrays.asList((YjInfo) lv.getItemAtPosition(row + 1), new YjInfo()));
        // The row built for the photo moment is passed back as convertView for an empty YjInfo,
        // which checks that a recycled row hides ll_verl.
        assertEquals(View.GONE, a.getView(1, a.getView(0, null, lv), lv).findViewById(R.id.ll_verl).getVisibility());

        main.findViewById(R.id.rb_zj).performClick();
        WebView web = first(main.findViewById(R.id.content), WebView.class);
        String url = shadowOf(web).getLastLoadedUrl();
        // The notes tab loads a web page whose URL must carry cid=10 and the logged-in unid.
        assertTrue(url, url.contains("page.php?cid=10") && url.contains("unid=" + MyApplication.getUnid()));

        // The moments tab, its view rebuilt on the same fragment, keeps its two pages.
        FragmentManager fm = main.getSupportFragmentManager();
        Fragment yjs = null;
        for (Fragment f : fm.getFragments()) if (f instanceof YjsFragment) yjs = f;
        // Detach and then attach tear down and rebuild the view of the same fragment instance, and
        // the pager must still report exactly two pages.
        fm.beginTransaction().detach(yjs).commitNow();
        fm.beginTransaction().attach(yjs).commitNow();
        assertEquals(2, ((ViewPager) yjs.getView().findViewById(R.id.content)).getAdapter().getCount());
    }

    /** J13: a moment with a camera shot and a picked photo is uploaded, held by the server and tops the refreshed feed; empty text is refused. */
    @Test
    public void postMoment() throws Exception {
        // Photo capture needs the media provider and a mounted card, so both are set up before the
        // screen opens.
        storage();
        MainActivity main = open(USER, R.id.rb_yjs);
        final PullToRefreshListView ptr = first(main.findViewById(R.id.content), PullToRefreshListView.class);
        waitForText(ptr, newestFirst().get(0).cc);
        tap(main.findViewById(R.id.tv_add_yj));
        final DynamicAddActivity add = (DynamicAddActivity) next(main);
        // Empty text is refused on the client, and the screen stays open.
        tap(add.findViewById(R.id.tv_submit));
        waitForToast("请输入动态内容");
        assertFalse(add.isFinishing());

        tap(add.findViewById(R.id.iv_pic));
        // The picture view opens the photo sheet, and the first attachment is the camera shot.
        attach(add, true);
        GridView grid = add.findViewById(R.id.grid);
        idle();
        // Tapping the second grid cell reopens the sheet for a second photo, taken from the picker
        // this time.
        grid.performItemClick(grid.getChildAt(1), 1, 1);
        attach(add, false);
        // nanoTime makes the text unique, so the new moment can be matched in the store and in the
        // feed.
        final String text = "动态" + System.nanoTime();
        ((EditText) add.findViewById(R.id.et_content)).setText(text);
        tap(add.findViewById(R.id.tv_submit));
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Finishing marks the end of the upload; the success toast is checked after it.
                return add.isFinishing();
            }
        });
        waitForToast("提交成功");
        Store.Moment m = newestFirst().get(0);
        assertEquals(text, m.cc);
        assertEquals(2, m.photo.size());
        for (String p : m.photo) {
            // Uploads are keyed by the last path segment of each photo URL, and each must hold
            // exactly the PNG bytes that were written.
            assertArrayEquals(png(), AppServer.store.uploads.get(p.substring(p.lastIndexOf('/') + 1)));
        }

        // Only a pull-down refresh brings the new moment in, as the first data row at position 1.
        pullDown(ptr);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text.equals(((YjInfo) ptr.getRefreshableView().getItemAtPosition(1)).cc);
            }
        });
    }

    /** J14: family list from 我的亲人, call one, add one typed and one from the contacts, delete one. */
    @Test
    public void family() throws Exception {
        MainActivity main = open(USER, R.id.rb_wd);
        tap(main.findViewById(R.id.rl_wdqr));
        QrActivity qr = (QrActivity) next(main);
        Store.Kin kin = AppServer.store.kinsfolk.get(0);
        final ListView lv = qr.findViewById(R.id.list);
        waitForText(lv, kin.name);
        // The first tap asks for CALL_PHONE; granting it and feeding the result back must then
        // dial the first kin's tel.
        lv.performItemClick(lv.getChildAt(0), 0, 0);
        ShadowActivity.PermissionsRequest r = shadowOf(qr).getLastRequestedPermission();
        assertArrayEquals(new String[]{android.Manifest.permission.CALL_PHONE}, r.requestedPermissions);
        shadowOf(qr.getApplication()).grantPermissions(android.Manifest.permission.CALL_PHONE);
        qr.onRequestPermissionsResult(r.requestCode, r.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals("tel:" + kin.tel, shadowOf(qr).getNextStartedActivity().getDataString());
        // With the permission already held, a second tap calls straight away with ACTION_CALL.
        lv.performItemClick(lv.getChildAt(0), 0, 0);
        Intent call = shadowOf(qr).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:" + kin.tel, call.getDataString());

        String typed = "亲人" + System.nanoTime();
        QrAddActivity add = addKin(qr, typed, null);
        Store.Kin added = kinNamed(typed);
        assertEquals("13611112222", added.tel);
        // Records the last position and the list height; the list height follows its row count, so
        // it must shrink after the delete.
        final int pos = lv.getCount() - 1;
        int tall = lv.getLayoutParams().height;
        assertEquals(typed, ((QrInfo) lv.getItemAtPosition(pos)).name);
        lv.getOnItemLongClickListener().onItemLongClick(lv, lv.getChildAt(pos), pos, pos);
        // A long-click opens the dialog, and its first item deletes the kin on the server.
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.item1_tv));
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The count falls back to pos, one row fewer than before.
                return lv.getCount() == pos;
            }
        });
        assertNull(kinNamed(typed));
        assertTrue(lv.getLayoutParams().height < tall);

        String picked = "通讯录" + System.nanoTime();
        // Contact 7 has one contact row and two phone rows, of types 1 and 2.
        Provider.rows = new Object[][]{{7L, picked, 1}, {7L, 1, "13633334444"}, {7L, 2, "13655556666"}};
        // Registers Provider under the contacts authority, so the pick result below is resolved
        // against these rows.
        Robolectric.buildContentProvider(Provider.class).create(ContactsContract.AUTHORITY);
        add = addKin(qr, null, picked);
        // The type-2 number is the one that ends up in the field and in the store.
        assertEquals("13655556666", ((EditText) add.findViewById(R.id.et_phone)).getText().toString());
        assertEquals("13655556666", kinNamed(picked).tel);
        // The picked kin becomes the last row, at the position the deleted kin had.
        assertEquals(picked, ((QrInfo) lv.getItemAtPosition(pos)).name);
    }

    /** J15: 我的钱包 shows the account's balance. */
    @Test
    public void wallet() throws Exception {
        Store.Account a = new Store.Account();
        // Unique 11-digit number: "133" plus nanoTime mod 10^8 padded to eight digits; for
        // example, a remainder of 42 gives 13300000042.
        a.tel = a.phone = "133" + String.format("%08d", System.nanoTime() % 100000000);
        a.unid = "w" + a.tel;
        a.typeid = "user";
        a.turnover = "66.8";
        AppServer.store.accounts.put(a.tel, a);
        MainActivity main = open(a.tel, R.id.rb_wd);
        tap(main.findViewById(R.id.rl_qb));
        QbActivity qb = (QbActivity) next(main);
        // The balance is shown as the turnover string with a ￥ prefix.
        assertEquals("￥66.8", ((TextView) qb.findViewById(R.id.tv_money)).getText().toString());
    }

    /** J16: 我的订单 lists the orders newest first in pages, filters by the status tabs, and opens the detail screen. */
    @Test
    public void orders() throws Exception {
        MainActivity main = open(USER, R.id.rb_wd);
        tap(main.findViewById(R.id.rl_wddd));
        DdActivity dd = (DdActivity) next(main);
        // All of the user's orders, newest first; more than ten are needed so that a second page
        // exists.
        final List<Store.Order> all = ordersOf(USER, "0");
        assertTrue(all.size() > 10);
        PullToRefreshListView ptr = tab(dd, 0);
        final ListView lv = ptr.getRefreshableView();
        waitForText(lv, all.get(0).title);
        // Because of the header row, the tenth order (index 9) is at position 10.
        assertEquals(all.get(9).orderno, ((DdInfo) lv.getItemAtPosition(10)).orderno);
        lv.setSelection(lv.getCount() - 2);
        idle();
        ptr.onScrollStateChanged(lv, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Once the last page is in, the count is all orders plus the two rows the list
                // adds.
                return lv.getCount() == all.size() + 2;
            }
        });
        assertEquals(all.get(10).orderno, ((DdInfo) lv.getItemAtPosition(11)).orderno);
        endThenAgain(ptr, "pay/orderlist");

        // rb_dzf switches to the tab whose DdItemFragment has type 1, matched in the store by type
        // "1".
        dd.findViewById(R.id.rb_dzf).performClick();
        List<Store.Order> unpaid = ordersOf(USER, "1");
        final ListView tab1 = tab(dd, 1).getRefreshableView();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // More than two rows means at least one order row has arrived.
                return tab1.getCount() > 2;
            }
        });
        assertEquals(unpaid.size() + 2, tab1.getCount());
        for (int i = 0; i < unpaid.size(); i++) {
            assertEquals(unpaid.get(i).orderno, ((DdInfo) tab1.getItemAtPosition(i + 1)).orderno);
        }
        // Child 1 is the first order row, since the list is still scrolled to the top.
        assertEquals("待支付", ((TextView) tab1.getChildAt(1).findViewById(R.id.tv_state)).getText().toString());
        tab1.performItemClick(tab1.getChildAt(1), 1, 1);
        assertEquals("订单详情", ((TextView) next(dd).findViewById(R.id.titlename_tv)).getText().toString());

        // Rebuilt after a rotation, the screen holds one order list.
        DdActivity turned = Robolectric.buildActivity(DdActivity.class).setup().recreate().get();
        int lists = 0;
        for (Fragment f : turned.getSupportFragmentManager().getFragments()) if (f.getId() == R.id.container) lists++;
        assertEquals(1, lists);
    }

    /** J17: 我的消息 lists the account's own messages. */
    @Test
    public void messages() throws Exception {
        MainActivity main = open(USER, R.id.rb_wd);
        tap(main.findViewById(R.id.rl_xx));
        MgsActivity mgs = (MgsActivity) next(main);
        final ListView lv = mgs.findViewById(R.id.list);
        List<String> mine = new ArrayList<>();
        for (Store.Msg m : AppServer.store.messages) {
            if (m.owner.equals(USER)) mine.add(m.title);
        }
        waitForText(lv, mine.get(0));
        List<String> shown = new ArrayList<>();
        // This is a plain ListView with no header, so shown rows start at position 0 and must
        // match the owner's messages in store order.
        for (int i = 0; i < lv.getCount(); i++) shown.add(((MsgInfo) lv.getItemAtPosition(i)).title);
        assertEquals(mine, shown);
    }

    /** The phone's contacts ({id, name, has phone} for a contact, then {id, type, number} for its phones) and media scanner. */
    public static class Provider extends ContentProvider {
        /**
         * Shared by both queries and set before the provider is created: row 0 is the contact, and
         * rows from 1 onwards are its phones.
         */
        static Object[][] rows;

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // A path containing "phones" selects the phone columns; any other path gets the
            // contact columns.
            boolean phones = uri.getPath().contains("phones");
            MatrixCursor c = new MatrixCursor(phones
                    ? new String[]{ContactsContract.CommonDataKinds.Phone.CONTACT_ID, ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.NUMBER}
                    : new String[]{ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME, ContactsContract.Contacts.HAS_PHONE_NUMBER});
            // Phone queries return rows 1 to the end and contact queries return only row 0;
            // selection and args are ignored, so the same rows come back whatever is asked.
            for (int i = phones ? 1 : 0; i < (phones ? rows.length : 1); i++) c.addRow(rows[i]);
            return c;
        }

        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            Bundle out = new Bundle();
            // Any method name gets the same answer: arg as a file Uri under EXTRA_STREAM.
            out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
            return out;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String s, String[] a) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues v, String s, String[] a) {
            return 0;
        }
    }

    /** Opens QrAddActivity from 添加, types the name or picks the contact, goes back, and hands its result to the list. */
    private static QrAddActivity addKin(QrActivity qr, String typed, String picked) throws Exception {
        tap(qr.findViewById(R.id.tv_add));
        // Robolectric records the started intent but does not launch the activity, so
        // QrAddActivity is built from that intent here.
        ShadowActivity.IntentForResult req = shadowOf(qr).getNextStartedActivityForResult();
        ActivityController<QrAddActivity> c = Robolectric.buildActivity(QrAddActivity.class, req.intent).setup();
        final QrAddActivity add = c.get();
        if (typed != null) {
            ((EditText) add.findViewById(R.id.et_name)).setText(typed);
            ((EditText) add.findViewById(R.id.et_phone)).setText("13611112222");
        } else {
            // Contacts path: the permission is granted up front, submit must launch ACTION_PICK,
            // and the result names contact 7, so the screen queries Provider.
            shadowOf(add.getApplication()).grantPermissions(android.Manifest.permission.READ_CONTACTS);
            tap(add.findViewById(R.id.tv_submit));
            ShadowActivity.IntentForResult pick = shadowOf(add).getNextStartedActivityForResult();
            assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
            shadowOf(add).receiveResult(pick.intent, Activity.RESULT_OK,
                    new Intent().setData(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, "7")));
            assertEquals(picked, ((EditText) add.findViewById(R.id.et_name)).getText().toString());
        }
        // The back arrow finishes with RESULT_OK and the kin data, and that result is handed to
        // QrActivity as its activity result.
        tap(add.findViewById(R.id.titleleft_iv));
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return add.isFinishing();
            }
        });
        assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());
        shadowOf(qr).receiveResult(req.intent, Activity.RESULT_OK, shadowOf(add).getResultIntent());
        // Tears down the add screen, so that repeated calls leave no live instance behind.
        c.pause().stop().destroy();
        return add;
    }

    /** Past the last row a load-more gets an empty page, and a later load-more asks the server again. */
    private static void endThenAgain(PullToRefreshListView ptr, final String path) throws Exception {
        // The list is synchronized because waitFor reads it while the request queue's listener
        // adds to it.
        final List<Object> asked = Collections.synchronizedList(new ArrayList<>());
        RequestManager.getRequestQueue().addRequestFinishedListener(q -> {
            if (q.getUrl().contains(path)) asked.add(q);
        });
        ListView lv = ptr.getRefreshableView();
        // Two load-mores in a row: the first gets the empty page past the end, and the second must
        // still send a request, so the count must reach 1 and then 2.
        for (int n = 1; n <= 2; n++) {
            lv.setSelection(lv.getCount() - 2);
            idle();
            ptr.onScrollStateChanged(lv, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
            final int want = n;
            waitFor(() -> asked.size() == want);
        }
    }

    private static Store.Kin kinNamed(String name) {
        for (Store.Kin k : AppServer.store.kinsfolk) {
            if (k.name.equals(name)) return k;
        }
        return null;
    }

    /** The list of the order tab with the given DdItemFragment type. */
    private static PullToRefreshListView tab(DdActivity dd, int type) {
        // The orders screen holds one fragment in the container, and its tabs are child fragments
        // that are told apart by their "type" argument.
        Fragment orders = dd.getSupportFragmentManager().findFragmentById(R.id.container);
        for (Fragment f : orders.getChildFragmentManager().getFragments()) {
            if (f instanceof DdItemFragment && f.getArguments().getInt("type") == type) {
                return first(f.getView(), PullToRefreshListView.class);
            }
        }
        // Fails the test at once when no tab has that type, rather than returning null.
        throw new AssertionError("no tab " + type);
    }

    private static List<Store.Order> ordersOf(String phone, String type) {
        List<Store.Order> l = new ArrayList<>();
        for (Store.Order o : AppServer.store.orders) {
            // Type "0" keeps all of the buyer's orders; any other type keeps only matching orders.
            if (o.buyer.equals(phone) && (type.equals("0") || o.type.equals(type))) l.add(o);
        }
        Collections.sort(l, new Comparator<Store.Order>() {
            @Override
            public int compare(Store.Order a, Store.Order b) {
                // oadate values are compared as strings, latest first.
                return b.oadate.compareTo(a.oadate);
            }
        });
        return l;
    }

    private static List<Store.Moment> newestFirst() {
        List<Store.Moment> l = new ArrayList<>(AppServer.store.moments);
        Collections.sort(l, new Comparator<Store.Moment>() {
            @Override
            public int compare(Store.Moment a, Store.Moment b) {
                // d_date is parsed as a long so that numeric order, not text order, decides; this
                // throws if a value is not a number.
                return Long.compare(Long.parseLong(b.d_date), Long.parseLong(a.d_date));
            }
        });
        return l;
    }

    /** Logs in, opens the user main screen and checks its bottom tab. */
    private static MainActivity open(String phone, int tab) {
        loginAs(phone);
        MainActivity main = start(MainActivity.class, new Intent());
        // Clicking the tab and draining the looper leaves its fragment shown and laid out before
        // the caller uses it.
        main.findViewById(tab).performClick();
        idle();
        return main;
    }

    /** A mounted SD card with room to spare. */
    private static void storage() {
        // Registers Provider under the media-store authority, mounts external storage and reports
        // 100000 blocks for the total, free and available counts.
        Robolectric.buildContentProvider(Provider.class).create(MediaStore.AUTHORITY);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
    }

    /** In the open photo sheet picks the camera or the picker, grants the permission asked for, and returns a PNG as that app would. */
    private static void attach(Activity a, boolean camera) throws Exception {
        tap(ShadowDialog.getLatestDialog().findViewById(camera ? R.id.item1_tv : R.id.item2_tv));
        ShadowActivity.PermissionsRequest r = shadowOf(a).getLastRequestedPermission();
        shadowOf(a.getApplication()).grantPermissions(r.requestedPermissions);
        a.onRequestPermissionsResult(r.requestCode, r.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        ShadowActivity.IntentForResult req = shadowOf(a).getNextStartedActivityForResult();
        // The camera writes to the EXTRA_OUTPUT path the app supplied and returns an empty intent;
        // the picker returns a data Uri for a new cache file.
        File f = camera ? new File(((Uri) req.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath())
                : new File(a.getCacheDir(), "pick" + System.nanoTime() + ".png");
        Files.write(f.toPath(), png());
        shadowOf(a).receiveResult(req.intent, Activity.RESULT_OK, camera ? new Intent() : new Intent().setData(Uri.fromFile(f)));
    }

    private static byte[] png() throws Exception {
        // The directory comes from the server.dir system property, defaulting to stubs/server.
        return Files.readAllBytes(Paths.get(System.getProperty("server.dir", "stubs/server"), "placeholder.png"));
    }

    /** A finger pulling the list down from its top. */
    private static void pullDown(View v) {
        long t = SystemClock.uptimeMillis();
        // Goes down at y=10, moves in 50-pixel steps to 1000, then lifts; every event shares the
        // timestamp t.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 10, 0));
        for (int y = 60; y <= 1000; y += 50) {
            v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 50, y, 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 50, 1000, 0));
    }

    private static void idle() {
        // Runs every pending main-looper task, such as layout and posted callbacks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Depth-first search in child order that returns the view itself when it matches, otherwise
     * the first matching descendant, or null when none is found.
     */
    private static <T extends View> T first(View v, Class<T> c) {
        if (c.isInstance(v)) return c.cast(v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T t = first(((ViewGroup) v).getChildAt(i), c);
                if (t != null) return t;
            }
        }
        return null;
    }
}
