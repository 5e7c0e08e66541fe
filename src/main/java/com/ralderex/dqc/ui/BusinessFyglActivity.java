/*
 * Shows the activity_fygl layout; initView runs after setContentView but sets nothing up.
 */
package com.ralderex.dqc.ui;

import android.os.Bundle;

import com.ralderex.dqc.R;

public class BusinessFyglActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fygl);
        initView();
    }

    private void initView() {

    }
}
