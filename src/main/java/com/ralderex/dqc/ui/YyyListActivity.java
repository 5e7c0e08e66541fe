/*
 * Shows a paged, pull-to-refresh list of CommonInfo rows for the type and title passed in the
 * Intent, with an optional filter bar. When TypeUtil.isHaveHead(type) is true, onCreate shows the
 * bar and loads the filter options; it then loads page 1 if connected. Every list request sends
 * the page and four filter values; success and server errors arrive as mHandler messages, while
 * network failures are handled directly in errorListener. isRefresh decides whether a result
 * replaces or appends rows and how a failure is undone, and rViewLoadMoreProxy holds the current
 * page. Choosing a filter or tapping ll_hp sets a filter field and calls onRefresh, which restarts
 * from page 1.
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
import com.ralderex.dqc.adapter.TextAdapter;
import com.ralderex.dqc.adapter.YyyAdapter;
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

public class YyyListActivity extends BaseActivity implements LoadingListener, RefreshViewLoadMoreProxy.OnLoadDataActionListener, View.OnClickListener {

    private ImageView backIv;

    private TextView titleTv;

    // Pull To Refresh ListView
    private PullToRefreshListView listView;
    /**
     * Built over mList; every handler update to mList is followed by notifyDataSetChanged.
     */
    private YyyAdapter mAdapter = null;
    private List<CommonInfo> mList = new ArrayList<>();

    private RefreshViewLoadMoreProxy rViewLoadMoreProxy;

    /**
     * Starts true for the first load; onRefresh and OnRetryClick set it true, while onLoadMore and
     * the first successful page after a refresh set it false.
     */
    private boolean isRefresh = true;

    private LoadingHelper loadingHelper;

    private String title = "";
    /**
     * The initial value is replaced in onCreate by the "type" extra, which is null if the Intent
     * lacks it.
     */
    private String type = "7";//区分是否为推荐页面
    private LinearLayout topLl;
    private LinearLayout jgLl;
    private LinearLayout dzLl;
    private LinearLayout lxLl;
    private LinearLayout hpLl;

    /**
     * Three pairs of parallel lists: the title at a position is what the filter dialog shows, and
     * the value at the same position is what gets sent, so each pair must line up index by index.
     */
    private List<String> priceTitle = new ArrayList<>();
    private List<String> priceId = new ArrayList<>();
    private List<String> typeTitle = new ArrayList<>();
    private List<String> typeId = new ArrayList<>();
    private List<String> placeTitle = new ArrayList<>();
    private List<String> placeId = new ArrayList<>();

    /**
     * Filter values sent with every list request. Each starts at "0" and keeps its last chosen
     * value until another choice replaces it.
     */
    private String prange = "0";
    private String areaid = "0";
    private String rtype = "0";
    private String isgood = "0";


    /**
     * The extra keys written here must match those read in onCreate.
     */
    public static void entry(Activity ac, String type, String title) {
        Intent intent = new Intent(ac, YyyListActivity.class);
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

        // getHeadData runs whenever the bar is shown, with no connection check, and does not touch
        // the loading views.
        if (TypeUtil.isHaveHead(type)) {//有推荐列表
            initHeadView();

            getHeadData();
        }

        if (NetIsConnectUtil.isConnect(this)) {
            getList("1");
        } else {
            // Without a connection the loading overlay is replaced by the empty view and no
            // request is made.
            loadingHelper.HideLoading(View.GONE);
            loadingHelper.ShowEmptyData();
        }
    }

    private void initView() {
        backIv = (ImageView) findViewById(R.id.titleleft_iv);
        backIv.setOnClickListener(this);

        titleTv = (TextView) findViewById(R.id.titlename_tv);
        titleTv.setText(title);

        // The overlay is shown from here until the first result or failure, and this activity is
        // registered to receive OnRetryClick.
        loadingHelper = new LoadingHelper(this, findViewById(R.id.loading_prompt_linear), findViewById(R.id.loading_empty_prompt_linear));
        loadingHelper.ShowLoading();
        loadingHelper.SetListener(this);

        listView = (PullToRefreshListView) findViewById(R.id.list);

        // The proxy holds the page counter that onLoadMore advances and failures step back; it
        // starts at page 1 to match the first request.
        rViewLoadMoreProxy = new RefreshViewLoadMoreProxy(listView, 1);
        rViewLoadMoreProxy.setOnLoadDataActionListener(this);
        rViewLoadMoreProxy.setmPage(1);

        // The pull gesture only refreshes from the top; further pages come through the proxy's
        // onLoadMore callback.
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);

        mAdapter = new YyyAdapter(this, R.layout.row_yyy, mList);

        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                if (null != mList && position <= mList.size()) {

                }
            }
        });
    }

    /**
     * Only called when the type has a filter bar; it makes the bar visible and routes its four
     * items to onClick.
     */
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
     * Fills the three title and value pairs from the search data reply. A list is replaced only
     * when the reply carries a non-empty one, so a missing or empty section keeps its earlier
     * contents, which start empty and keep that section's dialog from opening.
     */
    private void getHeadData() {
        HashMap<String, String> params = HttpParams.getRequestNetHashMap(this);
        HttpVolleyRequest<TjListEntity> request = new HttpVolleyRequest<>(this);
        request.HttpVolleyRequestPost("https://api.tourapp.example/app/requestinfo/get_search_data", params,
                TjListEntity.class,
                new Response.Listener<TjListEntity>() {
                    @Override
                    public void onResponse(TjListEntity response) {
                        if (response.ret.equals("0")) {
                            if (response.data.pricelist != null) {
                                if (null != response.data.pricelist.title && response.data.pricelist.title.size() > 0) {
                                    priceTitle.clear();
                                    priceTitle.addAll(response.data.pricelist.title);
                                }
                                if (null != response.data.pricelist.value && response.data.pricelist.value.size() > 0) {
                                    priceId.clear();
                                    priceId.addAll(response.data.pricelist.value);
                                }
                            }
                            if (response.data.typelist != null) {
                                if (null != response.data.typelist.title && response.data.typelist.title.size() > 0) {
                                    typeTitle.clear();
                                    typeTitle.addAll(response.data.typelist.title);
                                }
                                if (null != response.data.typelist.value && response.data.typelist.value.size() > 0) {
                                    typeId.clear();
                                    typeId.addAll(response.data.typelist.value);
                                }
                            }
                            if (response.data.placelist != null) {
                                if (null != response.data.placelist.title && response.data.placelist.title.size() > 0) {
                                    placeTitle.clear();
                                    placeTitle.addAll(response.data.placelist.title);
                                }
                                if (null != response.data.placelist.value && response.data.placelist.value.size() > 0) {
                                    placeId.clear();
                                    placeId.addAll(response.data.placelist.value);
                                }
                            }
                        }
                    }
                }, null);
    }

    private Handler mHandler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {

            switch (msg.what) {
                case 0:
                    // A refresh replaces the rows and loading more appends them. msg.obj may be an
                    // empty list.
                    if (isRefresh) {
                        mList.clear();
                        mList.addAll((List<CommonInfo>) msg.obj);

                    } else {
                        mList.addAll((List<CommonInfo>) msg.obj);
                    }
                    if (null != mAdapter) {
                        mAdapter.notifyDataSetChanged();
                    }
                    // Both the load-more state and the pull indicator are ended after every
                    // successful page, whichever gesture started it.
                    rViewLoadMoreProxy.loadDataActionComplete();
                    listView.onRefreshComplete();
                    // The loading overlay is hidden after the first successful page, and the empty
                    // view shown when it has no rows. From then on, isRefresh stays false until a
                    // refresh or retry sets it again.
                    if (isRefresh) {
                        isRefresh = false;
                        loadingHelper.HideLoading(View.GONE);
                        if (mList.isEmpty()) {
                            loadingHelper.ShowEmptyData();
                        }
                    }
                    break;
                case 1:
                    // A failed refresh shows the empty view. A failed load-more steps the page
                    // back, so that the next load-more asks for it again.
                    if (isRefresh) {
                        loadingHelper.HideLoading(View.GONE);
                        loadingHelper.ShowEmptyData();
                    } else {
                        // Example: a load-more that moved the page from 2 to 3 and fails sets it
                        // back to 2, so the next load-more requests 3 again.
                        rViewLoadMoreProxy.setmPage(rViewLoadMoreProxy.getPage() - 1);
                        rViewLoadMoreProxy.loadDataActionComplete();
                    }
                    listView.onRefreshComplete();
                    // The toast shows the server's msg text; network failures do not reach this
                    // case.
                    ToastUtil.show(YyyListActivity.this, (String) msg.obj);
                    break;
                default:
                    break;
            }
            return false;
        }
    });

    /**
     * page is sent as a string, and the filter fields are read at call time, so a filter changed
     * just before the call is included.
     */
    private void getList(String page) {

        HashMap<String, String> params = HttpParams.getRequestNetHashMap(this);
        params.put("page", page);
        params.put("type", type);
        params.put("prange", prange);
        params.put("areaid", areaid);
        params.put("rtype", rtype);
        params.put("isgood", isgood);
        HttpVolleyRequest<BaseListEntity<CommonInfo>> request = new HttpVolleyRequest<>(this);
        // The reply is parsed into a BaseListEntity whose list elements are CommonInfo.
        request.HttpVolleyRequestPost("https://api.tourapp.example/app/requestinfo/route", params, BaseListEntity.class,
                CommonInfo.class,
                new Response.Listener<BaseListEntity<CommonInfo>>() {
                    @Override
                    public void onResponse(BaseListEntity<CommonInfo> response) {
                        // ret "0" is the success branch; any other value goes to message 1 with
                        // the server's msg.
                        if (response.ret.equals("0")) {
                            // A null or empty list is sent too, so that a refresh empties the rows
                            // and the pull and load-more states end.
                            Message msg = mHandler.obtainMessage();
                            msg.what = 0;
                            msg.obj = null != response.data.list ? response.data.list : new ArrayList<CommonInfo>();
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
     * Unlike a server error, a network failure shows no toast. It only resets the loading views,
     * steps a failed load-more's page back and stops the pull indicator.
     */
    private Response.ErrorListener errorListener() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (isRefresh) {
                    loadingHelper.HideLoading(View.GONE);
                    loadingHelper.ShowEmptyData();
                } else {
                    // Same step back as message 1, for example a failed request for page 4 leaves
                    // the page at 3.
                    rViewLoadMoreProxy.setmPage(rViewLoadMoreProxy.getPage() - 1);
                    rViewLoadMoreProxy.loadDataActionComplete();
                }
                listView.onRefreshComplete();
            }
        };

    }

    /**
     * Restarts exactly as onCreate does: page 1, refresh mode and the loading overlay, or the
     * empty view if still offline.
     */
    @Override
    public void OnRetryClick() {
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

    /**
     * The page and dataCount arguments are ignored; a refresh always resets the proxy to page 1
     * and requests page 1. Offline, the page is left as it is and the pull indicator is stopped
     * 200 ms later.
     */
    @Override
    public void onRefresh(int page, int dataCount) {
        isRefresh = true;
        if (!NetIsConnectUtil.isConnect(this)) {
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    listView.onRefreshComplete();
                }
            }, 200);
        } else {
            rViewLoadMoreProxy.setmPage(1);
            getList("1");
        }
    }


    /**
     * The proxy page is raised before the request, for example from 2 to 3 with "3" sent, and
     * failures undo it. Offline, the page is not raised and only the pull indicator is stopped
     * after 200 ms.
     */
    @Override
    public void onLoadMore(int page, int dataCount) {
        isRefresh = false;
        if (!NetIsConnectUtil.isConnect(this)) {
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    listView.onRefreshComplete();
                }
            }, 200);
        } else {
            rViewLoadMoreProxy.setmPage(rViewLoadMoreProxy.getPage() + 1);
            getList(String.valueOf(rViewLoadMoreProxy.getPage()));
        }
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
                // Once set, isgood stays "1" for every later request from this screen;
                // onRefresh(0,0) then reloads from page 1.
                isgood = "1";
                onRefresh(0,0);
                break;
            default:
                break;
        }
    }

    //标签选择框
    private void showTjDialog(final String type) {
        // The parameter type shadows the field type, so here it names the filter kind. The dialog
        // is skipped when that kind's title or value list is empty, for example before getHeadData
        // has succeeded; a kind other than the three named passes this check and shows the place
        // list.
        if ((null == type)
                || ((type.equals("price")) && ((null == priceId || priceId.size() == 0) || (null == priceTitle || priceTitle.size() == 0)))
                || ((type.equals("type")) && ((null == typeId || typeId.size() == 0) || (null == typeTitle || typeTitle.size() == 0)))
                || ((type.equals("place")) && ((null == placeId || placeId.size() == 0) || (null == placeTitle || placeTitle.size() == 0)))) {
            return;
        }

        final Dialog dialog = new Dialog(this, R.style.DialogStyle);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_list_item);
        Window dialogWindow = dialog.getWindow();
        WindowManager.LayoutParams p = dialogWindow.getAttributes();
        // The dialog spans the full window width of the top activity and sits at the bottom of the
        // screen.
        p.width = MyApplication.getWindowWidth(GetTopActivity());
        dialogWindow.setGravity(Gravity.BOTTOM);
        dialogWindow.setAttributes(p);
        // Touching outside does not close it; the cancel text or choosing a row does.
        dialog.setCanceledOnTouchOutside(false);

        TextView cancelTv = (TextView) dialog.findViewById(R.id.cancel_tv);
        cancelTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        // This local listView shadows the pull-to-refresh field for the rest of the method.
        ListView listView = (ListView) dialog.findViewById(R.id.list);

        TextAdapter adapter = null;
        if (type.equals("price")) {
            adapter = new TextAdapter(this, R.layout.row_text, priceTitle);
        } else if (type.equals("type")) {
            adapter = new TextAdapter(this, R.layout.row_text, typeTitle);
        } else {
            adapter = new TextAdapter(this, R.layout.row_text, placeTitle);
        }
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tapped position indexes the value list paired with the shown titles. Only
                // the chosen kind's filter changes; the other two keep their values, and onRefresh
                // then reloads page 1 with all of them.
                if (type.equals("price")) {
                    prange = priceId.get(position);
                } else if (type.equals("place")) {
                    areaid = placeId.get(position);
                } else {
                    rtype = typeId.get(position);
                }

                dialog.dismiss();
                onRefresh(0,0);
            }
        });

        dialog.show();
    }
}
