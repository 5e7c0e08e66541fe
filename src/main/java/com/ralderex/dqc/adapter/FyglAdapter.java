/*
 * Binds FyglEntity listings to list rows with a ViewHolder cached in the row tag. getView fills
 * the avatar, publish time, title and price. It also wires the edit button to open
 * FbfyEditActivity for that listing.
 */
package com.ralderex.dqc.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.ralderex.dqc.R;
import com.ralderex.dqc.entity.FyglEntity;
import com.ralderex.dqc.ui.FbfyEditActivity;
import com.ralderex.dqc.widget.WebImageView;

import java.util.List;

/**
 * 房源管理
 *
 */
public class FyglAdapter extends ArrayAdapter<FyglEntity> {
	/**
	 * Row layout id, inflated only when no recycled view is offered.
	 */
	private int resourceId;
	/**
	 * Overwritten with the current item on each getView call.
	 */
	private FyglEntity info;
	private Context context;

	public FyglAdapter(Context context, int textViewResourceId, List<FyglEntity> objects) {
		super(context, textViewResourceId, objects);
		this.resourceId = textViewResourceId;
		this.context = context;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(resourceId, null);
			holder = new ViewHolder();
			holder.nameTv = (TextView) convertView.findViewById(R.id.tv_tilte);
			holder.subtitleTv= (TextView) convertView.findViewById(R.id.tv_subtitle);
			holder.dateTv= (TextView) convertView.findViewById(R.id.tv_time);
			holder.picIv = (WebImageView) convertView.findViewById(R.id.iv_pic);
			holder.priceTv = (TextView) convertView.findViewById(R.id.tv_price);
			holder.deleteTv = (TextView) convertView .findViewById(R.id.tv_delete);
			holder.editTv = (TextView) convertView.findViewById(R.id.tv_edit);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// An IndexOutOfBoundsException from getItem leaves the row as it was and returns it.
		try {
			info = getItem(position);
			// Circular image with avatar_default as the placeholder.
			holder.picIv.setCircleImageUrl(info.pic, R.mipmap.avatar_default);
			// Adds the "发布时间：" prefix to the raw adate string.
			holder.dateTv.setText("发布时间：" + info.adate);
			holder.nameTv.setText(info.title);
			holder.priceTv.setText(info.price);
			// The edit listener sends the item's id as the "id" extra. The item is fetched again
			// at click time by position, not taken from the bound info.
			holder.editTv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					context.startActivity(new Intent(context, FbfyEditActivity.class)
							.putExtra("id", getItem(position).id));
				}
			});
		} catch (IndexOutOfBoundsException e) {
		}

		return convertView;
	}

	private class ViewHolder {
		public TextView nameTv;
		public WebImageView picIv;
		public TextView dateTv;
		public TextView subtitleTv;
		public TextView editTv;
		public TextView priceTv;
		public TextView deleteTv;
	}

}
