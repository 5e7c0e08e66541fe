/*
 * Loads one list of items with a POST request whose type parameter is "jingdian" and shows it in a
 * ListView whose height is set to fit every row. onCreateView inflates the layout, initView binds
 * JdAdapter to the shared list, and iniData then starts the request. The response callback fills
 * the list and posts Handler messages, so all view work happens in the Handler callback. A tap on
 * a row opens JdDetailActivity with that item's id.
 */
package com.ralderex.dqc.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.android.volley.Response;
import com.ralderex.dqc.R;
import com.ralderex.dqc.adapter.JdAdapter;
import com.ralderex.dqc.entity.BaseListEntity;
import com.ralderex.dqc.entity.JdInfo;
import com.ralderex.dqc.http.HttpParams;
import com.ralderex.dqc.http.HttpVolleyRequest;
import com.ralderex.dqc.utils.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;

public class JdFragment extends BaseFragment {

    private View view;
    private ListView listView;
    private JdAdapter adapter;
    /**
     * Shared by reference with JdAdapter and with the click listener; the response callback
     * refills this same object rather than replacing it.
     */
    private ArrayList<JdInfo> list = new ArrayList<JdInfo>();

    /**
     * Message 0 resizes the list and then refreshes the adapter; messages 1 and 2 both show
     * msg.obj as a toast. Returning false lets the Handler's own handleMessage run as well.
     */
    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    if (listView != null) {
                        // Message 0 is sent only after a non-empty result has been stored, so the
                        // sizing below always sees at least one row.
                        setListViewHeightBasedOnChildren(listView);
                    }
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                    break;
                case 1:
                    ToastUtil.show(getActivity(), (String) msg.obj);
                    break;
                case 2:
                    ToastUtil.show(getActivity(), (String) msg.obj);
                    break;
            }
            return false;
        }
    });

    /**
     * Builds each row with getView and a null convertView, adds up the measured heights, and adds
     * one divider for each gap between rows. For example, three rows of 100 px with a 2 px divider
     * give 300 + 2 × 2 = 304 px.
     */
    public void setListViewHeightBasedOnChildren(ListView listView) {
        // 获取ListView对应的Adapter
        ListAdapter listAdapter = listView.getAdapter();

        if (listAdapter == null) {
            return;
        }

        int totalHeight = 0;
        for (int i = 0, len = listAdapter.getCount(); i < len; i++) { // listAdapter.getCount()返回数据项的数目
            View listItem = listAdapter.getView(i, null, listView);
            // A spec of 0 is MeasureSpec UNSPECIFIED with size 0, so each row reports its natural
            // height without regard to the list's width.
            listItem.measure(0, 0); // 计算子项View 的宽高
            totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
        }

        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = totalHeight
                + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
        // listView.getDividerHeight()获取子项间分隔符占用的高度
        // params.height最后得到整个ListView完整显示需要的高度
        listView.setLayoutParams(params);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // initView must run after this line because it looks up R.id.list inside this view.
        view = inflater.inflate(R.layout.list_item_normal, container, false);
        initView();
        // The request starts only after the adapter is attached, so the first message 0 has a view
        // and an adapter to update.
        iniData();
        return view;
    }

    private void initView() {
        listView = (ListView) view.findViewById(R.id.list);
        adapter = new JdAdapter(getActivity(), R.layout.row_jd,
                list);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Keeps the index within the list before the item is read.
                if (position < list.size()) {
                    // Passes the fixed argument "32" together with the tapped row's id.
                    JdDetailActivity.entry(getActivity(), "32", list.get(position).id);
                }
            }
        });
    }

    private void iniData() {
        HashMap<String, String> map = HttpParams.getRequestNetHashMap(getActivity());
        map.put("type", "jingdian");

        HttpVolleyRequest<BaseListEntity<JdInfo>> request = new HttpVolleyRequest<BaseListEntity<JdInfo>>(getActivity());
        request.HttpVolleyRequestPost("https://api.tourapp.example/app/gethome/youngman", map, BaseListEntity.class, JdInfo.class, new Response.Listener<BaseListEntity<JdInfo>>() {
            @Override
            public void onResponse(BaseListEntity<JdInfo> response) {
                // On ret "0", a non-empty list replaces the current items. An empty or null list
                // sends message 2 with a fixed failure text. Any other ret sends message 2 with
                // the server's msg.
                if (response.ret.equals("0")) {
                    if (response.data.list != null && response.data.list.size() > 0) {
                        // clear followed by addAll keeps the same list instance that the adapter
                        // was given in initView.
                        list.clear();
                        list.addAll(response.data.list);
                        mHandler.sendEmptyMessage(0);
                    } else {
                        Message msg = mHandler.obtainMessage();
                        msg.what = 2;
                        msg.obj = "获取数据失败！";
                        mHandler.sendMessage(msg);
                    }
                } else {
                    Message msg = mHandler.obtainMessage();
                    msg.what = 2;
                    msg.obj = response.msg;
                    mHandler.sendMessage(msg);
                }
            }
        }, null);
    }
}
