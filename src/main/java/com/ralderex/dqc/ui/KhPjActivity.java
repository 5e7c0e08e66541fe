/*
 * Shows paged review entries in a pull-to-refresh list, with an optional time window chosen from a
 * four-option dialog. getList posts the page and the sxtime window. Its callback turns the reply
 * into Handler message 0, carrying a list, or message 1, carrying the server's message. The
 * Handler replaces or appends to mList depending on isRefresh. The two pieces of shared state are
 * isRefresh and the page held by RefreshViewLoadMoreProxy: refresh paths set page 1 and isRefresh
 * true, load-more raises the page before its request, and the failure paths lower it again.
 * LoadingHelper shows the loading view until the first refresh result and shows the empty view
 * when nothing came back.
 */
package com.ralderex.dqc.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ralderex.dqc.R;
import com.ralderex.dqc.adapter.KhpjAdapter;
import com.ralderex.dqc.dialog.DialogFourItem;
import com.ralderex.dqc.dialog.OnClickInterface;
import com.ralderex.dqc.entity.BaseListEntity;
import com.ralderex.dqc.entity.CommentInfo;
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

public class KhPjActivity extends BaseActivity implements LoadingListener, RefreshViewLoadMoreProxy.OnLoadDataActionListener, View.OnClickListener {

    private ImageView backIv;
    private TextView titleTv, rightTv;
    private PullToRefreshListView listView;
    /**
     * True means the next result replaces mList; false means the result is appended. It starts
     * true so the first page replaces the list.
     */
    private boolean isRefresh = true;
    private RefreshViewLoadMoreProxy rViewLoadMoreProxy;
    private LoadingHelper loadingHelper;
    private KhpjAdapter mAdapter = null;
    private List<CommentInfo> mList = new ArrayList<CommentInfo>();
    /**
     * Sent as sxtime. It is "0" until the dialog stores "3", "7", "30" or "90", and it is kept for
     * every later page request.
     */
    private String time = "0";

    private Handler mHandler = new Handler(new Handler.Callback() {

        @SuppressWarnings("unchecked")
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    if (isRefresh) {
                        mList.clear();
                        // On success the callback always puts a List here, never null, so this
                        // cast and addAll are safe to run.
                        mList.addAll((List<CommentInfo>) msg.obj);
                    } else {
                        mList.addAll((List<CommentInfo>) msg.obj);
                    }
                    if (mAdapter != null) {
                        mAdapter.notifyDataSetChanged();
                    }
                    // Ends both the proxy's load-more state and the pull-to-refresh indicator,
                    // whether or not any rows arrived.
                    rViewLoadMoreProxy.loadDataActionComplete();
                    listView.onRefreshComplete();
                    // Only a refresh result hides the loading view. If the new page left mList
                    // empty, for example when a three-day window has no entries, the empty view is
                    // shown.
                    if (isRefresh) {
                        isRefresh = false;
                        loadingHelper.HideLoading(View.GONE);
                        if (mList.isEmpty()) {
                            loadingHelper.ShowEmptyData();
                        }
                    }
                    break;
                case 1:
                    if (isRefresh) {
                        loadingHelper.HideLoading(View.GONE);
                        loadingHelper.ShowEmptyData();
                    } else {
                        // A failed load-more had already raised the page, so it is stepped back.
                        // If page 3 fails, the proxy returns to 2 and the next load-more asks for
                        // 3 again.
                        rViewLoadMoreProxy.setmPage(rViewLoadMoreProxy.getPage() - 1);
                        rViewLoadMoreProxy.loadDataActionComplete();
                    }
                    listView.onRefreshComplete();
                    ToastUtil.show(KhPjActivity.this, (String) msg.obj);
                    break;
                default:
                    break;
            }
            return false;
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_khpj);

        initView();

