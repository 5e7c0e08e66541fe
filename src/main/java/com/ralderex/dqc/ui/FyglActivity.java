/*
 * Shows a paged list loaded from the server, with pull-to-refresh and load-more driven through
 * RefreshViewLoadMoreProxy. The shared isRefresh flag tells each reply whether it belongs to a
 * refresh (page 1, replaces mList) or a load-more (next page, appended). getList posts the page.
 * Success and server errors reach mHandler as messages 0 and 1, transport errors reach
 * errorListener, and each of these paths ends the list's refresh indicator. The page number lives
 * in the proxy: refresh sets it to 1, load-more raises it before asking, and a failed load-more
 * steps it back.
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
import com.ralderex.dqc.adapter.FyglAdapter;
import com.ralderex.dqc.entity.BaseListEntity;
import com.ralderex.dqc.entity.FyglEntity;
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

public class FyglActivity extends BaseActivity implements LoadingListener , RefreshViewLoadMoreProxy.OnLoadDataActionListener, View.OnClickListener{

    private ImageView backIv;
    private TextView titleTv;

    private PullToRefreshListView listView;
    private RefreshViewLoadMoreProxy rViewLoadMoreProxy;
    private LoadingHelper loadingHelper;
    /**
     * Starts true so the first load from onCreate is handled as a refresh, which hides the loading
     * view when the reply arrives.
     */
    private boolean isRefresh = true;

    private FyglAdapter mAdapter = null;
    /**
     * The same list is handed to the adapter, so changes here appear after notifyDataSetChanged.
     */
    private List<FyglEntity> mList = new ArrayList<FyglEntity>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fygl);
        initView();
        // initView must run first because the offline branch uses loadingHelper; offline, the
        // empty view is shown and OnRetryClick is the way to load again.
        if(NetIsConnectUtil.isConnect(FyglActivity.this)){
            getList("1");
        }else{
            loadingHelper.HideLoading(View.GONE);
            loadingHelper.ShowEmptyData();
        }
    }

    private void initView() {
        backIv = (ImageView) findViewById(R.id.titleleft_iv);
        backIv.setOnClickListener(this);
        titleTv = (TextView) findViewById(R.id.titlename_tv);
        titleTv.setText("房源管理");

        loadingHelper = new LoadingHelper(this, findViewById(R.id.loading_prompt_linear), findViewById(R.id.loading_empty_prompt_linear));
        loadingHelper.ShowLoading();
        loadingHelper.SetListener(this);

        listView = (PullToRefreshListView) findViewById(R.id.list);
        rViewLoadMoreProxy = new RefreshViewLoadMoreProxy(listView, 1);
        rViewLoadMoreProxy.setOnLoadDataActionListener(this);
        // The page starts at 1, matching the "1" requested by onCreate.
        rViewLoadMoreProxy.setmPage(1);
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        mAdapter = new FyglAdapter(this, R.layout.row_fygl, mList);
        listView.setAdapter(mAdapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (mList == null || position > mList.size())
                    return;
            }
        });

    }

    /**
     * The page is sent as a string, e.g. "3"; callers set the proxy's page to the same number
     * before calling.
     */
    private void getList(String page){
        HashMap<String, String> params = HttpParams.getRequestNetHashMap(FyglActivity.this);
        params.put("page", page);
        HttpVolleyRequest<BaseListEntity<FyglEntity>> request = new HttpVolleyRequest<BaseListEntity<FyglEntity>>(FyglActivity.this);
        request.HttpVolleyRequestPost("https://api.elder-trip.example/app/merchant/room_guanli", params, BaseListEntity.class, FyglEntity.class, new Response.Listener<BaseListEntity<FyglEntity>>() {
            @Override
            public void onResponse(BaseListEntity<FyglEntity> listEntity) {
                if(listEntity.ret.equals("0")){
                    // A successful but empty page is sent as an empty list, so a refresh clears
                    // mList and the refresh indicators finish.
                    Message msg = mHandler.obtainMessage();
                    msg.what = 0;
                    msg.obj = listEntity.data.list != null ? listEntity.data.list : new ArrayList<FyglEntity>();
                    mHandler.sendMessage(msg);
                }else{
                    Message msg   = mHandler.obtainMessage();
                    msg.what = 1;
                    msg.obj = listEntity.msg;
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
                    // A refresh replaces the rows and a load-more appends them; e.g. page 2 with
                    // 10 rows after 10 shown gives 20.
                    if(isRefresh){
                        mList.clear();
                        mList.addAll((List<FyglEntity>)msg.obj);
                    }else{
                        mList.addAll((List<FyglEntity>)msg.obj);
                    }

                    if(mAdapter != null)
                        mAdapter.notifyDataSetChanged();
                    rViewLoadMoreProxy.loadDataActionComplete();
                    listView.onRefreshComplete();
                    // isRefresh is cleared after a refresh's reply, so the loading view is hidden
                    // once per refresh and the empty view appears only when that refresh returned
                    // no rows.
                    if (isRefresh) {
                        isRefresh = false;
                        loadingHelper.HideLoading(View.GONE);
                        if (mList.isEmpty()) {
                            loadingHelper.ShowEmptyData();
                        }
                    }
                    break;
                case 1:
                    // The empty state is shown only when a refresh fails. A failed load-more keeps
                    // the rows already shown and asks for the same page next time.
                    if (isRefresh) {
                        loadingHelper.HideLoading(View.GONE);
                        loadingHelper.ShowEmptyData();
                    } else {
                        rViewLoadMoreProxy.setmPage(rViewLoadMoreProxy.getPage() - 1);
                        rViewLoadMoreProxy.loadDataActionComplete();
                    }

                    listView.onRefreshComplete();

                    ToastUtil.show(FyglActivity.this, (String) msg.obj);
                    break;
                default:
                    break;
            }
            return false;
        }
    });

    /**
     * Handles transport failures like message 1 but shows no toast, and runs directly rather than
     * through mHandler.
     */
    private Response.ErrorListener errorListener() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                if(isRefresh){
                    loadingHelper.HideLoading(View.GONE);
                    loadingHelper.ShowEmptyData();
                }else{
                    // e.g. a failed request for page 3 moves the page back to 2, so the next
                    // onLoadMore raises it to 3 again.
                    rViewLoadMoreProxy.setmPage(rViewLoadMoreProxy.getPage() - 1);
                    rViewLoadMoreProxy.loadDataActionComplete();
                }
                listView.onRefreshComplete();
            }
        };
    }

    @Override
    public void OnRetryClick() {
        isRefresh = true;
        rViewLoadMoreProxy.setmPage(1);
        loadingHelper.ShowLoading();
        if(NetIsConnectUtil.isConnect(this)){
            getList("1");
        }else{
            loadingHelper.HideLoading(View.GONE);
            loadingHelper.ShowEmptyData();
        }
    }


    @Override
    public void onRefresh(int page, int dataCount) {
        isRefresh = true;
        // isRefresh is set even when offline. Offline, nothing is requested and the pull indicator
        // is closed after 200 ms.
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

    @Override
    public void onLoadMore(int page, int dataCount) {
        isRefresh = false;
        if (NetIsConnectUtil.isConnect(this)) {
            // Raised before the request so getList asks for the following page, e.g. page 1
            // becomes 2.
            rViewLoadMoreProxy.setmPage(rViewLoadMoreProxy.getPage() + 1);
            getList(String.valueOf(rViewLoadMoreProxy.getPage()));
        } else {
            // Offline, the page stays unchanged and only the indicator is closed after 200 ms.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    listView.onRefreshComplete();
                }
            }, 200);
        }
    }

    @Override
    public void onClick(View view) {
        // Only the back arrow is handled; it closes the screen.
        switch (view.getId()){
            case R.id.titleleft_iv:
                finish();
                break;
        }
    }
}
