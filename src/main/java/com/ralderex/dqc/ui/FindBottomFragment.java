/*
 * Hosts two child pages in a swipeable pager, with two radio-button tabs and a sliding underline
 * kept in step with it. Tapping a tab goes through onCheckedChanged to setCurrentItem; the pager
 * then calls onPageSelected, which does the same work as a swipe. That callback records currIndex,
 * checks the matching tab, resumes the selected page and pauses the other. While a swipe is in
 * progress, onPageScrolled slides the underline by one lineWidth per page. Index i in tabRbs and
 * index i in mFragmentList must describe the same page.
 */
package com.ralderex.dqc.ui;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import com.ralderex.dqc.MyApplication;
import com.ralderex.dqc.R;
import com.ralderex.dqc.adapter.FragmentAdapter;
import com.ralderex.dqc.utils.PxDpUtil;
import com.ralderex.dqc.widget.CustomViewPager;

import java.util.ArrayList;
import java.util.List;

public class FindBottomFragment extends BaseFragment implements CompoundButton.OnCheckedChangeListener {
	private View view;
	private RadioButton jdRb, shRb;
	private RadioButton[] tabRbs;
	private ImageView lineIv;
	private CustomViewPager contentVp;
	/**
	 * Pixel width of the underline, converted from 120dp; it is also the distance the underline
	 * moves for each page.
	 */
	private int lineWidth; // 游标宽度
	private int screenWidth;
	private JdFragment jdFragment;
	private ShFragment shFragment;
	// 存放Fragment的集合
	private List<BaseFragment> mFragmentList = new ArrayList<BaseFragment>();
	private FragmentAdapter mFragmentAdapter;
	/**
	 * Applied as the starting page in initView and updated on every page selection.
	 */
	private int currIndex = 0; // 当前页卡编号

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fr_find_bottom, container, false);
		initView();
		return view;
	}

	private void initView() {
		jdRb = (RadioButton) view.findViewById(R.id.rb_jd);
		shRb = (RadioButton) view.findViewById(R.id.rb_sh);
		// Kept in the same order as mFragmentList, so tab i selects page i.
		tabRbs = new RadioButton[] { jdRb, shRb };
		jdRb.setOnCheckedChangeListener(this);
		shRb.setOnCheckedChangeListener(this);

		lineIv = (ImageView) view.findViewById(R.id.line_iv);
		contentVp = (CustomViewPager) view.findViewById(R.id.content_vp);

		screenWidth = MyApplication.getWindowWidth(getActivity());
		lineWidth = PxDpUtil.dip2px(getActivity(), 120);
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) lineIv.getLayoutParams();
		params.width = lineWidth;
		lineIv.setLayoutParams(params);

		jdFragment = new JdFragment();
		shFragment = new ShFragment();

		mFragmentList = new ArrayList<BaseFragment>();
		mFragmentList.add(jdFragment);
		mFragmentList.add(shFragment);

		mFragmentAdapter = new FragmentAdapter(getChildFragmentManager(), mFragmentList);
		contentVp.setAdapter(mFragmentAdapter);
		contentVp.setCurrentItem(currIndex);
		// With only two pages, a limit of one keeps both pages alive while the other is on screen.
		contentVp.setOffscreenPageLimit(1); // 设置预加载的数量

		contentVp.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// Checking a tab here calls back into onCheckedChanged, which asks the pager for
				// the page it already shows.
				currIndex = position;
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

			@Override
			public void onPageScrolled(int position, float offset, int offsetPixels) {
				LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) lineIv.getLayoutParams();
				// The margin follows the swipe position: position 0 with offset 0.5 gives half a
				// lineWidth, and position 1 with offset 0 gives a full lineWidth.
				lp.leftMargin = (int) (lineWidth * (position + offset));
				lineIv.setLayoutParams(lp);
			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Uncheck events are ignored, so only the newly checked button drives the change; the loop
		// unchecks the other tabs by hand so that just one stays checked.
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

}
