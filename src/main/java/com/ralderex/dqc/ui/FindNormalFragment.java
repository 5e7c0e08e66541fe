/*
 * Builds the discovery home screen: a menu grid, a banner carousel, a horizontal picture list and
 * fixed shortcut tiles, with FindBottomFragment embedded below them. onCreateView wires the views
 * first and then starts two POST requests to the same endpoint that differ only in their "type"
 * parameter. Each response refills adlist or hlist in place and posts a message to mHandler, which
 * updates the UI on the handler's thread. Message 0 refreshes the picture list and title, 1 shows
 * the server message as a toast, and 2 sets up the banner. onResume and onPause restart and stop
 * banner scrolling, and juage makes the first resume skip the restart.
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
import android.widget.TextView;

import com.android.volley.Response;
import com.ralderex.dqc.MyApplication;
import com.ralderex.dqc.R;
import com.ralderex.dqc.adapter.FindMenuAdapter;
import com.ralderex.dqc.adapter.PicAdapter;
import com.ralderex.dqc.entity.AdInfo;
import com.ralderex.dqc.entity.BaseListEntity;
import com.ralderex.dqc.entity.FindMenuInfo;
import com.ralderex.dqc.entity.JdInfo;
import com.ralderex.dqc.http.HttpParams;
import com.ralderex.dqc.http.HttpVolleyRequest;
import com.ralderex.dqc.utils.CallUtil;
import com.ralderex.dqc.utils.PxDpUtil;
import com.ralderex.dqc.utils.ToastUtil;
import com.ralderex.dqc.widget.AdGallery;
import com.ralderex.dqc.widget.HorizontalListView;
import com.ralderex.dqc.widget.WebImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class FindNormalFragment extends BaseFragment implements AdGallery.OnAdItemClickListener {
	private View view;
	private GridView gridView;
	private List<FindMenuInfo> menuList = new ArrayList<FindMenuInfo>();
	private FindMenuAdapter findMenuAdapter;
	private HorizontalListView listView;
	private AdGallery agallery;
	private RelativeLayout lysdRl, ysyxRl;
	private RelativeLayout ysbsRl, ttyRl;
	private TextView htitleTv;
	private ArrayList<JdInfo> hlist = new ArrayList<JdInfo>();
	private ArrayList<AdInfo> adlist = new ArrayList<AdInfo>();
	private LinearLayout searchLl;
	private PicAdapter adapter;
	private FindBottomFragment findBottomFragment;
	/**
	 * Starts true and becomes false after the first onResume, so only later resumes restart the
	 * banner; the first start waits for setAdData.
	 */
	private boolean juage = true;
	private WebImageView dzly;
	private ImageView bjIv, yyIv, qrIv;

	/**
	 * strs, pics and ids are parallel arrays, one index per grid cell; menuView indexes pics by
	 * strs.length, and a click reads ids and strs at the clicked position, so all three must stay
	 * the same length.
	 */
	private String[] strs = new String[] { "热门景点", "房源预订", "自由行", "附近演出",
			"一键包车", "特色商户", "旅居路线", "特产推荐"};
	private int[] pics = new int[] { R.mipmap.rmjd,
			R.mipmap.fyyd, R.mipmap.zyx, R.mipmap.fjyc,
			R.mipmap.yjbc, R.mipmap.tssh, R.mipmap.ljlx, R.mipmap.tctj };
	private String[] ids = new String[] { "32", "3", "4", "5", "6", "7", "8","9" };

	/**
	 * Created without an explicit Looper, so it runs on the looper of the thread that builds the
	 * fragment; network callbacks send messages here instead of touching views directly.
	 */
	private Handler mHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
				if (htitleTv != null) {
					htitleTv.setText((String) msg.obj);
				}
				break;
			case 1:
				ToastUtil.show(getActivity(), (String) msg.obj);
				break;
			case 2:
				setAdData();
				break;
			}
			// Returning false lets the Handler's own handleMessage run after this callback.
			return false;
		}
	});

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fr_find_normal, container, false);
		initView();
		iniData();
		return view;
	}

	private void initView() {
		menuView();
		findBottomFragment = new FindBottomFragment();
		// Nested through the child manager, so the bottom pager lives and dies with this fragment.
		getChildFragmentManager().beginTransaction().replace(R.id.fragment_container, findBottomFragment).commit();

		searchLl = (LinearLayout) view.findViewById(R.id.ll_search);
		searchLl.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getActivity().startActivity(new Intent(getActivity(), SearchActivity.class));
			}
		});
		htitleTv = (TextView) view.findViewById(R.id.tv_h_title);
		listView = (HorizontalListView) view.findViewById(R.id.hlist);
		adapter = new PicAdapter(getActivity(), R.layout.row_pic, hlist);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The fixed "15" is passed along with the tapped item's id.
				JdDetailActivity.entry(getActivity(), "15", hlist.get(position).id);
			}
		});
		int width = MyApplication.getWindowWidth(getActivity());
		// The banner takes the full window width at a 2:1 ratio; a width of 1080 gives a height of
		// 540.
		int height = width / 2;
		agallery = new AdGallery(getActivity());
		agallery = (AdGallery) view.findViewById(R.id.ad_gallery);
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) agallery.getLayoutParams();
		lp.width = width;
		lp.height = height;
		agallery.setLayoutParams(lp);
		// The gallery starts with the still-empty adlist; setAdData refreshes it once banner data
		// arrives.
		agallery.init(adlist, 3000, false, width, height);
		agallery.setAdOnItemClickListener(this);

		lysdRl = (RelativeLayout) view.findViewById(R.id.ll_lysd);
		lysdRl.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CommonListActivity.entry(getActivity(), "11", "旅游胜地");
			}
		});

		ysyxRl = (RelativeLayout) view.findViewById(R.id.ll_ysyx);
		ysyxRl.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CommonListActivity.entry(getActivity(), "12", "养生优选");
			}
		});

		ysbsRl = (RelativeLayout) view.findViewById(R.id.ll_ysbs);
		ysbsRl.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CommonListActivity.entry(getActivity(), "13", "依山伴水");
			}
		});

		ttyRl = (RelativeLayout) view.findViewById(R.id.ll_tty);
		ttyRl.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CommonListActivity.entry(getActivity(), "14", "团体游");
			}
		});

		qrIv = (ImageView) view.findViewById(R.id.iv_qr);
		qrIv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), QrActivity.class);
				getActivity().startActivity(intent);
			}
		});
		bjIv = (ImageView) view.findViewById(R.id.iv_bj);
		bjIv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CallUtil.call(getActivity(), MyApplication.getUserInfo().yjbj);
			}
		});
		yyIv = (ImageView) view.findViewById(R.id.iv_yy);
		yyIv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CommonListActivity.entry(getActivity(), "10", "附近医院");
			}
		});
	}

	private void menuView() {
		gridView = (GridView) view.findViewById(R.id.grid);
		menuList.clear();
		for (int i = 0; i < strs.length; i++) {
			menuList.add(new FindMenuInfo(strs[i], pics[i]));
		}
		findMenuAdapter = new FindMenuAdapter(getActivity(), R.layout.row_find_menu, menuList);
		gridView.setAdapter(findMenuAdapter);
		// Must run after setAdapter, because the measurement reads views from the adapter.
		setHeightBasedOnChildren(gridView);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The position indexes the same entries that built the cell, so it opens that
				// entry's id and label.
				CommonListActivity.entry(getActivity(), ids[position], strs[position]);
			}
		});

		dzly = (WebImageView) view.findViewById(R.id.iv_dzly);
		dzly.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CallUtil.call(getActivity(), MyApplication.getUserInfo().dzly);
			}
		});
	}

	/**
	 * Fixes the grid's height to two rows. It measures items 0 and 1 with unspecified size
	 * (measure(0, 0)), adds their heights plus a 15dp gap, and sets the sum as the height. Two
	 * 200px items give 400px plus the gap. The adapter needs at least two items, and the grid with
	 * no adapter is left unchanged.
	 */
	public void setHeightBasedOnChildren(GridView listView) {
		ListAdapter listAdapter = listView.getAdapter();
		if (listAdapter == null) {
			return;
		}
		int totalHeight = 0;
		for (int i = 0; i < 2; i++) {
			View listItem = listAdapter.getView(i, null, listView);
			listItem.measure(0, 0); // 计算子项View 的宽高
			totalHeight += listItem.getMeasuredHeight(); // 累加前两项的高度
		}

		ViewGroup.LayoutParams params = listView.getLayoutParams();
		int gap = PxDpUtil.dip2px(getActivity(), 15);
		totalHeight += gap;
		params.height = totalHeight;
		listView.setLayoutParams(params);
	}

	private void iniData() {
		getAdData();
		getBssdData();
	}

	/**
	 * A ret of "0" with a non-empty list replaces adlist and posts message 2. An empty list keeps
	 * the old banners and posts nothing. Any other ret posts message 1 with the server text. The
	 * error listener is null, so failures are not reported here.
	 */
	private void getAdData() {
		HashMap<String, String> params = HttpParams.getRequestNetHashMap(getActivity());
		params.put("type", "banner");
		HttpVolleyRequest<BaseListEntity<AdInfo>> request = new HttpVolleyRequest<BaseListEntity<AdInfo>>(
				getActivity());
		request.HttpVolleyRequestPost("https://api.travel.example/app/gethome/youngman", params, BaseListEntity.class, AdInfo.class,
				new Response.Listener<BaseListEntity<AdInfo>>() {
					@Override
					public void onResponse(BaseListEntity<AdInfo> response) {
						if (response.ret.equals("0")) {
							if (response.data.list != null && response.data.list.size() > 0) {
								adlist.clear();
								adlist.addAll(response.data.list);
								Message msg = mHandler.obtainMessage();
								msg.what = 2;
								msg.obj = response.msg;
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

	private void getBssdData() {
		HashMap<String, String> params = HttpParams.getRequestNetHashMap(getActivity());
		params.put("type", "bssd");
		HttpVolleyRequest<BaseListEntity<JdInfo>> request = new HttpVolleyRequest<BaseListEntity<JdInfo>>(getActivity());
		request.HttpVolleyRequestPost("https://api.travel.example/app/gethome/youngman", params, BaseListEntity.class, JdInfo.class,
				new Response.Listener<BaseListEntity<JdInfo>>() {
					@Override
					public void onResponse(BaseListEntity<JdInfo> response) {
						// Same rules as getAdData, except a successful non-empty list refills
						// hlist and posts message 0.
						if (response.ret.equals("0")) {
							if (response.data.list != null && response.data.list.size() > 0) {
								hlist.clear();
								hlist.addAll(response.data.list);
								Message msg = mHandler.obtainMessage();
								msg.what = 0;
								// For message 0, the handler shows this server text as the header
								// title.
								msg.obj = response.msg;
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

	@Override
	public void onResume() {
		super.onResume();
		// Only later resumes restart scrolling, which onPause stopped.
		if (!juage) {
			if (agallery != null) {
				agallery.setAutoSrcoll();
			}
		}
		juage = false;
	}

	@Override
	public void onPause() {
		super.onPause();
		if (agallery != null) {
			// Both the run flag and the timer are stopped, so the carousel does not advance while
			// the fragment is hidden.
			agallery.setRunFlag(false);
			agallery.setTimerCancel();
		}
	}

	// 设置广告内容
	private void setAdData() {
		if (adlist != null) {
			boolean flag = false;
			// Rotation is enabled only when there is more than one banner; a single banner stays
			// fixed.
			if (adlist.size() > 1) {
				flag = true;
			}
			agallery.setRunFlag(flag); // 是否开启定时：广告轮播与非
			agallery.setAutoSwitch(flag); // 是否自动显示：广告轮播与定图
			if (flag) {
				agallery.startAutoScroll();
			}
			// Called after the flags are set, so the refreshed gallery uses the current rotation
			// mode.
			agallery.adNotifyData();
		}
	}

	@Override
	public void setItemClick(int position) {
		if (adlist != null) {
			AdInfo info = adlist.get(position);
			// A url that is null, empty or "0" means the banner has no link, and the tap does
			// nothing.
			if (info.url != null && !info.url.equals("") && !info.url.equals("0")) {
				Intent intent = new Intent(getActivity(), HtmlActivity.class);
				intent.putExtra("url", info.url);
				getActivity().startActivity(intent);
			}
		}

	}

}
