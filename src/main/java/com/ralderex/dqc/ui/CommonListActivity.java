/*
 * Shows a paged, pull-to-refresh list of entries for one category, chosen by the type and title
 * extras, and opens a detail screen matching that type when a row is tapped. Replies from getList
 * are posted as messages to mHandler. mHandler either replaces the list (first load, pull-down
 * refresh, retry, filter change) or appends to it (load more), depending on the shared isRefresh
 * flag and the page counter kept in rViewLoadMoreProxy. For types that have a filter header,
 * getHeadData fills parallel title and value lists, and showTjDialog lets the user pick one entry.
 * The picked value is stored in a filter field and sent with every later list request, starting
 * again from page 1.
 */
package com.ralderex.dqc.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ralderex.dqc.MyApplication;
import com.ralderex.dqc.R;
import com.ralderex.dqc.adapter.CommonAdapter;
import com.ralderex.dqc.adapter.TextAdapter;
import com.ralderex.dqc.entity.BaseListEntity;
import com.ralderex.dqc.entity.CommonInfo;
import com.ralderex.dqc.entity.TjListEntity;
import com.ralderex.dqc.http.HttpParams;
import com.ralderex.dqc.http.HttpVolleyRequest;
import com.ralderex.dqc.utils.LoadingHelper;
import com.ralderex.dqc.utils.LoadingListener;
import com.ralderex.dqc.utils.NetIsConnectUtil;
import com.ralderex.dqc.utils.RefreshViewLoadMoreProxy;
import com.ralderex.dqc.utils.ToastUtil;
import com.ralderex.dqc.utils.TypeUtil;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 *
 * 列表页
 *
 */
