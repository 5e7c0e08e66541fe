/*
 * Reuses FyAttrAdapter unchanged, so rows pair titles with values by index.
 */
package com.ralderex.dqc.adapter;

import android.content.Context;

import java.util.List;

/**
 * 住宿预订（名称和值），行与房源属性相同
 *
 */
public class ZsYdAdapter extends FyAttrAdapter {

	public ZsYdAdapter(Context context, int textViewResourceId, List<String> titles, List<String> values) {
		super(context, textViewResourceId, titles, values);
	}
}
