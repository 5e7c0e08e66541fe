/*
 * Binds YjInfo posts to list rows that show an avatar, a nickname, the text, a time, three
 * counters and a grid of up to nine photos. The constructor works out the grid cell sizes once
 * from the window width. getView inflates a row and caches its views in a ViewHolder. setViews
 * then picks, from the photo count, which of the three grid rows and nine image slots are visible.
 * setViewParams sizes each visible slot, loads its URL and attaches a click that opens
 * ImageDetailsActivity at that photo.
 */
package com.ralderex.dqc.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralderex.dqc.MyApplication;
import com.ralderex.dqc.R;
import com.ralderex.dqc.entity.YjInfo;
import com.ralderex.dqc.ui.ImageDetailsActivity;
import com.ralderex.dqc.utils.PxDpUtil;
import com.ralderex.dqc.widget.WebImageView;

import java.util.ArrayList;
import java.util.List;

public class YjAdapter extends ArrayAdapter<YjInfo> {
    /**
     * Row layout that getView inflates whenever it is called without a recycled row.
     */
    private int resourceId;
    /**
     * Reassigned to the current item on each bind and read only within that getView call.
     */
    private YjInfo info;
    private Context context;
    /**
     * Cell sizes in pixels, written only by calculateImgSize. width1 spans the whole grid, width2
     * fits two cells and one gap, and width3 fits three cells and two gaps. height equals two
     * width3 cells plus the gap between them.
     */
    private int height, width1, width2, width3;

    public YjAdapter(Context context, int resource, List<YjInfo> objects) {
        super(context, resource, objects);
        resourceId = resource;
        // Used both for the size calculation and to start ImageDetailsActivity from the photo
        // click listeners.
        this.context = context;

        // Must run after context is stored, since calculateImgSize reads it, and its cast means
        // the adapter has to be built with an Activity or construction throws ClassCastException.
        calculateImgSize();
    }

    private void calculateImgSize() {
        // The grid width is the window width minus 28 dp, converted to pixels.
        int window_width = MyApplication.getWindowWidth((Activity) context)
                - PxDpUtil.dip2px(context, 28);
        int gap = PxDpUtil.dip2px(context, 3);                     // 图片直接间隔
        // Example, if dip2px turns 28 dp into 84 px and 3 dp into 9 px on a 1080 px window:
        // window_width 996, width1 996, width2 (996 - 9) / 2 = 493, width3 (996 - 18) / 3 = 326,
        // and height 326 * 2 + 9 = 661. Integer division drops remainders, so cells can come out a
        // pixel short of the full width.
        width1 = window_width;
        width2 = (window_width - gap) / 2;
        width3 = (window_width - gap - gap) / 3;
        height = width3 * 2 + gap;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // With no recycled row, the layout is inflated once and all seventeen child views are
        // looked up and kept in the holder set as the tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(resourceId, null);
            holder = new ViewHolder();
            holder.avatarIv = (WebImageView) convertView.findViewById(R.id.iv_avatar);
            holder.nameTv = (TextView) convertView.findViewById(R.id.tv_name);
            holder.contentTv = (TextView) convertView.findViewById(R.id.tv_content);
            holder.dateTv = (TextView) convertView.findViewById(R.id.tv_time);
            holder.ver1Ll = (LinearLayout) convertView.findViewById(R.id.ll_verl);
            holder.ver2Ll = (LinearLayout) convertView.findViewById(R.id.ll_ver2);
            holder.ver3Ll = (LinearLayout) convertView.findViewById(R.id.ll_ver3);

            holder.verllIv = (WebImageView) convertView.findViewById(R.id.iv_v1_1);
            holder.verl2Iv = (WebImageView) convertView.findViewById(R.id.iv_v1_2);
            holder.verl3Iv = (WebImageView) convertView.findViewById(R.id.iv_v1_3);

            holder.ver2lIv = (WebImageView) convertView.findViewById(R.id.iv_v2_1);
            holder.ver22Iv = (WebImageView) convertView.findViewById(R.id.iv_v2_2);
            holder.ver23Iv = (WebImageView) convertView.findViewById(R.id.iv_v2_3);

            holder.ver3lIv = (WebImageView) convertView.findViewById(R.id.iv_v3_1);
            holder.ver32Iv = (WebImageView) convertView.findViewById(R.id.iv_v3_2);
            holder.ver33Iv = (WebImageView) convertView.findViewById(R.id.iv_v3_3);

            holder.lookTv = (TextView) convertView.findViewById(R.id.tv_yd);
            holder.plTv = (TextView) convertView.findViewById(R.id.tv_pl);
            holder.dzTv = (TextView) convertView.findViewById(R.id.tv_dz);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // An IndexOutOfBoundsException thrown while binding is caught, and the row is returned
        // with only the views set before the throw.
        try {
            info = getItem(position);
            // setViews must run on every bind, including for a null photo list, because it is what
            // hides grid rows left visible by the item this recycled row showed before.
            setViews(holder, info.photo);
            holder.avatarIv.setCircleImageUrl(info.head, R.mipmap.avatar_default);
            holder.dateTv.setText(info.a_time);
            holder.nameTv.setText(info.nickname);
            holder.contentTv.setText(info.cc);
            holder.lookTv.setText(info.a_click);
            holder.plTv.setText(info.h_count);
            holder.dzTv.setText(info.zan_count);
        } catch (IndexOutOfBoundsException e) {
        }
        return convertView;
    }

