/*
 * Builds a listing form and uploads it as a multipart post, with a header of fixed fields above a
 * list of server-supplied attribute rows. onCreate reads the isTjf extra, builds the views and
 * requests the attribute data; the Volley reply is passed to mHandler, which fills the title,
 * subList, id and value lists on the main thread. Tapping a row opens a bottom dialog whose pick
 * is written back through setValue. Header fields come back from EditInfoActivity or SsActivity
 * through onActivityResult, keyed by request code, and the photo comes from the camera or a picker
 * once the runtime permission is granted. submit validates the fields, then posts them from a
 * worker thread and reports back through mHandler: message 1 shows a toast, and message 2 shows a
 * toast and finishes.
 */
package com.ralderex.dqc.ui;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.ralderex.dqc.MyApplication;
import com.ralderex.dqc.R;
import com.ralderex.dqc.adapter.FyAttrAdapter;
import com.ralderex.dqc.adapter.TextAdapter;
import com.ralderex.dqc.dialog.DialogTwoItem;
import com.ralderex.dqc.dialog.DialogUtil;
import com.ralderex.dqc.dialog.OnClickInterface;
import com.ralderex.dqc.entity.FyAtrrInfo;
import com.ralderex.dqc.http.HttpParams;
import com.ralderex.dqc.http.HttpPostUtil;
import com.ralderex.dqc.http.HttpVolleyRequest;
import com.ralderex.dqc.runtimepermissions.PermissionsManager;
import com.ralderex.dqc.utils.ImageUtil;
import com.ralderex.dqc.utils.PermissionsUtils;
import com.ralderex.dqc.utils.SdUtil;
import com.ralderex.dqc.utils.ToastUtil;

