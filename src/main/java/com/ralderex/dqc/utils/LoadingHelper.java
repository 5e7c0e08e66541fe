/*
 * Switches a list between its loading view and its failed-load view, and passes taps on the failed
 * view to a retry listener that can be set later.
 */
package com.ralderex.dqc.utils;

import android.content.Context;
import android.view.View;

/**
 * 列表加载中、加载失败（点击重试）提示
 */
public class LoadingHelper {
	private View loadingView;// 加载中
	private View emptyView;// 加载失败，点击重试
	private LoadingListener mListener;

	public LoadingHelper(Context context, View loadingView, View emptyView) {
		this.loadingView = loadingView;
		this.emptyView = emptyView;
		emptyView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A tap made before SetListener has been called is ignored.
				if (mListener != null) {
					mListener.OnRetryClick();
				}
			}
		});
	}

	public void ShowLoading() {
		loadingView.setVisibility(View.VISIBLE);
		emptyView.setVisibility(View.GONE);
	}

	public void HideLoading(int visibility) {
		loadingView.setVisibility(visibility);
		emptyView.setVisibility(View.GONE);
	}

	/**
	 * Leaves the loading view as it is; HideLoading is the method that sets it.
	 */
	public void ShowEmptyData() {
		emptyView.setVisibility(View.VISIBLE);
	}

	public void SetListener(LoadingListener listener) {
		mListener = listener;
	}
}
