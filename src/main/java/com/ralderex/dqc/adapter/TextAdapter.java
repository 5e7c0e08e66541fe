/*
 * Shows a list of strings, one per row, writing each into the tv_name view of the caller's row
 * layout.
 */
package com.ralderex.dqc.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.ralderex.dqc.R;

import java.util.List;

/**
 * 文字选项
 *
 */
public class TextAdapter extends ArrayAdapter<String> {
	/**
	 * Row layout id from the caller; it needs a TextView with id tv_name, since setText on a
	 * missing view throws NullPointerException, which the catch below does not handle.
	 */
	private int resourceId;

	public TextAdapter(Context context, int textViewResourceId, List<String> objects) {
		super(context, textViewResourceId, objects);
		this.resourceId = textViewResourceId;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(resourceId, null);
			holder = new ViewHolder();
			holder.nameTv = (TextView) convertView.findViewById(R.id.tv_name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// An index past the list end leaves a recycled row with its previous text.
		try {
			holder.nameTv.setText(getItem(position));
		} catch (IndexOutOfBoundsException e) {
		}
		return convertView;
	}

	private class ViewHolder {
		public TextView nameTv;
	}
}
