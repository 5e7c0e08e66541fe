/*
 * Shows order management as four DdglFragment pages in a MainViewPager, under a radio-button tab
 * bar with a sliding underline, plus a title-bar date filter. Swiping fires onPageSelected, which
 * stores currIndex, resumes the chosen fragment, pauses the rest and checks the matching radio
 * button. Tapping a radio button moves the pager to that button's index. The date dialog calls
 * refresh with a day count on the fragment at currIndex. tabRbs and mFragmentList are both indexed
 * by page position, so their orders must match.
 */
package com.ralderex.dqc.ui;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.ralderex.dqc.MyApplication;
import com.ralderex.dqc.R;
import com.ralderex.dqc.adapter.FragmentAdapter;
import com.ralderex.dqc.dialog.DialogFourItem;
import com.ralderex.dqc.dialog.OnClickInterface;
import com.ralderex.dqc.widget.MainViewPager;

import java.util.ArrayList;
import java.util.List;

public class DdglActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener, View.OnClickListener {

	private ImageView			backIv;
	private TextView			titleTv;
	private TextView			rightTv;

	private RadioButton			qbRb;
	private RadioButton			dzfRb;
	private RadioButton			dcxRb;
	private RadioButton			dpjRb;

	private ImageView			lineIv;
	private MainViewPager		contentVp;

	/** current index of the tab viewpager */
	private int					currIndex	= 0;
	/** the pager adapter of the tab viewpager */
	private FragmentAdapter		mFragmentAdapter;
	/** array of fragments for tab viewpager */
	private List<BaseFragment>	mFragmentList	= new ArrayList<BaseFragment>();

	// screen width
	private int					screenWidth;
	/**
	 * One tab's width, a quarter of the screen: a 1080 px screen gives a 270 px underline.
	 */
	private int					lineWidth;

	private RadioButton[]		tabRbs;

	private DdglFragment qbFragment;
	private DdglFragment dzfFragment;
	private DdglFragment dcxFragment;
	private DdglFragment dpjFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ddgl);
		initView();
	}

	private void initView() {
		backIv = (ImageView) findViewById(R.id.titleleft_iv);
		backIv.setOnClickListener(this);
		titleTv = (TextView) findViewById(R.id.titlename_tv);
		titleTv.setText("订单管理");
		rightTv = (TextView) findViewById(R.id.titleright_tv);
		rightTv.setText("选择日期");
		rightTv.setVisibility(View.VISIBLE);
		rightTv.setOnClickListener(this);

		qbRb = (RadioButton) findViewById(R.id.rb_qb);
		dzfRb = (RadioButton) findViewById(R.id.rb_djd);
		dcxRb = (RadioButton) findViewById(R.id.rb_ycl);
		dpjRb = (RadioButton) findViewById(R.id.rb_yqx);
		// Same order as the fragments added below, so index i of tabRbs pairs with index i of
		// mFragmentList.
		tabRbs = new RadioButton[] { qbRb, dzfRb, dcxRb, dpjRb };
		qbRb.setOnCheckedChangeListener(this);
		dzfRb.setOnCheckedChangeListener(this);
		dcxRb.setOnCheckedChangeListener(this);
		dpjRb.setOnCheckedChangeListener(this);

		lineIv = (ImageView) findViewById(R.id.line_iv);
		contentVp = (MainViewPager) findViewById(R.id.content_vp);

		screenWidth = MyApplication.getWindowWidth(this);
		lineWidth = screenWidth / 4;
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) lineIv.getLayoutParams();
		params.width = lineWidth;
		lineIv.setLayoutParams(params);

		qbFragment = DdglFragment.newInstance(DdglFragment.TYPE_QB);
		dzfFragment = DdglFragment.newInstance(DdglFragment.TYPE_DZF);
		dcxFragment = DdglFragment.newInstance(DdglFragment.TYPE_DCX);
		dpjFragment = DdglFragment.newInstance(DdglFragment.TYPE_DPJ);

		mFragmentList = new ArrayList<BaseFragment>();
		mFragmentList.add(qbFragment);
		mFragmentList.add(dzfFragment);
		mFragmentList.add(dcxFragment);
		mFragmentList.add(dpjFragment);

		mFragmentAdapter = new FragmentAdapter(getSupportFragmentManager(), mFragmentList);
		contentVp.setAdapter(mFragmentAdapter);// 给ViewPager设置适配器
		contentVp.setCurrentItem(currIndex);// 设置当前显示标签页为第一页
		// Keeps one page on each side of the current one; pages further away may lose their views.
		contentVp.setOffscreenPageLimit(1);
		contentVp.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrolled(int position, float offset, int offsetPixels) {
				LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) lineIv.getLayoutParams();
				// Example: with lineWidth 270, position 1 and offsetPixels 540 give 270 + 135 =
				// 405. Dividing by 4 keeps the underline under the tabs when each page is as wide
				// as the screen.
				lp.leftMargin = lineWidth * position + offsetPixels / 4;
				lineIv.setLayoutParams(lp);
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}

			@Override
			public void onPageSelected(int position) {
				currIndex = position;
				// setChecked(true) here calls onCheckedChanged, which sets the pager to the page
				// already selected.
				if (mFragmentList != null && mFragmentList.size() > 0) {
					for (int i = 0; i < mFragmentList.size(); i++) {
						BaseFragment fragment = mFragmentList.get(i);
						if (fragment != null) {
							if (i == position) {
								fragment.onResumeFragment();
								tabRbs[i].setChecked(true);
							} else {
								fragment.onPauseFragment();
								tabRbs[i].setChecked(false);
							}
						}
					}
				}
			}
		});
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Uncheck events, including those from setChecked(false) below, are ignored, so only the
		// newly checked button moves the pager. Buttons are matched by view id.
		if (isChecked) {
			for (int i = 0; i < tabRbs.length; i++) {
				if (tabRbs[i].getId() == buttonView.getId()) {
					tabRbs[i].setChecked(true);
					contentVp.setCurrentItem(i);
				} else {
					tabRbs[i].setChecked(false);
				}
			}
		}
	}

	private void refresh(String days) {
		// currIndex starts at 0 and changes only in onPageSelected; the cast relies on every entry
		// being a DdglFragment, as initView builds them.
		if (mFragmentList.get(currIndex) != null) {
			((DdglFragment) mFragmentList.get(currIndex)).refresh(days);
		}
	}

	private void showDateDialog() {
		// The four options send "3", "7", "30" and "90", which DdglFragment.refresh stores as its
		// sxtime day filter.
		DialogFourItem
				.show("三天内", "一周内", "一个月内", "三个月内", new OnClickInterface() {

					@Override
					public void onClick() {
						refresh("3");
					}
				}, new OnClickInterface() {
					@Override
					public void onClick() {
						refresh("7");
					}
				}, new OnClickInterface() {
					@Override
					public void onClick() {
						refresh("30");
					}
				}, new OnClickInterface() {
					@Override
					public void onClick() {
						refresh("90");
					}
				});
	}

	@Override
	public void onClick(View v) {
		// The back image finishes the activity; the right title text opens the date dialog.
		switch (v.getId()) {
			case R.id.titleleft_iv:
				finish();
				break;
			case R.id.titleright_tv:
				showDateDialog();
				break;

			default:
				break;
		}
	}

}
