/*
 * Serves ViewPager pages from a caller-supplied list of BaseFragment objects, with the page count
 * taken from the list size.
 */
package com.ralderex.dqc.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.ralderex.dqc.ui.BaseFragment;

import java.util.List;

/**
 * ViewPager的Fragment适配器
 *
 */
public class FragmentAdapter extends FragmentPagerAdapter {
	/**
	 * Kept by reference, so later changes to the caller's list change what getItem and getCount
	 * return.
	 */
	private List<BaseFragment> fragmentList;

	public FragmentAdapter(FragmentManager fm, List<BaseFragment> fragmentList) {
		super(fm);
		this.fragmentList = fragmentList;
	}

	@Override
	public Fragment getItem(int position) {
		return fragmentList.get(position);
	}

	@Override
	public int getCount() {
		return fragmentList.size();
	}
}
