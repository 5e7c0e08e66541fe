/*
 * Builds the personal-center screen: it inflates one layout, registers this fragment as the single
 * click listener for the menu rows and the two phone text views, and loads the user's avatar from
 * the application-wide user info. onClick routes each tap by view id. The two phone views place a
 * call through CallUtil with a number taken from the user info, and each matched row starts its
 * own activity.
 */
package com.ralderex.dqc.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralderex.dqc.MyApplication;
import com.ralderex.dqc.R;
import com.ralderex.dqc.utils.CallUtil;
import com.ralderex.dqc.widget.WebImageView;

public class MyFragment extends BaseFragment implements View.OnClickListener {
    private View view;
    private RelativeLayout qrRl, xxRl, qbRl, ddRl, kfRl, szRl, yqhyRl;
    private TextView qyTv, bjTv;
    private WebImageView avatarIv;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework attaches the returned view itself;
        // initView must run after this assignment since every lookup goes through view.
        view = inflater.inflate(R.layout.fr_my, container, false);
        initView();
        return view;
    }

    private void initView() {
        qrRl = (RelativeLayout) view.findViewById(R.id.rl_wdqr);
        xxRl = (RelativeLayout) view.findViewById(R.id.rl_xx);
        qbRl = (RelativeLayout) view.findViewById(R.id.rl_qb);
        ddRl = (RelativeLayout) view.findViewById(R.id.rl_wddd);
        kfRl = (RelativeLayout) view.findViewById(R.id.rl_kfrx);
        szRl = (RelativeLayout) view.findViewById(R.id.rl_sz);
        yqhyRl = (RelativeLayout) view.findViewById(R.id.rl_yqhy);
        qrRl.setOnClickListener(this);
        xxRl.setOnClickListener(this);
        qbRl.setOnClickListener(this);
        ddRl.setOnClickListener(this);
        kfRl.setOnClickListener(this);
        szRl.setOnClickListener(this);
        yqhyRl.setOnClickListener(this);

        qyTv = (TextView) view.findViewById(R.id.tv_yjqy);
        bjTv = (TextView) view.findViewById(R.id.tv_yjbj);
        qyTv.setOnClickListener(this);
        bjTv.setOnClickListener(this);

        avatarIv = (WebImageView) view.findViewById(R.id.iv_avatar);
        // equals is called on the result of getType, so it must not be null; the avatar URL is the
        // same in both branches, and only the fallback drawable differs between "old" and any
        // other type.
        if (MyApplication.getType().equals("old")) {
            avatarIv.setImageUrl(MyApplication.getUserInfo().imgphoto, R.mipmap.avatar_old);
        } else {
            avatarIv.setImageUrl(MyApplication.getUserInfo().imgphoto, R.mipmap.avatar_normal);
        }
    }


    @Override
    public void onClick(View v) {
        // Each case id matches a view registered in initView; both phone cases read the number
        // from the user info at click time, so later changes to it are picked up.
        switch (v.getId()) {
            case R.id.tv_yjqy:
                CallUtil.call(getActivity(), MyApplication.getUserInfo().yjqy);
                break;
            case R.id.tv_yjbj:
                CallUtil.call(getActivity(), MyApplication.getUserInfo().yjbj);
                break;
            case R.id.rl_wdqr:
                getActivity().startActivity(new Intent(getActivity(), QrActivity.class));
                break;
            case R.id.rl_xx:
                getActivity().startActivity(new Intent(getActivity(), MgsActivity.class));
                break;
            case R.id.rl_qb:
                getActivity().startActivity(new Intent(getActivity(), QbActivity.class));
                break;
            case R.id.rl_wddd:
                getActivity().startActivity(new Intent(getActivity(), DdActivity.class));
                break;
            case R.id.rl_kfrx:
                // The feedback screen receives the page to show as a string extra under the key
                // "url".
                getActivity().startActivity(new Intent(getActivity(), FeedbackActivity.class)
                        .putExtra("url", "https://www.app.example/page.php?cid=9"));
                break;
            case R.id.rl_sz:
                getActivity().startActivity(new Intent(getActivity(), SettingActivity.class));
                break;
        }
    }
}
