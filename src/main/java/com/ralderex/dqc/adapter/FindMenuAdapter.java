/*
 * Fills each menu row with an icon and a name taken from a FindMenuInfo item, reusing row views
 * through a ViewHolder stored in the view's tag.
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
import com.ralderex.dqc.entity.FindMenuInfo;

import java.util.List;

/**
 * 首页菜单
 *
 */
public class FindMenuAdapter extends ArrayAdapter<FindMenuInfo> {
	private int resourceId;
	/**
	 * Overwritten on each getView call; it holds the last bound item only.
	 */
	private FindMenuInfo info;

	public FindMenuAdapter(Context context, int textViewResourceId, List<FindMenuInfo> objects) {
		super(context, textViewResourceId, objects);
		this.resourceId = textViewResourceId;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(resourceId, null);
			holder = new ViewHolder();
			holder.iconIv = (ImageView) convertView.findViewById(R.id.iv_icon);
			holder.nameTv = (TextView) convertView.findViewById(R.id.tv_name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// An IndexOutOfBoundsException from getItem leaves a recycled row showing the content it
		// already had.
		try {
			info = getItem(position);
			// icon is used as a drawable resource id, not a URL.
			holder.iconIv.setImageResource(info.icon);
			holder.nameTv.setText(info.name);
		} catch (IndexOutOfBoundsException e) {
		}
		return convertView;
	}

	private class ViewHolder {
		public ImageView iconIv;
		public TextView nameTv;
	}
}
