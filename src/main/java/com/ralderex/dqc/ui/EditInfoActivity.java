/*
 * Shows one text field under a title from the "title" intent extra, keeping a default when absent,
 * and returns the trimmed input as the "key" extra with RESULT_OK. Empty input shows a toast and
 * the screen stays open; both outcomes pass through mHandler on the main thread.
 */
package com.ralderex.dqc.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralderex.dqc.R;
import com.ralderex.dqc.utils.ToastUtil;

/**
 * 编辑信息
 */
public class EditInfoActivity extends BaseActivity implements View.OnClickListener {

    private ImageView backIv;
    private TextView  submitTv;
    private TextView  titleTv;
    private EditText  contentEt;

    private String    title = "输入修改内容";

    /**
     * what 0 hands msg.obj, which must be a String, back to the caller and closes the screen; what
     * 1 shows it as a toast.
     */
    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {

            switch (msg.what) {
            case 0:
                setResult(RESULT_OK, new Intent().putExtra("key", (String) msg.obj));
                finish();
                break;
            case 1:
                ToastUtil.show(EditInfoActivity.this, (String) msg.obj);
                break;
            }
            return false;
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_info);

        String extraTitle = getIntent().getStringExtra("title");
        if (extraTitle != null) {
            title = extraTitle;
        }

        initView();
    }

    /**
     * 初始化视图
     */
    private void initView() {
        backIv = (ImageView) findViewById(R.id.titleleft_iv);
        backIv.setOnClickListener(this);
        titleTv = (TextView) findViewById(R.id.titlename_tv);
        titleTv.setText(title);

        contentEt = (EditText) findViewById(R.id.content_et);
        submitTv = (TextView) findViewById(R.id.tv_submit);
        submitTv.setOnClickListener(this);
    }

    /**
     * 修改提交
     */
    private void eidtUserInfo() {

        // Trimming makes whitespace-only input count as empty; the value returned to the caller is
        // the trimmed text.
        final String key = contentEt.getText().toString().trim();
        if (key.length() <= 0) {
            Message msg = mHandler.obtainMessage();
            msg.what = 1;
            msg.obj = "输入不能为空！";
            mHandler.sendMessage(msg);
        } else {
            Message msg = mHandler.obtainMessage();
            msg.what = 0;
            msg.obj = key;
            mHandler.sendMessage(msg);
        }
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {
        case R.id.tv_submit:
            eidtUserInfo();
            break;
        case R.id.titleleft_iv:
            // Closing this way skips setResult, so the caller receives RESULT_CANCELED with no
            // data.
            finish();
            break;
        }

    }
}
