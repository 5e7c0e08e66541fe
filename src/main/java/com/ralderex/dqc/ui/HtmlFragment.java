/*
 * Shows a web page in a WebView whose address is the "url" argument with the stored unid and the
 * app name added through UrlJoin.MakeURL. newInstance sets that argument; without arguments the
 * WebView loads an empty url. Links clicked in the page open in the same WebView.
 */
package com.ralderex.dqc.ui;

import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ralderex.dqc.MyApplication;
import com.ralderex.dqc.R;
import com.ralderex.dqc.utils.UrlJoin;

import java.util.HashMap;

/**
 * 功能：网页
 */
public class HtmlFragment extends BaseFragment {
	private View view;
	private WebView wv;
	private String url = "";

	public static HtmlFragment newInstance(String url) {
		HtmlFragment sf = new HtmlFragment();
		Bundle args = new Bundle();
		args.putString("url", url);
		sf.setArguments(args);
		return sf;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fr_html, container, false);
		Bundle args = getArguments();
		if (args != null) {
			HashMap<String, String> params = new HashMap<String, String>();
			// Read at view creation, so the page gets the unid current at that moment, which is
			// empty after reLogin.
			params.put("unid", MyApplication.getUnid());
			params.put("app_name", getString(R.string.app_name));
			url = UrlJoin.MakeURL(args.getString("url"), params);
		}
		initView();
		return view;
	}

	private void initView() {
		wv = (WebView) view.findViewById(R.id.content_wv);
		// 设置支持Javascript
		wv.getSettings().setJavaScriptEnabled(true);
		wv.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		wv.setWebChromeClient(new WebChromeClient());
		wv.loadUrl(url);
		wv.setWebViewClient(new WebViewClient() {
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// 在WebView中打开链接
				view.loadUrl(url);
				// Returning true marks the load as handled here, so the link does not leave for an
				// outside browser.
				return true;
			}
		});
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			// From KitKat on, a software layer makes the WebView draw on the CPU instead of the
			// GPU.
			wv.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}
	}
}
