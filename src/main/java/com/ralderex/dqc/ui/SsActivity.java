/*
 * Shows 26 facilities in a grid and lets the user change a comma-separated state string passed in
 * through the "id" extra. onCreate splits that string into check, and initView gives check, the
 * names and the two icon arrays to SsGridAdapter. The submit text returns check, rejoined by
 * getId, under the "key" extra with RESULT_OK and closes the screen. The save text writes "1" into
 * the first 26 entries and redraws the grid.
 */
package com.ralderex.dqc.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.ralderex.dqc.R;
import com.ralderex.dqc.adapter.SsGridAdapter;

public class SsActivity extends BaseActivity implements View.OnClickListener {
    private GridView grid;
    private TextView submitTv, saveTv;
    private SsGridAdapter adapter;

    /**
     * Index i of mChecked, mNormal and facilities describes the same facility, so all three must
     * keep 26 entries in the same order.
     */
    private int[] mChecked = new int[]{R.mipmap.b1_1, R.mipmap.b1_2, R.mipmap.b1_3,
            R.mipmap.b1_4, R.mipmap.b1_5, R.mipmap.b1_6,
            R.mipmap.b1_7, R.mipmap.b1_8, R.mipmap.b1_9,
            R.mipmap.b1_10, R.mipmap.b1_11, R.mipmap.b1_12,
            R.mipmap.b1_13, R.mipmap.b1_14, R.mipmap.b1_15,
            R.mipmap.b1_16, R.mipmap.b1_17, R.mipmap.b1_18,
            R.mipmap.b1_19, R.mipmap.b1_20, R.mipmap.b1_21,
            R.mipmap.b1_22, R.mipmap.b1_23, R.mipmap.b1_24,
            R.mipmap.b1_25, R.mipmap.b1_26};
    private int[] mNormal = new int[]{R.mipmap.b2_1, R.mipmap.b2_2, R.mipmap.b2_3,
            R.mipmap.b2_4, R.mipmap.b2_5, R.mipmap.b2_6,
            R.mipmap.b2_7, R.mipmap.b2_8, R.mipmap.b2_9,
            R.mipmap.b2_10, R.mipmap.b2_11, R.mipmap.b2_12,
            R.mipmap.b2_13, R.mipmap.b2_14, R.mipmap.b2_15,
            R.mipmap.b2_16, R.mipmap.b2_17, R.mipmap.b2_18,
            R.mipmap.b2_19, R.mipmap.b2_20, R.mipmap.b2_21,
            R.mipmap.b2_22, R.mipmap.b2_23, R.mipmap.b2_24,
            R.mipmap.b2_25, R.mipmap.b2_26};
    private String[] facilities = new String[]{"热水淋浴", "无线网络", "空调", "电视",
            "电梯", "门禁系统", "洗衣机", "冰箱", "拖鞋",
            "手纸", "牙具", "毛巾", "浴液洗发水", "允许做饭",
            "棋牌室", "停车位", "饮水设备", "浴缸", "暖气",
            "有线网络", "钓鱼", "允许聚会", "允许带宠物",
            "衣柜", "乒乓球桌", "羽毛球"};
    /**
     * The 26-slot array is replaced in onCreate, so its length becomes the number of parts in the
     * extra.
     */
    private String[] check = new String[26];
    private String sheshi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ss);
        sheshi = getIntent().getStringExtra("id");
        // split drops trailing empty parts, so "1,0,1," gives three entries, and a string produced
        // by getId can be passed back in unchanged.
        check = sheshi.split(",");
        initView();
    }

    private void initView() {
        grid = (GridView) findViewById(R.id.grid);
        submitTv = (TextView) findViewById(R.id.tv_submit);
        adapter = new SsGridAdapter(this, facilities, mChecked, mNormal, check);
        grid.setAdapter(adapter);
        submitTv.setOnClickListener(this);
        saveTv = (TextView) findViewById(R.id.tv_save);
        saveTv.setOnClickListener(this);
    }

    /**
     * Appends a comma after every entry, the last one included: ["1","0","1"] gives "1,0,1,".
     */
    private String getId() {
        String id = "";
        for (int i = 0; i < check.length; i++) {
            id = id + check[i] + ",";
        }
        return id;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_submit) {
            setResult(RESULT_OK, new Intent().putExtra("key", getId()));
            finish();
        } else if (v.getId() == R.id.tv_save) {
            for (int i = 0; i < 26; i++) {
                check[i] = "1";
            }
            adapter.notifyDataSetChanged();
        }
    }
}
