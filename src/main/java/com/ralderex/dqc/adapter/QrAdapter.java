/*
 * Lists QrInfo entries as name-and-phone rows, with a ViewHolder in the view's tag so recycled
 * rows skip the findViewById lookups.
 */
package com.ralderex.dqc.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.ralderex.dqc.R;
import com.ralderex.dqc.entity.QrInfo;

import java.util.List;

/**
 * 我的亲人
 *
 */
public class QrAdapter extends ArrayAdapter<QrInfo> {
	private int resourceId;
	/**
	 * Overwritten on each getView call; it holds the last bound item only.
	 */
	private QrInfo info;

	public QrAdapter(Context context, int textViewResourceId, List<QrInfo> objects) {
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
			holder.phoneTv = (TextView) convertView.findViewById(R.id.tv_phone);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		try {
			info = getItem(position);
			holder.nameTv.setText(info.name);
			// tel is set as plain text; no formatting or click action is attached here.
			holder.phoneTv.setText(info.tel);
		} catch (IndexOutOfBoundsException e) {
		}
		return convertView;
	}

	private class ViewHolder {
		public TextView nameTv;
		public TextView phoneTv;
	}
}
