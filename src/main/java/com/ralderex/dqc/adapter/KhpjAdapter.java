/*
 * Binds CommentInfo reviews to list rows, with a ViewHolder cached in the row tag for recycled
 * views. getView fills the circular avatar, date, nickname and comment text. It wires the reply
 * button to open HfpjActivity with the review's id.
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
import com.ralderex.dqc.entity.CommentInfo;
import com.ralderex.dqc.ui.HfpjActivity;
import com.ralderex.dqc.widget.WebImageView;

import java.util.List;

/**
 * 客户评价
 * 
 */
public class KhpjAdapter extends ArrayAdapter<CommentInfo> {
	/**
	 * Row layout id, inflated only when no recycled view is offered.
	 */
	private int resourceId;
	/**
	 * Overwritten with the current item on each getView call.
	 */
	private CommentInfo info;
	private Context context;

	public KhpjAdapter(Context context, int textViewResourceId, List<CommentInfo> objects) {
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
			holder.nameTv = (TextView) convertView.findViewById(R.id.tv_nickname);
			holder.contentTv = (TextView) convertView.findViewById(R.id.tv_content);
			holder.dateTv= (TextView) convertView.findViewById(R.id.tv_date);
			holder.picIv = (WebImageView) convertView.findViewById(R.id.iv_avatar);
			holder.hfTv = (TextView) convertView.findViewById(R.id.tv_hf);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// An IndexOutOfBoundsException from getItem is swallowed, and the row is returned as it
		// was.
		try {
			info = getItem(position);
			// avatar_default is shown as the placeholder for the imgphoto URL.
			holder.picIv.setCircleImageUrl(info.imgphoto, R.mipmap.avatar_default);
			holder.dateTv.setText(info.padate);
			holder.nameTv.setText(info.nickname);
			holder.contentTv.setText(info.plcontent);
			// A new listener replaces the old one on every bind. It looks up the item at the
			// captured position only when clicked, and passes its id as the "id" extra.
			holder.hfTv.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					context.startActivity(new Intent(context, HfpjActivity.class)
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
		public TextView contentTv;
		private TextView hfTv;
	}

}
