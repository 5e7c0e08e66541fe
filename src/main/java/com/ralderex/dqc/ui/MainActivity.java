/*
 * Hosts the tabbed main screen: a MainViewPager of fragments with a row of RadioButtons kept in
 * step by index. initTabs fills the fragment list and returns the buttons in the same order, so
 * tab i always drives page i; subclasses override it to change the pages. Swiping and tapping each
 * update the other side through their listeners.
 */
package com.ralderex.dqc.ui;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.widget.CompoundButton;
import android.widget.RadioButton;

import com.ralderex.dqc.MyApplication;
import com.ralderex.dqc.R;
import com.ralderex.dqc.adapter.FragmentAdapter;
import com.ralderex.dqc.widget.MainViewPager;

import java.util.ArrayList;
import java.util.List;

/**
 * 用户主页：首页 / 游记 / 我的
 */
public class MainActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener {

	private RadioButton[]		tabRbs;

	private MainViewPager		contentVp;
	private FragmentAdapter		mFragmentAdapter;
	private List<BaseFragment>	mFragmentList	= new ArrayList<BaseFragment>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		initView();
	}

	private void initView() {
		contentVp = (MainViewPager) findViewById(R.id.vp_main);
		// initTabs must run before the adapter is built, because FragmentAdapter receives the list
		// it fills.
		tabRbs = initTabs(mFragmentList);
		for (RadioButton rb : tabRbs) {
			rb.setOnCheckedChangeListener(this);
		}

		mFragmentAdapter = new FragmentAdapter(getSupportFragmentManager(), mFragmentList);
		contentVp.setAdapter(mFragmentAdapter);
		contentVp.setCurrentItem(0);
		// A limit of size - 1 keeps every fragment alive; with three pages the limit is 2.
		contentVp.setOffscreenPageLimit(mFragmentList.size() - 1); // 设置预加载的数量
		contentVp.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				// Only the selected page gets onResumeFragment; every other page gets
				// onPauseFragment, and the button states follow the same index.
				for (int i = 0; i < mFragmentList.size(); i++) {
					if (i == position) {
						mFragmentList.get(i).onResumeFragment();
						tabRbs[i].setChecked(true);
					} else {
						mFragmentList.get(i).onPauseFragment();
						tabRbs[i].setChecked(false);
					}
				}
			}
		});
	}

	/**
	 * 各页签及其页面：首页 / 游记 / 我的
	 */
	protected RadioButton[] initTabs(List<BaseFragment> list) {
		// 老年版与普通版首页不同
		if ("old".equals(MyApplication.getType())) {
			list.add(new FindOldFragment());
		} else {
			list.add(new FindNormalFragment());
		}
		list.add(new YjsFragment());
		list.add(new MyFragment());
		return new RadioButton[] { (RadioButton) findViewById(R.id.rb_sy), (RadioButton) findViewById(R.id.rb_yjs),
				(RadioButton) findViewById(R.id.rb_wd) };
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Unchecked events are ignored, so clearing the other buttons below does not re-enter this
		// branch; CompoundButton only notifies on a real state change, which stops the loop with
		// onPageSelected.
		if (isChecked) {
			for (int i = 0; i < tabRbs.length; i++) {
				if (tabRbs[i].getId() == buttonView.getId()) {
					contentVp.setCurrentItem(i);
				} else {
					tabRbs[i].setChecked(false);
				}
			}
		}
	}
}
