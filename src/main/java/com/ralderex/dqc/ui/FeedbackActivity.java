/*
 * Hosts a FeedbackFragment built from the launching intent's "url" extra, added into
 * R.id.container.
 */
package com.ralderex.dqc.ui;

import android.os.Bundle;

import com.ralderex.dqc.R;

/**
 * 客服：承载 FeedbackFragment
 */
public class FeedbackActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback_host);
        getSupportFragmentManager().beginTransaction()
                .add(R.id.container, FeedbackFragment.newInstance(getIntent().getStringExtra("url")))
                .commit();
    }
}
