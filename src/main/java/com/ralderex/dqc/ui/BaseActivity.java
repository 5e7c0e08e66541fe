/*
 * Tracks live subclass instances in a static list in creation order: added in onCreate, removed in
 * onDestroy, so the last entry is the most recently created screen. finishAll loops over a copy so
 * the list can change during the loop without a ConcurrentModificationException.
 */
package com.ralderex.dqc.ui;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.ralderex.dqc.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Activity基类，记录打开的页面
 */
public class BaseActivity extends FragmentActivity {
	private static final List<BaseActivity> activities = new ArrayList<BaseActivity>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activities.add(this);
	}

	@Override
	protected void onDestroy() {
		activities.remove(this);
		super.onDestroy();
	}

	/**
	 * 最上层（最新打开）的页面，没有时为null
	 */
	public static BaseActivity GetTopActivity() {
		return activities.isEmpty() ? null : activities.get(activities.size() - 1);
	}

	/**
	 * 关闭所有打开的页面
	 */
	public static void finishAll() {
		for (BaseActivity ac : new ArrayList<BaseActivity>(activities)) {
			ac.finish();
		}
	}

	public void showToast(String s) {
		ToastUtil.show(this, s);
	}
}
