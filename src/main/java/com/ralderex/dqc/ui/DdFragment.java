/*
 * Shows the user's orders split over five tabs, each a DdItemFragment for one order type, paged in
 * a ViewPager with a sliding underline under the tab row. The radio buttons and the pager stay in
 * step both ways. Checking a button moves the pager. A page change checks the matching button and
 * tells every child fragment whether it is now shown, through onResumeFragment or onPauseFragment.
 * Index i in tabRbs and in mFragmentList must refer to the same tab.
 */
package com.ralderex.dqc.ui;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import com.ralderex.dqc.MyApplication;
import com.ralderex.dqc.R;
import com.ralderex.dqc.adapter.FragmentAdapter;
import com.ralderex.dqc.widget.MainViewPager;

import java.util.ArrayList;
import java.util.List;

/**
 *
 * 订单
 */
public class DdFragment extends BaseFragment implements CompoundButton.OnCheckedChangeListener {
    private View view;

    /**
     * Index of the page currently shown. It starts at 0, the first tab, and is updated in
     * onPageSelected.
     */
    private int currIndex = 0; // 当前页卡编号

    private MainViewPager contentVp;

    private ImageView lineIv;
    private int screenWidth;
    private int lineWidth;

    private FragmentAdapter mFragmentAdapter;
    private List<BaseFragment> mFragmentList = new ArrayList<BaseFragment>();

    private RadioButton qbRb, dzfRb, dcxRb, dpjRb, qxtkRb;
    private RadioButton[] tabRbs;

    private DdItemFragment qbFragment, dzfFragment, dcxFragment, dpjFragment, qxtkFragment;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fr_dd, container, false);
        initView();
        return view;
    }

    private void initView() {
        qbRb = (RadioButton) view.findViewById(R.id.rb_qb);
        dzfRb = (RadioButton) view.findViewById(R.id.rb_dzf);
        dcxRb = (RadioButton) view.findViewById(R.id.rb_dcx);
        dpjRb = (RadioButton) view.findViewById(R.id.rb_dpj);
        qxtkRb = (RadioButton) view.findViewById(R.id.rb_qxtk);
        tabRbs = new RadioButton[]{qbRb, dzfRb, dcxRb, dpjRb, qxtkRb};

        qbRb.setOnCheckedChangeListener(this);
        dzfRb.setOnCheckedChangeListener(this);
        dcxRb.setOnCheckedChangeListener(this);
        dpjRb.setOnCheckedChangeListener(this);
        qxtkRb.setOnCheckedChangeListener(this);

        lineIv = (ImageView) view.findViewById(R.id.line_iv);
        contentVp = (MainViewPager) view.findViewById(R.id.content_vp);

        screenWidth = MyApplication.getWindowWidth(getActivity());
        // Five equal tabs, so the underline is a fifth of the screen wide; for example, 1080 px
        // gives 216 px.
        lineWidth = screenWidth / 5;

        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) lineIv
                .getLayoutParams();
        params.width = lineWidth;
        lineIv.setLayoutParams(params);

        qbFragment = DdItemFragment.newInstance(DdItemFragment.TYPE_QB);
        dzfFragment = DdItemFragment.newInstance(DdItemFragment.TYPE_DZF);
        dcxFragment = DdItemFragment.newInstance(DdItemFragment.TYPE_DCX);
        dpjFragment = DdItemFragment.newInstance(DdItemFragment.TYPE_DPJ);
        qxtkFragment = DdItemFragment.newInstance(DdItemFragment.TYPE_QXTK);


        mFragmentList = new ArrayList<BaseFragment>();
        mFragmentList.add(qbFragment);
        mFragmentList.add(dzfFragment);
        mFragmentList.add(dcxFragment);
        mFragmentList.add(dpjFragment);
        mFragmentList.add(qxtkFragment);

        mFragmentAdapter = new FragmentAdapter(getChildFragmentManager(), mFragmentList);
        contentVp.setAdapter(mFragmentAdapter);
        contentVp.setCurrentItem(currIndex);
        // Keeps one page on each side of the current one alive.
        contentVp.setOffscreenPageLimit(1);

        contentVp.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset,
                                       int positionOffsetPixels) {
                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) lineIv
                        .getLayoutParams();
                // Moves the underline with the swipe. With a 1080 px screen and pager, at position
                // 1 with 540 px scrolled, leftMargin is 216 + 108 = 324 px, halfway between tabs 1
                // and 2.
                lp.leftMargin = lineWidth * position + positionOffsetPixels / 5;
                lineIv.setLayoutParams(lp);
            }

            @Override
            public void onPageSelected(int position) {
                currIndex = position;
                // Only the selected child is resumed and the others are paused, with the radio
                // buttons following the same choice.
                if (mFragmentList != null && mFragmentList.size() > 0) {
                    for (int i = 0; i < mFragmentList.size(); i++) {
                        BaseFragment fragment = mFragmentList.get(i);

                        if (fragment != null) {
                            if (i == position) {
                                fragment.onResumeFragment();
                                tabRbs[i].setChecked(true);
                            } else {
                                fragment.onPauseFragment();
                                tabRbs[i].setChecked(false);
                            }
                        }
                    }
                }
            }
        });
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Unchecking also fires this listener with isChecked false, which is ignored. If
        // setCurrentItem leads to onPageSelected, its setChecked(true) on the already checked
        // button does not notify again, so the two listeners do not loop.
        if (isChecked) {
            for (int i = 0; i < tabRbs.length; i++) {
                if (tabRbs[i].getId() == buttonView.getId()) {
                    tabRbs[i].setChecked(true);
                    contentVp.setCurrentItem(i);
                } else {
                    tabRbs[i].setChecked(false);
                }
            }
        }
    }
}
