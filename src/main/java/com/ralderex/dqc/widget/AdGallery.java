/*
 * Gallery that shows ads from a list owned by the caller and can advance on a timer. init sets up
 * the adapter and the click forwarding. A Handler runnable moves the selection and reposts itself
 * while the run flag holds; startAutoScroll, setTimerCancel and setAutoSrcoll start, cancel and
 * resume that chain.
 */
package com.ralderex.dqc.widget;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.ralderex.dqc.R;
import com.ralderex.dqc.entity.AdInfo;

import java.util.ArrayList;

/**
 * 广告轮播
 *
 */
public class AdGallery extends Gallery {
	private Context mContext;
	private ArrayList<AdInfo> mAdList;
	private int mSwitchTime; // 切换间隔（毫秒）
	private int mWidth, mHeight; // 图片宽高
	private boolean mRunFlag = false; // 是否开启定时
	private boolean mAutoSwitch = false; // 是否自动轮播
	private AdAdapter mAdapter;
	private OnAdItemClickListener mListener;
	/**
	 * Created together with the view, so the switch task runs on the looper of the thread that
	 * builds the view.
	 */
	private Handler mHandler = new Handler();

	// 每mSwitchTime切换到下一张
	private Runnable mSwitchTask = new Runnable() {
		@Override
		public void run() {
			// Checked on each tick: clearing mRunFlag ends the chain at the next run, and a
			// missing or empty list stops it too.
			if (mRunFlag && mAdList != null && mAdList.size() > 0) {
				// Wraps round: from item 2 of 3, (2+1) % 3 selects item 0.
				setSelection((getSelectedItemPosition() + 1) % mAdList.size());
				mHandler.postDelayed(this, mSwitchTime);
			}
		}
	};

	public AdGallery(Context context) {
		super(context);
		mContext = context;
	}

	public AdGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
	}

	/**
	 * 初始化
	 * @param list 广告（保留调用者的列表）
	 * @param switchTime 切换间隔
	 * @param autoSwitch 是否自动轮播
	 * @param width 图片宽
	 * @param height 图片高
	 */
	public void init(ArrayList<AdInfo> list, int switchTime, boolean autoSwitch, int width, int height) {
		// The caller's list is held by reference, so later changes to it show up after
		// adNotifyData.
		mAdList = list;
		mSwitchTime = switchTime;
		mAutoSwitch = autoSwitch;
		mWidth = width;
		mHeight = height;
		setSpacing(0);
		setUnselectedAlpha(1.0f);
		mAdapter = new AdAdapter();
		setAdapter(mAdapter);
		setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (mListener != null) {
					// Passes the gallery position, which is the index into the ad list.
					mListener.setItemClick(position);
				}
			}
		});
	}

	// 数据改变后刷新
	public void adNotifyData() {
		if (mAdapter != null) {
			mAdapter.notifyDataSetChanged();
		}
	}

	public void setRunFlag(boolean flag) {
		mRunFlag = flag;
	}

	public void setAutoSwitch(boolean autoSwitch) {
		mAutoSwitch = autoSwitch;
	}

	// 开始轮播
	public void startAutoScroll() {
		// Switches happen only if mRunFlag is already true. Removing any pending run first keeps a
		// second call from starting a parallel chain.
		mHandler.removeCallbacks(mSwitchTask);
		mHandler.postDelayed(mSwitchTask, mSwitchTime);
	}

	// 停止轮播
	public void setTimerCancel() {
		mHandler.removeCallbacks(mSwitchTask);
	}

	// 暂停后重新开始轮播
	public void setAutoSrcoll() {
		// mRunFlag is set only when auto switching is on; otherwise a stopped gallery stays
		// stopped.
		if (mAutoSwitch) {
			mRunFlag = true;
			startAutoScroll();
		}
	}

	public void setAdOnItemClickListener(OnAdItemClickListener listener) {
		mListener = listener;
	}

	public interface OnAdItemClickListener {
		void setItemClick(int position);
	}

	private class AdAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mAdList.size();
		}

		@Override
		public Object getItem(int position) {
			return mAdList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			WebImageView imageView;
			if (convertView == null) {
				imageView = new WebImageView(mContext);
				imageView.setScaleType(ImageView.ScaleType.FIT_XY);
				// Size and scale type are set only on newly created views; reused views keep
				// theirs.
				imageView.setLayoutParams(new Gallery.LayoutParams(mWidth, mHeight));
			} else {
				imageView = (WebImageView) convertView;
			}
			imageView.setImageUrl(mAdList.get(position).pic, R.mipmap.empty_photo);
			return imageView;
		}
	}
}
