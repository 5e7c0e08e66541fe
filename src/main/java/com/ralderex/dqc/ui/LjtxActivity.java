/*
 * A withdrawal screen that shows the user's turnover from MyApplication as both the balance and
 * the available amount, and shows the card number when one is set. The amount is picked in
 * EditInfoActivity and returned through request code 100. submit posts that amount as carrymoney,
 * and the Handler shows the server's msg as a toast, closing the screen only when ret is "0". A
 * row opens HtmlActivity with a fixed page address.
 */
package com.ralderex.dqc.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.ralderex.dqc.MyApplication;
import com.ralderex.dqc.R;
import com.ralderex.dqc.entity.BaseEntity;
import com.ralderex.dqc.http.HttpParams;
import com.ralderex.dqc.http.HttpVolleyRequest;
import com.ralderex.dqc.utils.ToastUtil;

import java.util.HashMap;

public class LjtxActivity extends BaseActivity implements View.OnClickListener {

    private ImageView backIv;
    private TextView titleTv;
    private TextView moneyTv, ktTv, cardTv, srTv, submitTv;
    private LinearLayout zdmxLl, txjeLl;

    /**
     * Message 1 only shows a toast and the screen stays open for another attempt; message 2 shows
     * a toast and then finishes.
     */
    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    ToastUtil.show(LjtxActivity.this, (String) msg.obj);
                    break;
                case 2:
                    ToastUtil.show(LjtxActivity.this, (String) msg.obj);
                    finish();
                    break;
            }
            return false;
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ljtx);

        initView();
    }

    private void initView() {
        backIv = (ImageView) findViewById(R.id.titleleft_iv);
        backIv.setOnClickListener(this);
        titleTv = (TextView) findViewById(R.id.titlename_tv);
        titleTv.setText("立即提现");

        moneyTv = (TextView) findViewById(R.id.tv_money);
        ktTv = (TextView) findViewById(R.id.tv_kt);
        cardTv = (TextView) findViewById(R.id.tv_card);
        srTv = (TextView) findViewById(R.id.tv_txje);
        txjeLl = (LinearLayout) findViewById(R.id.ll_txje);
        txjeLl.setOnClickListener(this);
        submitTv = (TextView) findViewById(R.id.tv_submit);
        submitTv.setOnClickListener(this);

        // Both fields show the same turnover value.
        moneyTv.setText(MyApplication.getUserInfo().turnover);
        ktTv.setText(MyApplication.getUserInfo().turnover);
        // When no card is set, the text from the layout stays.
        if (MyApplication.getUserInfo().card != null) {
            cardTv.setText(MyApplication.getUserInfo().card);
        }
        zdmxLl = (LinearLayout) findViewById(R.id.ll_zdmx);
        zdmxLl.setOnClickListener(this);
    }

    private void submit() {
        // srTv is filled only by onActivityResult. After trimming, an empty amount gives a local
        // toast and sends no request.
        String jine = srTv.getText().toString().trim();
        if (jine.length() <= 0) {
            Message msg = mHandler.obtainMessage();
            msg.what = 1;
            msg.obj = "输入提现金额！";
            mHandler.sendMessage(msg);
        } else {
            HashMap<String, String> map = HttpParams.getRequestNetHashMap(this);
            map.put("carrymoney", jine);
            HttpVolleyRequest<BaseEntity> request = new HttpVolleyRequest<BaseEntity>(this);
            request.HttpVolleyRequestPost("https://api.tourapp.example/app/merchant/withdrawals", map, BaseEntity.class, new Response.Listener<BaseEntity>() {
                @Override
                public void onResponse(BaseEntity response) {
                    Message msg = mHandler.obtainMessage();
                    // Any ret other than "0", including null, maps to message 1, which keeps the
                    // screen open.
                    msg.what = "0".equals(response.ret) ? 2 : 1;
                    msg.obj = response.msg;
                    mHandler.sendMessage(msg);
                }
            }, null);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result for request 100 that carries data updates the amount, read from the
        // "key" extra.
        if (resultCode == RESULT_OK) {
            if (requestCode == 100 && data != null) {
                srTv.setText(data.getStringExtra("key"));
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.titleleft_iv:
                finish();
                break;
            case R.id.ll_zdmx:
                startActivity(new Intent(LjtxActivity.this, HtmlActivity.class).putExtra("url", "https://www.tourapp.example/wapshop/m_order_show.php"));
                break;
            case R.id.ll_txje:
                // Request code 100 is the one onActivityResult checks before it reads the amount.
                startActivityForResult(new Intent(LjtxActivity.this, EditInfoActivity.class).putExtra("title", "请输入提现金额"), 100);
                break;
            case R.id.tv_submit:
                submit();
                break;
            default:
                break;
        }
    }
}