        // When offline, no request is made and the empty view is shown instead; its retry reaches
        // OnRetryClick through the listener set in initView.
        if (NetIsConnectUtil.isConnect(this))
            getList("1");
        else {
            loadingHelper.HideLoading(View.GONE);
            loadingHelper.ShowEmptyData();
        }
    }

    private void initView() {
        backIv = (ImageView) findViewById(R.id.titleleft_iv);
        backIv.setOnClickListener(this);
        titleTv = (TextView) findViewById(R.id.titlename_tv);
        titleTv.setText("客户评价");
        rightTv = (TextView) findViewById(R.id.titleright_tv);
        rightTv.setText("选择日期");
        rightTv.setVisibility(View.VISIBLE);
        rightTv.setOnClickListener(this);

        loadingHelper = new LoadingHelper(this, findViewById(R.id.loading_prompt_linear), findViewById(R.id.loading_empty_prompt_linear));
        loadingHelper.ShowLoading();
        loadingHelper.SetListener(this);

        listView = (PullToRefreshListView) findViewById(R.id.list);
        // The page is set to 1 here to match the first getList("1") call made in onCreate.
        rViewLoadMoreProxy = new RefreshViewLoadMoreProxy(listView, 1);
        rViewLoadMoreProxy.setOnLoadDataActionListener(this);
        rViewLoadMoreProxy.setmPage(1);
        // Only pull-down is enabled on the list itself; further pages arrive through the proxy's
        // onLoadMore.
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        mAdapter = new KhpjAdapter(this, R.layout.row_khpj, mList);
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
     * The page is sent as a decimal string, for example "2" for the second page.
     */
    private void getList(String page) {
        HashMap<String, String> map = HttpParams.getRequestNetHashMap(this);
        map.put("page", page);
        map.put("sxtime", time);
        HttpVolleyRequest<BaseListEntity<CommentInfo>> request = new HttpVolleyRequest<BaseListEntity<CommentInfo>>(this);
        request.HttpVolleyRequestPost("https://api.tourapp.example/app/merchant/getreview", map, BaseListEntity.class, CommentInfo.class, new Response.Listener<BaseListEntity<CommentInfo>>() {
            @Override
            public void onResponse(BaseListEntity<CommentInfo> response) {
                if (response.ret.equals("0")) {
                    Message msg = mHandler.obtainMessage();
                    msg.what = 0;
                    // A null list is replaced by an empty one so the Handler can cast and add
                    // without a null check.
                    msg.obj = response.data.list != null ? response.data.list : new ArrayList<CommentInfo>();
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

    /**
     * Network errors follow the same paths as message 1, but show no toast.
     */
    private Response.ErrorListener errorListener() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (isRefresh) {
                    loadingHelper.HideLoading(View.GONE);
                    loadingHelper.ShowEmptyData();
                } else {
                    rViewLoadMoreProxy.setmPage(rViewLoadMoreProxy.getPage() - 1);
                    rViewLoadMoreProxy.loadDataActionComplete();
                }
                listView.onRefreshComplete();
            }
        };
    }

    @Override
    public void OnRetryClick() {
        // Resets to page 1 in refresh mode and shows the loading view again before requesting.
        isRefresh = true;
        rViewLoadMoreProxy.setmPage(1);
        loadingHelper.ShowLoading();
        if (NetIsConnectUtil.isConnect(this))
            getList("1");
        else {
            loadingHelper.HideLoading(View.GONE);
            loadingHelper.ShowEmptyData();
        }
    }

    @Override
    public void onRefresh(int page, int dataCount) {
        isRefresh = true;
        if (NetIsConnectUtil.isConnect(this)) {
            rViewLoadMoreProxy.setmPage(1);
            getList("1");
        } else {
            // When offline, no request is sent and the pull indicator is simply closed after 200
            // ms.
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
        isRefresh = false;
        if (NetIsConnectUtil.isConnect(this)) {
            // The page is raised before the request so the number sent is the next one; the
            // failure paths undo this.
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

    private void refresh() {
        isRefresh = true;
        if (NetIsConnectUtil.isConnect(this)) {
            rViewLoadMoreProxy.setmPage(1);
            getList("1");
        } else {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    listView.onRefreshComplete();
                }
            }, 200);
        }
    }

    /**
     * Stores the window first, so the page-1 request made by refresh already carries the new
     * sxtime.
     */
    private void refresh(String days) {
        time = days;
        refresh();
    }

    private void showDateDialog() {
        // The four options map in order to the windows "3", "7", "30" and "90".
        DialogFourItem.show("三天内", "一周内", "一个月内", "三个月内", new OnClickInterface() {
            @Override
            public void onClick() {
                refresh("3");
            }
        }, new OnClickInterface() {
            @Override
            public void onClick() {
                refresh("7");
            }
        }, new OnClickInterface() {
            @Override
            public void onClick() {
                refresh("30");
            }
        }, new OnClickInterface() {
            @Override
            public void onClick() {
                refresh("90");
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.titleleft_iv:
                finish();
                break;
            case R.id.titleright_tv:
                showDateDialog();
                break;
        }
    }
}
