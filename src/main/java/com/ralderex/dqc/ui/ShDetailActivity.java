/*
 * Shows one merchant or item: a header with picture, title, address, price and star rating above a
 * list of comments. entry starts it with a type code and an id; onCreate reads them and, only when
 * the network is up, getList posts both to the detail endpoint. The response stores topInfo and
 * sends the comment list to the handler, which refreshes the adapter and then fills the header
 * from topInfo. Any failure, from the server or the network, toasts and closes the screen, and the
 * bottom button's target depends on the type.
 */
package com.ralderex.dqc.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ralderex.dqc.R;
import com.ralderex.dqc.adapter.CommentAdapter;
import com.ralderex.dqc.entity.CommentInfo;
import com.ralderex.dqc.entity.DetailInfo;
import com.ralderex.dqc.entity.DetailListEntity;
import com.ralderex.dqc.http.HttpParams;
import com.ralderex.dqc.http.HttpVolleyRequest;
import com.ralderex.dqc.http.Urls;
import com.ralderex.dqc.utils.NetIsConnectUtil;
import com.ralderex.dqc.utils.ToastUtil;
import com.ralderex.dqc.widget.WebImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 商户详情页
 */
public class ShDetailActivity extends BaseActivity implements View.OnClickListener {
    private TextView submitTv, priceTv;
    private ListView listView;

    private View headView;
    private ImageView backIv;
    private WebImageView picIv;
    private TextView titleTv, locationTv, introTv;
    private ImageView[] starIvs;

    private CommentAdapter mAdapter = null;
    private List<CommentInfo> mList = new ArrayList<CommentInfo>();

    /**
     * Set once in onCreate from the Intent and sent unchanged with the request, as is mType.
     */
    private String mId;
    private String mType;
    /**
     * Null until a successful response; initHeadData and the introduce tap both check it before
     * use.
     */
    private DetailInfo topInfo;

    /**
     * Both values go in as String extras; callers pass a type code such as "7".
     */
    public static void entry(Activity ac, String type, String id) {
        Intent intent = new Intent(ac, ShDetailActivity.class);
        intent.putExtra("type", type);
        intent.putExtra("id", id);
        ac.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bc_detail);
        Intent intent = getIntent();
        mId = intent.getStringExtra("id");
        mType = intent.getStringExtra("type");
        initView();
        // When offline, no request is made and the screen stays empty without a message.
        if (NetIsConnectUtil.isConnect(this)) {
            getList();
        }
    }

    private void initView() {
        priceTv = (TextView) findViewById(R.id.tv_price);
        submitTv = (TextView) findViewById(R.id.tv_submit);
        submitTv.setOnClickListener(this);

        // Inflated with a null parent because it becomes a ListView header rather than part of the
        // activity layout.
        headView = LayoutInflater.from(this).inflate(R.layout.jd_detail_top, null);
        backIv = (ImageView) headView.findViewById(R.id.titleleft_iv);
        backIv.setOnClickListener(this);
        titleTv = (TextView) headView.findViewById(R.id.tv_tilte);
        picIv = (WebImageView) headView.findViewById(R.id.iv_pic);
        introTv = (TextView) headView.findViewById(R.id.tv_introduce);
        introTv.setOnClickListener(this);
        locationTv = (TextView) headView.findViewById(R.id.tv_location);
        starIvs = new ImageView[]{
                (ImageView) headView.findViewById(R.id.iv_star1),
                (ImageView) headView.findViewById(R.id.iv_star2),
                (ImageView) headView.findViewById(R.id.iv_star3),
                (ImageView) headView.findViewById(R.id.iv_star4),
                (ImageView) headView.findViewById(R.id.iv_star5)};

        listView = (ListView) findViewById(R.id.list);
        mAdapter = new CommentAdapter(this, R.layout.row_comment, mList);
        // The header is added before setAdapter, which older Android versions require for
        // addHeaderView.
        listView.addHeaderView(headView);
        listView.setAdapter(mAdapter);
    }

    private void initHeadData() {
        if (topInfo != null) {
            picIv.setImageUrl(topInfo.pic, R.mipmap.empty_photo);
            titleTv.setText(topInfo.title);
            locationTv.setText(topInfo.address);
            priceTv.setText("￥" + topInfo.price);
            // 星级：2~5 颗，其余显示 1 颗
            int n = 1;
            // Example: praise "4" gives n = 4, so stars 0 to 3 get star2 and star 4 gets star1;
            // "0", "6" or null all leave n = 1. Only these four exact strings reach parseInt, so
            // it cannot throw.
            if ("5".equals(topInfo.praise) || "4".equals(topInfo.praise)
                    || "3".equals(topInfo.praise) || "2".equals(topInfo.praise)) {
                n = Integer.parseInt(topInfo.praise);
            }
            for (int i = 0; i < starIvs.length; i++) {
                starIvs[i].setImageResource(i < n ? R.mipmap.star2 : R.mipmap.star1);
            }
        }
    }

    private void getList() {
        HashMap<String, String> params = HttpParams.getRequestNetHashMap(this);
        params.put("id", mId);
        params.put("type", mType);
        HttpVolleyRequest<DetailListEntity<CommentInfo>> request = new HttpVolleyRequest<>(this);
        request.HttpVolleyRequestPost(Urls.ALL_GET_DETAIL, params,
                DetailListEntity.class, CommentInfo.class,
                new Response.Listener<DetailListEntity<CommentInfo>>() {
                    @Override
                    public void onResponse(DetailListEntity<CommentInfo> response) {
                        Message msg = mHandler.obtainMessage();
                        if (response.ret.equals("0")) {
                            // topInfo is assigned before the message is sent, so the handler sees
                            // it when it calls initHeadData.
                            topInfo = response.data.info;
                            msg.what = 0;
                            msg.obj = response.data.list;
                        } else {
                            msg.what = 1;
                            msg.obj = response.msg;
                        }
                        mHandler.sendMessage(msg);
                    }
                }, errorListener());
    }

    private Handler mHandler = new Handler(new Handler.Callback() {
        @SuppressWarnings("unchecked")
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // The comment list is replaced, then the header is filled, both only after a
                    // successful response.
                    mList.clear();
                    if (msg.obj != null) {
                        mList.addAll((List<CommentInfo>) msg.obj);
                    }
                    mAdapter.notifyDataSetChanged();
                    initHeadData();
                    break;
                case 1:
                    ToastUtil.show(ShDetailActivity.this, (String) msg.obj);
                    // Closes the screen after the toast, both for a bad ret and for a network
                    // error from errorListener.
                    finish();
                    break;
            }
            return false;
        }
    });

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_submit:
                // Type "3" opens ZsYdActivity with the id; every other type opens DdSureActivity
                // with no extras.
                if ("3".equals(mType)) {
                    // 房间：预订面板
                    startActivity(new Intent(this, ZsYdActivity.class).putExtra("id", mId));
                } else {
                    startActivity(new Intent(this, DdSureActivity.class));
                }
                break;
            case R.id.tv_introduce:
                if (topInfo != null) {
                    startActivity(new Intent(this, HtmlActivity.class).putExtra("url", topInfo.detail_link));
                }
                break;
            case R.id.titleleft_iv:
                finish();
                break;
        }
    }

    private Response.ErrorListener errorListener() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Message msg = mHandler.obtainMessage();
                msg.what = 1;
                // The error's toString text becomes the toast, through the same what 1 path as a
                // server error, so it also closes the screen.
                msg.obj = error.toString();
                mHandler.sendMessage(msg);
            }
        };
    }
}
