/*
 * Backs an image-picker grid: selected image URLs appear as cells, followed by one upload cell
 * while the cap allows it. Each new cell is sized to a square a quarter of the window width minus
 * 43dp. getView shows the upload icon and hides the delete label only on the cell at index
 * mList.size(). The context must be an Activity, because the window width is read through a cast
 * to one.
 */
package com.ralderex.dqc.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralderex.dqc.MyApplication;
import com.ralderex.dqc.R;
import com.ralderex.dqc.utils.PxDpUtil;
import com.ralderex.dqc.widget.WebImageView;

import java.util.List;

public class ImageAddAdapter extends BaseAdapter {
	/**
	 * Upper bound on the number of cells; the constructor always replaces the default of 1.
	 */
	private int mMax = 1;
	private final Context mContext;
	/**
	 * The given list is kept, not copied, so changes the caller makes show up on the next refresh.
	 */
	private List<String> mList;

	public ImageAddAdapter(Context context, List<String> list, int max) {
		mContext = context;
		mList = list;
		mMax = max;
	}

	@Override
	public int getCount() {
		// Returns the smaller of mList.size() + 1 and mMax. For example, max 9 with 3 images gives
		// 4 cells, the last one being the upload cell. With 9 images there are 9 cells and no
		// upload cell, since position never reaches size.
		return (mList.size() + 1) > mMax ? mMax : (mList.size() + 1);
	}

	@Override
	public Object getItem(int position) {
		// The upload cell has no item and returns null. A position past size would throw from
		// List.get.
		return position == mList.size() ? null : mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup container) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.row_album, container, false);
			holder.imageView = (WebImageView) convertView.findViewById(R.id.pic_iv);
			holder.delTv = (TextView) convertView.findViewById(R.id.tv_delete);

			// The cast requires that the image's parent in row_album is a LinearLayout.
			LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) holder.imageView.getLayoutParams();
			int w = MyApplication.getWindowWidth((Activity) mContext);
			
			// Integer division: at a density where 43dp is 129px, a 1080px window gives (1080 -
			// 129) / 4 = 237px, and the height is set to match.
			layoutParams.width = (w - PxDpUtil.dip2px(mContext, 43.0F)) / 4;
			layoutParams.height = layoutParams.width;
			holder.imageView.setLayoutParams(layoutParams);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Every path sets both the image and the delete label's visibility, so recycled cells
		// switch cleanly between the upload and image roles.
		if (position == mList.size()) {
			holder.imageView.setImageUrl("", R.mipmap.dyn_upload);
			holder.delTv.setVisibility(View.GONE);
		} else {
			holder.imageView.setImageUrl(mList.get(position), R.mipmap.empty_photo);
			holder.delTv.setVisibility(View.VISIBLE);
		}

		return convertView;
	}

	class ViewHolder {
		WebImageView imageView;
		TextView delTv;
	}

}
