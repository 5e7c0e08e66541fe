/*
 * Shows one item's detail screen, chosen by the id and type passed in the Intent: a header with a
 * picture, title, price and five-star rating, and below it a fragment built from a list of
 * comments. onCreate reads the extras and binds the views, then sends a single request only when a
 * connection is present. The Volley listeners do not touch views; they hand the outcome to
 * mHandler. Its message 0 stores the comments, replaces the bottom fragment and fills the header
 * from topInfo, and its message 1 shows the error text and closes the screen. topInfo and mList
 * are the state shared by the network listeners and the handler.
 */
package com.ralderex.dqc.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ralderex.dqc.R;
import com.ralderex.dqc.entity.CommentInfo;
import com.ralderex.dqc.entity.DetailInfo;
import com.ralderex.dqc.entity.DetailListEntity;
import com.ralderex.dqc.http.HttpParams;
import com.ralderex.dqc.http.HttpVolleyRequest;
import com.ralderex.dqc.utils.NetIsConnectUtil;
import com.ralderex.dqc.utils.ToastUtil;
import com.ralderex.dqc.widget.WebImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class YwDetailActivity extends BaseActivity implements View.OnClickListener {

    private ImageView backIv;

    private TextView titleTv;
    private TextView priceTv;
    private WebImageView picIv;
    /**
     * The five star views are set from topInfo.praise in initHeadData, each to either star2 or
     * star1.
     */
    private ImageView star1Tv;
    private ImageView star2Tv;
    private ImageView star3Tv;
    private ImageView star4Tv;
    private ImageView star5Tv;


    private YwBottomFragment bottomFragment;

    /**
     * Comments from the latest successful response; the handler clears and refills this same list
     * rather than replacing it, and passes it to the fragment.
     */
    private List<CommentInfo> mList = new ArrayList<>();
    /**
     * Assigned only when a response carries a non-null info, so a later response without one keeps
     * the earlier header data.
     */
    private DetailInfo topInfo;

    private String mId;
    private String mType;

    /**
     * The extra keys written here must match the ones onCreate reads; an absent extra reads back
     * as null.
     */
    public static void entry(Activity ac, String type, String id) {
        Intent intent = new Intent(ac, YwDetailActivity.class);
        intent.putExtra("type", type);
        intent.putExtra("id", id);
        ac.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_yw_detail);

        Intent intent = getIntent();
        mId = intent.getStringExtra("id");
        mType = intent.getStringExtra("type");

        initView();

        // Without a connection no request is made, so the header keeps its layout defaults and no
        // fragment is added.
        if (NetIsConnectUtil.isConnect(this)) {
            getList();
        }
    }

    private void initView() {
        backIv = (ImageView) findViewById(R.id.titleleft_iv);
        backIv.setOnClickListener(this);

        titleTv = (TextView) findViewById(R.id.tv_tilte);
        priceTv = (TextView) findViewById(R.id.tv_price);
        picIv = (WebImageView) findViewById(R.id.iv_pic);
        star1Tv = (ImageView) findViewById(R.id.iv_star1);
        star2Tv = (ImageView) findViewById(R.id.iv_star2);
        star3Tv = (ImageView) findViewById(R.id.iv_star3);
        star4Tv = (ImageView) findViewById(R.id.iv_star4);
        star5Tv = (ImageView) findViewById(R.id.iv_star5);
    }

    /**
     * Does nothing while topInfo is null; otherwise it loads the picture with empty_photo passed
     * as the fallback resource, then sets the texts and the stars.
     */
    private void initHeadData() {
        if (topInfo != null) {
            picIv.setImageUrl(topInfo.pic,R.mipmap.empty_photo);
            titleTv.setText(topInfo.title);
            priceTv.setText("￥"+topInfo.price+"起");
            // praise is compared as a string, and a null praise leaves the stars as the layout has
            // them. Example: "4" sets stars one to four to star2 and star five to star1.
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
                    // Every other value, such as "1", "0" or an empty string, lands here and fills
                    // only the first star.
                    star1Tv.setImageResource(R.mipmap.star2);
                    star2Tv.setImageResource(R.mipmap.star1);
                    star3Tv.setImageResource(R.mipmap.star1);
                    star4Tv.setImageResource(R.mipmap.star1);
                    star5Tv.setImageResource(R.mipmap.star1);
                }
            }
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.titleleft_iv:
                finish();
                break;
            default:
                break;
        }
    }

    private Handler mHandler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {

            switch (msg.what) {
                case 0:
                    // A null list keeps the previous comments, but the fragment is still rebuilt
                    // below.
                    if (null != msg.obj) {
                        mList.clear();
                        mList.addAll((List<CommentInfo>)msg.obj);
                    }

                    // Without an info object the detail page has no link. Each message 0 replaces
                    // the fragment in fragment_container, also one restored after a rotation, and
                    // may come after the state was saved.
                    bottomFragment = YwBottomFragment.newInstance(mList,topInfo != null ? topInfo.detail_link : "");
                    getSupportFragmentManager().beginTransaction()
                            .replace(R.id.fragment_container, bottomFragment)
                            .commitAllowingStateLoss();

                    // Runs after the fragment commit and is a no-op while topInfo is still null.
                    initHeadData();

                    break;
                // Carries either the server's message or the Volley error text; in both cases the
                // screen closes after the toast.
                case 1:
                    ToastUtil.show(YwDetailActivity.this, (String) msg.obj);
                    finish();
                    break;
                default:
                    break;
            }
            // Returning false tells the Handler the message was not consumed, so its own
            // handleMessage also runs, which does nothing in the base class.
            return false;
        }
    });

    private void getList() {

        // The base parameter map from HttpParams is extended with the id and type taken from the
        // Intent.
        HashMap<String, String> params = HttpParams.getRequestNetHashMap(this);
        params.put("id",mId);
        params.put("type",mType);
        HttpVolleyRequest<DetailListEntity<CommentInfo>> request = new HttpVolleyRequest<>(this);
        // The reply is parsed into a DetailListEntity whose list elements are CommentInfo.
        request.HttpVolleyRequestPost("https://api.tourapp.example/app/requestinfo/route_detail", params,
                DetailListEntity.class, CommentInfo.class,
                new Response.Listener<DetailListEntity<CommentInfo>>() {
                    @Override
                    public void onResponse(DetailListEntity<CommentInfo> response) {
                        // ret "0" is the success branch; any other value sends the server's msg
                        // text to the error path.
                        if (response.ret.equals("0")) {
                            if (response.data.info != null) {
                                topInfo = response.data.info;
                            }

                            // obtainMessage takes a pooled Message already targeted at mHandler,
                            // so sendMessage runs handleMessage on that handler's looper.
                            Message msg = mHandler.obtainMessage();
                            msg.what = 0;
                            msg.obj = response.data.list;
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
     * Turns any Volley failure into message 1 with the error's toString as its text, so a network
     * error also closes the screen.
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


}
