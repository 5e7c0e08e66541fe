/*
 * Binds CommonInfo items to list rows in one of two layouts, chosen by the list type that TypeUtil
 * derives from the type string given at construction. getView inflates a row only when no recycled
 * view is offered. It looks up the views that layout needs into a ViewHolder stored as the row's
 * tag, then fills them from the item at that position. The same mType decides both lookup and
 * binding, so a holder always carries the fields its branch reads. In the second layout, the row
 * type also controls the tag label, and the praise value sets five star icons.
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
import com.ralderex.dqc.entity.CommonInfo;
import com.ralderex.dqc.utils.TypeUtil;
import com.ralderex.dqc.widget.WebImageView;

import java.util.List;

/**
 * 公用adapter
 *
 */
public class CommonAdapter extends ArrayAdapter<CommonInfo> {
	/**
	 * Layout inflated for every new row; it is the same id handed to ArrayAdapter.
	 */
	private int resourceId;
	/**
	 * Holds the item bound most recently; every getView call overwrites it.
	 */
	private CommonInfo info;
	private Context context;
	
	/**
	 * Fixed for the adapter's life, so every row uses the same layout branch and recycled holders
	 * always match it.
	 */
	private String mType;

	public CommonAdapter(Context context, int textViewResourceId, List<CommonInfo> objects, String type) {
		super(context, textViewResourceId, objects);
		this.resourceId = textViewResourceId;
		this.context = context;
		this.mType = type;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(resourceId, null);
			holder = new ViewHolder();
			
			// Only title, zs, jl and picture are looked up here; the holder's subtitle, price, tag
			// and star fields stay null in this branch.
			if (TypeUtil.getListType(mType) == TypeUtil.LIST_JD_TYPE) {
				holder.titleTv = (TextView) convertView.findViewById(R.id.tv_title);
				holder.zsTv = (TextView) convertView.findViewById(R.id.tv_zs);
				holder.jlTv = (TextView) convertView.findViewById(R.id.tv_jl);
				holder.picIv = (WebImageView) convertView.findViewById(R.id.iv_pic);
			} else {
				holder.titleTv = (TextView) convertView.findViewById(R.id.tv_title);
				holder.picIv = (WebImageView) convertView.findViewById(R.id.iv_pic);
				// subtitleTv reads R.id.tv_jl, the same id the other branch stores in jlTv.
				holder.subtitleTv = (TextView) convertView.findViewById(R.id.tv_jl);
				holder.priceTv = (TextView) convertView.findViewById(R.id.tv_price);
				
				holder.tagTv = (TextView) convertView.findViewById(R.id.tv_tag);
				holder.star1Tv = (ImageView) convertView.findViewById(R.id.iv_star1);
				holder.star2Tv = (ImageView) convertView.findViewById(R.id.iv_star2);
				holder.star3Tv = (ImageView) convertView.findViewById(R.id.iv_star3);
				holder.star4Tv = (ImageView) convertView.findViewById(R.id.iv_star4);
				holder.star5Tv = (ImageView) convertView.findViewById(R.id.iv_star5);
			}
			
			// Stored on the view so that recycled rows skip the findViewById lookups.
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// If getItem throws IndexOutOfBoundsException, the row is returned still showing whatever
		// its views last held.
		try {
			info = getItem(position);
			if (TypeUtil.getListType(mType) == TypeUtil.LIST_JD_TYPE) {
				holder.titleTv.setText(info.title);
				// Rounded image with corner value 8 here and 5 in the other branch; empty_photo is
				// the placeholder.
				holder.picIv.setRoundImageUrl(info.pic, 8, R.mipmap.empty_photo);
				holder.jlTv.setText(info.subtitle);
				// Count followed by "家住宿"; for example hotelnum 12 shows "12家住宿".
				holder.zsTv.setText(info.hotelnum + "家住宿");
			} else {
				holder.titleTv.setText(info.title);
				holder.picIv.setRoundImageUrl(info.pic, 5, R.mipmap.empty_photo);
				holder.subtitleTv.setText(info.subtitle);
				holder.priceTv.setText(info.price);
				
				// ROW_NO_TYPE hides the tag and ROW_QI_TYPE sets it to "起"; any other row type
				// leaves the tag as the layout or recycled row left it.
				if (TypeUtil.getRowType(mType) == TypeUtil.ROW_NO_TYPE) {
					holder.tagTv.setVisibility(View.GONE);
				} else if (TypeUtil.getRowType(mType) == TypeUtil.ROW_QI_TYPE) {
					holder.tagTv.setText("起");
				}

				// Sets the first N icons to star2 and the rest to star1: "5" gives 5, "4" gives 4,
				// "3" gives 3 and "2" gives 2. Any other string, such as "1" or "4.5", gives 1,
				// and so does null. Every path sets all five icons, so no recycled row keeps old
				// stars.
				if (null != info.praise) {
					if (info.praise.equals("5")) {
						holder.star1Tv.setImageResource(R.mipmap.star2);
						holder.star2Tv.setImageResource(R.mipmap.star2);
						holder.star3Tv.setImageResource(R.mipmap.star2);
						holder.star4Tv.setImageResource(R.mipmap.star2);
						holder.star5Tv.setImageResource(R.mipmap.star2);
					} else
						if (info.praise.equals("4")) {
						holder.star1Tv.setImageResource(R.mipmap.star2);
						holder.star2Tv.setImageResource(R.mipmap.star2);
						holder.star3Tv.setImageResource(R.mipmap.star2);
						holder.star4Tv.setImageResource(R.mipmap.star2);
						holder.star5Tv.setImageResource(R.mipmap.star1);
					} else
						if (info.praise.equals("3")) {
						holder.star1Tv.setImageResource(R.mipmap.star2);
						holder.star2Tv.setImageResource(R.mipmap.star2);
						holder.star3Tv.setImageResource(R.mipmap.star2);
						holder.star4Tv.setImageResource(R.mipmap.star1);
						holder.star5Tv.setImageResource(R.mipmap.star1);
					} else
						if (info.praise.equals("2")) {
						holder.star1Tv.setImageResource(R.mipmap.star2);
						holder.star2Tv.setImageResource(R.mipmap.star2);
						holder.star3Tv.setImageResource(R.mipmap.star1);
						holder.star4Tv.setImageResource(R.mipmap.star1);
						holder.star5Tv.setImageResource(R.mipmap.star1);
					} else {
						holder.star1Tv.setImageResource(R.mipmap.star2);
						holder.star2Tv.setImageResource(R.mipmap.star1);
						holder.star3Tv.setImageResource(R.mipmap.star1);
						holder.star4Tv.setImageResource(R.mipmap.star1);
						holder.star5Tv.setImageResource(R.mipmap.star1);
					}
				} else {
					holder.star1Tv.setImageResource(R.mipmap.star2);
					holder.star2Tv.setImageResource(R.mipmap.star1);
					holder.star3Tv.setImageResource(R.mipmap.star1);
					holder.star4Tv.setImageResource(R.mipmap.star1);
					holder.star5Tv.setImageResource(R.mipmap.star1);
				}
			}
		} catch (IndexOutOfBoundsException e) {
		}

		return convertView;
	}

	private class ViewHolder {
		public TextView titleTv;
		public WebImageView picIv;
		public TextView zsTv;
		public TextView jlTv;
		private TextView subtitleTv;
		private TextView priceTv;
		private TextView tagTv;
		private ImageView star1Tv;
		private ImageView star2Tv;
		private ImageView star3Tv;
		private ImageView star4Tv;
		private ImageView star5Tv;
	}

}
