/*
 * Shows one type of order as a paged, pull-to-refresh list, with the type read from the fragment
 * arguments. onCreateView builds the views and asks for page 1 when online, or shows the empty
 * view when not. Each request posts page and type. Replies are passed to mHandler as messages,
 * which replaces rows on a refresh, appends them on load-more and drives the loading views;
 * transport errors are handled directly in errorListener. onRefresh, onLoadMore and OnRetryClick
 * set isRefresh and the proxy's page counter before each request, and a failed load-more steps
 * that counter back.
 */
package com.ralderex.dqc.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ralderex.dqc.R;
import com.ralderex.dqc.adapter.DdAdapter;
import com.ralderex.dqc.entity.BaseListEntity;
import com.ralderex.dqc.entity.DdInfo;
import com.ralderex.dqc.http.HttpParams;
import com.ralderex.dqc.http.HttpVolleyRequest;
import com.ralderex.dqc.utils.LoadingHelper;
import com.ralderex.dqc.utils.LoadingListener;
import com.ralderex.dqc.utils.NetIsConnectUtil;
import com.ralderex.dqc.utils.RefreshViewLoadMoreProxy;
import com.ralderex.dqc.utils.ToastUtil;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DdItemFragment extends BaseFragment implements LoadingListener, RefreshViewLoadMoreProxy.OnLoadDataActionListener {

	/**
	 * These pass through newInstance and are sent as the "type" request parameter; only the int
	 * travels, so getList forwards whatever value was given.
	 */
	public static int	TYPE_QB		= 0;
	public static int	TYPE_DZF	= 1;
	public static int	TYPE_DCX	= 2;
	public static int	TYPE_DPJ	= 3;
	public static int	TYPE_QXTK	= 4;

	/**
	 * Stays 0, the same value as TYPE_QB, when the fragment has no arguments bundle.
	 */
	private int mType;

	private View				view;
	private LoadingHelper		loadingHelper;
	private RefreshViewLoadMoreProxy rViewLoadMoreProxy;
	private PullToRefreshListView	listView;

	/**
	 * Decides whether a successful page replaces the rows (true) or is appended (false), and
	 * whether a failure falls back to the full-page empty view. It is cleared only after a refresh
	 * has delivered its page.
	 */
	private boolean				isRefresh	= true;	// true:下拉刷新,false:上拉加载更多

	private DdAdapter			mAdapter	= null;
	private List<DdInfo> mList		= new ArrayList<DdInfo>();

	/**
	 * The type travels in the arguments bundle under "type", which onCreateView reads back, so it
	 * is still there when the framework recreates the fragment.
	 */
	public static DdItemFragment newInstance(int type) {
		final DdItemFragment sf = new DdItemFragment();
		final Bundle b = new Bundle();
		b.putInt("type", type);
		sf.setArguments(b);
		return sf;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		view = inflater.inflate(R.layout.list_item, container, false);

		final Bundle b = getArguments();
		if (b != null) {
			try {
				mType = b.getInt("type");
			} catch (final Exception e) {
				// If reading the type fails, the host activity is finished and no view is
				// returned.
				getActivity().finish();
				return null;
			}
		}

		// initView must come first: it creates loadingHelper, which is used just below, and shows
		// the loading view.
		initView();
		isRefresh = true;
		if (NetIsConnectUtil.isConnect(getActivity())) {
			getList("1");
		} else {
			// No request is sent offline; OnRetryClick, the LoadingListener callback registered in
			// initView, repeats this check.
			loadingHelper.HideLoading(View.GONE);
			loadingHelper.ShowEmptyData();
		}
		return view;
	}

	private void initView() {
		loadingHelper = new LoadingHelper(getActivity(), view.findViewById(R.id.loading_prompt_linear),
				view.findViewById(R.id.loading_empty_prompt_linear));
		loadingHelper.ShowLoading();
		loadingHelper.SetListener(this);

		listView = (PullToRefreshListView) view.findViewById(R.id.list);
		rViewLoadMoreProxy = new RefreshViewLoadMoreProxy(listView, 1);
		rViewLoadMoreProxy.setOnLoadDataActionListener(this);
		// The counter starts at 1, so the first load-more asks for page 2.
		rViewLoadMoreProxy.setmPage(1);
		// Only the pull-down gesture is enabled here; load-more reaches onLoadMore through the
		// proxy's listener.
		listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);

		// mList is handed to the adapter, and handleMessage changes mList and then calls
		// notifyDataSetChanged.
		mAdapter = new DdAdapter(getActivity(), R.layout.row_dd, mList);
		listView.setAdapter(mAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The tapped position is not passed on, so each row opens the same detail screen.
				if (mList != null && position <= mList.size()) {
					getActivity().startActivity(new Intent(getActivity(), DdDetailActivity.class));
				}
			}
		});
	}

	/*
	 * 查询订单列表
	 */
	private void getList(final String page) {
		HashMap<String, String> params = HttpParams.getRequestNetHashMap(getActivity());
		params.put("page", page);
		params.put("type", mType + "");
		HttpVolleyRequest<BaseListEntity<DdInfo>> request = new HttpVolleyRequest<BaseListEntity<DdInfo>>(getActivity());
		request.HttpVolleyRequestPost("https://api.example/app/pay/orderlist", params, BaseListEntity.class, DdInfo.class,
				new Response.Listener<BaseListEntity<DdInfo>>() {
					@Override
					public void onResponse(BaseListEntity<DdInfo> response) {
						if (response.ret.equals("0")) {
							// A "0" response with a null list is posted as an empty page, so a
							// refresh still replaces the rows and the loading view finishes.
							// Results go through mHandler rather than being applied here, so
							// list changes, adapter notification and loading-view updates all
							// happen in handleMessage.
							Message msg = mHandler.obtainMessage();
							msg.what = 0;
							msg.obj = response.data.list != null ? response.data.list : new ArrayList<DdInfo>();
							mHandler.sendMessage(msg);
						} else {
							// Any ret other than "0" carries the server's msg, which handleMessage
							// shows as a toast.
							Message msg = mHandler.obtainMessage();
							msg.what = 1;
							msg.obj = response.msg;
							mHandler.sendMessage(msg);
						}
					}
				}, errorListener());
	}

	private Response.ErrorListener errorListener() {
		return new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				if (isRefresh) {
					loadingHelper.HideLoading(View.GONE);
					loadingHelper.ShowEmptyData();
				} else {
					// The failed page is asked for again by the next load-more.
					rViewLoadMoreProxy.setmPage(rViewLoadMoreProxy.getPage() - 1);
					rViewLoadMoreProxy.loadDataActionComplete();
				}
				listView.onRefreshComplete();
			}
		};
	}

	/**
	 * The callback runs on the Looper of the thread that constructs the fragment, since the
	 * Handler is created with no Looper argument.
	 */
	private Handler mHandler = new Handler(new Handler.Callback() {

		@SuppressWarnings("unchecked")
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
				case 0: // 列表
					// Example: a refresh returning 10 rows leaves 10; a following load-more
					// returning 10 more leaves 20.
					if (isRefresh) {
						mList.clear();
						mList.addAll((List<DdInfo>) msg.obj);
					} else {
						mList.addAll((List<DdInfo>) msg.obj);
					}
					if (mAdapter != null) {
						mAdapter.notifyDataSetChanged();
					}
					rViewLoadMoreProxy.loadDataActionComplete();
					listView.onRefreshComplete();
					// Only a refresh touches the loading views, and the empty view appears if the
					// page left no rows.
					if (isRefresh) {
						isRefresh = false;
						loadingHelper.HideLoading(View.GONE);
						if (mList.isEmpty()) {
							loadingHelper.ShowEmptyData();
						}
					}
					break;
				case 1: // 请求网络失败
					if (isRefresh) {
						loadingHelper.HideLoading(View.GONE);
						loadingHelper.ShowEmptyData();
					} else {
						// Example: load-more moved the counter from 2 to 3 and the server refused;
						// the counter goes back to 2, so the next load-more asks for page 3 again.
						rViewLoadMoreProxy.setmPage(rViewLoadMoreProxy.getPage() - 1);
						rViewLoadMoreProxy.loadDataActionComplete();
					}
					listView.onRefreshComplete();
					ToastUtil.show(getActivity(), (String) msg.obj);
					break;
			}
			return false;
		}
	});

	@Override
	public void OnRetryClick() {
		// The page is reset to 1 and the loading view shown again before the connectivity check.
		isRefresh = true;
		rViewLoadMoreProxy.setmPage(1);
		loadingHelper.ShowLoading();
		if (NetIsConnectUtil.isConnect(getActivity())) {
			getList("1");
		} else {
			loadingHelper.HideLoading(View.GONE);
			loadingHelper.ShowEmptyData();
		}
	}

	@Override
	public void onRefresh(int page, final int dataCount) {
		isRefresh = true;
		if (NetIsConnectUtil.isConnect(getActivity())) {
			rViewLoadMoreProxy.setmPage(1);
			getList("1");
		} else {
			// Offline, no request is sent and isRefresh stays true; only the indicator is stopped,
			// 200 ms later, through a new Handler on the calling thread.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					listView.onRefreshComplete();
				}
			}, 200);
		}
	}

	@Override
	public void onLoadMore(int page, final int dataCount) {
		// Set before the request so its page is appended; the page and dataCount arguments are not
		// used, and the proxy's counter is used instead.
		isRefresh = false;
		if (NetIsConnectUtil.isConnect(getActivity())) {
			// The counter is raised before sending, so after a refresh it goes from 1 and "2" is
			// requested.
			rViewLoadMoreProxy.setmPage(rViewLoadMoreProxy.getPage() + 1);
			getList(String.valueOf(rViewLoadMoreProxy.getPage()));
		} else {
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					listView.onRefreshComplete();
				}
			}, 200);
		}
	}

}
