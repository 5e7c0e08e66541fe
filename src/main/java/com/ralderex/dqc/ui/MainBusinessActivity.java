/*
 * Reuses MainActivity's screen for business accounts with two tabs instead of three, picking the
 * home fragment from the stored user info.
 */
package com.ralderex.dqc.ui;

import android.view.View;
import android.widget.RadioButton;

import com.ralderex.dqc.MyApplication;
import com.ralderex.dqc.R;

import java.util.List;

/**
 * 商家主页：首页 / 我的（与用户主页同一布局，不显示游记）
 */
public class MainBusinessActivity extends MainActivity {

	@Override
	protected RadioButton[] initTabs(List<BaseFragment> list) {
		// The returned array has two entries, so the hidden button is never tied to a page.
		findViewById(R.id.rb_yjs).setVisibility(View.GONE);
		// 只有车辆的商家（room_check 为 "0"）用车主首页
		if ("0".equals(MyApplication.getUserInfo().room_check)) {
			list.add(new BusinessCzFragment());
		} else {
			list.add(new BusinessFragment());
		}
		list.add(new BusinessMyFragment());
		// Order must match the list above: home page first, then the mine page.
		return new RadioButton[] { (RadioButton) findViewById(R.id.rb_sy), (RadioButton) findViewById(R.id.rb_wd) };
	}
}
