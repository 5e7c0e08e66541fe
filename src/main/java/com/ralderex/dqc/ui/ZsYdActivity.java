/*
 * Shows a full-width sheet pinned to the bottom of the screen with the details of one entry, whose
 * id comes from the launching intent's "id" extra. initView builds the grid adapter over the
 * shared titles and values lists. initData then posts the id to the details endpoint and forwards
 * the parsed reply to mHandler as a Message. On ret "0" the handler fills the text views and the
 * picture, refills both lists in place and notifies the adapter. Any other ret shows the server's
 * message and closes the activity.
 */
package com.ralderex.dqc.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Response;
import com.ralderex.dqc.MyApplication;
import com.ralderex.dqc.R;
import com.ralderex.dqc.adapter.ZsYdAdapter;
import com.ralderex.dqc.entity.ZsYdEntity;
import com.ralderex.dqc.http.HttpParams;
import com.ralderex.dqc.http.HttpVolleyRequest;
import com.ralderex.dqc.utils.ToastUtil;
import com.ralderex.dqc.widget.WebImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 申请预定
 * 
 */
public class ZsYdActivity extends BaseActivity implements View.OnClickListener {
	private TextView titleTv, rzTv, qxTv, priceTv, submitTv;
	private ImageView closeIv;
	private WebImageView picIv;
	private GridView gridView;
	private ZsYdAdapter mAdapter;
	
	private List<String> titles = new ArrayList<String>();
	private List<String> values = new ArrayList<String>();
	/**
	 * Overwritten in onCreate by the "id" intent extra, which is null when the launcher omits it.
	 */
	private String mId = "0"; //详情id
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_zs_yd);
		
        // 大小
        Window popWindow = getWindow();
        // Taking the current attributes, changing the width and writing them back makes the window
        // as wide as MyApplication reports; bottom gravity keeps it along the lower edge.
        WindowManager.LayoutParams lp = popWindow.getAttributes();
        lp.width = MyApplication.getWindowWidth(this);
        popWindow.setAttributes(lp);
        popWindow.setGravity(Gravity.BOTTOM);
		
        mId = getIntent().getStringExtra("id");
    	
		// Order matters: the views and the adapter must exist before initData's reply reaches the
		// handler that writes to them.
		initView();
		initData();
	}
	
	private void initView() {
		titleTv = (TextView) findViewById(R.id.tv_tilte);
		closeIv = (ImageView) findViewById(R.id.iv_close);
		closeIv.setOnClickListener(this);
		picIv = (WebImageView) findViewById(R.id.iv_pic); 
		gridView = (GridView) findViewById(R.id.grid);
		rzTv = (TextView) findViewById(R.id.tv_rz);
		qxTv = (TextView) findViewById(R.id.tv_qx);
		priceTv = (TextView) findViewById(R.id.tv_price);
		submitTv = (TextView) findViewById(R.id.tv_submit);
		submitTv.setOnClickListener(this);
		
    	// The adapter is given these two list objects, and the handler later clears and refills
    	// the same objects, so they must never be reassigned.
    	mAdapter = new ZsYdAdapter(this, R.layout.row_zs_yd, titles, values);
    	gridView.setAdapter(mAdapter);
	}
	
	private void initData() {
		HashMap<String, String> mParams = HttpParams
				.getRequestNetHashMap(this);
		// Common request fields from HttpParams, plus the id of the entry to load.
		mParams.put("id", mId);
		HttpVolleyRequest<ZsYdEntity> mRequest = new HttpVolleyRequest<ZsYdEntity>(
				this);
		mRequest.HttpVolleyRequestPost("https://api.hotel.example/app/requestinfo/hotel_details",
				mParams, ZsYdEntity.class,
				new Response.Listener<ZsYdEntity>() {

					@Override
					public void onResponse(ZsYdEntity response) {
						// Replies go to mHandler: what 0 carries the whole entity, and what 1
						// carries only the message text for the error toast.
						if (response.ret.equals("0")) {
							Message msg = mHandler.obtainMessage();
							msg.what = 0;
							msg.obj = response;
							mHandler.sendMessage(msg);
						} else {
							Message msg = mHandler.obtainMessage();
							msg.what = 1;
							msg.obj = response.msg;
							mHandler.sendMessage(msg);
						}
					}
				}, null);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_submit:
			// 确认预定
			Intent it = new Intent(ZsYdActivity.this, DdSureActivity.class);
			startActivity(it);
			break;
			
		case R.id.iv_close:
			finish();
			break;
			

		default:
			break;
		}
	}
	
	/**
	 * handle事件
	 */
	private Handler mHandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				ZsYdEntity entity = (ZsYdEntity)msg.obj;
				// Each part of data is applied only when present, so a missing list keeps its
				// previous contents instead of emptying the grid.
				if(entity.data.info != null) {
					titleTv.setText(entity.data.info.title);
					rzTv.setText(entity.data.info.ruzhu);
					qxTv.setText(entity.data.info.quxiao);
					// The price is shown with a leading yuan sign, e.g. 88 becomes "￥88".
					priceTv.setText("￥"+entity.data.info.price);
					picIv.setImageUrl(entity.data.info.pic, R.mipmap.empty_photo);
				}
				
				if(entity.data.hotel_list != null) {
					titles.clear();
					titles.addAll(entity.data.hotel_list);
				}
				if(entity.data.hotel_list_value != null) {
					values.clear();
					values.addAll(entity.data.hotel_list_value);
				}
				// After both lists are refilled, one notify redraws the grid.
				if(mAdapter != null) {
					mAdapter.notifyDataSetChanged();
				}
				break;

			case 1:
				// The toast is shown before finish, while isFinishing is still false, so ToastUtil
				// does not skip it.
				ToastUtil.show(ZsYdActivity.this, (String) msg.obj);
				finish();
				break;
			}
			// The Handler has no handleMessage override, so returning false only passes the
			// message on to an empty default.
			return false; // 放行该消息，以便handler可继续处理该消息
		}
	});
}
