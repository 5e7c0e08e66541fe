/*
 * Order screen: a title bar whose back button finishes the activity, with a DdFragment placed into
 * the container view to show the order tabs.
 */
package com.ralderex.dqc.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralderex.dqc.R;

public class DdActivity extends BaseActivity implements View.OnClickListener {
    private ImageView backIv;
    private TextView titleTv;

    private DdFragment ddFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dd);
        initView();
    }

    private void initView() {
        backIv = (ImageView) findViewById(R.id.titleleft_iv);
        backIv.setOnClickListener(this);
        titleTv = (TextView) findViewById(R.id.titlename_tv);
        titleTv.setText("我的订单");

        // Each onCreate adds a new DdFragment, replacing whatever sits in R.id.container.
        ddFragment = new DdFragment();
        getSupportFragmentManager().beginTransaction().replace(R.id.container, ddFragment)
                .commit();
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
