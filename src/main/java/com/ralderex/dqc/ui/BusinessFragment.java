/*
 * Builds the business home screen: a summary header filled from the cached user info held by
 * MyApplication, and a ten-item menu grid whose labels, icons and target activities come from
 * three parallel arrays indexed by grid position. Grid clicks are routed by position and by the
 * car_check and room_check review states, where "2" is treated as approved. Tapping the tip text
 * opens the order activity through onClick. initView looks up every view from the inflated layout,
 * so it must run after inflation.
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
import com.ralderex.dqc.utils.CallUtil;
import com.ralderex.dqc.utils.PxDpUtil;
import com.ralderex.dqc.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public class BusinessFragment extends BaseFragment implements View.OnClickListener {
    private View view;
    private TextView zzshTv, tipTv, yyeTv, dclTv, ddsTv;
    private GridView gridView;
    private FindMenuAdapter findMenuAdapter;
    private List<FindMenuInfo> menuList = new ArrayList<FindMenuInfo>();
    /**
     * Evaluated once when the fragment is constructed, so a later change of car_check does not
     * change the label until a new fragment is created; car_check "2" picks the info label and any
     * other value picks the registration label.
     */
    private String cl = MyApplication.getUserInfo().car_check.equals("2")
            ? "车辆信息" : "车辆注册";
    /**
     * strs, pics and classes must keep the same length and order, because initView and the click
     * handler index all three by the same grid position; for example, position 4 is the car entry
     * in each.
     */
    private String[] strs = {"房源发布", "特价房发布", "订单管理", "评价管理",
            cl, "店铺设置", "村长协作", "立即提现", "我要推广", "房源管理"};
    private int[] pics = {R.mipmap.fyfb, R.mipmap.tjf, R.mipmap.ddgl, R.mipmap.pjgl,
            R.mipmap.clzc, R.mipmap.dpsz, R.mipmap.czxz, R.mipmap.ljtx, R.mipmap.wytg,
            R.mipmap.fygl};
    private Class<?>[] classes = {FbfyActivity.class, FbfyActivity.class,
            DdglActivity.class, KhPjActivity.class, ClzcActivity.class,
            DpszActivity.class, HtmlActivity.class, LjtxActivity.class,
            HtmlActivity.class, FyglActivity.class};

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fr_business, container, false);
        initView();
        return view;
    }

    private void initView() {
        zzshTv = (TextView) view.findViewById(R.id.tv_zzsh);
        // The review badge is shown when either check is "1"; it is never hidden here, so its
        // default visibility comes from the layout.
        if (MyApplication.getUserInfo().car_check.equals("1") ||
                MyApplication.getUserInfo().room_check.equals("1")) {
            zzshTv.setVisibility(View.VISIBLE);
        }

        tipTv = (TextView) view.findViewById(R.id.tv_tip);
        yyeTv = (TextView) view.findViewById(R.id.tv_yye);
        dclTv = (TextView) view.findViewById(R.id.tv_dcl);
        ddsTv = (TextView) view.findViewById(R.id.tv_dds);
        tipTv.setText("您好！您有" + MyApplication.getUserInfo().untreated_order
                + "个订单等待处理");
        tipTv.setOnClickListener(this);
        // An empty turnover is replaced with "0" in the shared user info itself, so the header
        // shows ￥0 and later readers of that field also see "0".
        if (MyApplication.getUserInfo().turnover.equals("")) {
            MyApplication.getUserInfo().turnover = "0";
        }
        yyeTv.setText("￥" + MyApplication.getUserInfo().turnover);
        dclTv.setText(MyApplication.getUserInfo().untreated_order);
        ddsTv.setText(MyApplication.getUserInfo().ordernum);

        gridView = (GridView) view.findViewById(R.id.grid);
        // menuList is a field that outlives the view, so clearing it stops a recreated view from
        // appending a second set of ten items.
        menuList.clear();
        for (int i = 0; i < strs.length; i++) {
            menuList.add(new FindMenuInfo(strs[i], pics[i]));
        }
        findMenuAdapter = new FindMenuAdapter(getActivity(),
                R.layout.row_find_menu, menuList);
        gridView.setAdapter(findMenuAdapter);

        // Must follow setAdapter, because the height is computed from views produced by the
        // adapter.
        setHeightBasedOnChildren(gridView);

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions 6 and 8 are checked first, so they work whatever the review states
                // are; position 4 is then split by car_check, with "2" opening a web page and "0"
                // opening registration.
                if (position == 6) { // 村长协作
                    CallUtil.call(getActivity(), MyApplication.getUserInfo().czxz);
                } else if (position == 8) {
                    getActivity().startActivity(new Intent(getActivity(), HtmlActivity.class)
                            .putExtra("url", "https://www.travel.example/page.php?cid=11"));
                } else if (position == 4 && MyApplication.getUserInfo().car_check.equals("2")) {
                    getActivity().startActivity(new Intent(getActivity(), HtmlActivity.class)
                            .putExtra("url", "https://www.travel.example/car/show.php"));
                } else if (position == 4 && MyApplication.getUserInfo().car_check.equals("0")) {
                    getActivity().startActivity(new Intent(getActivity(), ClzcActivity.class));
                } else if (!MyApplication.getUserInfo().car_check.equals("2") &&
                        !MyApplication.getUserInfo().room_check.equals("2")) { // 1审核中 0未注册
                    // Reached when neither check is "2", for example car_check "1" with room_check
                    // "0" on any position other than 6 and 8, or position 4 with car_check "1".
                    ToastUtil.show(getActivity(),
                            "正在审核，请耐心等待。。。");
                } else if (MyApplication.getUserInfo().car_check.equals("2") &&
                        MyApplication.getUserInfo().room_check.equals("2")) { // 都通过
                    // Both approved: classes[position] is opened directly, and position 1 opens
                    // the same activity as position 0, told apart only by the isTjf extra.
                    Intent intent = new Intent(getActivity(), classes[position]);
                    if (position == 1)
                        intent.putExtra("isTjf", true);
                    getActivity().startActivity(intent);
                } else { // 有一个审核通过
                    if (MyApplication.getUserInfo().car_check.equals("2")) { // 审核通过
                        // With only the car approved, the entries at positions 0 and 1 show the
                        // review toast, and every other position opens its class.
                        if (position == 0 || position == 1) {
                            ToastUtil.show(getActivity(),
                                    "正在审核，请耐心等待。。。");
                        } else {
                            Intent intent = new Intent(getActivity(), classes[position]);
                            if (position == 1)
                                intent.putExtra("isTjf", true);
                            getActivity().startActivity(intent);
                        }
                    } else { // 未审核通过
                        // With only the room approved, car_check is "0" or "1"; "0" at position 4
                        // was already handled above, so this test only catches a car still under
                        // review.
                        if (position == 4 && MyApplication.getUserInfo().car_check.equals("1")) {
                            ToastUtil.show(getActivity(),
                                    "正在审核，请耐心等待。。。");
                        } else {
                            Intent intent = new Intent(getActivity(), classes[position]);
                            if (position == 1)
                                intent.putExtra("isTjf", true);
                            getActivity().startActivity(intent);
                        }
                    }
                }

            }
        });
    }

    /**
     * Sums the measured heights of the first three adapter views and sets that total plus 65dp as
     * the grid height; the loop bound is fixed at three whatever the item count, so the adapter
     * must supply at least three items. Nothing happens if no adapter is set.
     */
    public void setHeightBasedOnChildren(GridView listView) {
        // 获取GridView对应的Adapter
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter != null) {
            int totalHeight = 0;
            for (int i = 0, len = 3; i < len; i++) {
                // 小组件的高度
                View listItem = listAdapter.getView(i, null, listView);
                // 测量这个view
                listItem.measure(0, 0);
                // 将高度相加计算出整个GridView的高度
                totalHeight += listItem.getMeasuredHeight();
            }

            // 获取GridView的布局参数
            ViewGroup.LayoutParams params = listView.getLayoutParams();
            // measure(0, 0) passes unspecified specs, so each summed height is the item's natural
            // height, and the 65dp, converted to pixels, is added on top.
            params.height = totalHeight + PxDpUtil.dip2px(getActivity(), 65);
            // 设置布局参数
            listView.setLayoutParams(params);
        }
    }

    @Override
    public void onClick(View v) {
        // Only the tip text is registered with this listener, so the default branch is not reached
        // from the views set up here.
        switch (v.getId()) {
            case R.id.tv_tip:
                getActivity().startActivity(new Intent(getActivity(),
                        DdglActivity.class));
                break;
            default:
                break;
        }
    }
}
