/*
 * Shows a detail screen for one item chosen by a type and id: a header with picture, title,
 * address and a one-to-five star rating, above a list of related ShInfo rows. onCreate reads the
 * extras and builds the views; when the network is connected, it posts one request to the route
 * detail endpoint. The response callback stores the header info and passes the row list to the
 * handler, which refreshes the adapter and fills the header. A server error or a failed request
 * instead shows a toast and closes the screen. Tapping a row opens ShDetailActivity, and tapping
 * the introduction opens the item's detail link in HtmlActivity.
 */
package com.ralderex.dqc.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ralderex.dqc.R;
import com.ralderex.dqc.adapter.ShAdapter;
import com.ralderex.dqc.entity.DetailInfo;
import com.ralderex.dqc.entity.DetailListEntity;
import com.ralderex.dqc.entity.ShInfo;
import com.ralderex.dqc.http.HttpParams;
import com.ralderex.dqc.http.HttpVolleyRequest;
import com.ralderex.dqc.utils.NetIsConnectUtil;
import com.ralderex.dqc.utils.ToastUtil;
import com.ralderex.dqc.widget.WebImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class JdDetailActivity extends BaseActivity implements View.OnClickListener {


    private ListView listView;
    private View headView;
    private ShAdapter mAdapter = null;
    /**
     * Handed to ShAdapter at creation; the handler refills this same instance rather than
     * replacing it.
     */
    private List<ShInfo> mList = new ArrayList<>();
    /**
     * Filled from the "id" and "type" extras and sent unchanged as request parameters by getList.
     */
    private String mId;
    private String mType;

    /**
     * Header data from the last successful response; it stays null until then, and initHeadData
     * does nothing while it is null.
     */
    private DetailInfo topInfo;
    private ImageView backIv;
    private WebImageView picIv;
    private TextView titleTv, locationTv, introTv;
    private ImageView star1Tv, star2Tv, star3Tv, star4Tv, star5Tv;

    /**
     * Message 0 carries a non-null list of rows; message 1 carries an error text, which is shown
     * before the screen closes.
     */
    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    mList.clear();
                    // Clear then addAll replaces the rows while keeping the list object the
                    // adapter was given.
                    mList.addAll((List<ShInfo>) msg.obj);
                    if (mAdapter != null) {
                        mAdapter.notifyDataSetChanged();
                    }
                    // The header is filled after the rows, using the topInfo that the response
                    // callback set before sending this message.
                    initHeadData();
                    break;
                case 1:
                    ToastUtil.show(JdDetailActivity.this, (String) msg.obj);
                    finish();
                    break;
            }
            return false;
        }
    });

    /**
     * Launches this screen; type and id become the extras that onCreate reads back.
     */
    public static void entry(Activity ac, String type, String id) {
        Intent intent = new Intent(ac, JdDetailActivity.class);
        intent.putExtra("type", type);
        intent.putExtra("id", id);
        ac.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.list_item_normal);
        Intent intent = getIntent();
        mId = intent.getStringExtra("id");
        mType = intent.getStringExtra("type");

        initView();
        // Without a connection no request is made, so the header and list stay empty.
        if (NetIsConnectUtil.isConnect(this)) {
            getList();
        }
    }

    private void initView() {

        // The header is inflated on its own and added to the ListView, so its back arrow and
        // fields are looked up on headView rather than on the activity.
        headView = LayoutInflater.from(this).inflate(R.layout.jd_detail_top, null);
        backIv = (ImageView) headView.findViewById(R.id.titleleft_iv);
        backIv.setOnClickListener(this);

        titleTv = (TextView) headView.findViewById(R.id.tv_tilte);
        picIv = (WebImageView) headView.findViewById(R.id.iv_pic);
        introTv = (TextView) headView.findViewById(R.id.tv_introduce);
        locationTv = (TextView) headView.findViewById(R.id.tv_location);
        star1Tv = (ImageView) headView.findViewById(R.id.iv_star1);
        star2Tv = (ImageView) headView.findViewById(R.id.iv_star2);
        star3Tv = (ImageView) headView.findViewById(R.id.iv_star3);
        star4Tv = (ImageView) headView.findViewById(R.id.iv_star4);
        star5Tv = (ImageView) headView.findViewById(R.id.iv_star5);

        listView = (ListView) findViewById(R.id.list);
        mAdapter = new ShAdapter(this, R.layout.row_sh, mList);
        // Adding a header shifts list positions by one, which onItemClick corrects for.
        listView.addHeaderView(headView);
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position 0 is the header view
                if (mList != null && position > 0 && position <= mList.size()) {
                    // For example, tapping position 3 opens the row at mList index 2; type "7" is
                    // passed for every row.
                    ShDetailActivity.entry(JdDetailActivity.this, "7", mList.get(position - 1).id);
                }
            }
        });
    }

    private void initHeadData() {
        if (topInfo != null) {
            picIv.setImageUrl(topInfo.pic, R.mipmap.empty_photo);
            titleTv.setText(topInfo.title);
            locationTv.setText(topInfo.address);
            // The listener is attached only once data arrives, so tapping the introduction earlier
            // does nothing. HtmlActivity then joins detail_link with its unid and app_name
            // parameters.
            introTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(JdDetailActivity.this, HtmlActivity.class);
                    intent.putExtra("url", topInfo.detail_link);
                    startActivity(intent);
                }
            });
            // praise sets how many star2 images show from the left: "5" gives five, "4" four, "3"
            // three, "2" two, and any other value, such as "1" or "0", gives one; the rest use
            // star1. A null praise leaves the stars as laid out.
            if (topInfo.praise != null) {
                if (topInfo.praise.equals("5")) {
                    star1Tv.setImageResource(R.mipmap.star2);
                    star2Tv.setImageResource(R.mipmap.star2);
                    star3Tv.setImageResource(R.mipmap.star2);
                    star4Tv.setImageResource(R.mipmap.star2);
                    star5Tv.setImageResource(R.mipmap.star2);
                } else if (topInfo.praise.equals("4")) {
                    star1Tv.setImageResource(R.mipmap.star2);
                    star2Tv.setImageResource(R.mipmap.star2);
                    star3Tv.setImageResource(R.mipmap.star2);
                    star4Tv.setImageResource(R.mipmap.star2);
                    star5Tv.setImageResource(R.mipmap.star1);
                } else if (topInfo.praise.equals("3")) {
                    star1Tv.setImageResource(R.mipmap.star2);
                    star2Tv.setImageResource(R.mipmap.star2);
                    star3Tv.setImageResource(R.mipmap.star2);
                    star4Tv.setImageResource(R.mipmap.star1);
                    star5Tv.setImageResource(R.mipmap.star1);
                } else if (topInfo.praise.equals("2")) {
                    star1Tv.setImageResource(R.mipmap.star2);
                    star2Tv.setImageResource(R.mipmap.star2);
                    star3Tv.setImageResource(R.mipmap.star1);
                    star4Tv.setImageResource(R.mipmap.star1);
                    star5Tv.setImageResource(R.mipmap.star1);

                } else {
                    star1Tv.setImageResource(R.mipmap.star2);
                    star2Tv.setImageResource(R.mipmap.star1);
                    star3Tv.setImageResource(R.mipmap.star1);
                    star4Tv.setImageResource(R.mipmap.star1);
                    star5Tv.setImageResource(R.mipmap.star1);
                }
            }
        }
    }

    /**
     * Sends the common parameters from HttpParams plus id and type; results reach the UI only
     * through mHandler messages.
     */
    private void getList() {
        HashMap<String, String> map = HttpParams.getRequestNetHashMap(this);
        map.put("id", mId);
        map.put("type", mType);
        String url = "https://api.travelapp.example/app/requestinfo/route_detail";
        HttpVolleyRequest<DetailListEntity<ShInfo>> request = new HttpVolleyRequest<>(this);
        request.HttpVolleyRequestPost(url, map, DetailListEntity.class, ShInfo.class,
                new Response.Listener<DetailListEntity<ShInfo>>() {
                    @Override
                    public void onResponse(DetailListEntity<ShInfo> response) {
                        // ret "0" means success; a null info keeps the previous topInfo.
                        if (response.ret.equals("0")) {
                            if (response.data.info != null) {
                                topInfo = response.data.info;
                            }
                            Message msg = mHandler.obtainMessage();
                            msg.what = 0;
                            // A null list is replaced by an empty one so the handler can always
                            // addAll it.
                            msg.obj = response.data.list != null ? response.data.list : new ArrayList<ShInfo>();
                            mHandler.sendMessage(msg);
                        } else {
                            // Any other ret forwards the server's msg text, which ends in a toast
                            // and finish.
                            Message msg = mHandler.obtainMessage();
                            msg.what = 1;
                            msg.obj = response.msg;
                            mHandler.sendMessage(msg);
                        }
                    }
                }, errorListener());
    }

    /**
     * Volley failures, such as network or parse errors, take the same path as a server error, with
     * the VolleyError text shown in the toast.
     */
    private Response.ErrorListener errorListener() {
        return new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Message msg = mHandler.obtainMessage();
                msg.what = 1;
                msg.obj = error.toString();
                mHandler.sendMessage(msg);
            }

        };
    }

    @Override
    public void onClick(View v) {
        // Only the header's back arrow is registered with this listener, so this handles just that
        // view.
        switch (v.getId()) {
            case R.id.titleleft_iv:
                finish();
                break;
        }
    }
}
