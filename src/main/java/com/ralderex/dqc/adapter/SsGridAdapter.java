/*
 * Drives a grid of toggleable items from four caller arrays that share indexes: names, checked
 * icons, normal icons and check flags. Tapping a cell flips its flag in the caller's own check
 * array and redraws the grid, so the caller reads the selection straight from that array
 * afterwards. getCount uses names alone, so the other three arrays need at least names.length
 * entries.
 */
package com.ralderex.dqc.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralderex.dqc.R;

/**
 * 配套设施（点击切换选中）
 *
 */
public class SsGridAdapter extends BaseAdapter {
	private Context context;
	private String[] names;
	private int[] checkedIcons;
	private int[] normalIcons;
	private String[] check; // "1"选中，"0"未选

	public SsGridAdapter(Context context, String[] names, int[] checkedIcons, int[] normalIcons, String[] check) {
		this.context = context;
		this.names = names;
		this.checkedIcons = checkedIcons;
		this.normalIcons = normalIcons;
		this.check = check;
	}

	@Override
	public int getCount() {
		return names.length;
	}

	@Override
	public Object getItem(int position) {
		return names[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			// The row layout is fixed here, unlike the other adapters, which take it from the
			// constructor.
			convertView = LayoutInflater.from(context).inflate(R.layout.row_ss_grid, null);
			holder = new ViewHolder();
			holder.iconIv = (ImageView) convertView.findViewById(R.id.iv_icon);
			holder.nameTv = (TextView) convertView.findViewById(R.id.tv_name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.nameTv.setText(names[position]);
		// Any flag other than "1", null included, shows the normal icon.
		if ("1".equals(check[position])) {
			holder.iconIv.setImageResource(checkedIcons[position]);
		} else {
			holder.iconIv.setImageResource(normalIcons[position]);
		}
		// 点击切换选中状态，结果写回调用者的数组
		convertView.setOnClickListener(new View.OnClickListener() {
			// A fresh listener is set on each getView, replacing the one from the row's earlier
			// position, so a recycled view toggles the index it now shows.
			@Override
			public void onClick(View v) {
				// "1" becomes "0"; anything else, null included, becomes "1". E.g. {"1","0"}
				// tapped at index 1 becomes {"1","1"}.
				check[position] = "1".equals(check[position]) ? "0" : "1";
				// Reruns getView for visible cells so the icon follows the new flag.
				notifyDataSetChanged();
			}
		});
		return convertView;
	}

	private class ViewHolder {
		public ImageView iconIv;
		public TextView nameTv;
	}
}
