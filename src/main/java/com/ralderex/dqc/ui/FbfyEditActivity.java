/*
 * Loads one listing by the "id" intent extra, lets the user edit its title, prices and counts, and
 * posts the changes back. Two field sets exist, chosen by the same test on the user's stype: when
 * stype is non-null and not "0" it uses nightly and monthly prices, room and bed counts and a
 * meals option; otherwise it uses a single price and quantity. getData fetches the details.
 * mHandler moves results onto the main thread and fills the header views. Edits come back through
 * onActivityResult and the +/- buttons. submit validates the fields and sends them from a
 * background thread, and mHandler reports the outcome.
 */
package com.ralderex.dqc.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.ralderex.dqc.MyApplication;
import com.ralderex.dqc.R;
import com.ralderex.dqc.adapter.FyAttrAdapter;
import com.ralderex.dqc.dialog.DialogTwoItem;
import com.ralderex.dqc.dialog.DialogUtil;
import com.ralderex.dqc.dialog.OnClickInterface;
import com.ralderex.dqc.entity.FyInfo;
import com.ralderex.dqc.http.HttpParams;
import com.ralderex.dqc.http.HttpPostUtil;
import com.ralderex.dqc.http.HttpVolleyRequest;
import com.ralderex.dqc.utils.ToastUtil;
import com.ralderex.dqc.widget.WebImageView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * 房源编辑
 * 
 */
