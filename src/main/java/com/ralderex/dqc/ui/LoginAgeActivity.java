/*
 * Offers two age groups. Each opens LoginPhoneActivity with the type extra "old" or "user" and
 * then closes this screen. A tap does nothing when ClickUtil reports a fast double click or when
 * no network is connected.
 */
package com.ralderex.dqc.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralderex.dqc.R;
import com.ralderex.dqc.utils.ClickUtil;
import com.ralderex.dqc.utils.NetIsConnectUtil;

public class LoginAgeActivity extends BaseActivity implements View.OnClickListener {

    private ImageView backIv, oldIv, normalIv;
    private TextView titleTv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_age);
        initView();
    }

    private void initView() {
        backIv = (ImageView) findViewById(R.id.titleleft_iv);
        backIv.setOnClickListener(this);
        titleTv = (TextView) findViewById(R.id.titlename_tv);
        titleTv.setText("选择年龄段");
        oldIv = (ImageView) findViewById(R.id.iv_old);
        normalIv = (ImageView) findViewById(R.id.iv_normal);
        oldIv.setOnClickListener(this);
        normalIv.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.titleleft_iv:
                finish();
                break;
            case R.id.iv_old:
                // Both checks must pass; an offline tap is ignored here, with no message shown.
                if (!ClickUtil.isFastDoubleClick()) {
                    if (NetIsConnectUtil.isConnect(this)) {
                        startActivity(new Intent(LoginAgeActivity.this, LoginPhoneActivity.class).putExtra("type", "old"));
                        // Finishing after the start removes this screen from the back stack, so
                        // Back from the phone screen skips it.
                        finish();
                    }
                }
                break;
            case R.id.iv_normal:
                if (!ClickUtil.isFastDoubleClick()) {
                    if (NetIsConnectUtil.isConnect(this)) {
                        startActivity(new Intent(LoginAgeActivity.this, LoginPhoneActivity.class).putExtra("type", "user"));
                        finish();
                    }
                }
                break;
        }
    }
}
