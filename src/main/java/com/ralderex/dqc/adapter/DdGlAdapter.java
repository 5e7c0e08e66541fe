/*
 * Lists orders for management and sends an action to the server from each row's button. getView
 * binds the order fields, maps the type code to a status label and colour, and shows the button
 * only for codes "1" and "4". A button click calls cldd with the row position. cldd posts that
 * order's id and shows the server's message as a toast. The context must be an Activity, because
 * both the request parameters and the toast cast it to one.
 */
package com.ralderex.dqc.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.android.volley.Response;
import com.ralderex.dqc.R;
import com.ralderex.dqc.entity.BaseEntity;
import com.ralderex.dqc.entity.DdInfo;
import com.ralderex.dqc.http.HttpParams;
import com.ralderex.dqc.http.HttpVolleyRequest;
import com.ralderex.dqc.utils.ToastUtil;
import com.ralderex.dqc.widget.WebImageView;

import java.util.HashMap;
import java.util.List;

/**
 * 订单管理
 * 
 */
public class DdGlAdapter extends ArrayAdapter<DdInfo> {
	/**
	 * Row layout id, inflated when no recycled view is offered.
	 */
	private int resourceId;
	/**
	 * Overwritten with the current item on each getView call.
	 */
	private DdInfo info;
	private Context context;

	public DdGlAdapter(Context context, int textViewResourceId, List<DdInfo> objects) {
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
			holder.titleTv = (TextView) convertView.findViewById(R.id.tv_tilte);
			holder.disTv = (TextView) convertView.findViewById(R.id.subtitle);
			holder.dateTv= (TextView) convertView.findViewById(R.id.tv_time);
			holder.priceTv = (TextView) convertView.findViewById(R.id.tv_price);
			holder.stateTv= (TextView) convertView.findViewById(R.id.tv_state);
			holder.picIv = (WebImageView) convertView.findViewById(R.id.iv_pic);
			holder.editTv = (TextView) convertView.findViewById(R.id.tv_edit);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		try {
			info = getItem(position);
			holder.titleTv.setText(info.title);
			holder.picIv.setImageUrl(info.pic, R.mipmap.empty_photo);
			holder.disTv.setText(info.subtitle);
			holder.dateTv.setText(info.oadate);
			holder.priceTv.setText(info.ototal + "元");
			// Hidden first so that a recycled row from a code "1" or "4" order does not keep its
			// button; only those two branches show it again.
			holder.editTv.setVisibility(View.GONE);
			if (info.type.equals("1")) {
				holder.stateTv.setText("待接单");
				holder.stateTv.setTextColor(context.getResources().getColor(R.color.textRed));
				holder.editTv.setVisibility(View.VISIBLE);
				holder.editTv.setText("立即接单");
			} else if (info.type.equals("2")) {
				holder.stateTv.setText("已处理");
				holder.stateTv.setTextColor(context.getResources().getColor(R.color.colorMain));
			} else if (info.type.equals("3")) {
				holder.stateTv.setText("已取消");
				holder.stateTv.setTextColor(context.getResources().getColor(R.color.textDark));
			} else if (info.type.equals("4")) {
				holder.stateTv.setText("售后退款");
				holder.stateTv.setTextColor(context.getResources().getColor(R.color.colorYellow));
				holder.editTv.setVisibility(View.VISIBLE);
				holder.editTv.setText("处理退款");
			}
			// Attached on every row, whether or not the button is visible. The final position is
			// captured, and both button labels lead to the same cldd call.
			holder.editTv.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					cldd(position);
				}
			});
		} catch (IndexOutOfBoundsException e) {
		}

		return convertView;
	}

	/**
	 * Builds the base parameters from HttpParams and adds "oid" set to the id of the item at pos.
	 * It then posts to the refund-request endpoint and toasts the msg field of the BaseEntity
	 * reply. The error listener is null, so a failed request produces no toast here.
	 */
	private void cldd(int pos) {
		HashMap<String, String> params = HttpParams.getRequestNetHashMap((Activity) context);
		// The item is read at click time, so the id sent belongs to whatever item holds that
		// position when the click happens.
		params.put("oid", getItem(pos).id);
		HttpVolleyRequest<BaseEntity> requst = new HttpVolleyRequest<BaseEntity>(context);
		requst.HttpVolleyRequestPost("https://api.travel-app.example/app/pay/shenqing_tuikuan", params, BaseEntity.class,
				new Response.Listener<BaseEntity>() {
					@Override
					public void onResponse(BaseEntity info) {
						ToastUtil.show((Activity) context, info.msg);
					}
				}, null);
	}

	private class ViewHolder {
		public TextView titleTv;
		public WebImageView picIv;
		public TextView disTv;
		public TextView stateTv;
		public TextView dateTv;
		public TextView priceTv;
		private TextView editTv;
	}

}
