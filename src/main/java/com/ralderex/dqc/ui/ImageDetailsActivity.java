/*
 * Shows a list of image URLs full screen in a swipeable ViewPager, starting at a chosen page, and
 * closes when any image is tapped. onCreate reads the URL list and the start index from the
 * Intent, then initView attaches an adapter that builds one image view per page on demand and
 * removes it when the pager drops that page.
 */
package com.ralderex.dqc.ui;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.ralderex.dqc.R;
import com.ralderex.dqc.widget.WebImageView;

import java.util.ArrayList;

/**
 * 查看大图，点击关闭
 */
public class ImageDetailsActivity extends BaseActivity {
    private ViewPager viewPager;
    private ArrayList<String> list;
    private int position;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_details);
        list = getIntent().getStringArrayListExtra("list");
        // A missing "list" extra becomes an empty list, so the adapter's getCount returns 0
        // instead of failing on null.
        if (list == null) {
            list = new ArrayList<String>();
        }
        position = getIntent().getIntExtra("position", 0);
        initView();
    }

    private void initView() {
        viewPager = (ViewPager) findViewById(R.id.view_pager);
        viewPager.setAdapter(new ImagePagerAdapter());
        // Must follow setAdapter so the pager knows the page count; ViewPager clamps an index
        // outside 0..count-1 to the nearest valid page.
        viewPager.setCurrentItem(position);
    }

    private class ImagePagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the image view itself as the page key, so an identity
            // comparison is enough.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            WebImageView iv = new WebImageView(ImageDetailsActivity.this);
            iv.setImageUrl(list.get(position), R.mipmap.empty_photo);
            iv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping any page closes the whole viewer.
                    finish();
                }
            });
            container.addView(iv, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            return iv;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
