/*
 * Binds a list of ShInfo records to list rows. Each row shows a title, a picture, a subtitle, a
 * price and a strip of five star images chosen from the record's praise string. getView inflates
 * the row layout only when no recycled row is given. It looks the child views up once and keeps
 * them in a ViewHolder stored as the row's tag. Later binds of a recycled row reuse the holder and
 * overwrite every view, so no value from the item shown before survives.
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
import com.ralderex.dqc.entity.ShInfo;
import com.ralderex.dqc.widget.WebImageView;

import java.util.List;

public class ShAdapter extends ArrayAdapter<ShInfo> {
    /**
     * Layout resource given to the constructor; getView inflates it for each row that arrives
     * without a recycled view.
     */
    private int resourceId;
    /**
     * Reassigned to the current item at the start of every bind and read only within that getView
     * call.
     */
    private ShInfo info;
    private Context context;

    public ShAdapter(Context context, int resource, List<ShInfo> objects) {
        super(context, resource, objects);
        resourceId = resource;
        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A null convertView means no row can be reused, so the layout is inflated and its
        // children looked up once; saving the holder with setTag spares later binds of this row
        // the findViewById calls.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(resourceId,
                    null);
            holder = new ViewHolder();
            holder.titleTv = (TextView) convertView
                    .findViewById(R.id.tv_title);
            holder.picIv = (WebImageView) convertView
                    .findViewById(R.id.iv_pic);
            holder.subtitleTv = (TextView) convertView
                    .findViewById(R.id.tv_jl);
            holder.priceTv = (TextView) convertView.findViewById(R.id.tv_price);
            holder.star1Tv = (ImageView) convertView.findViewById(R.id.iv_star1);
            holder.star2Tv = (ImageView) convertView.findViewById(R.id.iv_star2);
            holder.star3Tv = (ImageView) convertView.findViewById(R.id.iv_star3);
            holder.star4Tv = (ImageView) convertView.findViewById(R.id.iv_star4);
            holder.star5Tv = (ImageView) convertView.findViewById(R.id.iv_star5);
            convertView.setTag(holder);
        } else {
            // A recycled row always carries a ViewHolder, because the inflation branch sets the
            // tag before the row is first returned.
            holder = (ViewHolder) convertView.getTag();
        }
        // If an IndexOutOfBoundsException is thrown while binding, it is caught and the row is
        // returned with only the views set before the throw, the rest still showing the recycled
        // row's earlier content.
        try {
            info = getItem(position);
            holder.titleTv.setText(info.title);
            holder.picIv.setRoundImageUrl(
                    info.pic, 5, R.mipmap.empty_photo);
            holder.subtitleTv.setText(info.subtitle);
            holder.priceTv.setText(info.price);
            // praise is compared as a string. "5" sets all five views to star2, and "4", "3" or
            // "2" set that many leading views to star2 and the rest to star1. Any other value,
            // such as "1", "0" or null, gives the one-star2 pattern. Every branch writes all five
            // views, so a recycled row drops its old rating.
            if (info.praise != null) {
                if (info.praise.equals("5")) {
                    holder.star1Tv.setImageResource(R.mipmap.star2);
                    holder.star2Tv.setImageResource(R.mipmap.star2);
                    holder.star3Tv.setImageResource(R.mipmap.star2);
                    holder.star4Tv.setImageResource(R.mipmap.star2);
                    holder.star5Tv.setImageResource(R.mipmap.star2);
                } else if (info.praise.equals("4")) {
                    holder.star1Tv.setImageResource(R.mipmap.star2);
                    holder.star2Tv.setImageResource(R.mipmap.star2);
                    holder.star3Tv.setImageResource(R.mipmap.star2);
                    holder.star4Tv.setImageResource(R.mipmap.star2);
                    holder.star5Tv.setImageResource(R.mipmap.star1);
                } else if (info.praise.equals("3")) {
                    holder.star1Tv.setImageResource(R.mipmap.star2);
                    holder.star2Tv.setImageResource(R.mipmap.star2);
                    holder.star3Tv.setImageResource(R.mipmap.star2);
                    holder.star4Tv.setImageResource(R.mipmap.star1);
                    holder.star5Tv.setImageResource(R.mipmap.star1);
                } else if (info.praise.equals("2")) {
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
        }catch (IndexOutOfBoundsException e) {
        }
        return convertView;
    }

    /**
     * Holds the row's child views, found once when the row is inflated and reused for every later
     * bind of that row.
     */
    private class ViewHolder {
        public TextView titleTv, subtitleTv, priceTv;
        public WebImageView picIv;
        public ImageView star1Tv, star2Tv, star3Tv, star4Tv, star5Tv;
    }
}
