/*
 * Shows two tabbed pages under a sliding indicator: an HtmlFragment for the url argument and a
 * CommentFragment for the comment list argument. newInstance packs both into the arguments,
 * onCreateView reads them back, and initView builds the pages. initView also sizes the indicator
 * to half the screen width and links the pager and tab buttons both ways. Page changes call
 * onResumeFragment on the shown page and onPauseFragment on the other. The submit text opens
 * DdSureActivity.
 */
package com.ralderex.dqc.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.ralderex.dqc.MyApplication;
import com.ralderex.dqc.R;
import com.ralderex.dqc.adapter.FragmentAdapter;
import com.ralderex.dqc.entity.CommentInfo;
import com.ralderex.dqc.widget.MainViewPager;

import java.util.ArrayList;
import java.util.List;

public class YwBottomFragment extends BaseFragment implements CompoundButton.OnCheckedChangeListener,
        View.OnClickListener {
    private View view;
    private CommentFragment commentFragment;
    private HtmlFragment htmlFragment;
    private List<BaseFragment> mFragmentList = new ArrayList<BaseFragment>();
    private TextView submitTv;
    private RadioButton[] tabRbs;
    private RadioButton xqRb, pjRb;
    private ImageView lineIv;
    private MainViewPager contentVp;
    /**
     * currIndex holds the last selected page, and initView reuses it when the view is rebuilt on
     * the same instance.
     */
    private int lineWidth, screenWidth, currIndex = 0;
    private List<CommentInfo> mList;
    private String url = "";
    private FragmentAdapter mFragmentAdapter;

    public static YwBottomFragment newInstance(List<CommentInfo> list, String url) {
        YwBottomFragment sf = new YwBottomFragment();
        Bundle args = new Bundle();
        // The cast only checks at runtime that list is an ArrayList; any other List type throws
        // ClassCastException here.
        args.putParcelableArrayList("list", (ArrayList<? extends Parcelable>) list);
        args.putString("url", url);
        sf.setArguments(args);
        return sf;

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.yw_bottom, container, false);
        Bundle args = getArguments();
        // Without arguments, url stays empty and mList stays null, and both are still handed to
        // the pages.
        if (args != null) {
            try {
                url = args.getString("url");
                mList = args.getParcelableArrayList("list");
            } catch (Exception e) {
                getActivity().finish();
                return null;
            }
        }
        initView();
        return view;
    }

    private void initView() {
        submitTv = (TextView) view.findViewById(R.id.tv_submit);
        submitTv.setOnClickListener(this);
        xqRb = (RadioButton) view.findViewById(R.id.rb_xq);
        pjRb = (RadioButton) view.findViewById(R.id.rb_pj);
        tabRbs = new RadioButton[]{xqRb, pjRb};
        xqRb.setOnCheckedChangeListener(this);
        pjRb.setOnCheckedChangeListener(this);
        lineIv = (ImageView) view.findViewById(R.id.line_iv);
        contentVp = (MainViewPager) view.findViewById(R.id.content_vp);
        // Indicator line width is screen width divided by 2
        screenWidth = MyApplication.getWindowWidth(getActivity());
        lineWidth = screenWidth / 2;
        // The cast requires lineIv to sit in a LinearLayout. Example: a window width of 1080
        // pixels gives a 540-pixel line.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) lineIv.getLayoutParams();
        params.width = lineWidth;
        lineIv.setLayoutParams(params);
        htmlFragment = HtmlFragment.newInstance(url);
        commentFragment = CommentFragment.newInstance(mList);
        // The order fixes the tab mapping: index 0 is the page for xqRb and index 1 is the page
        // for pjRb, matching tabRbs.
        mFragmentList = new ArrayList<BaseFragment>();
        mFragmentList.add(htmlFragment);
        mFragmentList.add(commentFragment);
        mFragmentAdapter = new FragmentAdapter(getChildFragmentManager(), mFragmentList);
        contentVp.setAdapter(mFragmentAdapter);
        contentVp.setCurrentItem(currIndex);
        contentVp.setOffscreenPageLimit(1);
        contentVp.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float offset, int offsetPixels) {
                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) lineIv.getLayoutParams();
                // Example with lineWidth 540: halfway from page 0, offsetPixels 540 gives a margin
                // of 270, and page 1 at rest gives 540. Halving the offset matches the line's
                // movement to the pager when the pager is as wide as the screen.
                lp.leftMargin = lineWidth * position + offsetPixels / 2;// 利用左边距产生动画效果
                lineIv.setLayoutParams(lp);
            }

            @Override
            public void onPageSelected(int position) {
                currIndex = position;
                // tabRbs is indexed by page index, so it must have as many entries as
                // mFragmentList; null pages are skipped.
                if (mFragmentList != null && mFragmentList.size() > 0) {
                    for (int i = 0; i < mFragmentList.size(); i++) {
                        BaseFragment subFragment = mFragmentList.get(i);
                        if (subFragment != null) {
                            if (i == position) {
                                subFragment.onResumeFragment();
                                tabRbs[i].setChecked(true);
                            } else {
                                subFragment.onPauseFragment();
                                tabRbs[i].setChecked(false);
                            }
                        }
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Reacts only to a button becoming checked, so the unchecks it issues return at once;
        // buttons are matched by view id.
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

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_submit:
                // DdSureActivity is started without extras.
                Intent intent = new Intent(getActivity(), DdSureActivity.class);
                getActivity().startActivity(intent);
                break;
        }
    }
}
