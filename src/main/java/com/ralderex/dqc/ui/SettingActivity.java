/*
 * Settings screen with links to the help and about pages, which open in HtmlActivity, and an exit
 * button that hands control to MyApplication.reLogin. It keeps no state beyond its views, and
 * onClick dispatches every action by view id.
 */
package com.ralderex.dqc.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralderex.dqc.MyApplication;
import com.ralderex.dqc.R;
import com.ralderex.dqc.http.WapUrls;

public class SettingActivity extends BaseActivity implements View.OnClickListener {

    private ImageView backIv;
    private TextView titleTv, exitTv;
    private LinearLayout helpLl, aboutLl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        initView();
    }

    private void initView() {
        backIv = (ImageView) findViewById(R.id.titleleft_iv);
        backIv.setOnClickListener(this);
        titleTv = (TextView) findViewById(R.id.titlename_tv);
        titleTv.setText("设置");
        helpLl = (LinearLayout) findViewById(R.id.ll_help);
        helpLl.setOnClickListener(this);
        aboutLl = (LinearLayout) findViewById(R.id.ll_about);
        aboutLl.setOnClickListener(this);
        exitTv = (TextView) findViewById(R.id.tv_exit);
        exitTv.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.titleleft_iv:
                finish();
                break;
            case R.id.ll_help:
                // Help and about share HtmlActivity and differ only in the "url" extra taken from
                // WapUrls.
                startActivity(new Intent(this, HtmlActivity.class).putExtra("url", WapUrls.HELP));
                break;
            case R.id.ll_about:
                startActivity(new Intent(this, HtmlActivity.class).putExtra("url", WapUrls.ABOUT));
                break;
            case R.id.tv_exit:
                // Logging out is left to MyApplication.reLogin; this screen does not call finish
                // itself here.
                MyApplication.reLogin(this, false);
                break;
        }
    }
}
