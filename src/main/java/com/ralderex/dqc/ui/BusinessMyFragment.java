/*
 * Builds the business profile screen: the avatar is loaded from the cached user's imgphoto with a
 * default business avatar resource, and four rows plus an exit button share this fragment as their
 * click listener. onClick routes by view id: help and about open HtmlActivity with a page address,
 * update and clean only show a toast, and exit hands control to MyApplication.reLogin. initView
 * must run after inflation, since it finds each view in the inflated layout.
 */
package com.ralderex.dqc.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralderex.dqc.MyApplication;
import com.ralderex.dqc.R;
import com.ralderex.dqc.utils.ToastUtil;
import com.ralderex.dqc.widget.WebImageView;

public class BusinessMyFragment extends BaseFragment implements View.OnClickListener {
    private View view;
    private WebImageView avatarIv;
    private LinearLayout aboutLl, helpLl, updateLl, cleanLl;
    private TextView exitTv;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fr_business_my, container, false);
        initView();
        return view;
    }

    private void initView() {
        avatarIv = (WebImageView) view.findViewById(R.id.iv_avatar);
        avatarIv.setImageUrl(MyApplication.getUserInfo().imgphoto, R.mipmap.avatar_business);
        aboutLl = (LinearLayout) view.findViewById(R.id.ll_about);
        aboutLl.setOnClickListener(this);
        helpLl = (LinearLayout) view.findViewById(R.id.ll_help);
        helpLl.setOnClickListener(this);
        updateLl = (LinearLayout) view.findViewById(R.id.ll_update);
        updateLl.setOnClickListener(this);
        cleanLl = (LinearLayout) view.findViewById(R.id.ll_clean);
        cleanLl.setOnClickListener(this);
        exitTv = (TextView) view.findViewById(R.id.tv_exit);
        exitTv.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_help: {
                getActivity().startActivity(new Intent(getActivity(), HtmlActivity.class)
                        .putExtra("url", "https://www.travel.example/page.php?cid=8"));
                break;
            }
            case R.id.ll_about: {
                getActivity().startActivity(new Intent(getActivity(), HtmlActivity.class)
                        .putExtra("url", "https://www.travel.example/page.php?cid=1"));
                break;
            }
            // Neither the update row nor the clean row does any work beyond showing its toast.
            case R.id.ll_update:
                ToastUtil.show(getActivity(), "当前已是最新版本!");
                break;
            case R.id.ll_clean:
                ToastUtil.show(getActivity(), "已清除");
                break;
            case R.id.tv_exit: {
                // The cast requires the hosting activity to extend BaseActivity; any other host
                // would throw ClassCastException here.
                MyApplication.getInstance().reLogin((BaseActivity) getActivity(), false);
                break;
            }
            default:
                break;
        }
    }
}
