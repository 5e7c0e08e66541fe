/*
 * Searches scenic spots by keyword and lists the matches. Tapping the search button runs search,
 * which checks the keyword and posts it; the callback hands the result to the handler as message 0
 * (the list) or 1 (an error text). The handler refills the list JdAdapter shows, and tapping a row
 * opens JdDetailActivity for that item.
 */
package com.ralderex.dqc.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.ralderex.dqc.R;
import com.ralderex.dqc.adapter.JdAdapter;
import com.ralderex.dqc.entity.BaseListEntity;
import com.ralderex.dqc.entity.JdInfo;
import com.ralderex.dqc.http.HttpParams;
import com.ralderex.dqc.http.HttpVolleyRequest;
import com.ralderex.dqc.http.Urls;
import com.ralderex.dqc.utils.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 搜索景点
 */
public class SearchActivity extends BaseActivity implements View.OnClickListener {
    private ImageView backIv;
    private TextView titleTv, searchTv;
    private EditText keywordEt;
    private ListView listView;
    private JdAdapter adapter;
    /**
     * Passed to JdAdapter at construction; the handler edits it in place and then notifies the
     * adapter.
     */
    private ArrayList<JdInfo> list = new ArrayList<JdInfo>();

    private Handler mHandler = new Handler(new Handler.Callback() {
        @SuppressWarnings("unchecked")
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // Each search replaces the previous results; an empty or null result leaves
                    // the list empty and toasts that nothing was found.
                    list.clear();
                    if (msg.obj != null) {
                        list.addAll((List<JdInfo>) msg.obj);
                    }
                    adapter.notifyDataSetChanged();
                    if (list.size() == 0) {
                        ToastUtil.show(SearchActivity.this, "没有搜索到相关景点");
                    }
                    break;
                case 1:
                    // A failed search clears the old results too, so matches for an earlier
                    // keyword never sit under a new error.
                    list.clear();
                    adapter.notifyDataSetChanged();
                    ToastUtil.show(SearchActivity.this, (String) msg.obj);
                    break;
            }
            return false;
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        initView();
    }

    private void initView() {
        backIv = (ImageView) findViewById(R.id.titleleft_iv);
        backIv.setOnClickListener(this);
        titleTv = (TextView) findViewById(R.id.titlename_tv);
        titleTv.setText("搜索");
        keywordEt = (EditText) findViewById(R.id.et_keyword);
        searchTv = (TextView) findViewById(R.id.tv_search);
        searchTv.setOnClickListener(this);
        listView = (ListView) findViewById(R.id.list);
        adapter = new JdAdapter(this, R.layout.row_jd, list);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (position < list.size()) {
                    // Opens the detail screen with the fixed type "32" and the row's id; positions
                    // beyond the data are skipped.
                    JdDetailActivity.entry(SearchActivity.this, "32", list.get(position).id);
                }
            }
        });
    }

    private void search() {
        String keyword = keywordEt.getText().toString().trim();
        // An empty or whitespace-only keyword stops here with a toast and sends no request.
        if (keyword.length() == 0) {
            ToastUtil.show(this, "请输入关键字");
            return;
        }
        HashMap<String, String> map = HttpParams.getRequestNetHashMap(this);
        map.put("keyword", keyword);
        HttpVolleyRequest<BaseListEntity<JdInfo>> request = new HttpVolleyRequest<>(this);
        request.HttpVolleyRequestPost(Urls.SEARCH_LIST, map, BaseListEntity.class, JdInfo.class,
                new Response.Listener<BaseListEntity<JdInfo>>() {
                    @Override
                    public void onResponse(BaseListEntity<JdInfo> response) {
                        Message msg = mHandler.obtainMessage();
                        // Only ret "0" is success; any other value goes to the handler as an error
                        // text.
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
            case R.id.tv_search:
                search();
                break;
        }
    }
}
