/*
 * Handles both phone-number login and registration with an SMS code: a null "type" extra means
 * login, and a non-null one (old, user or business, per the field comment) means registering that
 * kind of account. Button taps check the inputs, then getCode and login post to the server. Their
 * Volley callbacks pass results to the handler as messages: what 0 carries the user record and
 * what 1 a text to toast. On success the handler stores the session in MyApplication and opens the
 * next screen.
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

import com.android.volley.Response;
import com.ralderex.dqc.MyApplication;
import com.ralderex.dqc.R;
import com.ralderex.dqc.entity.BaseDataEntity;
import com.ralderex.dqc.entity.BaseEntity;
import com.ralderex.dqc.entity.UserInfo;
import com.ralderex.dqc.http.HttpParams;
import com.ralderex.dqc.http.HttpVolleyRequest;
import com.ralderex.dqc.http.Urls;
import com.ralderex.dqc.utils.ToastUtil;

import java.util.HashMap;

public class LoginPhoneActivity extends BaseActivity implements View.OnClickListener {

    private ImageView backIv;
    private TextView titleTv, codeTv, submitTv;
    private EditText phoneEt, codeEt;
    /** old / user / business，登录时为空 */
    private String type;

    /**
     * Message 0 stores unid, account type and user info, then routes business accounts to
     * BusinessTypeActivity and all others to MainActivity; finish removes this screen so Back does
     * not return to it.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    UserInfo info = (UserInfo) msg.obj;
                    MyApplication.setUnid(info.unid);
                    // When registering, the type the user chose wins over the server's typeid; on
                    // plain login the server's value is used.
                    MyApplication.setType(type != null ? type : info.typeid);
                    MyApplication.setUserInfo(info);
                    // Compares against the value just stored, so the route follows the same
                    // precedence as the line above.
                    if ("business".equals(MyApplication.getType())) {
                        startActivity(new Intent(LoginPhoneActivity.this, BusinessTypeActivity.class));
                    } else {
                        startActivity(new Intent(LoginPhoneActivity.this, MainActivity.class));
                    }
                    finish();
                    break;
                case 1:
                    ToastUtil.show(LoginPhoneActivity.this, (String) msg.obj);
                    break;
            }
            return false;
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_phone);
        type = getIntent().getStringExtra("type");
        initView();
    }

    private void initView() {
        backIv = (ImageView) findViewById(R.id.titleleft_iv);
        backIv.setOnClickListener(this);
        titleTv = (TextView) findViewById(R.id.titlename_tv);
        titleTv.setText(type == null ? "登录" : "注册");
        phoneEt = (EditText) findViewById(R.id.et_phone);
        codeEt = (EditText) findViewById(R.id.et_code);
        codeTv = (TextView) findViewById(R.id.tv_code);
        codeTv.setOnClickListener(this);
        submitTv = (TextView) findViewById(R.id.tv_submit);
        submitTv.setOnClickListener(this);
    }

    /**
     * Sets msg.obj to a String, so use it only with what 1; message 0 needs a UserInfo and is
     * built inline in login.
     */
    private void sendMsg(int what, String str) {
        Message msg = handler.obtainMessage();
        msg.what = what;
        msg.obj = str;
        handler.sendMessage(msg);
    }

    /** 获取验证码 */
    private void getCode(String phone) {
        HashMap<String, String> params = HttpParams.getRequestNetHashMap(this);
        params.put("phone", phone);
        HttpVolleyRequest<BaseEntity> request = new HttpVolleyRequest<BaseEntity>(this);
        request.HttpVolleyRequestPost(Urls.LOGIN_SMS_SEND, params, BaseEntity.class,
                new Response.Listener<BaseEntity>() {
                    @Override
                    public void onResponse(BaseEntity response) {
                        // Every response, whatever its ret, only toasts the server's msg text; the
                        // code field itself is never filled in here.
                        sendMsg(1, response.msg);
                    }
                }, null);
    }

    private void login(String phone, String code) {
        HashMap<String, String> params = HttpParams.getRequestNetHashMap(this);
        params.put("phone", phone);
        params.put("code", code);
        // usertype is sent only when registering, so a login request carries just phone and code.
        if (type != null) {
            params.put("usertype", type);
        }
        HttpVolleyRequest<BaseDataEntity> request = new HttpVolleyRequest<BaseDataEntity>(this);
        request.HttpVolleyRequestPost(Urls.LOGIN_BY_PHONE, params, BaseDataEntity.class,
                new Response.Listener<BaseDataEntity>() {
                    @Override
                    public void onResponse(BaseDataEntity response) {
                        // ret "0" means success; any other value toasts the server's message and
                        // the user stays on this screen.
                        if ("0".equals(response.ret)) {
                            Message msg = handler.obtainMessage();
                            msg.what = 0;
                            msg.obj = response.data.userinfo;
                            handler.sendMessage(msg);
                        } else {
                            sendMsg(1, response.msg);
                        }
                    }
                }, null);
    }

    @Override
    public void onClick(View v) {
        // Read once for both buttons; trim means a phone of only spaces counts as empty.
        String phone = phoneEt.getText().toString().trim();
        switch (v.getId()) {
            case R.id.titleleft_iv:
                finish();
                break;
            case R.id.tv_code:
                if (phone.equals("")) {
                    ToastUtil.show(this, "请输入手机号");
                } else {
                    getCode(phone);
                }
                break;
            case R.id.tv_submit:
                String code = codeEt.getText().toString().trim();
                if (phone.equals("") || code.equals("")) {
                    ToastUtil.show(this, "请输入手机号和验证码");
                } else {
                    login(phone, code);
                }
                break;
        }
    }
}
