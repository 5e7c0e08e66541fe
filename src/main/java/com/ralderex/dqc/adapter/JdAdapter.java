/*
 * Binds JdInfo items into rows showing a title, a rounded picture, a sold-count label and a
 * distance label, reusing rows through a ViewHolder stored in the view's tag.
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
 * 景点门票
 *
 */
public class JdAdapter extends ArrayAdapter<JdInfo> {
	private int resourceId;
	/**
	 * Overwritten on each getView call; it holds the last bound item only.
	 */
	private JdInfo info;

	public JdAdapter(Context context, int textViewResourceId, List<JdInfo> objects) {
		super(context, textViewResourceId, objects);
		this.resourceId = textViewResourceId;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(resourceId, null);
			holder = new ViewHolder();
			holder.titleTv = (TextView) convertView.findViewById(R.id.tv_title);
			holder.zsTv = (TextView) convertView.findViewById(R.id.tv_zs);
			holder.jlTv = (TextView) convertView.findViewById(R.id.tv_jl);
			holder.picIv = (WebImageView) convertView.findViewById(R.id.iv_pic);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		try {
			info = getItem(position);
			holder.titleTv.setText(info.title);
			// Corner radius 8, against 5 in PicAdapter and YyyAdapter; R.mipmap.empty_photo is
			// passed as the fallback image.
			holder.picIv.setRoundImageUrl(info.pic, 8, R.mipmap.empty_photo);
			// Built by string concatenation, so a null hotelnum appears as "已售null".
			holder.zsTv.setText("已售" + info.hotelnum);
			// range is appended as-is with "km", e.g. 3.2 gives "3.2km"; no unit conversion is
			// done.
			holder.jlTv.setText(info.range + "km");
		} catch (IndexOutOfBoundsException e) {
		}
		return convertView;
	}

	private class ViewHolder {
		public TextView titleTv;
		public TextView zsTv;
		public TextView jlTv;
		public WebImageView picIv;
	}
}
