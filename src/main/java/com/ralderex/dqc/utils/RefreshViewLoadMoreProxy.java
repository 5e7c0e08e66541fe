/*
 * Connects a PullToRefreshListView's pull-to-refresh and reached-the-end events to one listener,
 * passing along the current page and the number of data rows.
 */
package com.ralderex.dqc.utils;

import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

/**
 * 列表下拉刷新、滑到底部加载更多
 * 
 * 页码由调用者设置；加载更多后须调用 loadDataActionComplete() 才会再次触发加载更多
 */
public class RefreshViewLoadMoreProxy {
	private PullToRefreshListView mListView;
	private int mPage;
	// 正在等待数据（开始时等待第一页）
	private boolean isLoading = true;
	private OnLoadDataActionListener mListener;

	public RefreshViewLoadMoreProxy(PullToRefreshListView list, int page) {
		mListView = list;
		mPage = page;
		list.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// Refresh neither checks nor sets isLoading.
				if (mListener != null) {
					mListener.onRefresh(mPage, getDataCount());
				}
			}
		});
		list.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
			@Override
			public void onLastItemVisible() {
				// The flag is set before calling out, so a burst of end-of-list events starts only
				// one load-more until loadDataActionComplete clears the flag.
				if (!isLoading && mListener != null) {
					isLoading = true;
					mListener.onLoadMore(mPage, getDataCount());
				}
			}
		});
	}

	private int getDataCount() {
		ListView lv = mListView.getRefreshableView();
		// The adapter count minus the header and footer views: 12 entries with one header and one
		// footer give 10 rows.
		return lv.getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount();
	}

	public void setOnLoadDataActionListener(OnLoadDataActionListener listener) {
		mListener = listener;
	}

	public void setmPage(int page) {
		mPage = page;
	}

	public int getPage() {
		return mPage;
	}

	/**
	 * 一页数据加载完成，可以再次加载更多
	 */
	public void loadDataActionComplete() {
		// BrowsingJobsTest reads this flag through reflection by its name, isLoading.
		isLoading = false;
	}

	public interface OnLoadDataActionListener {
		void onRefresh(int page, int dataCount);

		void onLoadMore(int page, int dataCount);
	}
}
