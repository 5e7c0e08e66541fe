/*
 * Shows the user's relatives fetched from the server and lets the user call, delete or add one. A
 * tap dials the relative directly, asking for CALL_PHONE first when needed. A long press confirms,
 * then deletes on the server. The add button opens QrAddActivity for a result. All changes go
 * through the shared list that backs the adapter. Network responses reach the UI through two
 * Handlers: mHandler for the initial load and handler for deletion. After every change the
 * ListView height is recomputed so that all rows fit.
 */
package com.ralderex.dqc.ui;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.ralderex.dqc.R;
import com.ralderex.dqc.adapter.QrAdapter;
import com.ralderex.dqc.dialog.DialogOneItem;
import com.ralderex.dqc.dialog.OnClickInterface;
import com.ralderex.dqc.entity.BaseEntity;
import com.ralderex.dqc.entity.BaseListEntity;
import com.ralderex.dqc.entity.QrInfo;
import com.ralderex.dqc.http.HttpParams;
import com.ralderex.dqc.http.HttpVolleyRequest;
import com.ralderex.dqc.runtimepermissions.PermissionUtils;
import com.ralderex.dqc.utils.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;

public class QrActivity extends BaseActivity implements View.OnClickListener {
    private ImageView backIv;
    private TextView titleTv, addTv;
    private ListView listView;
    private QrAdapter adapter;
    /**
     * Backing data shared by reference with the adapter; the load, delete and add paths all mutate
     * it, and each must call notifyDataSetChanged and resize afterwards.
     */
    private ArrayList<QrInfo> list = new ArrayList<>();
    /**
     * Number of the tapped relative, kept while CALL_PHONE is being requested and dialed in
     * onRequestPermissionsResult.
     */
    private String callTel;

    /**
     * Sets a fixed height on the ListView equal to the sum of every row's measured height plus the
     * dividers between rows. Each row is created fresh through getView with a null convertView, so
     * the adapter must be able to build any position on demand.
     */
    public void setListViewHeightBasedOnChildren(ListView listView) {
        // 获取ListView对应的Adapter
        ListAdapter listAdapter = listView.getAdapter();

        if (listAdapter != null) {
            int totalHeight = 0;
            for (int i = 0; i < listAdapter.getCount(); i++) { // listAdapter.getCount()返回数据项的数目
                View listItem = listAdapter.getView(i, null, listView);
                // measure(0, 0) passes an UNSPECIFIED spec on both axes, so each row reports its
                // natural height regardless of the list's width.
                listItem.measure(0, 0); // 计算子项View 的宽高
                totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
            }

            ViewGroup.LayoutParams params = listView.getLayoutParams();
            // There is one divider fewer than rows; for example, 3 rows of 120 px with a 2 px
            // divider give 360 + 2 × 2 = 364.
            params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));