    private void setViews(ViewHolder holder, ArrayList<String> list) {
        // All three rows start hidden so that a recycled row which held more photos, or photos for
        // an item without a photo list, drops them. Each branch then sets the visibility of every
        // image in the rows it shows.
        holder.ver1Ll.setVisibility(View.GONE);
        holder.ver2Ll.setVisibility(View.GONE);
        holder.ver3Ll.setVisibility(View.GONE);
        // A null list leaves all three rows hidden. A list of more than nine photos matches no
        // branch below, so row one stays visible with its slots sized and shown as the recycled
        // row last had them.
        if (list != null) {
            int size = list.size();
            // a photo list shows at least the first line
            holder.ver1Ll.setVisibility(View.VISIBLE);
            // Row one was just made visible, so an empty list has to hide it again.
            if (size == 0) {
                // 没有图片
                holder.ver1Ll.setVisibility(View.GONE);
            } else if (size == 1) {
                // 1张图片
                holder.verllIv.setVisibility(View.VISIBLE);
                // A single photo gets a full-width width1 square, and rows two and three stay
                // hidden from the reset above.
                setViewParams(holder.verllIv, 1, true, list, 0);

                holder.verl2Iv.setVisibility(View.GONE);
                holder.verl3Iv.setVisibility(View.GONE);
            } else if (size == 2) {
                // 2张图片
                holder.verllIv.setVisibility(View.VISIBLE);
                // Two photos are stacked as width2 squares, one at the start of row one and one at
                // the start of row two, and each row's other slots are hidden.
                setViewParams(holder.verllIv, 2, true, list, 0);
                holder.verl2Iv.setVisibility(View.GONE);
                holder.verl3Iv.setVisibility(View.GONE);

                holder.ver2Ll.setVisibility(View.VISIBLE);
                holder.ver2lIv.setVisibility(View.VISIBLE);
                setViewParams(holder.ver2lIv, 2, true, list, 1);
                holder.ver22Iv.setVisibility(View.GONE);
                holder.ver23Iv.setVisibility(View.GONE);
            } else if (size == 3) {
                // 3张图片
                holder.verllIv.setVisibility(View.VISIBLE);
                // Three photos become three tall cells, width3 wide and height tall, one per row;
                // passing isSquare false makes setViewParams ignore the type.
                setViewParams(holder.verllIv, 3, false, list, 0);
                holder.verl2Iv.setVisibility(View.GONE);
                holder.verl3Iv.setVisibility(View.GONE);

                holder.ver2Ll.setVisibility(View.VISIBLE);
                holder.ver2lIv.setVisibility(View.VISIBLE);
                setViewParams(holder.ver2lIv, 3, false, list, 1);
                holder.ver22Iv.setVisibility(View.GONE);
                holder.ver23Iv.setVisibility(View.GONE);

                holder.ver3Ll.setVisibility(View.VISIBLE);
                holder.ver3lIv.setVisibility(View.VISIBLE);
                setViewParams(holder.ver3lIv, 3, false, list, 2);
                holder.ver32Iv.setVisibility(View.GONE);
                holder.ver33Iv.setVisibility(View.GONE);
            } else if (size == 4) {
                // 4张图片
                holder.verllIv.setVisibility(View.VISIBLE);
                // Four photos form a two-by-two block of width2 squares in rows one and two, and
                // slot three of each row is hidden.
                setViewParams(holder.verllIv, 2, true, list, 0);
                holder.verl2Iv.setVisibility(View.VISIBLE);
                setViewParams(holder.verl2Iv, 2, true, list, 1);
                holder.verl3Iv.setVisibility(View.GONE);

                holder.ver2Ll.setVisibility(View.VISIBLE);
                holder.ver2lIv.setVisibility(View.VISIBLE);
                setViewParams(holder.ver2lIv, 2, true, list, 2);
                holder.ver22Iv.setVisibility(View.VISIBLE);
                setViewParams(holder.ver22Iv, 2, true, list, 3);
                holder.ver23Iv.setVisibility(View.GONE);
            } else if (size == 5) {
                // 5张图片
                holder.verllIv.setVisibility(View.VISIBLE);
                // Five photos give two width3 squares in each of rows one and two, then a single
                // tall cell in row three.
                setViewParams(holder.verllIv, 3, true, list, 0);
                holder.verl2Iv.setVisibility(View.VISIBLE);
                setViewParams(holder.verl2Iv, 3, true, list, 1);
                holder.verl3Iv.setVisibility(View.GONE);

                holder.ver2Ll.setVisibility(View.VISIBLE);
                holder.ver2lIv.setVisibility(View.VISIBLE);
                setViewParams(holder.ver2lIv, 3, true, list, 2);
                holder.ver22Iv.setVisibility(View.VISIBLE);
                setViewParams(holder.ver22Iv, 3, true, list, 3);
                holder.ver23Iv.setVisibility(View.GONE);

                holder.ver3Ll.setVisibility(View.VISIBLE);
                holder.ver3lIv.setVisibility(View.VISIBLE);
                setViewParams(holder.ver3lIv, 3, false, list, 4);
                holder.ver32Iv.setVisibility(View.GONE);
                holder.ver33Iv.setVisibility(View.GONE);
            } else if (size == 6) {
                // 6张图片
                holder.verllIv.setVisibility(View.VISIBLE);
                // Six photos give two width3 squares in each of the three rows, with the third
                // slot of every row hidden.
                setViewParams(holder.verllIv, 3, true, list, 0);
                holder.verl2Iv.setVisibility(View.VISIBLE);
                setViewParams(holder.verl2Iv, 3, true, list, 1);
                holder.verl3Iv.setVisibility(View.GONE);

                holder.ver2Ll.setVisibility(View.VISIBLE);
                holder.ver2lIv.setVisibility(View.VISIBLE);
                setViewParams(holder.ver2lIv, 3, true, list, 2);
                holder.ver22Iv.setVisibility(View.VISIBLE);
                setViewParams(holder.ver22Iv, 3, true, list, 3);
                holder.ver23Iv.setVisibility(View.GONE);

                holder.ver3Ll.setVisibility(View.VISIBLE);
                holder.ver3lIv.setVisibility(View.VISIBLE);
                setViewParams(holder.ver3lIv, 3, true, list, 4);
                holder.ver32Iv.setVisibility(View.VISIBLE);
                setViewParams(holder.ver32Iv, 3, true, list, 5);
                holder.ver33Iv.setVisibility(View.GONE);
            } else if (size == 7) {
                // 7张图片
                holder.verllIv.setVisibility(View.VISIBLE);
                // Seven photos: row one holds a tall cell and then a square, row two a square and
                // then a tall cell, and row three three squares, so photos 0 to 6 fill seven of
                // the nine slots.
                setViewParams(holder.verllIv, 3, false, list, 0);
                holder.verl2Iv.setVisibility(View.VISIBLE);
                setViewParams(holder.verl2Iv, 3, true, list, 1);
                holder.verl3Iv.setVisibility(View.GONE);

                holder.ver2Ll.setVisibility(View.VISIBLE);
                holder.ver2lIv.setVisibility(View.VISIBLE);
                setViewParams(holder.ver2lIv, 3, true, list, 2);
                holder.ver22Iv.setVisibility(View.VISIBLE);
                setViewParams(holder.ver22Iv, 3, false, list, 3);
                holder.ver23Iv.setVisibility(View.GONE);

                holder.ver3Ll.setVisibility(View.VISIBLE);
                holder.ver3lIv.setVisibility(View.VISIBLE);
                setViewParams(holder.ver3lIv, 3, true, list, 4);
                holder.ver32Iv.setVisibility(View.VISIBLE);
                setViewParams(holder.ver32Iv, 3, true, list, 5);
                holder.ver33Iv.setVisibility(View.VISIBLE);
                setViewParams(holder.ver33Iv, 3, true, list, 6);
            } else if (size == 8) {
                // 8张图片
                holder.verllIv.setVisibility(View.VISIBLE);
                // Eight photos: rows one and three hold three squares each, and row two holds a
                // tall cell and then a square, with its third slot hidden.
                setViewParams(holder.verllIv, 3, true, list, 0);
                holder.verl2Iv.setVisibility(View.VISIBLE);
                setViewParams(holder.verl2Iv, 3, true, list, 1);
                holder.verl3Iv.setVisibility(View.VISIBLE);
                setViewParams(holder.verl3Iv, 3, true, list, 2);

                holder.ver2Ll.setVisibility(View.VISIBLE);
                holder.ver2lIv.setVisibility(View.VISIBLE);
                setViewParams(holder.ver2lIv, 3, false, list, 3);
                holder.ver22Iv.setVisibility(View.VISIBLE);
                setViewParams(holder.ver22Iv, 3, true, list, 4);
                holder.ver23Iv.setVisibility(View.GONE);

                holder.ver3Ll.setVisibility(View.VISIBLE);
                holder.ver3lIv.setVisibility(View.VISIBLE);
                setViewParams(holder.ver3lIv, 3, true, list, 5);
                holder.ver32Iv.setVisibility(View.VISIBLE);
                setViewParams(holder.ver32Iv, 3, true, list, 6);
                holder.ver33Iv.setVisibility(View.VISIBLE);
                setViewParams(holder.ver33Iv, 3, true, list, 7);
            } else if (size == 9) {
                // 9张图片
                holder.verllIv.setVisibility(View.VISIBLE);
                // Nine photos fill the whole three-by-three grid of width3 squares in list order.
                setViewParams(holder.verllIv, 3, true, list, 0);
                holder.verl2Iv.setVisibility(View.VISIBLE);
                setViewParams(holder.verl2Iv, 3, true, list, 1);
                holder.verl3Iv.setVisibility(View.VISIBLE);
                setViewParams(holder.verl3Iv, 3, true, list, 2);

                holder.ver2Ll.setVisibility(View.VISIBLE);
                holder.ver2lIv.setVisibility(View.VISIBLE);
                setViewParams(holder.ver2lIv, 3, true, list, 3);
                holder.ver22Iv.setVisibility(View.VISIBLE);
                setViewParams(holder.ver22Iv, 3, true, list, 4);
                holder.ver23Iv.setVisibility(View.VISIBLE);
                setViewParams(holder.ver23Iv, 3, true, list, 5);

                holder.ver3Ll.setVisibility(View.VISIBLE);
                holder.ver3lIv.setVisibility(View.VISIBLE);
                setViewParams(holder.ver3lIv, 3, true, list, 6);
                holder.ver32Iv.setVisibility(View.VISIBLE);
                setViewParams(holder.ver32Iv, 3, true, list, 7);
                holder.ver33Iv.setVisibility(View.VISIBLE);
                setViewParams(holder.ver33Iv, 3, true, list, 8);
            }
        }
    }

