/*
 * Holds the login state (unid, user type and a UserInfo object) in static fields and mirrors each
 * change into the private "login" preferences file, so onCreate can restore it at start-up. Each
 * setter turns null into an empty string or an empty UserInfo before storing. reLogin wipes both
 * the fields and the file, opens LoginBootActivity in a new task and finishes the tracked
 * BaseActivity screens. The static helpers reach preferences through the instance set in onCreate,
 * so they must not run before the Application exists.
 */
package com.ralderex.dqc;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.DisplayMetrics;

import com.google.gson.Gson;
import com.ralderex.dqc.entity.UserInfo;
import com.ralderex.dqc.ui.BaseActivity;
import com.ralderex.dqc.ui.LoginBootActivity;
import com.ralderex.dqc.utils.ToastUtil;

/**
 * 应用全局：登录信息（unid、用户信息、用户类型）的保存与读取
 */
public class MyApplication extends Application {
	private static final String SP_NAME = "login";

	private static MyApplication instance;
	private static String unid = "";
	private static String type = "";
	private static UserInfo userInfo = new UserInfo("");

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		// 恢复上次保存的登录信息
		SharedPreferences sp = getSharedPreferences(SP_NAME, MODE_PRIVATE);
		unid = sp.getString("unid", "");
		type = sp.getString("type", "");
		String json = sp.getString("userinfo", null);
		UserInfo info = json == null ? null : new Gson().fromJson(json, UserInfo.class);
		// Falls back to an empty UserInfo so callers of getUserInfo get an object even when
		// nothing was saved.
		userInfo = info == null ? new UserInfo("") : info;
	}

	public static MyApplication getInstance() {
		return instance;
	}

	private static SharedPreferences getSp() {
		return instance.getSharedPreferences(SP_NAME, MODE_PRIVATE);
	}

	/**
	 * 重新登录：清除登录信息，关闭所有页面，打开登录引导页
	 * 
	 * @param showTip
	 *            true 时先提示登录状态失效
	 */
	public static void reLogin(BaseActivity ac, boolean showTip) {
		if (showTip) {
			ToastUtil.show(ac, "登录状态失效，请重新登录");
		}
		unid = "";
		type = "";
		userInfo = new UserInfo("");
		// clear() removes every key in the login file at once: unid, type and userinfo.
		getSp().edit().clear().apply();
		Intent intent = new Intent(ac, LoginBootActivity.class);
		// NEW_TASK with CLEAR_TASK starts the login page as the root of a fresh task, dropping the
		// old back stack.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		ac.startActivity(intent);
		// Reaches only activities that extend BaseActivity, since only those are in its list.
		BaseActivity.finishAll();
	}

	public static String getUnid() {
		return unid;
	}

	public static void setUnid(String s) {
		unid = s == null ? "" : s;
		getSp().edit().putString("unid", unid).apply();
	}

	public static UserInfo getUserInfo() {
		return userInfo;
	}

	public static void setUserInfo(UserInfo info) {
		userInfo = info == null ? new UserInfo("") : info;
		// Stored as Gson JSON under "userinfo", the same key onCreate parses back.
		getSp().edit().putString("userinfo", new Gson().toJson(userInfo)).apply();
	}

	/**
	 * 用户类型：old 老年用户，user 普通用户，business 商家
	 */
	public static String getType() {
		return type;
	}

	public static void setType(String s) {
		type = s == null ? "" : s;
		getSp().edit().putString("type", type).apply();
	}

	public static int getWindowWidth(Activity ac) {
		DisplayMetrics dm = new DisplayMetrics();
		ac.getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Width in raw pixels, not density-independent units.
		return dm.widthPixels;
	}
}
