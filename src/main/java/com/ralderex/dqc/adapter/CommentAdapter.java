/*
 * Binds CommentInfo items into review rows: a circular avatar with a default image, nickname,
 * date, text and a five-star rating. Row views are recycled through a ViewHolder kept in the
 * view's tag, so the child lookups run only when a row is first inflated. The number of lit stars
 * comes from the praise string.
 */
package com.ralderex.dqc.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralderex.dqc.R;
import com.ralderex.dqc.entity.CommentInfo;
import com.ralderex.dqc.widget.WebImageView;

import java.util.List;

/**
 * 评价列表
 *
 */
public class CommentAdapter extends ArrayAdapter<CommentInfo> {
	private int resourceId;
	/**
	 * Reassigned on every getView call, so it holds the item of the last bound row, not a per-row
	 * value.
	 */
	private CommentInfo info;

	public CommentAdapter(Context context, int textViewResourceId, List<CommentInfo> objects) {
		super(context, textViewResourceId, objects);
		this.resourceId = textViewResourceId;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(resourceId, null);
			holder = new ViewHolder();
			holder.nameTv = (TextView) convertView.findViewById(R.id.tv_nickname);
			holder.contentTv = (TextView) convertView.findViewById(R.id.tv_content);
			holder.dateTv = (TextView) convertView.findViewById(R.id.tv_date);
			holder.picIv = (WebImageView) convertView.findViewById(R.id.iv_avatar);
			holder.star1Tv = (ImageView) convertView.findViewById(R.id.iv_star1);
			holder.star2Tv = (ImageView) convertView.findViewById(R.id.iv_star2);
			holder.star3Tv = (ImageView) convertView.findViewById(R.id.iv_star3);
			holder.star4Tv = (ImageView) convertView.findViewById(R.id.iv_star4);
			holder.star5Tv = (ImageView) convertView.findViewById(R.id.iv_star5);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// If getItem throws IndexOutOfBoundsException, the row is returned as it was; a recycled
		// row keeps the previous row's content.
		try {
			info = getItem(position);
			holder.picIv.setCircleImageUrl(info.imgphoto, R.mipmap.avatar_default);
			holder.nameTv.setText(info.nickname);
			holder.dateTv.setText(info.padate);
			holder.contentTv.setText(info.plcontent);

			// 星级同CommonAdapter："5"/"4"/"3"/"2" 点亮相应颗数，其他（含空）点亮一颗
			int lit = 1;
			// Only "2" to "5" are parsed, so parseInt never sees a non-numeric string; "1", "0",
			// empty and null all light one star.
			if ("5".equals(info.praise) || "4".equals(info.praise) || "3".equals(info.praise) || "2".equals(info.praise)) {
				lit = Integer.parseInt(info.praise);
			}
			ImageView[] stars = { holder.star1Tv, holder.star2Tv, holder.star3Tv, holder.star4Tv, holder.star5Tv };
			for (int i = 0; i < stars.length; i++) {
				// Every star is set each time because a recycled row may still show another row's
				// stars; e.g. praise "3" gives star2 at indices 0 to 2 and star1 at 3 and 4.
				stars[i].setImageResource(i < lit ? R.mipmap.star2 : R.mipmap.star1);
			}
		} catch (IndexOutOfBoundsException e) {
		}

		return convertView;
	}

	private class ViewHolder {
		public TextView nameTv;
		public WebImageView picIv;
		public TextView dateTv;
		public TextView contentTv;
		private ImageView star1Tv;
		private ImageView star2Tv;
		private ImageView star3Tv;
		private ImageView star4Tv;
		private ImageView star5Tv;
	}

}
