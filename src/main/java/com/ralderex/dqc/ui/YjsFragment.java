/*
 * Hosts two swipeable pages, a YjFragment list and an HtmlFragment for a fixed web page, with two
 * radio buttons that both follow and drive the pager. initData must run before initView, because
 * the pager adapter reads mFragmentList. A separate text opens DynamicAddActivity.
 */
package com.ralderex.dqc.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.TextView;

import com.ralderex.dqc.R;
import com.ralderex.dqc.widget.MainViewPager;

import java.util.ArrayList;
import java.util.List;

public class YjsFragment extends BaseFragment {
    private TextView addTv;
    private FragmentManager fragmentManager;
    private RadioButton[] radiogroup;
    private MainViewPager contentVp;
    private View view;
    private HtmlFragment htmlFragment;
    private YjFragment yjFragment;
    /**
     * Index order matches radiogroup: 0 is yjFragment with rb_yj, and 1 is htmlFragment with
     * rb_zj.
     */
    private List<BaseFragment> mFragmentList = new ArrayList<BaseFragment>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fr_yjs, container, false);
        initData();
        initView();
        return view;
    }

    private void initData() {
        yjFragment = new YjFragment();
        htmlFragment = HtmlFragment.newInstance("https://www.travel-app.example/page.php?cid=10");
        // onCreateView can run again on the same fragment instance; clearing keeps the list at two
        // fresh pages instead of letting it grow.
        mFragmentList.clear();
        mFragmentList.add(yjFragment);
        mFragmentList.add(htmlFragment);
        // The child manager is used because the pages live inside this fragment.
        fragmentManager = getChildFragmentManager();
    }

    private void initView() {
        radiogroup = new RadioButton[2];
        radiogroup[0] = (RadioButton) view.findViewById(R.id.rb_yj);
        radiogroup[1] = (RadioButton) view.findViewById(R.id.rb_zj);
        radiogroup[0].setOnCheckedChangeListener(new MyCheckedChangeListener());
        radiogroup[1].setOnCheckedChangeListener(new MyCheckedChangeListener());
        contentVp = (MainViewPager) view.findViewById(R.id.content);
        // With only two pages, a limit of 1 keeps both page fragments held by the pager while
        // either one is shown.
        contentVp.setOffscreenPageLimit(1);
        contentVp.setOnPageChangeListener(new MyOnPageChangeListener());
        contentVp.setAdapter(new MyPagerAdapter(fragmentManager));
        contentVp.setCurrentItem(0);
        addTv = (TextView) view.findViewById(R.id.tv_add_yj);
        addTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 添加动态
                Intent intent = new Intent(getActivity(), DynamicAddActivity.class);
                getActivity().startActivity(intent);
            }
        });
    }

    private class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            switch (position) {
                case 0:
                    radiogroup[0].setChecked(true);
                    break;
                case 1:
                    radiogroup[1].setChecked(true);
                    break;
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    }

    /**
     * getItem returns the instances built in initData rather than creating new ones.
     */
    private class MyPagerAdapter extends FragmentStatePagerAdapter {
        public MyPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return mFragmentList.size();
        }

        @Override
        public Fragment getItem(int position) {
            return mFragmentList.get(position);
        }
    }

    /**
     * Acts only when isChecked is true, so the setChecked(false) calls it makes on the other
     * buttons return at once. Example: tapping rb_zj checks index 1, moves the pager to page 1 and
     * unchecks rb_yj.
     */
    private class MyCheckedChangeListener implements CompoundButton.OnCheckedChangeListener {

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (isChecked) {
                for (int i = 0; i < radiogroup.length; i++) {
                    // Buttons are matched by view id, so the two must have different ids.
                    if (buttonView.getId() == radiogroup[i].getId()) {
                        radiogroup[i].setChecked(true);
                        contentVp.setCurrentItem(i);
                    } else {
                        radiogroup[i].setChecked(false);
                    }
                }

            }
        }
    }
}
