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

	private RadioButton			homeRb;
	private RadioButton			yjRb;
	private RadioButton			myRb;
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
		homeRb = (RadioButton) findViewById(R.id.rb_sy);
		yjRb = (RadioButton) findViewById(R.id.rb_yjs);
		myRb = (RadioButton) findViewById(R.id.rb_wd);
		tabRbs = new RadioButton[] { homeRb, yjRb, myRb };
		homeRb.setOnCheckedChangeListener(this);
		yjRb.setOnCheckedChangeListener(this);
		myRb.setOnCheckedChangeListener(this);

		contentVp = (MainViewPager) findViewById(R.id.vp_main);

		// 老年版与普通版首页不同
		if ("old".equals(MyApplication.getType())) {
			mFragmentList.add(new FindOldFragment());
		} else {
			mFragmentList.add(new FindNormalFragment());
		}
		mFragmentList.add(new YjsFragment());
		mFragmentList.add(new MyFragment());

		mFragmentAdapter = new FragmentAdapter(getSupportFragmentManager(), mFragmentList);
		contentVp.setAdapter(mFragmentAdapter);
		contentVp.setCurrentItem(0);
		contentVp.setOffscreenPageLimit(2); // 设置预加载的数量
		contentVp.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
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

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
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
