/*
 * Shows the merchant welcome screen, whose single action, the enter text, opens the phone login
 * screen as a business login and closes this screen.
 */
package com.ralderex.dqc.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.ralderex.dqc.R;

/**
 * 商家欢迎页
 */
public class WelcomeGuideActivity extends BaseActivity implements View.OnClickListener {

    private TextView enterTv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome_guide);
        initView();
    }

    private void initView() {
        enterTv = (TextView) findViewById(R.id.tv_enter);
        enterTv.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_enter:
                // Passes "business" as the "type" extra; finish() then drops this screen, so going
                // back from the login screen does not return here.
                startActivity(new Intent(this, LoginPhoneActivity.class).putExtra("type", "business"));
                finish();
                break;
        }
    }
}
