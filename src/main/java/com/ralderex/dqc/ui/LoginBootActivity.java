/*
 * An entry screen with three actions: login opens LoginPhoneActivity with isLogin set to true,
 * register opens LoginAgeActivity, and business opens WelcomeGuideActivity. Each action needs both
 * a non-double click and a connected network. Unlike LoginAgeActivity, this screen stays open
 * beneath the screen it starts.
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

public class LoginBootActivity extends BaseActivity implements View.OnClickListener {

    private ImageView iconIv;
    private TextView loginTv, registTv, businessTv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_boot);
        initView();
    }

    private void initView() {
        iconIv = (ImageView) findViewById(R.id.iv_icon);
        try {
            iconIv.setImageResource(R.mipmap.ic_launcher);
        } catch (OutOfMemoryError e) {
            // the icon is left unset when memory is low
        }
        loginTv = (TextView) findViewById(R.id.tv_login);
        registTv = (TextView) findViewById(R.id.tv_regist);
        businessTv = (TextView) findViewById(R.id.tv_business);
        loginTv.setOnClickListener(this);
        registTv.setOnClickListener(this);
        businessTv.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_login:
                if (!ClickUtil.isFastDoubleClick()) {
                    if (NetIsConnectUtil.isConnect(this)) {
                        // The register path reaches LoginPhoneActivity through LoginAgeActivity,
                        // which sends a type extra and never sets isLogin.
                        startActivity(new Intent(LoginBootActivity.this, LoginPhoneActivity.class).putExtra("isLogin", true));
                    }
                }
                break;
            case R.id.tv_business:
                if (!ClickUtil.isFastDoubleClick()) {
                    if (NetIsConnectUtil.isConnect(this)) {
                        startActivity(new Intent(LoginBootActivity.this, WelcomeGuideActivity.class));
                    }
                }
                break;
            case R.id.tv_regist:
                if (!ClickUtil.isFastDoubleClick()) {
                    if (NetIsConnectUtil.isConnect(this)) {
                        // Registration first goes to the age choice, which then picks the type
                        // extra for the phone screen.
                        startActivity(new Intent(LoginBootActivity.this, LoginAgeActivity.class));
                    }
                }
                break;
        }
    }
}
