/*
 * Adds no behaviour to ViewPager; its two constructors let it be built from code or from a layout.
 */
package com.ralderex.dqc.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * 主页面ViewPager
 *
 */
public class MainViewPager extends ViewPager {

	public MainViewPager(Context context) {
		super(context);
	}

	public MainViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