            listView.setLayoutParams(params);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qr);
        initView();
        // iniData runs after initView, so adapter and listView already exist when the load
        // response is handled.
        iniData();
    }

    private void initView() {
        backIv = (ImageView) findViewById(R.id.titleleft_iv);
        backIv.setOnClickListener(this);
        titleTv = (TextView) findViewById(R.id.titlename_tv);
        titleTv.setText("我的亲人");
        listView = (ListView) findViewById(R.id.list);
        // The adapter keeps the same list object, so appending to list and notifying is enough to
        // show new rows.
        adapter = new QrAdapter(this, R.layout.row_qr, list);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + list.get(position).tel));
                // ACTION_CALL dials without a confirmation screen and needs CALL_PHONE granted at
                // runtime, so it is started directly only when the permission check passes.
                if (ActivityCompat.checkSelfPermission(QrActivity.this, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
                    startActivity(intent);
                } else {
                    // 申请拨号权限，授权后在 onRequestPermissionsResult 中拨出
                    callTel = list.get(position).tel;
                    // Request code 2 is the value that onRequestPermissionsResult tests before
                    // dialing callTel.
                    ActivityCompat.requestPermissions(QrActivity.this, new String[]{Manifest.permission.CALL_PHONE}, 2);
                }
            }
        });
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                showDeleteDialog(position);
                // Returning true consumes the long press, so the tap-to-call click listener is not
                // also fired for the same gesture.
                return true;
            }
        });
        addTv = (TextView) findViewById(R.id.tv_add);
        addTv.setOnClickListener(this);
    }

    /**
     * Created with the activity on the main thread, so UI updates here run on that thread. what 0
     * means rows were appended; what 1 carries the toast text in obj. Returning false lets the
     * Handler's own empty handleMessage also run.
     */
    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    if (listView != null)
                        setListViewHeightBasedOnChildren(listView);
                    if (adapter != null)
                        adapter.notifyDataSetChanged();
                    break;
                case 1:
                    ToastUtil.show(QrActivity.this, (String) msg.obj);
                    break;
            }
            return false;
        }
    });

    private void iniData() {
        HashMap<String, String> params = HttpParams.getRequestNetHashMap(this);
        HttpVolleyRequest<BaseListEntity<QrInfo>> request = new HttpVolleyRequest<>(this);
        request.HttpVolleyRequestPost("https://api.app.example/app/kinsfolk/get_kinsfolk", params, BaseListEntity.class, QrInfo.class,
                new Response.Listener<BaseListEntity<QrInfo>>() {
                    @Override
                    public void onResponse(BaseListEntity<QrInfo> response) {
                        // ret "0" means success; data must then be non-null. A success with a null
                        // or empty list is reported with the same failure toast, and a non-zero
                        // ret shows the server's msg.
                        if (response.ret.equals("0")) {
                            if (response.data.list != null && response.data.list.size() > 0) {
                                list.addAll(response.data.list);
                                // The empty message only signals the handler; the new rows are
                                // already in list, because they were added above.
                                mHandler.sendEmptyMessage(0);
                            } else {
                                Message msg = mHandler.obtainMessage();
                                msg.what = 1;
                                msg.obj = "获取数据失败！";
                                mHandler.sendMessage(msg);
                            }
                        } else {
                            Message msg = mHandler.obtainMessage();
                            msg.what = 1;
                            msg.obj = response.msg;
                            mHandler.sendMessage(msg);
                        }
                    }
                }, null);
    }

    /**
     * position is captured at long-press time and passed to delete only when the dialog's single
     * item is confirmed.
     */
    private void showDeleteDialog(final int position) {
        DialogOneItem.show("删除该亲人", new OnClickInterface() {
            @Override
            public void onClick() {
                delete(position);
            }
        });
    }

    /**
     * Second main-thread handler, used only for delete results. what 0 removes the QrInfo object
     * carried in obj, and what 1 toasts the server message.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // remove(Object) is used rather than removal by index, so the object sent from
                    // delete is matched and not a position that may have shifted.
                    list.remove(msg.obj);
                    adapter.notifyDataSetChanged();
                    setListViewHeightBasedOnChildren(listView);
                    break;
                case 1:
                    ToastUtil.show(QrActivity.this, (String) msg.obj);
                    break;
            }
            return false;
        }
    });

    /**
     * Posts the relative's kinsfolkID with the common request params. On ret "0", the captured
     * QrInfo object is handed to handler for local removal, and the list is not reloaded.
     */
    private void delete(final int pos) {
        HashMap<String, String> params = HttpParams.getRequestNetHashMap(this);
        // The item is read before the request is sent, so the response refers to the relative that
        // was on screen when the user confirmed.
        final QrInfo info = list.get(pos);
        params.put("kinsfolkID", info.id);
        HttpVolleyRequest<BaseEntity> request = new HttpVolleyRequest<>(this);
        request.HttpVolleyRequestPost("https://api.app.example/app/kinsfolk/del_kinsfolk", params, BaseEntity.class,
                new Response.Listener<BaseEntity>() {
                    @Override
                    public void onResponse(BaseEntity response) {
                        if (response.ret.equals("0")) {
                            Message msg = handler.obtainMessage();
                            msg.what = 0;
                            msg.obj = info;
                            handler.sendMessage(msg);
                        } else {
                            Message msg = handler.obtainMessage();
                            msg.what = 1;
                            msg.obj = response.msg;
                            handler.sendMessage(msg);
                        }
                    }
                }, null);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Code 1 matches the startActivityForResult call in onClick. The extra keys name,
            // phone and id are the ones QrAddActivity puts. The new relative is appended locally,
            // without a reload.
            case 1:
                if (resultCode == RESULT_OK && data != null) {
                    QrInfo info = new QrInfo();
                    info.name = data.getStringExtra("name");
                    info.tel = data.getStringExtra("phone");
                    info.id = data.getStringExtra("id");
                    list.add(info);
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                        setListViewHeightBasedOnChildren(listView);
                    }
                }
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Code 2 is the CALL_PHONE request from the item click; callTel still holds the number
        // stored before the request.
        if (requestCode == 2) {
            if (PermissionUtils.verifyPermissions(grantResults)) {
                startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + callTel)));
            } else {
                ToastUtil.show(this, "拨打电话权限不足！");
            }
        }
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.tv_add:
                intent = new Intent(this, QrAddActivity.class);
                // Request code 1 links this launch to the case handled in onActivityResult.
                startActivityForResult(intent, 1);
                break;
            case R.id.titleleft_iv:
                finish();
                break;
        }
    }
}
