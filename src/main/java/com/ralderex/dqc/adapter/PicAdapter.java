/*
 * Fills horizontal-list cells with a rounded picture and a title from JdInfo items, the same item
 * type JdAdapter binds, while showing only pic and title.
 */
package com.ralderex.dqc.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.ralderex.dqc.R;
import com.ralderex.dqc.entity.JdInfo;
import com.ralderex.dqc.widget.WebImageView;

import java.util.List;

/**
 * 横向图片列表
 *
 */
public class PicAdapter extends ArrayAdapter<JdInfo> {
	private int resourceId;
	/**
	 * Overwritten on each getView call; it holds the last bound item only.
	 */
	private JdInfo info;

	public PicAdapter(Context context, int textViewResourceId, List<JdInfo> objects) {
		super(context, textViewResourceId, objects);
		this.resourceId = textViewResourceId;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(resourceId, null);
			holder = new ViewHolder();
			holder.picIv = (WebImageView) convertView.findViewById(R.id.iv_pic);
			holder.titleTv = (TextView) convertView.findViewById(R.id.tv_title);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// An IndexOutOfBoundsException from getItem leaves a recycled cell showing its earlier
		// picture and title.
		try {
			info = getItem(position);
			// Radius 5 with R.mipmap.empty_photo passed as the fallback image.
			holder.picIv.setRoundImageUrl(info.pic, 5, R.mipmap.empty_photo);
			holder.titleTv.setText(info.title);
		} catch (IndexOutOfBoundsException e) {
		}
		return convertView;
	}

	private class ViewHolder {
		public WebImageView picIv;
		public TextView titleTv;
	}
}
