/*
 * Gives fragments empty resume and pause hooks that subclasses may override.
 */
package com.ralderex.dqc.ui;

import android.support.v4.app.Fragment;

/**
 * Fragment基类，翻页时由宿主页面通知显示与隐藏
 */
public class BaseFragment extends Fragment {

	public void onResumeFragment() {
	}

	public void onPauseFragment() {
	}
}
