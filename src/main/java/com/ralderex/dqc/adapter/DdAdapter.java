/*
 * Binds DdInfo orders to list rows, with a ViewHolder kept as the row tag so recycled rows skip
 * view lookup. getView fills title, picture, subtitle, date and total, then maps the order's type
 * code to a status label and colour.
 */
package com.ralderex.dqc.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.ralderex.dqc.R;
import com.ralderex.dqc.entity.DdInfo;
import com.ralderex.dqc.widget.WebImageView;

import java.util.List;

/**
 * 订单
 * 
 */
public class DdAdapter extends ArrayAdapter<DdInfo> {
	/**
	 * Layout id inflated for each new row; it is also passed to ArrayAdapter.
	 */
	private int resourceId;
	/**
	 * Overwritten with the current item on each getView call.
	 */
	private DdInfo info;
	/**
	 * Used to resolve the status colours from resources.
	 */
	private Context context;

	public DdAdapter(Context context, int textViewResourceId, List<DdInfo> objects) {
		super(context, textViewResourceId, objects);
		this.resourceId = textViewResourceId;
		this.context = context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(resourceId, null);
			holder = new ViewHolder();
			holder.titleTv = (TextView) convertView.findViewById(R.id.tv_tilte);
			holder.disTv = (TextView) convertView.findViewById(R.id.tv_dis);
			holder.dateTv= (TextView) convertView.findViewById(R.id.tv_date);
			holder.priceTv = (TextView) convertView.findViewById(R.id.tv_price);
			holder.stateTv= (TextView) convertView.findViewById(R.id.tv_state);
			holder.picIv = (WebImageView) convertView.findViewById(R.id.iv_pic);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// An IndexOutOfBoundsException from getItem is swallowed, and the row is returned
		// unchanged.
		try {
			info = getItem(position);
			holder.titleTv.setText(info.title);
			// Plain image load with empty_photo as the placeholder.
			holder.picIv.setImageUrl(info.pic, R.mipmap.empty_photo);
			holder.disTv.setText(info.subtitle);
			holder.dateTv.setText(info.oadate);
			// Total with "元" appended; for example ototal 299 shows "299元".
			holder.priceTv.setText(info.ototal + "元");
			// Codes "1" to "4" each set both the label and the colour. Any other code leaves the
			// label and colour of a recycled row. A null type throws NullPointerException, which
			// the catch does not handle.
			if (info.type.equals("1")) {
				holder.stateTv.setText("待支付");
				holder.stateTv.setTextColor(context.getResources().getColor(R.color.textRed));
			} else if (info.type.equals("2")) {
				holder.stateTv.setText("待出行");
				holder.stateTv.setTextColor(context.getResources().getColor(R.color.colorMain));
			} else if (info.type.equals("3")) {
				holder.stateTv.setText("待评论");
				holder.stateTv.setTextColor(context.getResources().getColor(R.color.textDark));
			} else if (info.type.equals("4")) {
				holder.stateTv.setText("取消退款");
				holder.stateTv.setTextColor(context.getResources().getColor(R.color.colorYellow));
			}
		} catch (IndexOutOfBoundsException e) {
		}

		return convertView;
	}

	private class ViewHolder {
		public TextView titleTv;
		public WebImageView picIv;
		public TextView disTv;
		public TextView stateTv;
		public TextView dateTv;
		public TextView priceTv;
	}

}
