/*
 * Shows a web page in a WebView for feedback, with a button that places a phone call. newInstance
 * stores the page address in the fragment arguments. onCreateView appends the device unid and the
 * app name as parameters before initView loads the address. Every link clicked inside the page
 * opens in the same WebView.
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
import android.widget.ImageView;

import com.ralderex.dqc.MyApplication;
import com.ralderex.dqc.R;
import com.ralderex.dqc.utils.CallUtil;
import com.ralderex.dqc.utils.UrlJoin;

import java.util.HashMap;

/**
 * 功能：反馈
 * 
 */
public class FeedbackFragment extends BaseFragment implements View.OnClickListener {
	private ImageView backIv,callIv;

	private View view;
	private WebView wv;
	private String url = "";
	
	/**
	 * Use this factory rather than the constructor, because onCreateView reads the address only
	 * from the arguments bundle.
	 */
	public static FeedbackFragment newInstance(String url){
		FeedbackFragment sf = new FeedbackFragment();
		Bundle args = new Bundle();
		args.putString("url", url);
		sf.setArguments(args);
		return sf;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.activity_feedback, container, false);
		Bundle args = getArguments();
		if(args != null){
			try {
				HashMap<String, String> params = new HashMap<String, String>();
				params.put("unid", MyApplication.getUnid());
				params.put("app_name", getString(R.string.app_name));
				String u = args.getString("url");
				// If building the address throws, the hosting activity is finished; initView still
				// runs and loads whatever url holds.
				url = UrlJoin.MakeURL(u, params);
			} catch (Exception e) {
				getActivity().finish();
			}
		}
		initView();
		return view;
	}
	
	private void initView() {
		backIv = (ImageView) view.findViewById(R.id.titleleft_iv);
		// The back arrow is hidden in this fragment; the call icon in the same title bar stays
		// active.
		backIv.setVisibility(View.GONE);
		callIv  = (ImageView) view.findViewById(R.id.iv_call);
		callIv.setOnClickListener(this);
		// 网页浏览
		wv = (WebView) view.findViewById(R.id.content_wv);
		// 设置支持Javascript
		wv.getSettings().setJavaScriptEnabled(true);
		wv.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		WebChromeClient wvcc = new WebChromeClient() {
			@Override
			public void onReceivedTitle(WebView view, String title) {
				super.onReceivedTitle(view, title);
			}
		};
		// 设置setWebChromeClient对象
		wv.setWebChromeClient(wvcc);
		// 加载、并显示网页
		wv.loadUrl(url);
		/**
		 * WebViewClient帮助WebView去处理一些页面控制和请求通知。
		 */
		wv.setWebViewClient(new WebViewClient() {
			// Returning true after loadUrl keeps every navigation inside this WebView instead of
			// handing it to an external browser.
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// 返回值是true的时候控制网页在WebView中去打开，如果为false调用系统浏览器或第三方浏览器
				view.loadUrl(url);
				return true;
			}
		});
		// Software rendering is applied only from KitKat onward; older versions keep the default
		// layer type.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			wv.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_call:
			// Dials the rgfw number from the cached user info through CallUtil.
			CallUtil.call(getActivity(), MyApplication.getUserInfo().rgfw);
			break;
		default:
			break;
		}
	}
	
}
