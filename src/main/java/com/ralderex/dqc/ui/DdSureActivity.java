/*
 * Shows the order confirmation screen: it sets the layout and title, and the title bar's back
 * image finishes the activity.
 */
package com.ralderex.dqc.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralderex.dqc.R;

public class DdSureActivity extends BaseActivity implements View.OnClickListener {

	private ImageView backIv;
	private TextView	titleTv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dd_sure);
		initView();
	}

	private void initView() {
		backIv = (ImageView) findViewById(R.id.titleleft_iv);
		backIv.setOnClickListener(this);
		titleTv = (TextView) findViewById(R.id.titlename_tv);
		titleTv.setText("订单确认");

	}

	@Override
	public void onClick(View v) {
		// Only the back image registers this listener, so any other id falls through to default.
		switch (v.getId()) {
			case R.id.titleleft_iv:
				finish();
				break;

			default:
				break;
		}
	}

}