import io.valuesfeng.picker.Picker;
import io.valuesfeng.picker.engine.GlideEngine;
import io.valuesfeng.picker.utils.PicturePickerUtils;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class FbfyActivity extends BaseActivity implements View.OnClickListener {
    private TextView titleTv;
    private ImageView backIv;
    private View headView;
    private ListView listView;
    private ImageView picIv;
    private TextView title2Tv;
    private TextView priceTv;
    private LinearLayout ssLl;
    private LinearLayout numLl;
    private LinearLayout msNumLl;
    private LinearLayout msScLl;
    private TextView numIcnTv;
    private TextView numAddTv;
    private TextView numTv;

    private TextView numFjIcnTv;
    private TextView numFjAddTv;
    private TextView numFjTv;

    private TextView numCwIcnTv;
    private TextView numCwAddTv;
    private TextView numCwTv;

    private FyAttrAdapter adapter;
    private TextView submitTv;
    /**
     * title, value, id and subList are parallel: index i in each refers to the same attribute row,
     * so they must grow and shrink together. The adapter holds title and value themselves, so
     * changing them and calling notifyDataSetChanged redraws the rows.
     */
    private List<String> title = new ArrayList<>();
    private List<String> value = new ArrayList<>();
    private List<String> id = new ArrayList<>();
    private List<FyAtrrInfo.SubData> subList = new ArrayList<>();
    /**
     * Picked photo URIs; each new pick replaces the whole list, and only the first entry is shown
     * and uploaded.
     */
    private List<Uri> mList = new ArrayList<>();
    private String name = "";
    private String price = "";
    /**
     * Comma-joined facility string. onCreate seeds it, SsActivity replaces it (request 102), and
     * it is passed back to SsActivity as the "id" extra so that screen opens on the current
     * choice.
     */
    private String sheshi = "";
    /**
     * Read from the intent before initView runs, because initView, onStart and the upload thread
     * all branch on it.
     */
    private boolean isTjf = false;
    private LinearLayout tjfLl;
    private LinearLayout startLl;
    private LinearLayout endLl;
    private TextView startTv;
    private TextView endTv;
    private SimpleDateFormat simpleDateFormat;
    private String nowday;
    private String inday;
    private String outday;
    /**
     * Preferences file "date", read for the keys dateIn and dateOut.
     */
    private SharedPreferences sp;

    /**
     * Counters start at 2, and the decrement buttons never take them below 0. num is sent as kucun
     * for users whose stype is null or "0". Otherwise numfj is sent as kucun and numcw as
     * chaungweinum.
     */
    private int num = 2;
    private int numcw = 2;
    private int numfj = 2;

    private LinearLayout scLl;
    private TextView scIsTv;

    private TextView rfTv;
    private TextView yfTv;
    private TextView scTv;

    private RelativeLayout rfRl;
    private RelativeLayout yfRl;
    private RelativeLayout isPriceRl;

    private LinearLayout priceLl;

    /**
     * An empty string means the price has not been entered yet; submit checks this for users whose
     * stype is not "0".
     */
    private String priceRf = "";
    private String priceYf = "";
    private String priceSc = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fbfy);
        // Must run before initView, which uses isTjf to choose the title and whether the date row
        // is set up.
        isTjf = getIntent().getBooleanExtra("isTjf", false);
        // Builds 26 "0," pairs, with a trailing comma. The string is never empty, so the facility
        // check in submit passes unless SsActivity returns an empty string.
        for (int i = 0; i < 26; i++) {
            sheshi += "0,";
        }
        initView();
        getData();
        // onStart always follows onCreate, so sp is set before onStart reads it.
        sp = getSharedPreferences("date", MODE_PRIVATE);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs only when isTjf is set, because startTv and endTv are looked up only in that mode.
        // It runs on every start, so the dates are read again from preferences after returning
        // from CalendarActivity, which is opened without a result code.
        if (isTjf) {
            simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
            nowday = simpleDateFormat.format(new Date());
            inday = sp.getString("dateIn", "");
            outday = sp.getString("dateOut", "");
            if (!"".equals(inday)) {
                try {
                    // Both strings are parsed to midnight of their day, so this is a day
                    // comparison. A saved check-in earlier than today resets the pair to today and
                    // tomorrow. A saved check-in of today or later is kept, together with whatever
                    // check-out was saved.
                    if (simpleDateFormat.parse(inday).getTime() < simpleDateFormat.parse(nowday).getTime()) {
                        inday = nowday;
                        outday = getDateStr(nowday, 1);
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            } else {
                // Nothing saved yet, so the pair defaults to today and the day after.
                inday = nowday;
                outday = getDateStr(nowday, 1);
            }
            startTv.setText(inday);
            endTv.setText(outday);
        }
    }

    /**
     * Parses a yyyy-MM-dd string, adds days × 86,400,000 ms and formats the result the same way.
     * The L suffixes keep the product in long. For days = 30 it is 2,592,000,000, which is larger
     * than the int maximum of 2,147,483,647.
     */
    public String getDateStr(String day, int days) {
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
        Date nowDate = null;
        try {
            nowDate = df.parse(day);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        Date newDate2 = new Date(nowDate.getTime() + days * 24L * 60L * 60L * 1000L);
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        String dateOk = simpleDateFormat.format(newDate2);
        return dateOk;
    }

    private void initView() {
        backIv = (ImageView) findViewById(R.id.titleleft_iv);
        backIv.setOnClickListener(this);
        titleTv = (TextView) findViewById(R.id.titlename_tv);
        if (isTjf)
            titleTv.setText("特价房源发布");
        else
            titleTv.setText("房源发布");
        submitTv = (TextView) findViewById(R.id.tv_submit);
        submitTv.setOnClickListener(this);
        // The header is added as the list's first row, so every attribute row sits one position
        // lower than its index in the lists.
        headView = LayoutInflater.from(this).inflate(R.layout.top_fbfy, null);
        picIv = (ImageView) headView.findViewById(R.id.iv_pic);
        picIv.setOnClickListener(this);
        LinearLayout titleLl = (LinearLayout) headView.findViewById(R.id.ll_title);
        titleLl.setOnClickListener(this);

        priceLl = (LinearLayout) headView.findViewById(R.id.ll_price);
        priceLl.setOnClickListener(this);
        title2Tv = (TextView) headView.findViewById(R.id.tv_title2);
        priceTv = (TextView) headView.findViewById(R.id.tv_price);
        ssLl = (LinearLayout) headView.findViewById(R.id.ll_ptss);
        ssLl.setOnClickListener(this);
        listView = (ListView) findViewById(R.id.list);
        adapter = new FyAttrAdapter(this, R.layout.row_fbfy, title, value);
        listView.addHeaderView(headView);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, final View v, int i, long l) {
                // Position 0 is the header. Tapping the first attribute row gives i = 1, which
                // opens the dialog for list index 0.
                if (i > 0)
                    showListDialog(i - 1);
            }
        });
        numLl = (LinearLayout) headView.findViewById(R.id.ll_num);
        msNumLl = (LinearLayout) headView.findViewById(R.id.ll_ms_num);
        msScLl = (LinearLayout) headView.findViewById(R.id.ll_sc);
        // Users with a non-null stype other than "0" get the room-count, bed-count and meal rows
        // instead of the single count and price rows. submit and the upload thread repeat this
        // same check, so the three places must stay in step.
        if (MyApplication.getUserInfo().stype != null && !MyApplication.getUserInfo().stype.equals("0")) {
            numLl.setVisibility(View.GONE);
            priceLl.setVisibility(View.GONE);
            msNumLl.setVisibility(View.VISIBLE);
            msScLl.setVisibility(View.VISIBLE);
        } else {
            msNumLl.setVisibility(View.GONE);
            msScLl.setVisibility(View.GONE);
        }
        numIcnTv = (TextView) headView.findViewById(R.id.tv_inc);
        numAddTv = (TextView) headView.findViewById(R.id.tv_add);
        numTv = (TextView) headView.findViewById(R.id.tv_num);

        numFjIcnTv = (TextView) headView.findViewById(R.id.tv_fjinc);
        numFjAddTv = (TextView) headView.findViewById(R.id.tv_fjadd);
        numFjTv = (TextView) headView.findViewById(R.id.tv_fjnum);

        numCwIcnTv = (TextView) headView.findViewById(R.id.tv_cwinc);
        numCwAddTv = (TextView) headView.findViewById(R.id.tv_cwadd);
        numCwTv = (TextView) headView.findViewById(R.id.tv_cwnum);

        rfTv = (TextView) headView.findViewById(R.id.tv_rf_price);
        yfTv = (TextView) headView.findViewById(R.id.tv_yf_price);
        scTv = (TextView) headView.findViewById(R.id.tv_sc_price);

        scIsTv = (TextView) headView.findViewById(R.id.tv_ms_is_sc);
        scLl = (LinearLayout) headView.findViewById(R.id.ll_sc_is);

        rfRl = (RelativeLayout) headView.findViewById(R.id.rl_rf_price);
        yfRl = (RelativeLayout) headView.findViewById(R.id.rl_yf_price);
        isPriceRl = (RelativeLayout) headView.findViewById(R.id.rl_sc_price);

        scLl.setOnClickListener(this);
        numIcnTv.setOnClickListener(this);
        numAddTv.setOnClickListener(this);
        numFjIcnTv.setOnClickListener(this);
        numFjAddTv.setOnClickListener(this);
        numCwIcnTv.setOnClickListener(this);
        numCwAddTv.setOnClickListener(this);
        rfRl.setOnClickListener(this);
        yfRl.setOnClickListener(this);
        isPriceRl.setOnClickListener(this);

        tjfLl = (LinearLayout) headView.findViewById(R.id.ll_tjf);
        // The date views are looked up only in isTjf mode; otherwise startTv and endTv stay null.
        if (!isTjf)
            tjfLl.setVisibility(View.GONE);
        else {
            startLl = (LinearLayout) headView.findViewById(R.id.ll_start);
            endLl = (LinearLayout) headView.findViewById(R.id.ll_end);
            startLl.setOnClickListener(this);
            endLl.setOnClickListener(this);
            startTv = (TextView) headView.findViewById(R.id.tv_start);
            endTv = (TextView) headView.findViewById(R.id.tv_end);
        }
    }

    /**
     * Opens a bottom-anchored dialog as wide as the window, listing the option labels of row pos.
     * A tap outside does not close it; only the cancel button or a pick does.
     */
    private void showListDialog(final int pos) {
        final Dialog dialog = new Dialog(this, R.style.DialogStyle);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_list_item);
        Window dialogWindow = dialog.getWindow();
        WindowManager.LayoutParams p = dialogWindow.getAttributes(); // 获取对话框当前的参数值
        p.width = MyApplication.getWindowWidth(BaseActivity.GetTopActivity());
        dialogWindow.setGravity(Gravity.BOTTOM);
        dialogWindow.setAttributes(p);
        dialog.setCanceledOnTouchOutside(false);
        TextView cancelTv = (TextView) dialog.findViewById(R.id.cancel_tv);
        cancelTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        ListView listView = (ListView) dialog.findViewById(R.id.list);
        // Only the labels are shown; setValue maps the picked index to the code in the parallel
        // value list of the same SubData.
        TextAdapter adapter = new TextAdapter(this, R.layout.row_text, subList.get(pos).title);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, final View v, int i, long l) {
                setValue(pos, i);
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Copies option pos2 of row pos1 into the row state: its code goes to id, which is what gets
     * submitted, and its label goes to value, which is what is displayed. SubData.title and
     * SubData.value must have matching lengths.
     */
    private void setValue(int pos1, int pos2) {
        id.set(pos1, subList.get(pos1).value.get(pos2));
        value.set(pos1, subList.get(pos1).title.get(pos2));
        if (adapter != null)
            adapter.notifyDataSetChanged();
    }

    /**
     * Posts the common request parameters and hands the parsed reply to mHandler so the lists are
     * changed on the main thread. A ret of "0" with a null or empty list sends no message, and the
     * rows stay empty.
     */
    private void getData() {
        HashMap<String, String> params = HttpParams.getRequestNetHashMap(this);
        HttpVolleyRequest<FyAtrrInfo> request = new HttpVolleyRequest<>(this);
        request.HttpVolleyRequestPost("https://api.lodging.example/app/requestinfo/get_hotel_matching_data", params, FyAtrrInfo.class, new Response.Listener<FyAtrrInfo>() {
            @Override
            public void onResponse(FyAtrrInfo response) {
                if (response.ret.equals("0")) {
                    if (response.data != null && response.data.list.size() > 0) {
                        Message msg = mHandler.obtainMessage();
                        msg.what = 0;
                        msg.obj = response.data;
                        mHandler.sendMessage(msg);
                    }
                } else {
                    // Any ret other than "0" shows the server's msg text as a toast.
                    Message msg = mHandler.obtainMessage();
                    msg.what = 1;
                    msg.obj = response.msg;
                    mHandler.sendMessage(msg);
                }
            }
        }, null);
    }

    /**
     * Joins every row code with a comma after each one: codes "3" and "7" give "3,7,". No rows
     * give an empty string.
     */
    private String getCond() {
        String cond = "";
        for (int i = 0; i < id.size(); i++) {
            cond += id.get(i);
            cond += ",";
        }
        return cond;
    }

    /**
     * Checks run in a fixed order: title, facilities, photo, then prices for the user type. The
     * first failure posts message 1 with its prompt and nothing is sent.
     */
    private void submit() {
        if (name.length() == 0) {
            Message msg = mHandler.obtainMessage();
            msg.what = 1;
            msg.obj = "请输入标题！";
            mHandler.sendMessage(msg);
        } else if (sheshi.length() == 0) {
            Message msg = mHandler.obtainMessage();
            msg.what = 1;
            msg.obj = "请选择设施！";
            mHandler.sendMessage(msg);
        } else if (mList.size() == 0) {
            Message msg = mHandler.obtainMessage();
            msg.what = 1;
            msg.obj = "请先拍个照！";
            mHandler.sendMessage(msg);
        } else {
            if (MyApplication.getUserInfo().stype != null && !MyApplication.getUserInfo().stype.equals("0")) {
                if (priceRf.length() == 0) {
                    Message msg = mHandler.obtainMessage();
                    msg.what = 1;
                    msg.obj = "请输入日付价格！";
                    mHandler.sendMessage(msg);
                    return;
                }
                if (priceYf.length() == 0) {
                    Message msg = mHandler.obtainMessage();
                    msg.what = 1;
                    msg.obj = "请输入月付价格！";
                    mHandler.sendMessage(msg);
                    return;
                }
                // The meal price is required only when the meal row reads 有; the text of scIsTv is
                // the only record of that choice.
                if (scIsTv.getText().toString().trim().equals("有")) {
                    if (priceSc.length() == 0) {
                        Message msg = mHandler.obtainMessage();
                        msg.what = 1;
                        msg.obj = "请输入一日三餐价格！";
                        mHandler.sendMessage(msg);
                        return;
                    }
                }
            } else if (price.length() == 0) {
                Message msg = mHandler.obtainMessage();
                msg.what = 1;
                msg.obj = "请输入价格！";
                mHandler.sendMessage(msg);
                return;
            }
            // The post runs on a new thread, off the main thread; all UI feedback goes back
            // through mHandler messages.
            DialogUtil.showProgressDialog(this, "正在提交...");
            Thread tThread = new Thread() {
                @Override
                public void run() {
                    try {
                        HttpPostUtil u = new HttpPostUtil("https://api.lodging.example/app/requestinfo/add_hotel_info");
                        u.addTextParameter("unid", MyApplication.getUnid());
                        u.addTextParameter("title", name);
                        u.addTextParameter("cond", getCond());
                        u.addTextParameter("sheshi", sheshi);
                        // Sends the field set that matches the form initView showed. One user type
                        // sends only price and kucun; the other sends the daily price, monthly
                        // price, room count, bed count and the meal flag, plus the meal price when
                        // 有 is chosen.
                        if (MyApplication.getUserInfo().stype != null && !MyApplication.getUserInfo().stype.equals("0")) {
                            u.addTextParameter("price", priceRf);
                            u.addTextParameter("kucun", numfj + "");
                            u.addTextParameter("product_price", priceYf);
                            u.addTextParameter("chaungweinum", numcw + "");
                            if (scIsTv.getText().toString().trim().equals("有")) {
                                u.addTextParameter("ismeals", "yes");
                                u.addTextParameter("meals_price", priceSc);
                            } else {
                                u.addTextParameter("ismeals", "no");
                            }
                        } else {
                            u.addTextParameter("price", price);
                            u.addTextParameter("kucun", num + "");
                        }
                        // The date range is sent only in isTjf mode, using the strings shown in
                        // startTv and endTv.
                        if (isTjf) {
                            u.addTextParameter("start_time", inday);
                            u.addTextParameter("end_time", outday);
                        }
                        // Only the first photo is uploaded, and the file part is added only when
                        // the resolved path exists. If uriToPath returns null, the File
                        // constructor throws a NullPointerException, and the outer catch reports
                        // the failure.
                        File file = new File(uriToPath(mList.get(0)));
                        if (file.exists()) {
                            u.addFileParameter("pic", file);
                        }
                        try {
                            byte[] b = u.send();
                            // The reply bytes are decoded with the platform default charset and
                            // read as JSON: ret "0" sends message 2, and anything else shows the
                            // server's msg.
                            String result = new String(b);
                            JSONObject jsonR = new JSONObject(result);
                            if (jsonR.getString("ret").equals("0")) {
                                mHandler.sendEmptyMessage(2);
                            } else {
                                Message msg = mHandler.obtainMessage();
                                msg.what = 1;
                                msg.obj = jsonR.getString("msg");
                                mHandler.sendMessage(msg);
                            }
                        } catch (OutOfMemoryError err) {
                            Message msg = mHandler.obtainMessage();
                            msg.what = 1;
                            msg.obj = "上传失败!";
                            mHandler.sendMessage(msg);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Message msg = mHandler.obtainMessage();
                        msg.what = 1;
                        msg.obj = "上传失败!";
                        mHandler.sendMessage(msg);
                    } finally {
                        // The progress dialog is dismissed on every outcome: success, server error
                        // or exception.
                        DialogUtil.cancleProgressDialog();
                    }
                }
            };
            tThread.start();
        }
    }

    /**
     * The first choice takes a photo and the second picks from the gallery; each passes through
     * its permission handler first.
     */
    private void selectPhoto() {
        DialogTwoItem.show("拍摄照片", "选取照片", new OnClickInterface() {
            @Override
            public void onClick() {
                handleCameraPermission();
            }
        }, new OnClickInterface() {
            @Override
            public void onClick() {
                handleSelectPicPermission();
            }
        });
    }

    private void handleCameraPermission() {
        // Below API 23 permissions are granted at install time, so the camera opens at once.
        // Otherwise the request goes out with code 10, and launchCamera runs from
        // onRequestPermissionsResult once it is granted.
        if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            launchCamera();
        } else
            PermissionsUtils.explainAndRequestPermission(this, Manifest.permission.CAMERA, 10, R.string.camera_permission_explanation_title, R.string.camera_permission_explanation);
    }

    /**
     * Kept as a field so that onActivityResult for code 1 can find the file the camera wrote to
     * through EXTRA_OUTPUT.
     */
    private File cameraFile;

    private void launchCamera() {
        // Without external storage there is nowhere to write the capture, so only a toast is
        // shown.
        if (!SdUtil.ExitSdCard()) {
            showToast("请检查是否插入外部存储器");
        } else {
            /**
             * 外部存储目录下、用当前系统时间命名
             */
            cameraFile = new File(Environment.getExternalStorageDirectory().getAbsolutePath()
                    , "/ralderex/picture" + System.currentTimeMillis() + ".jpg");
            // Creates the ralderex directory if it is missing, since the camera app is handed a
            // path inside it.
            cameraFile.getParentFile().mkdirs();
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cameraFile));
            try {
                // When no app can handle the capture intent, the exception is swallowed and
                // nothing happens.
                startActivityForResult(intent, 1);
            } catch (ActivityNotFoundException e) {
            }
        }
    }

    private void handleSelectPicPermission() {
        // Same pattern as the camera: below API 23 the picker opens directly; otherwise storage
        // read permission is requested with code 11.
        if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            launchSelectPic();
        } else
            PermissionsUtils.explainAndRequestPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE, 11, R.string.read_storage_permission_explanation_title, R.string.read_storage_permission_explanation);
    }

    private void launchSelectPic() {
        // Opens the picker for at most MAX_PIC_NUM images, with its own camera entry off; the
        // result arrives as request code 4.
        Picker.from(this)
                .count(MAX_PIC_NUM)
                .enableCamera(false)
                .setEngine(new GlideEngine())
                .forResult(4);
    }

    private static final int MAX_PIC_NUM = 1;

    /**
     * 运行时权限申请结果
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Forwards the result to PermissionsManager before this screen acts on codes 10 and 11.
        PermissionsManager.getInstance().notifyPermissionsChange(permissions, grantResults);
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 10:
                // An empty grantResults array, as when the request is interrupted, counts as
                // denied.
                boolean cameraPermissionGranted = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
                if (cameraPermissionGranted) {
                    launchCamera();
                } else
                    ToastUtil.show(this, "相机权限不足！");
                break;
            case 11:
                boolean storagePermissionGranted = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
                if (storagePermissionGranted) {
                    launchSelectPic();
                } else
                    ToastUtil.show(this, "读取存储权限不足！");
                break;
            default:
                break;
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK is handled, so backing out of any child screen leaves the current values
        // as they are.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 100) {
                if (data != null) {
                    name = data.getStringExtra("key");
                    title2Tv.setText(name);
                }
            } else if (requestCode == 101) {
                if (data != null) {
                    price = data.getStringExtra("key");
                    priceTv.setText(price);
                }
            } else if (requestCode == 102) {
                if (data != null) {
                    // Only the string is stored; no header view shows the facility choice.
                    sheshi = data.getStringExtra("key");
                }
            } else if (requestCode == 103) {
                if (data != null) {
                    priceRf = data.getStringExtra("key");
                    rfTv.setText(priceRf);
                }
            } else if (requestCode == 104) {
                if (data != null) {
                    priceYf = data.getStringExtra("key");
                    yfTv.setText(priceYf);
                }
            } else if (requestCode == 105) {
                if (data != null) {
                    priceSc = data.getStringExtra("key");
                    scTv.setText(priceSc);
                }
            } else {
                // Photo results are used only when external storage is present and
                // SdUtil.getSdFreeSize() is above 2; otherwise the pick is dropped without a
                // message.
                if (SdUtil.ExitSdCard() && SdUtil.getSdFreeSize() > 2) {
                    switch (requestCode) {
                        case 1:
                            if (cameraFile != null && cameraFile.exists()) {
                                // A camera result replaces any earlier photo with the captured
                                // file and shows a scaled-down preview.
                                mList.clear();
                                mList.add(Uri.fromFile(cameraFile));
                                picIv.setImageBitmap(ImageUtil.getSmallBitmap(uriToPath(mList.get(0))));
                            }
                            break;
                        case 4:
                            List<Uri> mSelected;
                            // 选取照片
                            mSelected = PicturePickerUtils.obtainResult(data);
                            // Picker results also replace the earlier photo; null URIs in the
                            // returned list are skipped.
                            if (mSelected != null) {
                                mList.clear();
                                for (Uri u : mSelected) {
                                    if(u!=null)
                                            mList.add(u);
                                }
                                picIv.setImageBitmap(ImageUtil.getSmallBitmap(uriToPath(mList.get(0))));
                            }
                            break;
                    }
                }
            }
        }
    }

    /**
     * Resolves a URI to a file path by asking the content resolver for the media DATA column of
     * its first row. A null value or the literal text "null" counts as no path. When the query
     * returns no cursor, the URI's own path is used if a file exists there. Returns null when
     * neither step finds a path.
     */
    private String uriToPath(Uri url) {
        String path = null;
        String[] filePathColumn = {MediaStore.Images.Media.DATA};
        Cursor cursor = getContentResolver().query(url,
                filePathColumn, null, null, null);
        if (cursor != null) {
            cursor.moveToFirst();
            int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
            String picturePath = cursor.getString(columnIndex);
            cursor.close();
            if (picturePath != null && !picturePath.equals("null")) {
                path = picturePath;
            }
        } else {
            File file = new File(url.getPath());
            if (file.exists()) {
                path = file.getAbsolutePath();
            }
        }
        return path;
    }

    /**
     * Writes 有 or 没有 into scIsTv and shows or hides the meal price row to match. submit reads that
     * text back to decide whether a meal price is needed and sent.
     */
    private void selectIsSc() {
        DialogTwoItem.show("有", "没有", new OnClickInterface() {
            @Override
            public void onClick() {
                scIsTv.setText("有");
                isPriceRl.setVisibility(View.VISIBLE);
            }
        }, new OnClickInterface() {
            @Override
            public void onClick() {
                scIsTv.setText("没有");
                isPriceRl.setVisibility(View.GONE);

            }
        });
    }

    @Override
    public void onClick(View v) {
        // Handles every clickable view in the header and title bar; the list rows use their own
        // item listener.
        switch (v.getId()) {
            case R.id.tv_submit:
                submit();
                break;
            case R.id.tv_add:
                num++;
                numTv.setText(num + "");
                break;
            case R.id.ll_title:
                // Request codes 100 to 105 tell onActivityResult which field the returned "key"
                // extra belongs to.
                startActivityForResult(new Intent(this, EditInfoActivity.class).putExtra("title", "请输入标题"), 100);
                break;
            case R.id.iv_pic:
                selectPhoto();
                break;
            case R.id.titleleft_iv:
                finish();
                break;
            case R.id.ll_start:
            case R.id.ll_end:
                // The calendar is opened without a request code; the new dates are picked up from
                // the date preferences when onStart runs again.
                startActivity(new Intent(this, CalendarActivity.class));
                break;
            // tv_inc lowers num and stops at 0: from the starting 2, three taps give 1, 0, 0.
            case R.id.tv_inc:
                if (num > 0) {
                    num--;
                    numTv.setText(num + "");
                }
                break;
            case R.id.tv_fjadd:
                numfj++;
                numFjTv.setText(numfj + "");
                break;
            case R.id.tv_fjinc:
                if (numfj > 0) {
                    numfj--;
                    numFjTv.setText(numfj + "");
                }
                break;
            case R.id.tv_cwadd:
                numcw++;
                numCwTv.setText(numcw + "");
                break;
            case R.id.tv_cwinc:
                if (numcw > 0) {
                    numcw--;
                    numCwTv.setText(numcw + "");
                }
                break;
            case R.id.rl_rf_price:
                startActivityForResult(new Intent(this, EditInfoActivity.class).putExtra("title", "请输入价格"), 103);
                break;
            case R.id.rl_yf_price:
                startActivityForResult(new Intent(this, EditInfoActivity.class).putExtra("title", "请输入价格"), 104);
                break;
            case R.id.ll_price:
                startActivityForResult(new Intent(this, EditInfoActivity.class).putExtra("title", "请输入价格"), 101);
                break;
            case R.id.ll_sc_is:
                selectIsSc();
                break;
            case R.id.rl_sc_price:
                startActivityForResult(new Intent(this, EditInfoActivity.class).putExtra("title", "请输入价格"), 105);
                break;
            case R.id.ll_ptss:
                // SsActivity gets the current facility string so it can show the existing
                // selection.
                startActivityForResult(new Intent(this, SsActivity.class).putExtra("id", sheshi), 102);
                break;
        }
    }

    /**
     * Created during construction on the main thread, so it uses the main looper. The worker
     * thread and the Volley callback both post here to touch views.
     */
    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    FyAtrrInfo.FyAttrData data = (FyAtrrInfo.FyAttrData) msg.obj;
                    // Replaces the row labels and option sets, then defaults each row to its first
                    // option: id gets that option's code and value its label. The loops run to
                    // title.size, so subList must have at least as many entries as title, and
                    // every SubData needs at least one option.
                    title.clear();
                    title.addAll(data.title);
                    subList.clear();
                    subList.addAll(data.list);
                    id.clear();
                    for (int i = 0; i < title.size(); i++) {
                        id.add(subList.get(i).value.get(0));
                    }
                    for (int i = 0; i < title.size(); i++) {
                        value.add(subList.get(i).title.get(0));
                    }
                    adapter.notifyDataSetChanged();

                    break;
                case 1:
                    ToastUtil.show(FbfyActivity.this, (String) msg.obj);
                    break;
                case 2:
                    ToastUtil.show(FbfyActivity.this, "发布房源成功！");
                    // Closes the screen after a successful upload.
                    finish();
                    break;
            }
            // Returning false lets the Handler's own handleMessage run as well, after this
            // callback.
            return false;
        }
    });
}
