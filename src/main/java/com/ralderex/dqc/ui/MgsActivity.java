/*
 * Shows the user's messages in a list loaded once when the screen opens. iniData posts to the
 * message endpoint, and its callback turns the result into a handler message: what 0 carries the
 * list and what 1 a text to toast. The handler replaces the list that MgsAdapter reads and
 * refreshes it; tapping a row opens that message's jumpUrl in HtmlActivity.
 */
package com.ralderex.dqc.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.ralderex.dqc.R;
import com.ralderex.dqc.entity.BaseListEntity;
import com.ralderex.dqc.entity.MsgInfo;
import com.ralderex.dqc.http.HttpParams;
import com.ralderex.dqc.http.HttpVolleyRequest;
import com.ralderex.dqc.http.Urls;
import com.ralderex.dqc.utils.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 我的消息
 */
public class MgsActivity extends BaseActivity implements View.OnClickListener {
    private ImageView backIv;
    private TextView titleTv;
    private ListView listView;
    private MgsAdapter adapter;
    /**
     * This instance is handed to MgsAdapter, so it is changed in place with clear and addAll
     * rather than replaced, or the adapter would keep showing the old list.
     */
    private ArrayList<MsgInfo> list = new ArrayList<MsgInfo>();

    private Handler mHandler = new Handler(new Handler.Callback() {
        @SuppressWarnings("unchecked")
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // Clearing first makes each load replace rather than append; a null list from
                    // the server leaves the screen empty.
                    list.clear();
                    if (msg.obj != null) {
                        list.addAll((List<MsgInfo>) msg.obj);
                    }
                    adapter.notifyDataSetChanged();
                    break;
                case 1:
                    ToastUtil.show(MgsActivity.this, (String) msg.obj);
                    break;
            }
            return false;
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mgs);
        initView();
        iniData();
    }

    private void initView() {
        backIv = (ImageView) findViewById(R.id.titleleft_iv);
        backIv.setOnClickListener(this);
        titleTv = (TextView) findViewById(R.id.titlename_tv);
        titleTv.setText("消息");
        listView = (ListView) findViewById(R.id.list);
        adapter = new MgsAdapter(this, R.layout.row_mgs, list);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions beyond the data are ignored, and rows whose jumpUrl is "0" do nothing
                // on tap.
                if (position < list.size() && !"0".equals(list.get(position).jumpUrl)) {
                    Intent intent = new Intent(MgsActivity.this, HtmlActivity.class);
                    intent.putExtra("url", list.get(position).jumpUrl);
                    startActivity(intent);
                }
            }
        });
    }

    private void iniData() {
        HashMap<String, String> map = HttpParams.getRequestNetHashMap(this);
        HttpVolleyRequest<BaseListEntity<MsgInfo>> request = new HttpVolleyRequest<>(this);
        // BaseListEntity.class and MsgInfo.class are passed separately because the generic type
        // BaseListEntity<MsgInfo> has no class literal of its own.
        request.HttpVolleyRequestPost(Urls.MSG_GET, map, BaseListEntity.class, MsgInfo.class,
                new Response.Listener<BaseListEntity<MsgInfo>>() {
                    @Override
                    public void onResponse(BaseListEntity<MsgInfo> response) {
                        Message msg = mHandler.obtainMessage();
                        // Only ret "0" counts as success; any other value toasts the server's
                        // message and leaves the list as it was.
                        if (response.ret.equals("0")) {
                            msg.what = 0;
                            msg.obj = response.data.list;
                        } else {
                            msg.what = 1;
                            msg.obj = response.msg;
                        }
                        mHandler.sendMessage(msg);
                    }
                }, null);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.titleleft_iv:
                finish();
                break;
        }
    }

    /**
     * 消息列表：标题、时间、未读数（为"0"时隐藏）
     */
    private class MgsAdapter extends ArrayAdapter<MsgInfo> {
        private int resourceId;

        public MgsAdapter(Context context, int resource, List<MsgInfo> objects) {
            super(context, resource, objects);
            resourceId = resource;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are recycled: an existing convertView is reused and a new row is inflated only
            // when none is given.
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(resourceId, parent, false);
            }
            MsgInfo info = getItem(position);
            ((TextView) convertView.findViewById(R.id.tv_title)).setText(info.title);
            ((TextView) convertView.findViewById(R.id.tv_time)).setText(info.adate);
            TextView numTv = (TextView) convertView.findViewById(R.id.tv_num);
            numTv.setText(info.cc);
            // Visibility is set in both cases because a recycled row may still carry the previous
            // item's state; cc "0" hides the badge, while "3" shows it reading 3.
            numTv.setVisibility("0".equals(info.cc) ? View.GONE : View.VISIBLE);
            return convertView;
        }
    }
}
