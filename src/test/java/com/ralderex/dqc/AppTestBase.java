package com.ralderex.dqc;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.ralderex.dqc.entity.UserInfo;
import com.ralderex.dqc.utils.ClickUtil;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import stub.AppServer;
import stub.Store;

import static org.robolectric.Shadows.shadowOf;

/**
 * Shared steps of the job tests: the server stand-in behind the proxy setting, logging in as a seeded
 * account, waiting for Volley and worker threads, and finding views by their text.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    public static final String USER = "13800000001", ELDER = "13700000003", MERCHANT = "13900000002";

    @Before
    public void startServer() {
        AppServer.start();
    }

    /** Logs in as a seeded account the way LoginPhoneActivity saves a login. */
    protected static Store.Account loginAs(String phone) {
        Store.Account account = AppServer.store.accounts.get(phone);
        Gson gson = new Gson();
        MyApplication.setUnid(account.unid);
        MyApplication.setType(account.typeid);
        MyApplication.setUserInfo(gson.fromJson(gson.toJson(account), UserInfo.class));
        return account;
    }

    /** Idles the main looper until the condition holds; fails after about 10 s. */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("timed out waiting");
    }

    /** Waits until the view tree under root shows the text. */
    protected static void waitForText(final View root, final String text) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return find(root, text) != null;
            }
        });
    }

    protected static void waitForToast(final String text) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowToast.getTextOfLatestToast() != null && ShadowToast.getTextOfLatestToast().contains(text);
            }
        });
    }

    protected static <T extends Activity> T start(Class<T> c, Intent intent) {
        return Robolectric.buildActivity(c, intent).setup().get();
    }

    /** Starts, as the system would, the activity that the given one started last. */
    protected static Activity next(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null) {
            throw new AssertionError("nothing started from " + from);
        }
        try {
            return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class),
                    intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Taps a view the way a user does, one tap past the app's double-click guard. */
    protected static void tap(View v) throws Exception {
        Field last = ClickUtil.class.getDeclaredField("lastClickTime");
        last.setAccessible(true);
        last.setLong(null, 0);
        if (!v.performClick()) {
            throw new AssertionError("not clickable: " + v);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The first shown view under root whose text contains the given text, or null. */
    protected static TextView find(View root, String text) {
        if (root instanceof TextView && root.isShown() && ((TextView) root).getText().toString().contains(text)) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = find(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    protected static View root(Activity activity) {
        return activity.getWindow().getDecorView();
    }
}
