/*
 * Follows the entry flows: the launcher resolved from the manifest, elder registration, phone
 * login with SMS code checks, logout, session expiry and merchant entry. sms and submit drive the
 * login screen. sms types the phone, asks for a code and reads it back from AppServer.lastCode;
 * submit then types a code and waits for the next screen. Login state is checked through
 * MyApplication's unid and the "login" preferences, and account fields through AppServer.store.
 * Any change to a store account is made inside a block synchronized on the store.
 */
package com.ralderex.dqc;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.ralderex.dqc.ui.BusinessTypeActivity;
import com.ralderex.dqc.ui.LoginBootActivity;
import com.ralderex.dqc.ui.LoginPhoneActivity;
import com.ralderex.dqc.ui.MainActivity;
import com.ralderex.dqc.ui.MainBusinessActivity;
import com.ralderex.dqc.entity.UserInfo;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import stub.AppServer;
import stub.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class EntryJobsTest extends AppTestBase {

    /** J1: the manifest's launcher opens with its login, register and merchant entries. */
    @Test
    public void launcherShowsEntries() throws Exception {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // Resolves a MAIN/LAUNCHER intent limited to this package, so the check reads the
        // manifest's launcher rather than assuming a class.
        String name = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(main, 0).activityInfo.name;
        assertEquals(LoginBootActivity.class.getName(), name);
        LoginBootActivity boot = start(LoginBootActivity.class, main);
        assertNotNull(find(root(boot), "注册"));
        assertNotNull(find(root(boot), "商家"));
        tap(find(root(boot), "登录"));
        assertEquals(LoginPhoneActivity.class.getName(), next(boot).getClass().getName());
    }

    /** J2: 注册 -> elder -> phone + SMS code -> the account is made and the elder home opens. */
    @Test
    public void registerElder() throws Exception {
        // A new number keeps registration from meeting an account left behind by another test.
        String phone = freshPhone();
        LoginBootActivity boot = start(LoginBootActivity.class, null);
        tap(find(root(boot), "注册"));
        Activity age = next(boot);
        tap(age.findViewById(R.id.iv_old));
        Activity login = next(age);
        Activity main = submit(login, sms(login, phone));
        assertEquals(MainActivity.class, main.getClass());
        Store.Account account = AppServer.store.accounts.get(phone);
        assertEquals("old", account.typeid);
        assertEquals(account.unid, MyApplication.getUnid());
        waitForText(root(main), "人工客服");
        // The elder home must lack the heading that the regular user home is expected to show
        // below.
        assertNull(find(root(main), "热门景点"));
    }

    /** J3: 登录 refuses an empty code and a wrong code with a toast, then the right code opens the user home. */
    @Test
    public void loginRefusesBadInputThenOpensHome() throws Exception {
        LoginBootActivity boot = start(LoginBootActivity.class, null);
        tap(find(root(boot), "登录"));
        Activity login = next(boot);
        String code = sms(login, USER);
        // sms fills in only the phone, so this first submit is sent with an empty code field.
        tap(login.findViewById(R.id.tv_submit));
        waitForToast("请输入手机号和验证码");
        ((EditText) login.findViewById(R.id.et_code)).setText(code.equals("000000") ? "111111" : "000000");
        tap(login.findViewById(R.id.tv_submit));
        waitForToast("验证码错误");
        // Neither refused submit may start another screen.
        assertNull(shadowOf(login).peekNextStartedActivity());
        Activity main = submit(login, code);
        assertEquals(MainActivity.class, main.getClass());
        assertEquals(AppServer.store.accounts.get(USER).unid, MyApplication.getUnid());
        waitForText(root(main), "热门景点");
    }

    /** J4: 设置 -> 退出登录 clears the login, closes the screens and opens the launcher. */
    @Test
    public void logoutReturnsToLauncher() throws Exception {
        loginAs(USER);
        MainActivity main = start(MainActivity.class, null);
        tap(main.findViewById(R.id.rl_sz));
        Activity setting = next(main);
        tap(find(root(setting), "退出登录"));
        assertEquals(LoginBootActivity.class, next(setting).getClass());
        assertTrue(main.isFinishing() && setting.isFinishing());
        assertEquals("", MyApplication.getUnid());
        assertFalse(RuntimeEnvironment.getApplication().getSharedPreferences("login", 0).contains("unid"));
    }

    /** J4: a reply with ret 2020102 (unknown unid) toasts, clears the login and opens the launcher. */
    @Test
    public void expiredSessionReturnsToLauncher() throws Exception {
        loginAs(USER);
        MainActivity main = start(MainActivity.class, null);
        // A nanoTime suffix gives an unid no account holds, so the next request gets the
        // expired-session reply.
        MyApplication.setUnid("expired" + System.nanoTime());
        tap(main.findViewById(R.id.rl_xx));
        Activity msgs = next(main);
        waitForToast("登录状态失效");
        assertEquals(LoginBootActivity.class, next(msgs).getClass());
        assertTrue(msgs.isFinishing() && main.isFinishing());
        assertEquals("", MyApplication.getUnid());
    }

    /** J19: 商家 -> 进入 -> business login -> BusinessTypeActivity, which moves on once car_check is not "0". */
    @Test
    public void merchantEntryWaitsForRegistration() throws Exception {
        String phone = freshPhone();
        LoginBootActivity boot = start(LoginBootActivity.class, null);
        tap(find(root(boot), "商家"));
        Activity guide = next(boot);
        tap(find(root(guide), "进入"));
        final Activity login = next(guide);
        ((EditText) login.findViewById(R.id.et_code)).setText(sms(login, phone));
        tap(login.findViewById(R.id.tv_submit));
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        // Keeps the user info object from before BusinessTypeActivity starts; the reference
        // comparison below detects when it has been replaced.
        final UserInfo loggedIn = MyApplication.getUserInfo();
        // A controller is used so that the screen can later be paused and resumed to check the
        // account again.
        ActivityController<BusinessTypeActivity> c = Robolectric.buildActivity(BusinessTypeActivity.class,
                shadowOf(login).getNextStartedActivity()).setup();
        final BusinessTypeActivity type = c.get();
        assertEquals("business", AppServer.store.accounts.get(phone).typeid);
        waitFor(() -> MyApplication.getUserInfo() != loggedIn);
        // While car_check has not been changed in the store, the screen must not move on.
        assertNull(shadowOf(type).peekNextStartedActivity());
        synchronized (AppServer.store) {
            AppServer.store.accounts.get(phone).car_check = "1";
        }
        // Cycling pause and resume lets the screen check the account again, now with car_check set
        // to "1".
        c.pause().resume();
        waitFor(() -> shadowOf(type).peekNextStartedActivity() != null);
        Activity home = next(type);
        assertEquals(MainBusinessActivity.class, home.getClass());
        assertTrue(type.isFinishing());
        waitForText(root(home), "正在审核中");
    }

    private static String freshPhone() {
        // Builds 15 followed by nine zero-padded digits of nanoTime; for example, nanoTime
        // 12345678901234 gives 15678901234.
        return String.format("15%09d", System.nanoTime() % 1000000000L);
    }

    /** Types the phone, taps 获取验证码 and returns the code the server sent. */
    private static String sms(Activity login, String phone) throws Exception {
        // Clearing old toasts makes waitForToast match the toast from this request only.
        ShadowToast.reset();
        ((EditText) login.findViewById(R.id.et_phone)).setText(phone);
        tap(login.findViewById(R.id.tv_code));
        waitForToast("验证码已发送");
        return AppServer.lastCode(phone);
    }

    private static Activity submit(final Activity login, String code) throws Exception {
        ((EditText) login.findViewById(R.id.et_code)).setText(code);
        tap(login.findViewById(R.id.tv_submit));
        // Login completes only after the server replies, so the test polls the started-activity
        // queue before reading it.
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        return next(login);
    }
}
