/*
 * Shows a home screen that combines a six-item menu grid, a search entry, a child bottom fragment,
 * a server-fed banner gallery and fixed tiles that open list screens, place a call or open pages.
 * onCreateView inflates the layout, wires the views in initView, then iniData asks the server for
 * banners. The response fills adlist in place and posts message 2 to mHandler, whose setAdData
 * turns on the gallery's auto-scroll when there is more than one banner and refreshes it. A ret
 * other than "0" posts message 1 for a toast instead. onPause stops the gallery's timer and every
 * onResume after the first restarts scrolling.
 */
package com.ralderex.dqc.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.RelativeLayout;

import com.android.volley.Response;
import com.ralderex.dqc.MyApplication;
import com.ralderex.dqc.R;
import com.ralderex.dqc.adapter.FindMenuAdapter;
import com.ralderex.dqc.entity.AdInfo;
import com.ralderex.dqc.entity.BaseListEntity;
import com.ralderex.dqc.entity.FindMenuInfo;
import com.ralderex.dqc.http.HttpParams;
import com.ralderex.dqc.http.HttpVolleyRequest;
import com.ralderex.dqc.utils.CallUtil;
import com.ralderex.dqc.utils.PxDpUtil;
import com.ralderex.dqc.utils.ToastUtil;
import com.ralderex.dqc.widget.AdGallery;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class FindOldFragment extends BaseFragment implements AdGallery.OnAdItemClickListener{
    private View view;
    private GridView gridView;
    /**
     * Rebuilt from strs and pics each time menuView runs, and cleared first so a recreated view
     * does not end up with twelve entries instead of six.
     */
    private List<FindMenuInfo> menuList = new ArrayList<FindMenuInfo>();
    private FindBottomFragment findBottomFragment;
    private FindMenuAdapter findMenuAdapter;
    private LinearLayout searchLl;

    private AdGallery agallery;
    /**
     * The list handed to the gallery in init and later filled in place by getAdData; setItemClick
     * indexes it by the gallery's position.
     */
    private ArrayList<AdInfo> adlist = new ArrayList<AdInfo>();
    /**
     * True only until the first onResume, so that resume skips restarting auto-scroll; each later
     * resume restarts it after onPause cancelled the timer.
     */
    private boolean juage = true;

    private RelativeLayout fjyyRl;
    private RelativeLayout yjbjRl;
    private RelativeLayout grylRl;
    private RelativeLayout jbylRl;

    private ImageView ssylIv;
    private ImageView hyylIv;
    private ImageView wqylIv;

    private RelativeLayout byRl;
    private RelativeLayout yyRl;
    private RelativeLayout eyRl;
    private RelativeLayout syRl;

    /**
     * strs, pics and ids are parallel by index and must keep the same length, since menuView
     * indexes pics up to strs.length and the click listener indexes ids and strs by grid position.
     * The "0" ids at positions 4 and 5 are never passed on, because those positions open their own
     * screens.
     */
    private String[] strs = {"养老胜地", "附近景点", "附近演出", "包车游玩", "我的亲人", "人工客服"};
    private int[] pics = {R.mipmap.o_ylsd, R.mipmap.o_rmjd, R.mipmap.o_fjyc, R.mipmap.o_bcyw, R.mipmap.o_wdqr, R.mipmap.o_rgkf};
    private String[] ids = {"16", "17", "18", "19", "0", "0"};


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fr_find_old, container, false);
        initView();
        iniData();
        return view;
    }

    private void initView() {
        menuView();

        searchLl = (LinearLayout) view.findViewById(R.id.ll_search);
        searchLl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().startActivity(new Intent(getActivity(), SearchActivity.class));
            }
        });

        findBottomFragment = new FindBottomFragment();
        // Put in through the child fragment manager, so it is attached and destroyed along with
        // this fragment. replace drops the one the manager kept when the view is rebuilt. The
        // layout must contain R.id.fragment_container.
        getChildFragmentManager().beginTransaction().replace(R.id.fragment_container, findBottomFragment).commit();

        // The banner is sized from the window width at a 2:1 ratio using integer division, e.g. a
        // 1080px width gives 1080×540 and a 1081px width gives 1081×540.
        int width = MyApplication.getWindowWidth(getActivity());
        int height = width / 2;

        agallery = new AdGallery(getActivity());
        agallery = (AdGallery) view.findViewById(R.id.ad_gallery);
        // The cast requires the gallery's parent in the layout to be a RelativeLayout; the params
        // are edited and set back so the new size is applied.
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) agallery.getLayoutParams();
        lp.width = width;
        lp.height = height;
        agallery.setLayoutParams(lp);
        // adlist is still empty here; getAdData fills it later and setAdData then calls
        // adNotifyData. This fragment receives banner taps through setItemClick.
        agallery.init(adlist, 3000, false, width, height);
        agallery.setAdOnItemClickListener(this);

        //医疗保健
        //附近医院
        fjyyRl = (RelativeLayout) view.findViewById(R.id.rl_fjyy);
        // Each tile below passes a fixed id string and title to a list screen; these ids are
        // written inline and are not taken from ids[].
        fjyyRl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CommonListActivity.entry(getActivity(), "20", "附近医院");
            }
        });
        //拨打电话
        yjbjRl = (RelativeLayout) view.findViewById(R.id.rl_yjbj);
        yjbjRl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The number is read from the current user info at tap time, not when the view is
                // built, so a later change to it is used by the next tap.
                CallUtil.call(getActivity(), MyApplication.getUserInfo().yjbj);
            }
        });
        //服务特色
        //个人养老
        grylRl = (RelativeLayout) view.findViewById(R.id.rl_gryl);
        grylRl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CommonListActivity.entry(getActivity(), "21", "个人养老");
            }
        });
        //结伴养老
        jbylRl = (RelativeLayout) view.findViewById(R.id.rl_jbyl);
        jbylRl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CommonListActivity.entry(getActivity(), "22", "结伴养老");
            }
        });
        //同城养老
        //山水养老
        ssylIv = (ImageView) view.findViewById(R.id.iv_ssyl);
        ssylIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CommonListActivity.entry(getActivity(), "23", "山水养老");
            }
        });
        //海域养老
        hyylIv = (ImageView) view.findViewById(R.id.iv_hyyl);
        hyylIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CommonListActivity.entry(getActivity(), "24", "海域养老");
            }
        });
        //温泉养老
        wqylIv = (ImageView) view.findViewById(R.id.iv_wqyl);
        wqylIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CommonListActivity.entry(getActivity(), "25", "温泉养老");
            }
        });

        //同程养老
        //半月游
        byRl = (RelativeLayout) view.findViewById(R.id.rl_by);
        // These four tiles open YyyListActivity instead of CommonListActivity, each with its own
        // id.
        byRl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                YyyListActivity.entry(getActivity(), "26", "半月游");
            }
        });
        //1月游
        yyRl = (RelativeLayout) view.findViewById(R.id.rl_1y);
        yyRl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                YyyListActivity.entry(getActivity(), "27", "1月游");
            }
        });
        //2月游
        eyRl = (RelativeLayout) view.findViewById(R.id.rl_2y);
        eyRl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                YyyListActivity.entry(getActivity(), "28", "2月游");
            }
        });
        //3月游
        syRl = (RelativeLayout) view.findViewById(R.id.rl_3y);
        syRl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                YyyListActivity.entry(getActivity(), "29", "3月游");
            }
        });

    }

    private void menuView() {
        gridView = (GridView) view.findViewById(R.id.grid);
        menuList.clear();
        // One FindMenuInfo per label, paired with the icon at the same index.
        for (int i = 0; i < strs.length; i++) {
            menuList.add(new FindMenuInfo(strs[i], pics[i]));
        }
        findMenuAdapter = new FindMenuAdapter(getActivity(), R.layout.row_find_menu, menuList);
        gridView.setAdapter(findMenuAdapter);
        // Must follow setAdapter, because the height is measured from the adapter's item views and
        // nothing happens without an adapter.
        setHeightBasedOnChildren(gridView);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Positions follow the array order: 4 opens the QR screen, 5 opens feedback with a
                // fixed page URL, and any other position opens a list screen with the matching id
                // and label, e.g. position 1 passes ids[1] "17" and strs[1].
                if (i == 4) { //我的亲人-二维码
                    getActivity().startActivity(new Intent(getActivity(), QrActivity.class));
                }else if(i == 5){ //人工客服-意见反馈
                    getActivity().startActivity(new Intent(getActivity(), FeedbackActivity.class).putExtra("url", "https://www.elder-trip.example/page.php?cid=9"));
                } else{
                    CommonListActivity.entry(getActivity(), ids[i], strs[i]);
                }
            }
        });
    }

    //设置Gridview高度
    public void setHeightBasedOnChildren(GridView listView) {
        // Sets the grid's height to the measured heights of items 0 and 1 plus 15dp, treating each
        // as one row's height, so it fits exactly two rows of equally tall items; e.g. items of
        // 120px give 240px plus 15dp in pixels. Positions 0 and 1 are read whatever the adapter's
        // count.
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter == null) return;
        int totalHeight = 0;
        for (int i = 0; i < 2; i++) {
            // A null convertView asks the adapter for a new item view, used here only for
            // measuring and never added to the grid.
            View listItem = listAdapter.getView(i, null, listView);
            // Both specs are 0, i.e. MeasureSpec.UNSPECIFIED with size 0, so each item reports its
            // natural height without a column-width limit.
            listItem.measure(0, 0);
            totalHeight += listItem.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = totalHeight + PxDpUtil.dip2px(getActivity(), 15);
        listView.setLayoutParams(params);
    }

    private void iniData() {
        getAdData();
    }

    private void getAdData(){
        // Starts from the common request parameters and adds type=banner.
        HashMap<String, String> params = HttpParams.getRequestNetHashMap(getActivity());
        params.put("type", "banner");
        HttpVolleyRequest<BaseListEntity<AdInfo>> request = new HttpVolleyRequest<BaseListEntity<AdInfo>>(getActivity());
        request.HttpVolleyRequestPost("https://api.elder-trip.example/app/gethome/youngman", params, BaseListEntity.class, AdInfo.class, new Response.Listener<BaseListEntity<AdInfo>>() {
            @Override
            public void onResponse(BaseListEntity<AdInfo> listEntity) {
                // Three outcomes: ret "0" with rows replaces adlist and posts message 2; ret "0"
                // with a null or empty list does nothing, leaving earlier banners in place; any
                // other ret posts message 1 so the server's msg is toasted.
                if (listEntity.ret.equals("0")) {
                    if (listEntity.data.list != null && listEntity.data.list.size() > 0) {
                        // clear plus addAll keeps the same list object the gallery was given in
                        // init rather than swapping in a new one.
                        adlist.clear();
                        adlist.addAll(listEntity.data.list);
                        // obj carries the server's msg, but case 2 ignores it and reads adlist
                        // instead.
                        Message msg = mHandler.obtainMessage();
                        msg.what = 2;
                        msg.obj = listEntity.msg;
                        mHandler.sendMessage(msg);
                    }
                } else {
                    Message msg = mHandler.obtainMessage();
                    msg.what = 1;
                    msg.obj = listEntity.msg;
                    mHandler.sendMessage(msg);
                }
            }
        }, null);
    }

    /**
     * Uses the Looper of the thread that constructs the fragment, and both response branches post
     * here instead of touching views directly. Returning false lets the Handler's own
     * handleMessage run afterwards, which is empty for a plain Handler.
     */
    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    ToastUtil.show(getActivity(), (String) msg.obj);
                    break;
                case 2:
                    setAdData();
                    break;
                default:
                    break;
            }
            return false;
        }
    });

    @Override
    public void onResume() {
        super.onResume();
        // The first resume comes right after onCreateView, before any pause has cancelled the
        // timer; later resumes follow an onPause that stopped the gallery, so scrolling is
        // restarted.
        if (!juage) {
            if (agallery != null)
                agallery.setAutoSrcoll();
        }
        juage = false;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Clears the run flag and cancels the timer so the gallery stops advancing while paused;
        // onResume undoes this.
        if (agallery != null) {
            agallery.setRunFlag(false);
            agallery.setTimerCancel();
        }
    }

    private void setAdData() {
        if (adlist != null) {
            boolean isStart = true;
            // Auto-switching is turned on only with two or more banners; e.g. a single banner
            // gives isStart false, so nothing starts and that image stays put.
            if (adlist.size() <= 1) {
                isStart = false;
            }
            agallery.setRunFlag(isStart);
            agallery.setAutoSwitch(isStart);
            if (isStart)
                agallery.startAutoScroll();
            // Runs in both cases so the gallery shows whatever adlist now holds.
            agallery.adNotifyData();
        }
    }

    @Override
    public void setItemClick(int position) {
        if (adlist != null) {
            AdInfo info = adlist.get(position);
            // Opens the web screen only for a url that is non-null, non-empty and not "0"; any
            // other banner does nothing on tap. position is used directly as an index into adlist.
            if (info.url != null && !info.url.equals("") && !info.url.equals("0")) {
                Intent intent = new Intent(getActivity(), HtmlActivity.class);
                intent.putExtra("url", info.url);
                getActivity().startActivity(intent);
            }
        }
    }

}