public class FbfyEditActivity extends BaseActivity implements
		android.view.View.OnClickListener {

	private ImageView backIv;
	private TextView titleTv, submitTv;

	private View headView;
	private LinearLayout titleLl, priceLl, numLl, msNumLl, msScLl;

	private TextView numIcnTv, numAddTv;// 数量
	private LinearLayout scLl; // 设置是否有散餐
	private TextView numFjIcnTv, numFjAddTv;// 房间数量
	private TextView numCwIcnTv, numCwAddTv;// 房间床位数量

	private RelativeLayout rfRl, yfRl, isPriceRl; // 价格修改入口
	private TextView numTv,scIsTv, numFjTv, numCwTv, priceTv;// 数量,是否有散餐,房间数量,房间床位数量,价格
	private TextView rfTv, yfTv, scTv;// 日付/月付/三餐价格
	private WebImageView picIv; // 图片
	private TextView title2Tv;// 标题
	private ListView listView;
	private FyAttrAdapter adapter;
	/**
	 * Shared with FyAttrAdapter: getData clears and refills these lists in place rather than
	 * replacing them, so the adapter keeps seeing the same instances and only needs
	 * notifyDataSetChanged.
	 */
	private ArrayList<String> title = new ArrayList<String>();
	private ArrayList<String> value = new ArrayList<String>();

	/**
	 * mId is sent as "id" when fetching and as "roomid" when updating; name must be non-empty for
	 * submit to proceed.
	 */
	private String mId = "", name = "";
	private String price = ""; // 价格
	/**
	 * Quantity defaults to 2 until the fetched kucun value replaces it; the minus buttons never
	 * take it or the two counts below under 0.
	 */
	private int num = 2; // 数量
	private int numcw = 2, numfj = 2;// 床位，房间数量，默认2
	private String priceRf = "", priceYf = "", priceSc = ""; // 日付，月付，散餐价格
	/**
	 * Taken from the server value, but submit decides meals from the text in scIsTv, not from this
	 * field.
	 */
	private String ismeals = "no"; // 是否有散餐，默认没有

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fbfy);
		// initView must run before getData, because the response handler writes into views and the
		// adapter that initView creates.
		mId = getIntent().getStringExtra("id");
		initView();
		// 取值
		getData();
	}

	private void initView() {
		backIv = (ImageView) findViewById(R.id.titleleft_iv);
		backIv.setOnClickListener(this);
		titleTv = (TextView) findViewById(R.id.titlename_tv);
		titleTv.setText("房源编辑");
		submitTv = (TextView) findViewById(R.id.tv_submit);
		submitTv.setOnClickListener(this);

		headView = LayoutInflater.from(this)
				.inflate(R.layout.top_fbfy_edit, null);
		picIv = (WebImageView) headView.findViewById(R.id.iv_pic);
		titleLl = (LinearLayout) headView.findViewById(R.id.ll_title);
		titleLl.setOnClickListener(this);
		priceLl = (LinearLayout) headView.findViewById(R.id.ll_price);
		priceLl.setOnClickListener(this);
		title2Tv = (TextView) headView.findViewById(R.id.tv_title2);
		priceTv = (TextView) headView.findViewById(R.id.tv_price);

		listView = (ListView) findViewById(R.id.list);
		adapter = new FyAttrAdapter(this, R.layout.row_fbfy, title, value);
		// The header must be added before setAdapter so that it appears above the attribute rows.
		listView.addHeaderView(headView);
		listView.setAdapter(adapter);

		numLl = (LinearLayout) headView.findViewById(R.id.ll_num);
		msNumLl = (LinearLayout) headView.findViewById(R.id.ll_ms_num);
		msScLl = (LinearLayout) headView.findViewById(R.id.ll_sc);
		// Same stype test as in mHandler and submit; each reads it anew, so the visible fields,
		// the parsed fields and the posted fields stay in step only if stype does not change while
		// the screen is open.
		if (MyApplication.getUserInfo().stype != null
				&& !MyApplication.getUserInfo().stype.equals("0")) {
			numLl.setVisibility(View.GONE);
			priceLl.setVisibility(View.GONE);
			msNumLl.setVisibility(View.VISIBLE);
			msScLl.setVisibility(View.VISIBLE);

		} else {
			msNumLl.setVisibility(View.GONE);
			msScLl.setVisibility(View.GONE);
		}

		numIcnTv = (TextView) headView.findViewById(R.id.tv_inc);
		numAddTv = (TextView) headView.findViewById(R.id.tv_add);
		numTv = (TextView) headView.findViewById(R.id.tv_num);

		numFjIcnTv = (TextView) headView.findViewById(R.id.tv_fjinc);
		numFjAddTv = (TextView) headView.findViewById(R.id.tv_fjadd);
		numFjTv = (TextView) headView.findViewById(R.id.tv_fjnum);

		numCwIcnTv = (TextView) headView.findViewById(R.id.tv_cwinc);
		numCwAddTv = (TextView) headView.findViewById(R.id.tv_cwadd);
		numCwTv = (TextView) headView.findViewById(R.id.tv_cwnum);

		rfTv = (TextView) headView.findViewById(R.id.tv_rf_price);
		yfTv = (TextView) headView.findViewById(R.id.tv_yf_price);
		scTv = (TextView) headView.findViewById(R.id.tv_sc_price);

		scIsTv = (TextView) headView.findViewById(R.id.tv_ms_is_sc);
		scLl = (LinearLayout) headView.findViewById(R.id.ll_sc_is);

		rfRl = (RelativeLayout) headView.findViewById(R.id.rl_rf_price);
		yfRl = (RelativeLayout) headView.findViewById(R.id.rl_yf_price);
		isPriceRl = (RelativeLayout) headView.findViewById(R.id.rl_sc_price);

		scLl.setOnClickListener(this);
		numIcnTv.setOnClickListener(this);
		numAddTv.setOnClickListener(this);
		numFjIcnTv.setOnClickListener(this);
		numFjAddTv.setOnClickListener(this);
		numCwIcnTv.setOnClickListener(this);
		numCwAddTv.setOnClickListener(this);
		rfRl.setOnClickListener(this);
		yfRl.setOnClickListener(this);
		isPriceRl.setOnClickListener(this);
	}

	/**
	 * Requests the listing details. On ret "0" with data, it fills the attribute lists and passes
	 * the info block to mHandler as what 0. On any other ret it passes the server msg as what 1.
	 * When ret is "0" but data is null, nothing is shown. No error listener is given, so a failed
	 * request produces no message.
	 */
	private void getData() {
		// id 房源ID
		HashMap<String, String> params = HttpParams
				.getRequestNetHashMap(FbfyEditActivity.this);
		params.put("id", mId);

		HttpVolleyRequest<FyInfo> request = new HttpVolleyRequest<FyInfo>(this);
		request.HttpVolleyRequestPost("https://api.travel.example/app/requestinfo/hotel_details", params,
				FyInfo.class, new Response.Listener<FyInfo>() {
					@Override
					public void onResponse(FyInfo response) {
						if (response.ret.equals("0")) {
							if (response.data != null) {
								title.clear();
								title.addAll(response.data.hotel_list);
								value.clear();
								value.addAll(response.data.hotel_list_value);
								Message msg = mHandler.obtainMessage();
								msg.what = 0;
								msg.obj = response.data.info;
								mHandler.sendMessage(msg);
							}
						} else {
							Message msg = mHandler.obtainMessage();
							msg.what = 1;
							msg.obj = response.msg;
							mHandler.sendMessage(msg);
						}
					}
				}, null

		);
	}

	/**
	 * Runs on the thread that creates the activity, which is the main thread, so the background
	 * submit thread can post here to touch views. what 0 fills the header from fetched data, 1
	 * shows msg.obj as a toast, and 2 confirms the update and closes the screen.
	 */
	private Handler mHandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case 0: // 获取数据
				FyInfo.FyInfoTop infoTop = (FyInfo.FyInfoTop) msg.obj;
				name = infoTop.title;
				picIv.setImageUrl(infoTop.pic);
				title2Tv.setText(name);

				if (MyApplication.getUserInfo().stype != null
						&& !MyApplication.getUserInfo().stype.equals("0")) {
					priceRf = infoTop.price;
					priceYf = infoTop.product_price;
					// kucun and chaungweinum must be integer strings; Integer.valueOf throws
					// NumberFormatException otherwise, and a null value throws as well.
					numfj = Integer.valueOf(infoTop.kucun);
					numcw = Integer.valueOf(infoTop.chaungweinum) ;
					ismeals = infoTop.ismeals;
					priceSc = infoTop.meals_price;

					rfTv.setText(priceRf);
					yfTv.setText(priceYf);
					numCwTv.setText(numcw +"");
					numFjTv.setText(numfj+"");
					// A null ismeals is treated as "no", which hides the meals price row.
					if (ismeals == null || ismeals.equals("no")) { // 是否有散餐
						scIsTv.setText("没有");
						isPriceRl.setVisibility(View.GONE);
					} else {
						scIsTv.setText("有");
						isPriceRl.setVisibility(View.VISIBLE);
					}
					scTv.setText(priceSc);
				} else {
					price = infoTop.price;
					priceTv.setText(price);
					num = Integer.valueOf(infoTop.kucun);
					numTv.setText(num+ "");
				}
				// The lists were already refilled in onResponse; this redraws the rows together
				// with the new header.
				adapter.notifyDataSetChanged();
				break;
			case 1: // Error
				ToastUtil.show(FbfyEditActivity.this, (String) msg.obj);
				break;
			case 2:
				ToastUtil.show(FbfyEditActivity.this, "修改房源成功！");
				finish();
				break;
			default:
				break;
			}
			return false;
		}
	});

	/**
	 * Checks run in order and stop at the first empty required field, which is reported through
	 * mHandler as an error toast. For example, with "有" selected and priceSc empty, the user sees
	 * the meals price prompt and nothing is sent. Once all checks pass, a progress dialog is shown
	 * and the update is posted on a new thread.
	 */
	private void submit() {
		if (name.length() == 0) {
			Message msg = mHandler.obtainMessage();
			msg.what = 1;
			msg.obj = "请输入标题！";
			mHandler.sendMessage(msg);
			return;
		}
		if (MyApplication.getUserInfo().stype != null
				&& !MyApplication.getUserInfo().stype.equals("0")) {
			if (priceRf.length() == 0) {
				Message msg = mHandler.obtainMessage();
				msg.what = 1;
				msg.obj = "请输入日付价格！";
				mHandler.sendMessage(msg);
				return;
			}
			if (priceYf.length() == 0) {
				Message msg = mHandler.obtainMessage();
				msg.what = 1;
				msg.obj = "请输入月付价格！";
				mHandler.sendMessage(msg);
				return;
			}
			if (scIsTv.getText().toString().trim().equals("有")
					&& priceSc.length() == 0) {
				Message msg = mHandler.obtainMessage();
				msg.what = 1;
				msg.obj = "请输入一日三餐价格！";
				mHandler.sendMessage(msg);
				return;
			}

		} else {
			if (price.length() == 0) {
				Message msg = mHandler.obtainMessage();
				msg.what = 1;
				msg.obj = "请输入价格！";
				mHandler.sendMessage(msg);
				return;
			}
		}
		DialogUtil.showProgressDialog(this, "正在提交...");
		new Thread() {
			public void run() {
				try {
					HttpPostUtil u = new HttpPostUtil("https://api.travel.example/app/requestinfo/updata_room");
					u.addTextParameter("unid", MyApplication.getUnid()); // 应用唯一标识
					u.addTextParameter("roomid", mId); // 房源ID
					u.addTextParameter("title", name); // 标题

					if (MyApplication.getUserInfo().stype != null
							&& !MyApplication.getUserInfo().stype.equals("0")) {
						u.addTextParameter("price", priceRf); // 日付价格

						u.addTextParameter("kucun", numfj + ""); // 房间数量
						u.addTextParameter("product_price", priceYf); // 月付价格
						u.addTextParameter("chaungweinum", numcw + "");// 床位数量
						// The label text is the source of truth for meals: "有" sends "yes" with
						// the meals price, and anything else sends only "no".
						if (scIsTv.getText().toString().trim().equals("有")) { // 是否有散餐
							u.addTextParameter("ismeals", "yes");// 是否有散餐
							u.addTextParameter("meals_price", priceSc);// 散餐价格
						} else {
							u.addTextParameter("ismeals", "no");// 是否有散餐
						}
					} else {
						u.addTextParameter("price", price); // 价格

						u.addTextParameter("kucun", num + ""); // 数量
					}
					try {
						// new String(b) decodes with the platform default charset before parsing
						// as JSON; ret "0" means success, and otherwise the server msg is shown.
						byte[] b = u.send();
						String result = new String(b);

						JSONObject jsonR = new JSONObject(result);
						if (jsonR.getString("ret").equals("0")) {
							mHandler.sendEmptyMessage(2);
						} else {
							Message msg = mHandler.obtainMessage();
							msg.what = 1;
							msg.obj = jsonR.getString("msg");
							mHandler.sendMessage(msg);
						}
					} catch (OutOfMemoryError e) {
						Message msg = mHandler.obtainMessage();
						msg.what = 1;
						msg.obj = "修改失败!";
						mHandler.sendMessage(msg);
					}

				} catch (Exception e) {
					e.printStackTrace();
					Message msg = mHandler.obtainMessage();
					msg.what = 1;
					msg.obj = "修改失败!";
					mHandler.sendMessage(msg);
				} finally {
					// Runs on success and on every caught failure, so the progress dialog is
					// closed in each of those cases.
					DialogUtil.cancleProgressDialog();
				}

			};
		}.start();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			if (requestCode == 100) { // 标题
				if (data != null) {
					name = data.getStringExtra("key");
					title2Tv.setText(name);
				}
			} else if (requestCode == 101) { // 单价格
				if (data != null) {
					price = data.getStringExtra("key");
					priceTv.setText(price);
				}
			} else if (requestCode == 103) { // 日付价格
				if (data != null) {
					priceRf = data.getStringExtra("key");
					rfTv.setText(priceRf);
				}
			} else if (requestCode == 104) { // 月付
				if (data != null) {
					priceYf = data.getStringExtra("key");
					yfTv.setText(priceYf);
				}
			} else if (requestCode == 105) { // 一日三餐
				if (data != null) {
					priceSc = data.getStringExtra("key");
					scTv.setText(priceSc);
				}
			}
		}
	}

	// 是否有一日三餐
	private void selectIsSc() {
		// Only the label text and the visibility of the price row change here; priceSc is kept, so
		// switching to "没有" and back restores the earlier meals price.
		DialogTwoItem.show("有", "没有", new OnClickInterface() {
			@Override
			public void onClick() {
				scIsTv.setText("有");
				isPriceRl.setVisibility(View.VISIBLE);
			}
		}, new OnClickInterface() {
			@Override
			public void onClick() {
				scIsTv.setText("没有");
				isPriceRl.setVisibility(View.GONE);
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.titleleft_iv:
			finish();
			break;
		case R.id.tv_submit:
			submit();
			break;
		case R.id.ll_title: // 房源标题
			startActivityForResult(new Intent(this, EditInfoActivity.class)
					.putExtra("title", "请输入标题"), 100);
			break;
		case R.id.ll_price: // 房源单价
			startActivityForResult(new Intent(this, EditInfoActivity.class)
					.putExtra("title", "请输入价格"), 101);
			break;
		// Decrements are guarded at 0 and increments have no upper bound. For example, numfj 1
		// becomes 0 on one tap and stays 0 on the next.
		case R.id.tv_inc: // --房源数量
			if (num > 0) {
				num--;
				numTv.setText(num + "");
			}
			break;
		case R.id.tv_add: // ++房源数量
			num++;
			numTv.setText(num + "");
			break;

		case R.id.tv_fjinc: // --可预订房屋数量
			if (numfj > 0) {
				numfj--;
				numFjTv.setText(numfj + "");
			}
			break;
		case R.id.tv_fjadd: // ++可预订房屋数量
			numfj++;
			numFjTv.setText(numfj + "");
			break;
		case R.id.tv_cwinc: // --该房间所含床位数量
			if (numcw > 0) {
				numcw--;
				numCwTv.setText(numcw + "");
			}
			break;
		case R.id.tv_cwadd: // ++该房间所含床位数量
			numcw++;
			numCwTv.setText(numcw + "");
			break;

		case R.id.rl_rf_price: // 日付价格
			startActivityForResult(new Intent(this, EditInfoActivity.class)
					.putExtra("title", "请输入价格"), 103);
			break;
		case R.id.rl_yf_price: // 月付价格
			startActivityForResult(new Intent(this, EditInfoActivity.class)
					.putExtra("title", "请输入价格"), 104);
			break;
		case R.id.ll_sc_is: // 是否有一日三餐
			selectIsSc();
			break;
		case R.id.rl_sc_price: // 一日三餐价格
			startActivityForResult(new Intent(this, EditInfoActivity.class)
					.putExtra("title", "请输入价格"), 105);
			break;
		default:
			break;
		}
	}

}
