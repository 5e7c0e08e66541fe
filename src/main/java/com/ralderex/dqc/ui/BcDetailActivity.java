/*
 * Shows one route's detail: entry() launches it with a type and id, onCreate reads them back,
 * builds the views and, when the device is online, posts them to ALL_GET_DETAIL. The response
 * listener does not touch views; it sends results to mHandler, which on success refills the
 * comment list, refreshes the adapter and fills the header from topInfo, and on a failed ret or a
 * network error shows the message and closes the screen. The header with picture, endpoints,
 * distance and star rating is a ListView header view, so it scrolls together with the comments.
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
 * 路线详情页
 */
public class BcDetailActivity extends BaseActivity implements
        View.OnClickListener {
    /**
     * priceTv and submitTv live in the activity layout itself, so unlike the header views they
     * stay fixed while the list scrolls.
     */
    private TextView submitTv, priceTv;
    private ListView listView;

    /**
     * Inflated separately and added as the list's header; every view below it up to the stars is
     * looked up inside it, not in the activity.
     */
    private View headView;
    private ImageView backIv;
    private TextView titleTv;
    private WebImageView picIv;
    private TextView introTv;
    private TextView cfTv, zdTv, jlTv;

    /**
     * Five ImageViews that initHeadData switches between the star1 and star2 images according to
     * the praise value.
     */
    private ImageView star1Tv, star2Tv, star3Tv, star4Tv, star5Tv;
    private CommentAdapter mAdapter = null;
    /**
     * Shared with the adapter built in initView; the handler refills this same list in place with
     * clear and addAll and then notifies that adapter.
     */
    private List<CommentInfo> mList = new ArrayList<CommentInfo>();

    /**
     * Both come from the launching intent and are sent unchanged as the "id" and "type" request
     * parameters; they are null if the activity is started without those extras.
     */
    private String mId;
    private String mType;
    /**
     * Header data from the last successful response; a response without info leaves the previous
     * value in place.
     */
    private DetailInfo topInfo;

    /**
     * Static launcher; the "type" and "id" keys it writes must match those onCreate reads.
     */
    public static void entry(Activity ac, String type, String id) {
        Intent intent = new Intent(ac, BcDetailActivity.class);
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
        // Only loads when connected; offline, the screen stays empty and shows no message.
        if (NetIsConnectUtil.isConnect(this)) {
            getList();
        }
    }

    private void initView() {
        priceTv = (TextView) findViewById(R.id.tv_price);
        submitTv = (TextView) findViewById(R.id.tv_submit);
        submitTv.setOnClickListener(this);

        headView = LayoutInflater.from(this)
                .inflate(R.layout.bc_detail_top, null);
        backIv = (ImageView) headView.findViewById(R.id.titleleft_iv);
        backIv.setOnClickListener(this);
        titleTv = (TextView) headView.findViewById(R.id.tv_tilte);
        picIv = (WebImageView) headView.findViewById(R.id.iv_pic);
        introTv = (TextView) headView.findViewById(R.id.tv_introduce);
        cfTv = (TextView) headView.findViewById(R.id.tv_cf);
        zdTv = (TextView) headView.findViewById(R.id.tv_zd);
        jlTv = (TextView) headView.findViewById(R.id.tv_jl);
        star1Tv = (ImageView) headView.findViewById(R.id.iv_star1);
        star2Tv = (ImageView) headView.findViewById(R.id.iv_star2);
        star3Tv = (ImageView) headView.findViewById(R.id.iv_star3);
        star4Tv = (ImageView) headView.findViewById(R.id.iv_star4);
        star5Tv = (ImageView) headView.findViewById(R.id.iv_star5);

        listView = (ListView) findViewById(R.id.list);
        mAdapter = new CommentAdapter(this, R.layout.row_comment, mList);
        // Added before setAdapter, the order older ListView versions require for header views; it
        // also makes the header position 0, so mList item i sits at list position i + 1.
        listView.addHeaderView(headView);
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Positions count the header at 0, so list positions run from 1 to mList.size().
                if (mList == null || position > mList.size()) {
                    return;
                }
            }
        });
    }

    /**
     * Called only from the success branch of the handler; with topInfo still null nothing in the
     * header changes.
     */
    private void initHeadData() {
        if (topInfo != null) {
            picIv.setImageUrl(topInfo.pic, R.mipmap.empty_photo);
            titleTv.setText(topInfo.title);
            introTv.setText(topInfo.subtitle);
            cfTv.setText(topInfo.start);
            zdTv.setText(topInfo.end);
            jlTv.setText(topInfo.mileage + "km");
            // Decorates the price with a currency prefix and suffix, for example price "120" is
            // shown as ￥120起.
            priceTv.setText("￥" + topInfo.price + "起");

            // praise "5" to "2" light that many leading stars with star2 and set the rest to
            // star1; any other value, including "1", "0" or non-numeric text, lights only the
            // first. For example "3" gives star2 on stars one to three and star1 on four and five.
            // A null praise leaves the images as they are.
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
     * Starts from the common parameter map of HttpParams and adds the id and type; passing both
     * DetailListEntity.class and CommentInfo.class lets the helper produce a
     * DetailListEntity<CommentInfo>.
     */
    private void getList() {
        HashMap<String, String> params = HttpParams
                .getRequestNetHashMap(BcDetailActivity.this);
        params.put("id", mId);
        params.put("type", mType);
        HttpVolleyRequest<DetailListEntity<CommentInfo>> request = new HttpVolleyRequest<>(
                BcDetailActivity.this);
        request.HttpVolleyRequestPost(Urls.ALL_GET_DETAIL, params,
                DetailListEntity.class, CommentInfo.class,
                new Response.Listener<DetailListEntity<CommentInfo>>() {

                    @Override
                    public void onResponse(
                            DetailListEntity<CommentInfo> response) {
                        // ret "0" marks success; any other value sends the server's msg to the
                        // failure branch.
                        if (response.ret.equals("0")) {
                            if (response.data.info != null) {
                                topInfo = response.data.info;
                            }
                            // Results go through mHandler so the list and views are changed inside
                            // handleMessage on the thread that owns the handler.
                            Message msg = mHandler.obtainMessage();
                            msg.what = 0;
                            // A missing list is replaced with an empty one so the handler's cast
                            // and addAll still work and old comments are cleared.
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
     * what 0 carries the comment list, what 1 carries a message string; returning false lets
     * Handler's own handleMessage run afterwards.
     */
    private Handler mHandler = new Handler(new Handler.Callback() {
        @SuppressWarnings("unchecked")
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    mList.clear();
                    mList.addAll((List<CommentInfo>) msg.obj);
                    if (mAdapter != null) {
                        mAdapter.notifyDataSetChanged();
                    }
                    // Runs after the list update so the header reflects the topInfo stored by the
                    // same response.
                    initHeadData();
                    break;
                case 1:
                    ToastUtil.show(BcDetailActivity.this, (String) msg.obj);
                    // Every failure, whether from ret or from the network, ends the screen after
                    // the toast.
                    BcDetailActivity.this.finish();
                    break;

                default:
                    break;
            }
            return false;
        }
    });

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_submit:
                Intent intent = new Intent(this, DdSureActivity.class);
                startActivity(intent);
                break;
            // The back icon sits in the list header, so it scrolls out of view with it.
            case R.id.titleleft_iv:
                this.finish();
                break;
            default:
                break;
        }
    }

    /**
     * Network failures use the same what 1 path, so they also close the screen; the text shown is
     * error.toString(), not a message chosen by VolleyErrorHelper.
     */
    private Response.ErrorListener errorListener() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(final VolleyError error) {
                Message msg = mHandler.obtainMessage();
                msg.what = 1;
                msg.obj = error.toString();
                mHandler.sendMessage(msg);
            }
        };
    }
}
