/*
 * Order detail screen that sets its layout, a fixed title and a back button that finishes the
 * activity; nothing else is loaded or bound in this code.
 */
package com.ralderex.dqc.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralderex.dqc.R;

public class DdDetailActivity extends BaseActivity implements View.OnClickListener {
    private ImageView backIv;
    private TextView titleTv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dd_detail);
        initView();
    }

    private void initView() {
        backIv = (ImageView) findViewById(R.id.titleleft_iv);
        backIv.setOnClickListener(this);
        titleTv = (TextView) findViewById(R.id.titlename_tv);
        titleTv.setText("订单详情");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.titleleft_iv:
                finish();
                break;
        }
    }
}
