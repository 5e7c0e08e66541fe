/*
 * ViewPager whose height follows the current page. It measures normally, then measures the current
 * page with no height limit, then measures itself again at that height. Each page change requests
 * a new layout.
 */
package com.ralderex.dqc.widget;

import android.content.Context;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * 高度随当前页内容变化的ViewPager（用于ScrollView中）
 *
 */
public class CustomViewPager extends ViewPager {

	public CustomViewPager(Context context) {
		super(context);
		init();
	}

	public CustomViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		// 换页后按新页面的高度重新测量
		addOnPageChangeListener(new SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				requestLayout();
			}

			@Override
			public void onPageScrollStateChanged(int state) {
				if (state == SCROLL_STATE_IDLE) {
					requestLayout();
				}
			}
		});
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// 先让ViewPager生成页面
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		View page = getCurrentPage();
		if (page != null) {
			// The page gets the pager's inner width exactly and no height limit, so it reports its
			// full content height.
			int childWidth = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
			page.measure(MeasureSpec.makeMeasureSpec(childWidth, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
			int height = page.getMeasuredHeight() + getPaddingTop() + getPaddingBottom();
			// The pager's padding is added: a 600 px page with 10 px top and bottom padding gives
			// 620.
			super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
		}
	}

	/**
	 * 当前页面：Fragment适配器按当前项的Fragment查找；否则取左边离滚动位置最近的页面
	 * （未布局前各页都在0处，取第一个，ViewPager先添加当前页）
	 */
	private View getCurrentPage() {
		PagerAdapter adapter = getAdapter();
		// The count check keeps getItem from being called on an empty adapter, where the current
		// item 0 is out of range.
		if (adapter instanceof FragmentPagerAdapter && getCurrentItem() < adapter.getCount()) {
			Object item = ((FragmentPagerAdapter) adapter).getItem(getCurrentItem());
			for (int i = 0; i < getChildCount(); i++) {
				if (adapter.isViewFromObject(getChildAt(i), item)) {
					return getChildAt(i);
				}
			}
		}
		View page = null;
		int min = Integer.MAX_VALUE;
		int left = getScrollX() + getPaddingLeft();
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			// Decor children are not pages.
			if (((LayoutParams) child.getLayoutParams()).isDecor) {
				continue;
			}
			// The nearest left edge wins. For a 1080 px pager on item 2, with no padding or
			// margin, scrollX is 2160 and the page at 2160 is 0 away. On a tie the earlier child
			// is kept.
			int d = Math.abs(child.getLeft() - left);
			if (d < min) {
				min = d;
				page = child;
			}
		}
		return page;
	}
}
