/*
 * Builds the merchant dashboard: turnover and order counts come from the cached user info, and a
 * seven-entry menu grid is built from three parallel arrays indexed by grid position. Clicks on
 * some positions are handled specially (a phone call, the promotion page, two web pages), with a
 * pending-review check placed between them, and the remaining positions start the activity stored
 * at classes[position]. The grid's height is set from the measured height of its first three
 * items.
 */
package com.ralderex.dqc.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.ralderex.dqc.MyApplication;
import com.ralderex.dqc.R;
import com.ralderex.dqc.adapter.FindMenuAdapter;
import com.ralderex.dqc.entity.FindMenuInfo;
import com.ralderex.dqc.http.WapUrls;
import com.ralderex.dqc.utils.CallUtil;
import com.ralderex.dqc.utils.PxDpUtil;
import com.ralderex.dqc.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 商家界面
 */
public class BusinessCzFragment extends BaseFragment implements View.OnClickListener {
    private View view;
    private TextView zzshTv;
    private TextView tipTv;
    private TextView yyeTv, dclTv, ddsTv;
    private GridView gridView;
    private List<FindMenuInfo> menuList = new ArrayList<FindMenuInfo>();
    private FindMenuAdapter findMenuAdapter;
    /**
     * strs, pics and classes are parallel: position i uses strs[i], pics[i] and classes[i], and
     * the build loop runs over strs.length, so the other arrays must be at least as long and in
     * the same order.
     */
    private String[] strs = {"车辆信息", "房主注册", "订单管理", "评价管理",
            "我要推广", "村长协作", "立即提现"};
    private int[] pics = {R.mipmap.clzc,
            R.mipmap.fyfb, R.mipmap.ddgl,
            R.mipmap.pjgl, R.mipmap.wytg,
            R.mipmap.czxz, R.mipmap.ljtx};
    /**
     * Only positions 2, 3 and 6 ever read this array; positions 0, 1, 4 and 5 return earlier in
     * the click listener.
     */
    private Class<?>[] classes = {HtmlActivity.class,
            HtmlActivity.class, DdglActivity.class,
            KhPjActivity.class, HtmlActivity.class,
            HtmlActivity.class, LjtxActivity.class};

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fr_business, container, false);
        initView();
        return view;
    }

    private void initView() {
        zzshTv = (TextView) view.findViewById(R.id.tv_zzsh);
        // The review notice appears when either car_check or room_check is "1"; otherwise it keeps
        // the layout's own visibility.
        if (MyApplication.getUserInfo().car_check.equals("1")
                || MyApplication.getUserInfo().room_check.equals("1")) {
            zzshTv.setVisibility(View.VISIBLE);
        }
        tipTv = (TextView) view.findViewById(R.id.tv_tip);
        yyeTv = (TextView) view.findViewById(R.id.tv_yye);
        dclTv = (TextView) view.findViewById(R.id.tv_dcl);
        ddsTv = (TextView) view.findViewById(R.id.tv_dds);
        tipTv.setText("您好！您有" + MyApplication.getUserInfo().untreated_order + "个订单等待处理");
        tipTv.setOnClickListener(this);

        // An empty turnover is overwritten with "0" in the shared user info object, so the label
        // reads ￥0 instead of a bare ￥, and other readers of that object see "0" as well.
        if (MyApplication.getUserInfo().turnover.equals("")) {
            MyApplication.getUserInfo().turnover = "0";
        }

        yyeTv.setText("￥" + MyApplication.getUserInfo().turnover);
        dclTv.setText(MyApplication.getUserInfo().untreated_order);
        ddsTv.setText(MyApplication.getUserInfo().ordernum);

        gridView = (GridView) view.findViewById(R.id.grid);
        menuList.clear();
        for (int i = 0; i < strs.length; i++) {
            menuList.add(new FindMenuInfo(strs[i], pics[i]));
        }
        findMenuAdapter = new FindMenuAdapter(getActivity(), R.layout.row_find_menu, menuList);
        gridView.setAdapter(findMenuAdapter);
        setHeightBasedOnChildren(gridView);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {

                // Positions 5 and 4 stay usable during review because they return before the
                // car_check test.
                if (position == 5) {
                    CallUtil.call(getActivity(), MyApplication.getUserInfo().czxz);
                    return;
                }
                if (position == 4) {
                    getActivity().startActivity(new Intent(getActivity(),
                            HtmlActivity.class).putExtra("url", WapUrls.WYTG_URL));
                    return;
                }

                // Only car_check blocks the rest; with car_check "1", tapping position 2 shows the
                // toast instead of opening DdglActivity, while room_check alone blocks nothing.
                if (MyApplication.getUserInfo().car_check.equals("1")) {
                    ToastUtil.show(getActivity(), "正在审核，请耐心等待。。。");
                    return;
                }
                if (position == 0) {
                    getActivity().startActivity(new Intent(getActivity(),
                            HtmlActivity.class).putExtra("url", WapUrls.CAR_INFO));
                    return;
                }
                if (position == 1) {
                    // Same page activity as position 0, plus an "is" extra set to true.
                    getActivity().startActivity(new Intent(getActivity(),
                            HtmlActivity.class).putExtra("url", WapUrls.DPRZ_URL).putExtra("is", true));
                    return;
                }
                Intent intent = new Intent(getActivity(),
                        classes[position]);
                getActivity().startActivity(intent);
            }
        });
    }

    /**
     * 设置高度：按前三项的高度之和加上固定间距
     */
    public void setHeightBasedOnChildren(GridView listView) {
        // 获取GridView对应的Adapter
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter == null) {
            return;
        }
        int totalHeight = 0;
        // Measures items 0 to 2 with unspecified specs and sums them; menuList holds seven
        // entries, so those indexes exist. For example, three items of 100px give 300px, to which
        // 65dp converted by PxDpUtil.dip2px is added.
        for (int i = 0, len = 3; i < len; i++) {
            // 获取每一个item
            View listItem = listAdapter.getView(i, null, listView);
            listItem.measure(0, 0); //计算子项View 的宽高
            totalHeight += listItem.getMeasuredHeight(); //统计子项的总高度
        }
        // 获取GridView的布局参数
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // 设置高度
        params.height = totalHeight + PxDpUtil.dip2px(getActivity(), 65);
        // 设置参数
        listView.setLayoutParams(params);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Opens DdglActivity directly, the same target as grid position 2 but without the
            // car_check test.
            case R.id.tv_tip:
                getActivity().startActivity(new Intent(getActivity(), DdglActivity.class));
                break;
        }
    }
}
