/*
 * Shows a pull-to-refresh list of YjInfo items, loaded in batches keyed by a last_time cursor.
 * getList posts the request and forwards each outcome as a message to mHandler. The handler either
 * replaces or extends mList according to isRefresh, moves lastTime and closes the loading
 * indicators. onRefresh and OnRetryClick reset the cursor and switch to replace mode, while
 * onLoadMore switches to append mode and keeps the cursor. Without a network connection no request
 * is sent and only the indicators are reset.
 */
package com.ralderex.dqc.ui;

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
import com.ralderex.dqc.adapter.YjAdapter;
import com.ralderex.dqc.entity.BaseListEntity;
import com.ralderex.dqc.entity.YjInfo;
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

public class YjFragment extends BaseFragment implements LoadingListener,
        RefreshViewLoadMoreProxy.OnLoadDataActionListener {
    private PullToRefreshListView listView;
    private RefreshViewLoadMoreProxy rViewLoadMoreProxy;
    private LoadingHelper loadingHelper;
    private View view;

    /**
     * True while the next successful batch replaces mList. Refresh and retry set it, onLoadMore
     * clears it, and the first successful batch after a refresh also clears it. Failures leave it
     * unchanged, so after a failed refresh the next success still replaces the list.
     */
    private boolean isRefresh = true;

    private YjAdapter mAdapter = null;
    private List<YjInfo> mList = new ArrayList<>();
    /**
     * Sent as last_time on every request. It is "0" after a refresh or retry, and after each
     * non-empty batch it holds that batch's last d_date, so a load-more asks relative to the last
     * row appended.
     */
    private String lastTime = "0";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.list_item, container, false);
        initView();
        // When offline at first display, no request is sent and the loading prompt is swapped for
        // the empty-data prompt; OnRetryClick starts over.
        if (NetIsConnectUtil.isConnect(getActivity())) {
            getList("1");
        } else {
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
        // The proxy is given this fragment as its load-data listener. Its page counter starts at
        // 1, and onLoadMore raises it by one.
        rViewLoadMoreProxy = new RefreshViewLoadMoreProxy(listView, 1);
        rViewLoadMoreProxy.setOnLoadDataActionListener(this);
        rViewLoadMoreProxy.setmPage(1);
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        // mAdapter is built with mList, and the handler only changes that list in place before
        // notifying the adapter, so mList must stay the same object.
        mAdapter = new YjAdapter(getActivity(), R.layout.row_yj, mList);
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (mList != null && position <= mList.size()) {
                }
            }
        });
    }

    /**
     * Posts only the shared HttpParams entries plus last_time. A ret of "0" becomes message 0
     * carrying the list, and any other ret becomes message 1 carrying response.msg. A failed
     * request goes to errorListener instead.
     */
    private void getList(final String page) {
        HashMap<String, String> params = HttpParams.getRequestNetHashMap(getActivity());
        params.put("last_time", lastTime);
        HttpVolleyRequest<BaseListEntity<YjInfo>> request = new HttpVolleyRequest<>(getActivity());
        request.HttpVolleyRequestPost("https://api.travel-app.example/app/dynamic/lists", params, BaseListEntity.class, YjInfo.class, new Response.Listener<BaseListEntity<YjInfo>>() {
            @Override
            public void onResponse(BaseListEntity<YjInfo> response) {
                if (response.ret.equals("0")) {
                    // A successful response with a null list is posted as an empty batch, so the
                    // pull indicator, the load-more state and the loading prompt still finish.
                    // Results go through mHandler, so the list and adapter are changed on the
                    // thread whose looper the handler took when the fragment was built.
                    Message msg = mHandler.obtainMessage();
                    msg.what = 0;
                    msg.obj = response.data.list != null ? response.data.list : new ArrayList<YjInfo>();
                    mHandler.sendMessage(msg);
                } else {
                    Message msg = mHandler.obtainMessage();
                    msg.what = 1;
                    msg.obj = response.msg;
                    mHandler.sendMessage(msg);
                }
            }
        }, errorListener());
    }

    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // Example: a refresh returning A and B sets mList to [A, B] and lastTime to
                    // B's d_date. A later load-more returning C gives [A, B, C] and C's d_date.
                    if (isRefresh) {
                        mList.clear();
                        mList.addAll((List<YjInfo>) msg.obj);
                    } else {
                        mList.addAll((List<YjInfo>) msg.obj);
                    }
                    // An empty batch keeps the cursor where it was.
                    if (((List<YjInfo>) msg.obj).size() > 0)
                        lastTime = ((List<YjInfo>) msg.obj).get(((List<YjInfo>) msg.obj).size() - 1).d_date;
                    if (mAdapter != null)
                        mAdapter.notifyDataSetChanged();
                    rViewLoadMoreProxy.loadDataActionComplete();
                    listView.onRefreshComplete();
                    // Only the first batch after a refresh or retry hides the loading prompt and
                    // may show the empty prompt; appended batches leave the prompts alone.
                    if (isRefresh) {
                        isRefresh = false;
                        loadingHelper.HideLoading(View.GONE);
                        if (mList.isEmpty())
                            loadingHelper.ShowEmptyData();
                    }
                    break;
                case 1:
                    // The empty-data prompt is shown only when refreshing. A failed load-more
                    // keeps the rows, shows the message and lets a later load-more try again.
                    if (isRefresh) {
                        loadingHelper.HideLoading(View.GONE);
                        loadingHelper.ShowEmptyData();
                    } else {
                        rViewLoadMoreProxy.loadDataActionComplete();
                    }
                    listView.onRefreshComplete();
                    ToastUtil.show(getActivity(), (String) msg.obj);
                    break;
            }
            // Returning false also passes the message to Handler.handleMessage, which does nothing
            // for a plain Handler.
            return false;
        }
    });

    /**
     * Handles request failures like message 1 but shows no toast; isRefresh is left unchanged.
     */
    private Response.ErrorListener errorListener() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (isRefresh) {
                    loadingHelper.HideLoading(View.GONE);
                    loadingHelper.ShowEmptyData();
                } else {
                    rViewLoadMoreProxy.loadDataActionComplete();
                }
                listView.onRefreshComplete();
            }
        };
    }

    @Override
    public void OnRetryClick() {
        isRefresh = true;
        lastTime = "0";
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
    public void onRefresh(int page, int dataCount) {
        isRefresh = true;
        lastTime = "0";
        if (NetIsConnectUtil.isConnect(getActivity())) {
            rViewLoadMoreProxy.setmPage(1);
            getList("1");
        } else {
            // When offline, no request is made, and the pull indicator is closed 200 ms later
            // through a Handler on the calling thread's looper.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    listView.onRefreshComplete();
                }
            }, 200);
        }
    }

    @Override
    public void onLoadMore(int page, int dataCount) {
        // isRefresh is cleared before the network check, but the page counter rises (for example
        // from 1 to 2) only when a request is actually sent. lastTime is kept, so the server gets
        // the current cursor.
        isRefresh = false;
        if (NetIsConnectUtil.isConnect(getActivity())) {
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
