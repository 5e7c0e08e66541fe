/*
 * Shows a list of comments passed in through the fragment arguments in a ListView, backed by a
 * CommentAdapter.
 */
package com.ralderex.dqc.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.ralderex.dqc.R;
import com.ralderex.dqc.adapter.CommentAdapter;
import com.ralderex.dqc.entity.CommentInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 评论列表
 */
public class CommentFragment extends BaseFragment {
    private View view;

    private ListView listView;

    private List<CommentInfo> mList = new ArrayList<>();
    private CommentAdapter mAdapter = null;

    /**
     * The cast means callers must pass an ArrayList; it is stored as a parcelable list under
     * "list" and read back in onCreateView.
     */
    public static CommentFragment newInstance(List<CommentInfo> list) {
        CommentFragment sf = new CommentFragment();
        Bundle args = new Bundle();
        args.putParcelableArrayList("list", (ArrayList<CommentInfo>) list);
        sf.setArguments(args);
        return sf;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.list_item_normal, container, false);

        // Without arguments the field's empty list is shown; if reading the list throws, the host
        // activity is finished and no view is returned.
        Bundle args = getArguments();
        if (args != null) {
            try {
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
        listView = (ListView) view.findViewById(R.id.list);
        mAdapter = new CommentAdapter(getActivity(), R.layout.row_comment, mList);
        listView.setAdapter(mAdapter);
    }
}
