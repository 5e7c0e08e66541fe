/*
 * Lets a business user pick a registration path and moves them on to the main business screen once
 * the server reports a registration. Each onResume posts the user-info request; a successful reply
 * replaces the cached user info in MyApplication and sends message 0 to mHandler. The handler's
 * callback starts MainBusinessActivity and finishes this one when either check is no longer "0",
 * so returning from either registration screen re-checks the state.
 */
package com.ralderex.dqc.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;

import com.android.volley.Response;
import com.ralderex.dqc.MyApplication;
import com.ralderex.dqc.R;
import com.ralderex.dqc.entity.BaseDataEntity;
import com.ralderex.dqc.http.HttpParams;
import com.ralderex.dqc.http.HttpVolleyRequest;

import java.util.HashMap;

public class BusinessTypeActivity extends BaseActivity implements View.OnClickListener {
    private LinearLayout ll1, ll2;
    /**
     * Created without a Looper argument while the activity is constructed on the main thread, so
     * the callback runs on the UI thread, where starting and finishing activities is allowed.
     */
    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // Stays on this screen only while both checks are "0"; car_check "1" with
                    // room_check "0" already leaves, so a pending review is enough.
                    if (!MyApplication.getUserInfo().car_check.equals("0") ||
                            !MyApplication.getUserInfo().room_check.equals("0")) {
                        startActivity(new Intent(BusinessTypeActivity.this,
                                MainBusinessActivity.class));
                        finish();
                    }
                    break;
            }
            return false;
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_business_type);
        initView();
    }

    private void initView() {
        ll1 = (LinearLayout) findViewById(R.id.ll_1);
        ll1.setOnClickListener(this);
        ll2 = (LinearLayout) findViewById(R.id.ll_2);
        ll2.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, not only the first, so coming back from ClzcActivity or the store
        // page picks up a changed state.
        updateUserInfo();
    }

    private void updateUserInfo() {
        HashMap<String, String> params = HttpParams.getRequestNetHashMap(this);
        params.put("usertype", "business");
        HttpVolleyRequest<BaseDataEntity> request = new HttpVolleyRequest<BaseDataEntity>(this);
        request.HttpVolleyRequestPost("https://api.travel.example/app/login/get_userinfo", params, BaseDataEntity.class,
                new Response.Listener<BaseDataEntity>() {

                    @Override
                    public void onResponse(BaseDataEntity response) {
                        // Any ret other than "0", or a null userinfo, leaves the cache unchanged
                        // and keeps the user here; no error listener is given.
                        if ("0".equals(response.ret)) {
                            if (response.data.userinfo != null) {
                                MyApplication.setUserInfo(response.data.userinfo);
                                mHandler.sendEmptyMessage(0);
                            }
                        }
                    }
                }, null);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_1:
                startActivity(new Intent(this, ClzcActivity.class));
                break;
            case R.id.ll_2:
                // The store option opens its page in Html2Activity rather than HtmlActivity and
                // adds the boolean extra "is" set to true.
                startActivity(new Intent(this, Html2Activity.class)
                        .putExtra("url", "https://www.travel.example/dianpu.php")
                        .putExtra("is", true));
                break;
            default:
                break;
        }
    }
}
