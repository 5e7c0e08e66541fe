/*
 * Drives a new merchant's first steps end to end under Robolectric against the stub server: the
 * car-owner and house-owner routes, the shop certification photos, and the merchant home with its
 * 我的 tab. Each test makes a fresh logged-in merchant with merchant(), walks the screens by tapping
 * views and handing results back through the shadows, then checks what the screens show and what
 * the stub's Store.Account now holds. Every photo slot goes through pick(): choose from the sheet,
 * grant the permission the screen asked for, then deliver the picked URI as the activity result,
 * with storage() run first. Web pages are exercised by posting their form with post() and then
 * calling the bridge method named in the answer through js().
 */
package com.ralderex.dqc;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralderex.dqc.ui.BusinessTypeActivity;
import com.ralderex.dqc.ui.ClzcActivity;
import com.ralderex.dqc.ui.DdglActivity;
import com.ralderex.dqc.ui.DprzActivity;
import com.ralderex.dqc.ui.Html2Activity;
import com.ralderex.dqc.ui.HtmlActivity;
import com.ralderex.dqc.ui.LoginBootActivity;
import com.ralderex.dqc.ui.MainBusinessActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Scanner;
import java.util.concurrent.Callable;

import stub.AppServer;
import stub.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MerchantEntryJobsTest extends AppTestBase {

    /** J20: 我是车主 -> ClzcActivity: an attribute, the agreement, four photos, submit; the bank-card page's carBack opens the merchant home. */
    @Test
    public void registerCar() throws Exception {
        // Neither review state is "1", so this account has registered nothing yet, unlike
        // merchantHome's merchant("1", "0") whose BusinessTypeActivity moves on by itself.
        Store.Account a = merchant("0", "0");
        BusinessTypeActivity type = start(BusinessTypeActivity.class, new Intent());
        tap(type.findViewById(R.id.ll_1));
        final ClzcActivity clzc = (ClzcActivity) next(type);
        ListView list = clzc.findViewById(R.id.list);
        waitForText(list, "大众");
        // Position 1 is the second attribute row; it opens an options dialog, and choosing that
        // dialog's second option must change the row's text, which waitForText then sees as 丰田.
        list.performItemClick(list.getChildAt(1), 1, 1);
        ListView options = ShadowDialog.getLatestDialog().findViewById(R.id.list);
        options.performItemClick(options.getChildAt(1), 1, 1);
        waitForText(list, "丰田");

        tap(clzc.findViewById(R.id.ll_xy));
        // Only the URL handed to the WebView is checked, since the shadow WebView renders no page.
        assertTrue(loaded(next(clzc)).contains("xieyi.php?cid=7"));
        tap(clzc.findViewById(R.id.tv_submit));
        // A submit with no photos yet must be refused by this toast before anything is sent.
        waitForToast("请按照实例上传所有的照片");
        // Picking a photo needs external storage that reports mounted with free space, so this is
        // set before the first pick.
        storage();
        for (int id : new int[]{R.id.ll_pic1, R.id.ll_pic2, R.id.ll_pic3, R.id.ll_pic4}) {
            tap(clzc.findViewById(id));
            pick(clzc);
        }
        // a picked image that resolves to no file is asked for again
        tap(clzc.findViewById(R.id.ll_pic1));
        // A content URI with no media row behind it; the slot must then count as empty, so the
        // next submit names the first photo.
        pick(clzc, Uri.parse("content://media/external/images/media/404"));
        tap(clzc.findViewById(R.id.tv_submit));
        waitForToast("请上传行驶证照片");
        tap(clzc.findViewById(R.id.ll_pic1));
        pick(clzc);
        tap(clzc.findViewById(R.id.tv_submit));
        // The screen finishes only once the submit has been handled, so the store's account is
        // read after that and not while the upload is running.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return clzc.isFinishing();
            }
        });
        // One chosen option id per attribute, each followed by a comma: four attributes give four
        // ids.
        assertEquals("102,201,301,401,", a.car.get("cond"));
        assertEquals(5, a.car.size());
        assertEquals("1", a.car_check);

        // After finishing, ClzcActivity has started the bank-card web screen.
        Html2Activity bank = (Html2Activity) next(clzc);
        String url = loaded(bank);
        assertTrue(url, url.contains("car_bank.php") && url.contains("unid=" + a.unid));
        assertTrue(post(url, "card=6222000011112222&save=1").contains("jsObj.carBack()"));
        assertEquals("6222000011112222", a.card);
        js(bank, "carBack");
        assertEquals(MainBusinessActivity.class, next(bank).getClass());
        // carBack must also bring the server's car_check into the app's cached user info, not only
        // leave it on the server.
        assertEquals("1", MyApplication.getUserInfo().car_check);
    }

    /** J21: 我是房主 -> the dianpu.php page saves the shop, and its gotoMain opens the merchant home under review. */
    @Test
    public void registerShop() throws Exception {
        Store.Account a = merchant("0", "0");
        BusinessTypeActivity type = start(BusinessTypeActivity.class, new Intent());
        tap(type.findViewById(R.id.ll_2));
        Html2Activity page = (Html2Activity) next(type);
        String url = loaded(page);
        assertTrue(url, url.contains("dianpu.php") && url.contains("unid=" + a.unid));
        // The Chinese shop name is percent-encoded as UTF-8 because it goes into a form-encoded
        // body; the phone's characters need no encoding.
        assertTrue(post(url, "nickname=" + java.net.URLEncoder.encode("松风小院", "UTF-8") + "&phone=0571-5550123&save=1")
                .contains("jsObj.gotoMain()"));
        assertEquals("松风小院", a.nickname);
        // Saving the shop moves room_check from "0" to "1", the state the home then shows with
        // tv_zzsh.
        assertEquals("1", a.room_check);
        js(page, "gotoMain");
        Activity home = next(page);
        assertTrue(home.findViewById(R.id.tv_zzsh).isShown());
    }

    /** J21: DprzActivity refuses a missing photo, then uploads the five certification photos to the server, the last one taken while the screen was remade. */
    @Test
    public void certifyShop() throws Exception {
        // room_check "1": a shop already saved, now awaiting certification.
        Store.Account a = merchant("0", "1");
        storage();
        // The controller is kept so recreate() can later rebuild the activity the way the system
        // does.
        ActivityController<DprzActivity> c = Robolectric.buildActivity(DprzActivity.class, new Intent()).setup();
        DprzActivity rz = c.get();
        tap(rz.findViewById(R.id.tv_submit));
        waitForToast("请上传门店照片");
        for (int id : new int[]{R.id.rl_1, R.id.rl_2, R.id.rl_3, R.id.rl_4}) {
            tap(rz.findViewById(id));
            pick(rz);
        }
        // the last slot's photo is taken while the system remakes the screen
        Robolectric.buildContentProvider(MeJobsTest.Provider.class).create(MediaStore.AUTHORITY);
        tap(rz.findViewById(R.id.rl_5));
        // item1_tv is the sheet's other choice from pick(); it starts a capture that names its
        // output file in EXTRA_OUTPUT instead of opening a picker.
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.item1_tv));
        ShadowActivity.PermissionsRequest r = shadowOf(rz).getLastRequestedPermission();
        shadowOf(rz.getApplication()).grantPermissions(r.requestedPermissions);
        rz.onRequestPermissionsResult(r.requestCode, r.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        ShadowActivity.IntentForResult shot = shadowOf(rz).getNextStartedActivityForResult();
        // The capture result carries no data, so the photo must already be in the file the screen
        // asked for; the placeholder PNG is written there.
        Files.write(Paths.get(((Uri) shot.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()),
                Files.readAllBytes(Paths.get(System.getProperty("server.dir", "stubs/server"), "placeholder.png")));
        // The screen is rebuilt before the result arrives, so the new instance must still know
        // where the capture was saved for this result to fill slot 5.
        rz = c.recreate().get();
        shadowOf(rz).receiveResult(shot.intent, Activity.RESULT_OK, null);
        tap(rz.findViewById(R.id.tv_submit));
        waitForToast("提交成功");
        assertTrue(rz.isFinishing());
        assertEquals(5, a.cert.size());
        byte[] png = Files.readAllBytes(Paths.get(System.getProperty("server.dir", "stubs/server"), "placeholder.png"));
        String f = a.cert.get("cyxukezheng");
        // The stored URL's last path segment is the upload's key; the bytes must equal the
        // placeholder exactly, so the photo reached the server unaltered.
        assertTrue(java.util.Arrays.equals(png, AppServer.store.uploads.get(f.substring(f.lastIndexOf('/') + 1))));
    }

    /** J22: the approved merchant's home opens its tools, one under review is held back; 我的 opens help and about and exits. */
    @Test
    public void merchantHome() throws Exception {
        // car_check "1" counts as a registration, so home() moves on, but the account is not yet
        // approved and its home shows the under-review state.
        Store.Account review = merchant("1", "0");
        Activity held = home();
        assertTrue(held.findViewById(R.id.tv_zzsh).isShown());
        assertEquals(7, remade(held));
        // Position 2 on the held home must only toast 正在审核 and start nothing.
        click(held, 2);
        waitForToast("正在审核");
        assertNull(shadowOf(held).getNextStartedActivity());

        loginAs(MERCHANT);
        MainBusinessActivity main = (MainBusinessActivity) home();
        assertEquals(View.GONE, main.findViewById(R.id.tv_zzsh).getVisibility());
        assertEquals(10, remade(main));
        assertEquals("￥" + AppServer.store.accounts.get(MERCHANT).turnover, ((TextView) main.findViewById(R.id.tv_yye)).getText());
        click(main, 2);
        assertEquals(DdglActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        click(main, 4);
        // Position 4 opens a web screen whose url extra must end with car/show.php.
        assertTrue(shadowOf(main).getNextStartedActivity().getStringExtra("url").endsWith("car/show.php"));

        // rb_wd switches to the 我的 tab, which holds the help, about and exit rows.
        main.findViewById(R.id.rb_wd).performClick();
        tap(main.findViewById(R.id.ll_help));
        assertTrue(loaded(next(main)).contains("page.php?cid=8"));
        tap(main.findViewById(R.id.ll_about));
        // The pattern accepts cid=1 only at the end or before another parameter, so cid=10 or
        // cid=18 would fail where contains() would pass.
        assertTrue(loaded(next(main)).matches(".*page\\.php\\?cid=1(&.*)?"));
        tap(main.findViewById(R.id.tv_exit));
        assertEquals(LoginBootActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // Exiting clears the stored unid to an empty string, and the home finishes behind the
        // login screen.
        assertEquals("", MyApplication.getUnid());
        assertTrue(main.isFinishing());
    }

    /** A new merchant account with the given review states, logged in. */
    private static Store.Account merchant(String car, String room) {
        Store.Account a = new Store.Account();
        // The last eight digits of nanoTime, zero-padded: a remainder of 4567 gives "00004567" and
        // the number "13400004567", eleven digits and fresh each run.
        a.tel = a.phone = "134" + String.format("%08d", System.nanoTime() % 100000000);
        a.unid = "m" + a.tel;
        a.typeid = "business";
        a.car_check = car;
        a.room_check = room;
        // Every change these tests make to the shared store is made under its lock.
        synchronized (AppServer.store) {
            AppServer.store.accounts.put(a.tel, a);
        }
        // The account is in the store before logging in, so the login can find it.
        loginAs(a.tel);
        return a;
    }

    /** BusinessTypeActivity, which moves on to the merchant home once the server reports a registration. */
    private static Activity home() throws Exception {
        final BusinessTypeActivity type = start(BusinessTypeActivity.class, new Intent());
        // BusinessTypeActivity starts the home only after the server answers; peek leaves the
        // started intent in place so next(type) still gets it.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowOf(type).peekNextStartedActivity() != null;
            }
        });
        return next(type);
    }

    /** Makes the home tab's view again on the same fragment, as the pager or back stack does; returns its menu size. */
    private static int remade(Activity a) {
        FragmentManager fm = ((FragmentActivity) a).getSupportFragmentManager();
        Fragment home = fm.getFragments().get(0);
        // Detach then attach destroys and rebuilds the same fragment's view; commitNow makes both
        // happen before getView() is read.
        fm.beginTransaction().detach(home).commitNow();
        fm.beginTransaction().attach(home).commitNow();
        return ((GridView) home.getView().findViewById(R.id.grid)).getCount();
    }

    private static void click(Activity a, int position) throws Exception {
        GridView grid = a.findViewById(R.id.grid);
        // The position doubles as the child index, which holds only while the grid's first visible
        // item is 0.
        grid.performItemClick(grid.getChildAt(position), position, position);
        // Runs the work the click posted to the main looper, so the toast or started activity is
        // there to assert.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** The URL the screen's WebView was told to load. */
    private static String loaded(Activity a) {
        // Null if the WebView was never told to load anything.
        return shadowOf((WebView) a.findViewById(R.id.content_wv)).getLastLoadedUrl();
    }

    /** Submits the page's form to the server as the WebView would, and returns the page it answers with. */
    private static String post(String url, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setDoOutput(true);
        c.getOutputStream().write(form.getBytes("UTF-8"));
        // The \A delimiter makes the whole body one token; an empty body makes next() throw
        // NoSuchElementException.
        return new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A").next();
    }

    /** Calls the page's JavaScript bridge as the page's script does. */
    private static void js(Activity a, String method) throws Exception {
        Object bridge = shadowOf((WebView) a.findViewById(R.id.content_wv)).getJavascriptInterface("jsObj");
        Method m = bridge.getClass().getMethod(method);
        // Page script can reach only methods carrying @JavascriptInterface, so a bridge method
        // without it would pass here by reflection yet fail on a device.
        assertTrue(method + " is not a @JavascriptInterface", m.isAnnotationPresent(android.webkit.JavascriptInterface.class));
        // getMethod finds only public methods, but the bridge's class need not be public, so
        // access is opened before invoke.
        m.setAccessible(true);
        m.invoke(bridge);
    }

    private static void storage() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Registers the storage root with 100000 blocks, all free and available, so free-space
        // checks pass.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
    }

    /** In the open photo sheet chooses 选取照片, grants the storage permission and returns a PNG as the picker would. */
    private static void pick(Activity a) throws Exception {
        // A name from nanoTime keeps repeated picks apart; Files.copy throws if the target already
        // exists.
        File f = new File(a.getCacheDir(), "pick" + System.nanoTime() + ".png");
        Files.copy(Paths.get(System.getProperty("server.dir", "stubs/server"), "placeholder.png"), f.toPath());
        pick(a, Uri.fromFile(f));
    }

    private static void pick(Activity a, Uri picked) throws Exception {
        // Robolectric delivers no permission result by itself, so the permission is granted and
        // the screen's callback is called by hand.
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.item2_tv));
        ShadowActivity.PermissionsRequest r = shadowOf(a).getLastRequestedPermission();
        shadowOf(a.getApplication()).grantPermissions(r.requestedPermissions);
        a.onRequestPermissionsResult(r.requestCode, r.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        ShadowActivity.IntentForResult req = shadowOf(a).getNextStartedActivityForResult();
        // Answers the picker request the screen started, with the picked URI as the result's data.
        shadowOf(a).receiveResult(req.intent, Activity.RESULT_OK, new Intent().setData(picked));
    }
}
