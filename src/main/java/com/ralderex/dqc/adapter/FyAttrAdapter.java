/*
 * Shows two parallel lists, attribute names and chosen values, as two-text rows matched by index.
 * The row count and getItem come from titles alone, so the values list is not checked against it.
 */
package com.ralderex.dqc.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralderex.dqc.R;

import java.util.List;

/**
 * 房源属性（属性名和所选的值）
 *
 */
public class FyAttrAdapter extends BaseAdapter {
	private int resourceId;
	private Context context;
	private List<String> titles;
	private List<String> values;

	public FyAttrAdapter(Context context, int textViewResourceId, List<String> titles, List<String> values) {
		this.context = context;
		this.resourceId = textViewResourceId;
		this.titles = titles;
		this.values = values;
	}

	@Override
	public int getCount() {
		return titles.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the title only, never the value.
		return titles.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(resourceId, null);
			holder = new ViewHolder();
			holder.titleTv = (TextView) convertView.findViewById(R.id.tv_title);
			holder.contentTv = (TextView) convertView.findViewById(R.id.tv_content);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// titles和values按下标对应
		try {
			holder.titleTv.setText(titles.get(position));
			// With 3 titles and 2 values, position 2 sets the title, then values.get(2) throws and
			// the content view keeps whatever text it had before.
			holder.contentTv.setText(values.get(position));
		} catch (IndexOutOfBoundsException e) {
		}
		return convertView;
	}

	private class ViewHolder {
		public TextView titleTv;
		public TextView contentTv;
	}
}