public class CommonListActivity extends BaseActivity implements LoadingListener,
        RefreshViewLoadMoreProxy.OnLoadDataActionListener, View.OnClickListener {
	private LoadingHelper loadingHelper;
	private PullToRefreshListView listView;
    // 下拉刷新辅助类
    private RefreshViewLoadMoreProxy rViewLoadMoreProxy;

    private ImageView backIv;
    private TextView titleTv;

    private LinearLayout topLl;
    private LinearLayout jgLl,dzLl,lxLl,hpLl;

    private String title = "";
    /**
     * Replaced by the extra read in onCreate. TypeUtil uses it to pick the row layout, the header
     * and the detail screen, and it is also sent as the type parameter.
     */
    private String type = "7";
    /**
     * True while the next reply should replace mList and drive the full-screen loading view, and
     * false while it should be appended. Retry and refresh set it true; load more and a successful
     * refresh set it false.
     */
    private boolean isRefresh = true;

    private CommonAdapter mAdapter = null;
    private List<CommonInfo> mList = new ArrayList<CommonInfo>();

    /**
     * These lists come in pairs: the title at index i is shown in the filter dialog, and the value
     * at the same index is what gets sent. Each pair must keep the same length and order.
     */
    private List<String> priceTitle = new ArrayList<String>();
    private List<String> priceId = new ArrayList<String>();
    private List<String> typeTitle = new ArrayList<String>();
    private List<String> typeId = new ArrayList<String>();
    private List<String> placeTitle = new ArrayList<String>();
    private List<String> placeId = new ArrayList<String>();

    /**
     * Filter parameters sent with every getList call. Each starts at "0"; a dialog pick or the
     * ll_hp header overwrites one and reloads from page 1.
     */
    private String prange = "0";
    private String areaid = "0";
    private String rtype = "0";
    private String isgood = "0";

    /**
     * Starts the list screen. type selects the category and the detail screen; title is shown in
     * the title bar.
     */
    public static void entry(Activity ac, String type, String title) {
        Intent intent = new Intent(ac, CommonListActivity.class);
        intent.putExtra("type", type);
        intent.putExtra("title", title);
        ac.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list);
        Intent intent = getIntent();
        title = intent.getStringExtra("title");
        type = intent.getStringExtra("type");
        initView();
        // Only types with a filter header show the bar and request its options; the list request
        // below runs either way.
        if(TypeUtil.isHaveHead(type)){
            initHeadView();
            getHeadData();
        }
        if (NetIsConnectUtil.isConnect(this)) {
            getList("1");
        } else {
            // Without a network the loading view is swapped for the empty view, which offers retry
            // through OnRetryClick.
            loadingHelper.HideLoading(View.GONE);
            loadingHelper.ShowEmptyData();
        }
    }
    private void initView() {
        backIv = (ImageView) findViewById(R.id.titleleft_iv);
        backIv.setOnClickListener(this);
		titleTv = (TextView) findViewById(R.id.titlename_tv);
		titleTv.setText(title);

		loadingHelper = new LoadingHelper(this, findViewById(R.id.loading_prompt_linear),
                findViewById(R.id.loading_empty_prompt_linear));
		loadingHelper.ShowLoading();
		loadingHelper.SetListener(this);

		listView = (PullToRefreshListView) findViewById(R.id.list);
		// The proxy keeps the current page number and calls back onRefresh and onLoadMore; the
		// page starts at 1.
		rViewLoadMoreProxy = new RefreshViewLoadMoreProxy(listView, 1);

		rViewLoadMoreProxy.setOnLoadDataActionListener(this);
		rViewLoadMoreProxy.setmPage(1);
        // Pull-down refresh is enabled on the list itself, and loading further pages reaches
        // onLoadMore through the proxy.
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        // JD list types use the row_jd layout and all other types use row_common. The adapter
        // shares mList, so changes to mList show after notifyDataSetChanged.
        if(TypeUtil.getListType(type) == TypeUtil.LIST_JD_TYPE) {
            mAdapter = new CommonAdapter(this, R.layout.row_jd, mList,type);
        } else {
            mAdapter = new CommonAdapter(this, R.layout.row_common, mList,type);
        }
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Rows are offset by one: position 1 maps to mList.get(0), so the list index is
                // position - 1.
                if (mList != null && position <= mList.size()) {
                    // The detail screen is chosen by TypeUtil.getDetailType. H5 types open the
                    // item's detail_link in HtmlActivity, and any type not matched above goes to
                    // ShDetailActivity.
                    if(TypeUtil.getDetailType(type) == TypeUtil.DETAIL_BC_TYPE) {
                        BcDetailActivity.entry(CommonListActivity.this, type, mList.get(position - 1).id);
                    } else if(TypeUtil.getDetailType(type) == TypeUtil.DETAIL_JD_TYPE) {
                        JdDetailActivity.entry(CommonListActivity.this, type, mList.get(position - 1).id);
                    } else if(TypeUtil.getDetailType(type) == TypeUtil.DETAIL_YW_TYPE) {
                        YwDetailActivity.entry(CommonListActivity.this, type, mList.get(position - 1).id);
                    } else if (TypeUtil.getDetailType(type) == TypeUtil.DETAIL_H5_TYPE) {
                        CommonListActivity.this.startActivity(new Intent(CommonListActivity.this, HtmlActivity.class)
                                .putExtra("url", mList.get(position -1).detail_link));
                    }else {
                        ShDetailActivity.entry(CommonListActivity.this,type,mList.get(position - 1).id);
                    }
                }
            }
        });
	}
    private void initHeadView() {
        topLl = (LinearLayout) findViewById(R.id.ll_top);
        topLl.setVisibility(View.VISIBLE);
        jgLl = (LinearLayout) findViewById(R.id.ll_jg);
        dzLl = (LinearLayout) findViewById(R.id.ll_dz);
        lxLl = (LinearLayout) findViewById(R.id.ll_lx);
        hpLl = (LinearLayout) findViewById(R.id.ll_hp);

        jgLl.setOnClickListener(this);
        dzLl.setOnClickListener(this);
        lxLl.setOnClickListener(this);
        hpLl.setOnClickListener(this);
    }
    /**
     * Loads the options for the three filter dialogs. On ret "0", each title or value list is
     * replaced only when the reply carries a non-empty one, so an absent or empty list keeps the
     * previous contents.
     */
    private void getHeadData(){
        HashMap<String, String> params = HttpParams.getRequestNetHashMap(this);
        HttpVolleyRequest<TjListEntity> request = new HttpVolleyRequest<TjListEntity>(this);
        request.HttpVolleyRequestPost("https://api.travelapp.example/app/requestinfo/get_search_data", params, TjListEntity.class,
                new Response.Listener<TjListEntity>() {
                    @Override
                    public void onResponse(TjListEntity response) {
                        if (response.ret.equals("0")) {
                            if(response.data.pricelist!=null) {
                                if (response.data.pricelist.title != null && response.data.pricelist.title.size() > 0) {
                                    priceTitle.clear();
                                    priceTitle.addAll(response.data.pricelist.title);
                                }
                                if (response.data.pricelist.value != null && response.data.pricelist.value.size() > 0) {
                                    priceId.clear();
                                    priceId.addAll(response.data.pricelist.value);
                                }
                            }

                            if(response.data.typelist!=null) {
                                if (response.data.typelist.title != null && response.data.typelist.title.size() > 0) {
                                    typeTitle.clear();
                                    typeTitle.addAll(response.data.typelist.title);
                                }
                                if (response.data.typelist.value != null && response.data.typelist.value.size() > 0) {
                                    typeId.clear();
                                    typeId.addAll(response.data.typelist.value);
                                }
                            }

                            if(response.data.placelist!=null) {
                                if (response.data.placelist.title != null && response.data.placelist.title.size() > 0) {
                                    placeTitle.clear();
                                    placeTitle.addAll(response.data.placelist.title);
                                }
                                if (response.data.placelist.value != null && response.data.placelist.value.size() > 0) {
                                    placeId.clear();
                                    placeId.addAll(response.data.placelist.value);
                                }
                            }
                        }
                    }
                }, null);
    }
	/**
	 * Requests one page with the current category and filters. A reply with ret "0" is posted to
	 * mHandler as what 0 with its list, or an empty list when none came back. Any other ret is
	 * posted as what 1 with the server message, and transport errors go to errorListener.
	 */
	private void getList(String page) {
		HashMap<String, String> params = HttpParams.getRequestNetHashMap(this);
		params.put("page", page);
		params.put("type", type);
        params.put("prange", prange);
        params.put("areaid", areaid);
        params.put("rtype",rtype);
        params.put("isgood",isgood);
		HttpVolleyRequest<BaseListEntity<CommonInfo>> request = new HttpVolleyRequest<BaseListEntity<CommonInfo>>(this);
		request.HttpVolleyRequestPost("https://api.travelapp.example/app/requestinfo/route", params, BaseListEntity.class, CommonInfo.class,
                new Response.Listener<BaseListEntity<CommonInfo>>() {
                    @Override
                    public void onResponse(BaseListEntity<CommonInfo> response) {
                        if (response.ret.equals("0")) {
                            Message msg = mHandler.obtainMessage();
                            msg.what = 0;
                            msg.obj = response.data.list != null ? response.data.list : new ArrayList<CommonInfo>();
                            mHandler.sendMessage(msg);
                        }  else {
                            Message msg = mHandler.obtainMessage();
                            msg.what = 1;
                            msg.obj = response.msg;
                            mHandler.sendMessage(msg);
                        }
                    }
                }, errorListener());
	}
	 /**
	  * A failed first load or refresh replaces the loading view with the empty view. A failed load
	  * more steps the page back: if onLoadMore raised page 3 to 4, it returns to 3, so the next
	  * attempt asks for page 4 again.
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
        // Retry restarts from page 1 in replace mode and shows the loading view again.
        isRefresh = true;
        rViewLoadMoreProxy.setmPage(1);
        loadingHelper.ShowLoading();
        if (NetIsConnectUtil.isConnect(this)) {
            getList("1");
        } else {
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
            // Offline, the refresh indicator is still closed after 200 ms so the pull gesture does
            // not stay open.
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
            // The page is raised before the request, for example from 2 to 3. The error paths
            // lower it again if page 3 fails.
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
    /**
     * Applies getList results: what 0 carries a List of CommonInfo, and what 1 carries the
     * server's message string.
     */
    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // Replace mode drops the old rows; append mode adds the new page after them.
                    if (isRefresh) {
                        mList.clear();
                        mList.addAll((List<CommonInfo>) msg.obj);
                    } else {
                        mList.addAll((List<CommonInfo>) msg.obj);
                    }
                    if (mAdapter != null) {
                        mAdapter.notifyDataSetChanged();
                    }
                    rViewLoadMoreProxy.loadDataActionComplete();
                    listView.onRefreshComplete();
                    // After a successful first load or refresh, isRefresh turns false and the
                    // loading view is hidden. If the result is empty, the empty view is shown
                    // instead.
                    if (isRefresh) {
                        isRefresh = false;
                        loadingHelper.HideLoading(View.GONE);
                        if (mList.isEmpty()) {
                            loadingHelper.ShowEmptyData();
                        }
                    }
                    break;
                case 1:
                    // Same recovery as errorListener, plus a toast with the server message.
                    if (isRefresh) {
                        loadingHelper.HideLoading(View.GONE);
                        loadingHelper.ShowEmptyData();
                    } else {
                        rViewLoadMoreProxy.setmPage(rViewLoadMoreProxy.getPage() - 1);
                        rViewLoadMoreProxy.loadDataActionComplete();
                    }
                    listView.onRefreshComplete();
                    ToastUtil.show(CommonListActivity.this, (String) msg.obj);
                    break;
            }
            return false;
        }
    });

    /**
     * Shows a dialog listing the titles for one filter kind ("price", "type" or "place"). It
     * returns without a dialog while that kind's lists are empty. Tapping a row stores the value
     * at the same index in the matching filter field, closes the dialog and reloads from page 1.
     */
    private void showTjDialog(final String type){
        if(type == null)
            return;
        if(type.equals("price")){
            if(priceId == null || priceId.size() == 0 || priceTitle == null || priceTitle.size() == 0)
                return;
        } else if(type.equals("type")){
            if(typeId == null || typeId.size() == 0 || typeTitle == null || typeTitle.size() == 0)
                return;
        } else if(type.equals("place")){
            if(placeId == null || placeId.size() == 0 || placeTitle == null || placeTitle.size() == 0)
                return;
        }
        final Dialog dialog = new Dialog(this, R.style.DialogStyle);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_list_item);
        Window dialogWindow = dialog.getWindow();
        WindowManager.LayoutParams p = dialogWindow.getAttributes();
        // Width comes from the top activity's window width, so the dialog spans the screen at the
        // bottom. Touching outside it does not close it; the cancel text or a pick does.
        p.width = MyApplication.getWindowWidth(BaseActivity.GetTopActivity());
        dialogWindow.setGravity(Gravity.BOTTOM);
        dialogWindow.setAttributes(p);
        dialog.setCanceledOnTouchOutside(false);
        TextView cancelTv = (TextView) dialog.findViewById(R.id.cancel_tv);
        cancelTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        ListView listView = (ListView) dialog.findViewById(R.id.list);
        TextAdapter adapter;
        if(type.equals("price")){
            adapter = new TextAdapter(this,R.layout.row_text,priceTitle);
        } else if(type.equals("type")){
            adapter = new TextAdapter(this,R.layout.row_text,typeTitle);
        }else{
            adapter = new TextAdapter(this,R.layout.row_text,placeTitle);
        }
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes the value list directly, relying on it matching the title list
                // shown. For example, picking the second price title sets prange to
                // priceId.get(1).
                if(type.equals("price")) {
                    prange = priceId.get(position);
                }else if(type.equals("place")){
                    areaid = placeId.get(position);
                }else{
                    rtype = typeId.get(position);
                }
                dialog.dismiss();
                onRefresh(0,0);
            }
        });
        dialog.show();
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.titleleft_iv:
                finish();
                break;
            case R.id.ll_jg:
                showTjDialog("price");
                break;
            case R.id.ll_dz:
                showTjDialog("place");
                break;
            case R.id.ll_lx:
                showTjDialog("type");
                break;
            case R.id.ll_hp:
                // Sets isgood to "1" and reloads; the value stays "1" for later requests from this
                // screen.
                isgood = "1";
                onRefresh(0,0);
                break;
        }
    }
}
