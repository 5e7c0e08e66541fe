/*
 * Lets the user type a reply to the item whose id arrives in the "id" extra, and posts it to the
 * server as fid with the trimmed text as content. Both the empty-input notice and the server's
 * reply go to mHandler as message 1, which shows the text and then closes the screen.
 */
package com.ralderex.dqc.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Response;
import com.ralderex.dqc.R;
import com.ralderex.dqc.entity.BaseEntity;
import com.ralderex.dqc.http.HttpParams;
import com.ralderex.dqc.http.HttpVolleyRequest;
import com.ralderex.dqc.utils.ToastUtil;

import java.util.HashMap;

public class HfpjActivity extends BaseActivity implements View.OnClickListener {

    private ImageView backIv;
    private TextView titleTv;

    private EditText contentEt;
    private TextView submitTv;

    /**
     * Replaced in onCreate by the "id" extra, which is null when the extra is absent; sent as fid.
     */
    private String mId = "0";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_info);
        mId = getIntent().getStringExtra("id");
        initView();
    }

    private void initView(){
        backIv = (ImageView) findViewById(R.id.titleleft_iv);
        backIv.setOnClickListener(this);
        titleTv = (TextView) findViewById(R.id.titlename_tv);
        titleTv.setText("回复评价");
        contentEt = (EditText) findViewById(R.id.content_et);
        submitTv = (TextView) findViewById(R.id.tv_submit);
        submitTv.setOnClickListener(this);
    }

    private void submitReply(){
        // The input is trimmed, so text made only of spaces counts as empty.
        String key = contentEt.getText().toString().trim();
        if (key.length() <= 0) {
            Message msg = mHandler.obtainMessage();
            msg.what = 1;
            msg.obj = "输入不能为空！";
            mHandler.sendMessage(msg);
        } else {
            HashMap<String , String> params = HttpParams.getRequestNetHashMap(HfpjActivity.this);
            params.put("fid", mId);
            params.put("content", key);
            HttpVolleyRequest<BaseEntity> request = new HttpVolleyRequest<BaseEntity>(HfpjActivity.this);
            // The reply's msg is posted whatever its ret, so a rejection by the server also ends
            // the screen.
            request.HttpVolleyRequestPost("https://api.elder-trip.example/app/merchant/huifupl", params, BaseEntity.class, new Response.Listener<BaseEntity>() {
                @Override
                public void onResponse(BaseEntity entity) {
                    Message msg = mHandler.obtainMessage();
                    msg.what = 1;
                    msg.obj = entity.msg;
                    mHandler.sendMessage(msg);
                }
            }, null);

        }
    }

    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Every message 1, the empty-input notice as well as the server reply, shows its text
            // and then calls finish.
            switch (msg.what) {
                case 1:
                    ToastUtil.show(HfpjActivity.this, (String) msg.obj);
                    finish();
                    break;
            }
            return false;
        }
    });

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.tv_submit:
                submitReply();
                break;
            case R.id.titleleft_iv:
                finish();
                break;
        }
    }
}
