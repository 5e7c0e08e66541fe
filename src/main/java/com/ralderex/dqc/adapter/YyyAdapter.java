/*
 * Binds CommonInfo items into rows with a title, rounded picture, subtitle and price, reusing rows
 * through a ViewHolder kept in the view's tag.
 */
package com.ralderex.dqc.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.ralderex.dqc.R;
import com.ralderex.dqc.entity.CommonInfo;
import com.ralderex.dqc.widget.WebImageView;

import java.util.List;

/**
 * 月月游
 *
 */
public class YyyAdapter extends ArrayAdapter<CommonInfo> {
	private int resourceId;
	/**
	 * Overwritten on each getView call; it holds the last bound item only.
	 */
	private CommonInfo info;

	public YyyAdapter(Context context, int textViewResourceId, List<CommonInfo> objects) {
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
			holder.picIv = (WebImageView) convertView.findViewById(R.id.iv_pic);
			// The subtitle goes into the view with id tv_jl, the id JdAdapter uses for distance,
			// so the row layout must provide it.
			holder.subtitleTv = (TextView) convertView.findViewById(R.id.tv_jl);
			holder.priceTv = (TextView) convertView.findViewById(R.id.tv_price);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		try {
			info = getItem(position);
			holder.titleTv.setText(info.title);
			// Radius 5 with R.mipmap.empty_photo passed as the fallback image.
			holder.picIv.setRoundImageUrl(info.pic, 5, R.mipmap.empty_photo);
			holder.subtitleTv.setText(info.subtitle);
			// price is shown as given; no currency sign or number formatting is added.
			holder.priceTv.setText(info.price);
		} catch (IndexOutOfBoundsException e) {
		}
		return convertView;
	}

	private class ViewHolder {
		public TextView titleTv;
		public WebImageView picIv;
		public TextView subtitleTv;
		public TextView priceTv;
	}
}