    /**
     * Sizes one slot, loads the photo at position and makes a tap open the viewer. With isSquare
     * true, type 1, 2 or 3 sets both sides to width1, width2 or width3, and any other type leaves
     * the size unchanged. With isSquare false, the slot is width3 wide and height tall whatever
     * the type.
     */
    private void setViewParams(WebImageView v, int type, boolean isSquare,
                               ArrayList<String> lists, final int position) {
        // The cast requires the image's parent to be a LinearLayout, or getView throws
        // ClassCastException.
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) v.getLayoutParams();
        if (isSquare) {
            if (type == 1) {
                lp.width = width1;
                lp.height = width1;
            } else if (type == 2) {
                lp.width = width2;
                lp.height = width2;
            } else if (type == 3) {
                lp.width = width3;
                lp.height = width3;
            }
        } else {
            lp.width = width3;
            lp.height = height;
        }
        // Setting the params back makes the new width and height take effect, also on a recycled
        // slot that had another size.
        v.setLayoutParams(lp);

        v.setImageUrl(lists.get(position), R.mipmap.empty_photo);
        // Each bind replaces the slot's listener, so a recycled slot opens the current post's
        // photos. The viewer receives the whole photo list under "list" and this slot's index
        // under "position".
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, ImageDetailsActivity.class);
                intent.putStringArrayListExtra("list", lists);
                intent.putExtra("position", position);
                context.startActivity(intent);
            }
        });
    }

    /**
     * Holds the row's views, found once at inflation: the text and avatar views, the three grid
     * rows and their three image slots each.
     */
    private class ViewHolder {
        public WebImageView avatarIv;
        public TextView nameTv, contentTv, dateTv, lookTv, plTv, dzTv;

        public LinearLayout ver1Ll, ver2Ll, ver3Ll;
        public WebImageView verllIv, verl2Iv, verl3Iv;
        public WebImageView ver2lIv, ver22Iv, ver23Iv;
        public WebImageView ver3lIv, ver32Iv, ver33Iv;
    }
}
