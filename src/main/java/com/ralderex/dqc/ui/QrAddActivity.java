/*
 * Adds a relative by picking a phone contact. The submit button asks for READ_CONTACTS and then
 * opens the system contact picker. The picked contact's name and mobile number fill the two edit
 * fields. Leaving the screen by the back key or the back arrow reads both fields. If either is
 * empty, the screen simply closes. Otherwise it posts them to the server, and the response handler
 * either returns name, phone and the new id to the caller as RESULT_OK or just finishes.
 * requestPermission stores its callback in mHandler until onRequestPermissionsResult runs.
 */
package com.ralderex.dqc.ui;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ralderex.dqc.R;
import com.ralderex.dqc.entity.QrAddEntity;
import com.ralderex.dqc.entity.QrInfo;
import com.ralderex.dqc.http.HttpParams;
import com.ralderex.dqc.http.HttpVolleyRequest;
import com.ralderex.dqc.runtimepermissions.PermissionUtils;

import java.util.HashMap;

public class QrAddActivity extends BaseActivity implements View.OnClickListener {
    private ImageView backIv;
    private TextView titleTv, submitTv;
    private EditText phoneTv, nameTv;
    /**
     * Shared between the contact picker, onBackPressed, submit and the result handler;
     * onBackPressed overwrites both from the edit fields before submit reads them.
     */
    private String name = "", phone = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qr_add);
        initView();
    }

    private void initView() {
        backIv = (ImageView) findViewById(R.id.titleleft_iv);
        backIv.setOnClickListener(this);
        titleTv = (TextView) findViewById(R.id.titlename_tv);
        titleTv.setText("添加亲人");
        phoneTv = (EditText) findViewById(R.id.et_phone);
        nameTv = (EditText) findViewById(R.id.et_name);
        submitTv = (TextView) findViewById(R.id.tv_submit);
        submitTv.setOnClickListener(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 1:
                if (resultCode == RESULT_OK && data != null) {
                    Uri contactData = data.getData();
                    // managedQuery returns a cursor whose lifecycle the activity manages, so it is
                    // not closed here; moveToFirst positions it on the single picked contact row.
                    Cursor c = managedQuery(contactData, null, null, null, null);
                    c.moveToFirst();
                    getContactPhone(c, this);
                }
                break;
        }
    }

    /**
     * Reads the picked contact. If HAS_PHONE_NUMBER is above zero, it takes the display name and
     * then scans every Phone row for that contact id. Only TYPE_MOBILE numbers are assigned, so
     * the last mobile number wins. For example, a contact with a home number and two mobiles ends
     * with the second mobile in phone. With no mobile number, phone keeps its previous value.
     */
    private void getContactPhone(Cursor cursor, Context context) {
        // get the phone number

        int phoneColumn = cursor.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER);
        int phoneNum;
        try {
            // getInt throws when the column is missing or the cursor has no row; in that case the
            // method returns without touching the fields.
            phoneNum = cursor.getInt(phoneColumn);
        } catch (Exception e) {
            return;
        }
        if (phoneNum > 0) {
            // 获得联系人的ID号
            int idColumn = cursor.getColumnIndex(ContactsContract.Contacts._ID);
            String contactId = cursor.getString(idColumn);
            // 获得联系人name
            int nameColumn = cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME);
            name = cursor.getString(nameColumn);
            // 获得联系人电话的cursor
            Cursor phones = context.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
                    ContactsContract.CommonDataKinds.Phone.CONTACT_ID
                            + " = ?", new String[]{contactId}, null);
            // moveToFirst returning false means the contact has no Phone rows; the loop is skipped
            // and phone stays as it was.
            if (phones.moveToFirst()) {
                for (; !phones.isAfterLast(); phones.moveToNext()) {
                    int index = phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
                    int typeindex = phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE);
                    int phone_type = phones.getInt(typeindex);
                    String phoneNumber = phones.getString(index);
                    switch (phone_type) {
                        case ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE:
                            phone = phoneNumber;
                            break;
                    }
                }
            }
            // The Phone cursor comes from a direct query, unlike the managed picker cursor, so it
            // is closed here.
            if (!phones.isClosed()) {
                phones.close();
            }
        }
        // Runs even when the contact has no phone number; the fields then show whatever name and
        // phone currently hold.
        phoneTv.setText(phone);
        nameTv.setText(name);
    }

    /**
     * Relies on onBackPressed having just refreshed name and phone from the edit fields. kindred
     * is always sent as "0".
     */
    private void submit() {
        HashMap<String, String> params = HttpParams.getRequestNetHashMap(this);
        params.put("name", name);
        params.put("tel", phone);
        params.put("kindred", "0");
        HttpVolleyRequest<QrAddEntity> request = new HttpVolleyRequest<>(this);
        request.HttpVolleyRequestPost("https://api.app.example/app/kinsfolk/add_kinsfolk", params, QrAddEntity.class,
                new Response.Listener<QrAddEntity>() {
                    @Override
                    public void onResponse(QrAddEntity response) {
                        if (response.ret.equals("0")) {
                            if (response.data != null) {
                                Message msg = handler.obtainMessage();
                                msg.what = 0;
                                msg.obj = response.data;
                                handler.sendMessage(msg);
                            }
                        } else {
                            // A server rejection and a network error, through errorListener, both
                            // send what 1. That finishes without setResult, so QrActivity gets a
                            // non-OK result and adds nothing.
                            handler.sendEmptyMessage(1);
                        }
                    }
                }, errorListener());
    }

    /**
     * Main-thread handler for submit results. what 0 expects a QrInfo in obj and returns phone,
     * name and its id under the keys QrActivity reads. what 1 just closes the screen.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    QrInfo info = (QrInfo) msg.obj;
                    setResult(RESULT_OK, new Intent().putExtra("phone", phone)
                            .putExtra("name", name).putExtra("id", info.id));
                    finish();
                    break;
                case 1:
                    finish();
                    break;
            }
            return false;
        }
    });

    private Response.ErrorListener errorListener() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                handler.sendEmptyMessage(1);
            }
        };
    }

    @Override
    public void onBackPressed() {
        // The fields are trimmed first, so whitespace-only input counts as empty and the screen
        // closes without a request; otherwise the screen stays open until the submit response
        // arrives.
        name = nameTv.getText().toString().trim();
        phone = phoneTv.getText().toString().trim();
        if (name.equals("") || phone.equals(""))
            super.onBackPressed();
        else
            submit();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_submit:
                requestPermission(new String[]{Manifest.permission.READ_CONTACTS},
                        new PermissionHandler() {
                            @Override
                            public void onGranted() {
                                // ACTION_PICK on Contacts.CONTENT_URI returns the chosen contact's
                                // URI in data, which is handled under request code 1 in
                                // onActivityResult.
                                Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
                                startActivityForResult(intent, 1);
                            }

                            @Override
                            public void onDenied() {
                                super.onDenied();
                            }
                        });
                break;
            case R.id.titleleft_iv:
                // The back arrow goes through the same submit-or-leave logic as the back key.
                onBackPressed();
                break;
        }
    }

    /**
     * 申请运行时权限，已授权时直接回调 onGranted
     */
    protected void requestPermission(String[] permissions, PermissionHandler handler) {
        // When all the permissions are already held, onGranted runs immediately and mHandler is
        // left unchanged; otherwise the callback is stored and the system dialog is requested with
        // code 1.
        if (PermissionUtils.hasSelfPermissions(this, permissions)) {
            handler.onGranted();
        } else {
            mHandler = handler;
            ActivityCompat.requestPermissions(this, permissions, 1);
        }
    }

    /**
     * Callback of the latest permission request that needed user input; it is not cleared after a
     * result arrives.
     */
    private PermissionHandler mHandler;

    /**
     * onGranted must be implemented. onNeverAsk returns false by default, which lets the settings
     * toast show; an override that returns true suppresses the toast. onDenied does nothing by
     * default.
     */
    public abstract class PermissionHandler {
        public abstract void onGranted();

        public boolean onNeverAsk() {
            return false;
        }

        public void onDenied() {
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // requestCode is not checked, so any permission result is delivered to the stored
        // callback.
        if (mHandler != null) {
            if (PermissionUtils.verifyPermissions(grantResults)) {
                mHandler.onGranted();
            } else {
                // After a denial, a true rationale flag means the user can still be asked again,
                // so onDenied runs. A false flag means further requests will not show the dialog,
                // so onNeverAsk decides whether the settings toast appears.
                if (PermissionUtils.shouldShowRequestPermissionRationale(this, permissions)) {
                    mHandler.onDenied();
                } else {
                    if (!mHandler.onNeverAsk()) {
                        Toast.makeText(this, "权限已被拒绝,请在设置-应用-权限中打开", Toast.LENGTH_LONG).show();
                    }
                }
            }
        }
    }
}
