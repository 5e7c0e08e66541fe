/*
 * Single-method callback: implementers decide what OnRetryClick does.
 */
package com.ralderex.dqc.utils;

public interface LoadingListener {
	/**
	 * 重试点击事件
	 */
	public void OnRetryClick();
}
