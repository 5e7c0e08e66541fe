/*
 * Screen for registering a vehicle: it loads a set of attribute rows from the server, lets the
 * user pick one option per row from a bottom dialog, and collects four photos, each from the
 * camera or a gallery picker. Both the attribute load and the final upload report back through
 * mHandler messages: 0 means rows loaded, ERROR_MSG shows a toast, and 2 means the registration
 * was accepted. The handler updates the lists and views on the main thread. Attribute state lives
 * in four parallel lists indexed by row, and the photos live in mList indexed by slot. The field
 * index records which slot the pending photo result belongs to.
 */
package com.ralderex.dqc.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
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
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * 车辆注册
 */
public class ClzcActivity extends BaseActivity implements View.OnClickListener {
    private ImageView backIv;
    private TextView titleTv, submitTv;
    private View headView;

    private LinearLayout pic1Ll, pic2Ll, pic3Ll, pic4Ll;
    /**
     * Thumbnails for the four photo slots, in the same order as mList and as the ll_pic1 to
     * ll_pic4 tiles.
     */
    private ImageView[] picIv = new ImageView[4];
    private LinearLayout xyLl;

    private ListView listView = null;
    private FyAttrAdapter adapter = null;

    /**
     * Parallel per-row lists: title holds row labels, value the chosen option's display text, id
     * the chosen option's value sent in cond, and subList each row's choices; position i in every
     * list is the same row.
     */
    private List<String> title = new ArrayList<>();
    private List<String> value = new ArrayList<>();  //显示值
    private List<String> id = new ArrayList<>(); //id值
    private List<FyAtrrInfo.SubData> subList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_clzc);

        initView();
        // Called before state is restored, so the attribute request starts even when the screen is
        // being recreated.
        getData();
        // 相机在前台时页面被系统销毁重建：取回拍照文件、当前照片位和已选的照片
        if (savedInstanceState != null) {
            cameraFile = (File) savedInstanceState.getSerializable("cameraFile");
            // Falls back to slot 1 when no index was saved.
            index = savedInstanceState.getInt("index", 1);
            Parcelable[] saved = savedInstanceState.getParcelableArray("mList");
            // The saved array was written from this same four-slot mList, so reading saved up to
            // mList.length matches its length; a missing array skips restoring altogether.
            for (int i = 0; saved != null && i < mList.length; i++) {
                mList[i] = (Uri) saved[i];
                if (mList[i] != null)
                    picIv[i].setImageBitmap(ImageUtil.getSmallBitmap(uriToPath(mList[i])));
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saving cameraFile and index lets onActivityResult place a camera shot into the right
        // slot if the activity was destroyed while the camera was open.
        outState.putSerializable("cameraFile", cameraFile);
        outState.putInt("index", index);
        outState.putParcelableArray("mList", mList);
    }

    private void initView() {
        backIv = (ImageView) findViewById(R.id.titleleft_iv);
        backIv.setOnClickListener(this);
        titleTv = (TextView) findViewById(R.id.titlename_tv);
        titleTv.setText("车辆注册");
        submitTv = (TextView) findViewById(R.id.tv_submit);
        submitTv.setOnClickListener(this);

        // The photo tiles sit in a header view of the attribute list, so list positions are
        // shifted by one and position 0 is this header.
        headView = LayoutInflater.from(this).inflate(R.layout.top_clzc, null);
        picIv[0] = (ImageView) headView.findViewById(R.id.iv_pic1);
        picIv[1] = (ImageView) headView.findViewById(R.id.iv_pic2);
        picIv[2] = (ImageView) headView.findViewById(R.id.iv_pic3);
        picIv[3] = (ImageView) headView.findViewById(R.id.iv_pic4);
        pic1Ll = (LinearLayout) headView.findViewById(R.id.ll_pic1);
        pic1Ll.setOnClickListener(this);
        pic2Ll = (LinearLayout) headView.findViewById(R.id.ll_pic2);
        pic2Ll.setOnClickListener(this);
        pic3Ll = (LinearLayout) headView.findViewById(R.id.ll_pic3);
        pic3Ll.setOnClickListener(this);
        pic4Ll = (LinearLayout) headView.findViewById(R.id.ll_pic4);
        pic4Ll.setOnClickListener(this);

        listView = (ListView) findViewById(R.id.list);
        adapter = new FyAttrAdapter(this, R.layout.row_fbfy, title, value);
        listView.addHeaderView(headView);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Skips the header; for example, tapping position 3 opens the options for index 2
                // of the parallel lists.
                if (position > 0)
                    showListDialog(position - 1);
            }
        });

        xyLl = (LinearLayout) findViewById(R.id.ll_xy);
        xyLl.setOnClickListener(this);
    }

    /**
     * Shows the options of attribute row pos in a full-width dialog anchored to the bottom;
     * touching outside does not close it, so only the cancel text or picking an option dismisses
     * it.
     */
    private void showListDialog(final int pos) {
        final Dialog dialog = new Dialog(this, R.style.DialogStyle);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_list_item);
        Window dialogWindow = dialog.getWindow();
        WindowManager.LayoutParams p = dialogWindow.getAttributes();
        p.width = MyApplication.getWindowWidth(BaseActivity.GetTopActivity());
        dialogWindow.setGravity(Gravity.BOTTOM);
        dialogWindow.setAttributes(p);
        dialog.setCanceledOnTouchOutside(false);

        TextView cancelTv = (TextView) dialog.findViewById(R.id.cancel_tv);
        cancelTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        ListView listView = (ListView) dialog.findViewById(R.id.list);
        // Option labels come from subList[pos].title; the tapped position is then used as an index
        // into the matching value list as well.
        TextAdapter adapter = new TextAdapter(this, R.layout.row_text, subList.get(pos).title);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                setValue(pos, position);
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * Records option pos2 for row pos1: id gets the option's value and value gets its label, so
     * both lists must already hold an entry at pos1, which the loading step in mHandler seeds.
     */
    private void setValue(int pos1, int pos2) {
        id.set(pos1, subList.get(pos1).value.get(pos2));
        value.set(pos1, subList.get(pos1).title.get(pos2));
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * On ret "0" with a non-empty list, hands the data to mHandler as message 0; any other ret
     * sends the server's msg as an error toast, and a success with no data or an empty list
     * changes nothing.
     */
    private void getData() {
        HashMap<String, String> map = HttpParams.getRequestNetHashMap(this);
        HttpVolleyRequest<FyAtrrInfo> request = new HttpVolleyRequest<>(this);
        request.HttpVolleyRequestPost("https://api.vendor.example/app/requestinfo/get_car_matching_data", map, FyAtrrInfo.class, new Response.Listener<FyAtrrInfo>() {
            @Override
            public void onResponse(FyAtrrInfo response) {
                if (response.ret.equals("0")) {
                    if (response.data != null) {
                        if (response.data.list.size() > 0) {
                            Message msg = mHandler.obtainMessage();
                            msg.what = 0;
                            msg.obj = response.data;
                            mHandler.sendMessage(msg);
                        }
                    }
                } else {
                    Message msg = mHandler.obtainMessage();
                    msg.what = ERROR_MSG;
                    msg.obj = response.msg;
                    mHandler.sendMessage(msg);
                }
            }
        }, null);
    }

    /**
     * Appends every chosen id followed by a comma, so the result keeps a trailing comma: ids a and
     * b give "a,b,", and no rows give an empty string.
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
     * Checks that all four slots are filled and that each resolves to an existing file, stopping
     * at the first failure with a toast, then uploads on a separate thread.
     */
    private void submit() {
        for (int i = 0; i < 4; i++) {
            if (mList[i] == null) {
                Message msg = mHandler.obtainMessage();
                msg.what = ERROR_MSG;
                msg.obj = "请按照实例上传所有的照片!";
                mHandler.sendMessage(msg);
                return;
            }
        }

        // uriToFile maps an unresolvable URI to a non-existent file, so the exists checks below
        // also catch URIs that could not be turned into a path.
        final File file1 = uriToFile(mList[0]);
        final File file2 = uriToFile(mList[1]);
        final File file3 = uriToFile(mList[2]);
        final File file4 = uriToFile(mList[3]);

        if (!file1.exists()) {
            Message msg = mHandler.obtainMessage();
            msg.what = ERROR_MSG;
            msg.obj = "请上传行驶证照片!";
            mHandler.sendMessage(msg);
            return;
        }
        if (!file2.exists()) {
            Message msg = mHandler.obtainMessage();
            msg.what = ERROR_MSG;
            msg.obj = "请上传车辆驾照!";
            mHandler.sendMessage(msg);
            return;
        }
        if (!file3.exists()) {
            Message msg = mHandler.obtainMessage();
            msg.what = ERROR_MSG;
            msg.obj = "请上传车辆照片!";
            mHandler.sendMessage(msg);
            return;
        }
        if (!file4.exists()) {
            Message msg = mHandler.obtainMessage();
            msg.what = ERROR_MSG;
            msg.obj = "请上车手持身份证照片!";
            mHandler.sendMessage(msg);
            return;
        }

        // The dialog opens here and is closed in the worker's finally block, so it goes away on
        // success, server error and exception alike.
        DialogUtil.showProgressDialog(this, "正在提交...");

        new Thread() {
            @Override
            public void run() {
                try {
                    // The worker builds a multipart request carrying the user's unid, the
                    // comma-joined option ids and the four photos under their own field names.
                    HttpPostUtil u = new HttpPostUtil("https://api.vendor.example/app/merchant/car_reg");
                    u.addTextParameter("unid", MyApplication.getUnid());
                    u.addTextParameter("cond", getCond());
                    u.addFileParameter("xingshizheng", file1);
                    u.addFileParameter("jiazhao", file2);
                    u.addFileParameter("carphoto", file3);
                    u.addFileParameter("shenfenzheng", file4);
                    try {
                        byte[] b = u.send();
                        // The reply is decoded with the platform default charset and parsed as
                        // JSON; only ret "0" counts as success and leads to message 2, while any
                        // other ret has its msg shown as a toast.
                        String result = new String(b);
                        JSONObject jsonR = new JSONObject(result);
                        if (jsonR.getString("ret").equals("0")) {
                            Message msg = mHandler.obtainMessage();
                            msg.what = 2;
                            msg.obj = jsonR.getString("msg");
                            mHandler.sendMessage(msg);
                        } else {
                            Message msg = mHandler.obtainMessage();
                            msg.what = ERROR_MSG;
                            msg.obj = jsonR.getString("msg");
                            mHandler.sendMessage(msg);
                        }
                    } catch (OutOfMemoryError e) {
                        Message msg = mHandler.obtainMessage();
                        msg.what = ERROR_MSG;
                        msg.obj = "上传失败!";
                        mHandler.sendMessage(msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Message msg = mHandler.obtainMessage();
                    msg.what = ERROR_MSG;
                    msg.obj = "上传失败!";
                    mHandler.sendMessage(msg);
                } finally {
                    DialogUtil.cancleProgressDialog();
                }
            }
        }.start();
    }

    /**
     * Built as a field initializer, so it binds to the looper of the thread constructing the
     * activity, the main thread; the upload thread posts here so that list and view updates run
     * there.
     */
    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 0: {
                    // Rebuilds the rows from the server data with each row's first option
                    // preselected: id and value get option 0 of each subList entry, so data.list
                    // needs at least as many entries as data.title and each entry at least one
                    // option.
                    FyAtrrInfo.FyAttrData data = (FyAtrrInfo.FyAttrData) msg.obj;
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
                }
                break;
                case ERROR_MSG:
                    ToastUtil.show(ClzcActivity.this, (String) msg.obj);
                    break;
                // Registration accepted: opens the next web page and finishes this screen, so Back
                // does not return to the form.
                case 2:
                    startActivity(new Intent(ClzcActivity.this, Html2Activity.class)
                            .putExtra("url", "https://www.vendor.example/house/car_bank.php?action=bank")
                            .putExtra("is", true));
                    finish();
                    break;
            }
            return false;
        }
    });

    /**
     * MAX_PIC_NUM limits the picker to one image per slot. ERROR_MSG and TAKE_PHOTO_CODE share the
     * value 1, but one is a handler message code and the other an activity request code, so they
     * never meet.
     */
    private static final int MAX_PIC_NUM = 1;
    private static final int ERROR_MSG = 1;
    private static final int TAKE_PHOTO_CODE = 1;
    private static final int REQUESTCODE_PICKER = 4;
    /**
     * Offers camera or gallery for the slot already stored in index; each choice goes through its
     * own permission check first.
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

    private File cameraFile;

    /**
     * Below Android 6.0 permissions are granted at install, so the camera opens directly;
     * otherwise the answer to request code 10 arrives in onRequestPermissionsResult, which opens
     * the camera only if it was granted.
     */
    private void handleCameraPermission() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            launchCamera();
        } else {
            PermissionsUtils.explainAndRequestPermission(
                    ClzcActivity.this,
                    "android.permission.CAMERA",
                    10,
                    R.string.camera_permission_explanation_title,
                    R.string.camera_permission_explanation);
        }
    }

    // 启动相机
    private void launchCamera() {
        if (!SdUtil.ExitSdCard()) {
            showToast("请检查是否插入外部存储器");
        } else {
            // A timestamped name gives each shot its own file in a folder on external storage;
            // mkdirs creates the folder if needed, and EXTRA_OUTPUT tells the camera app to write
            // the full image to this file.
            cameraFile = new File(android.os.Environment.getExternalStorageDirectory()
                    .getAbsolutePath(), "/ralderex/picture" + System.currentTimeMillis() + ".jpg");
            cameraFile.getParentFile().mkdirs();
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cameraFile));
            try {
                startActivityForResult(intent, TAKE_PHOTO_CODE);
            } catch (ActivityNotFoundException exception) {
                showToast("没有可用的相机！");
            }
        }
    }

    //选取照片
    private void handleSelectPicPermission() {
        // Same pattern as the camera: the answer to request code 11 is handled in
        // onRequestPermissionsResult.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            launchSelectPic();
        } else {
            PermissionsUtils.explainAndRequestPermission(
                    ClzcActivity.this,
                    "android.permission.READ_EXTERNAL_STORAGE",
                    11,
                    R.string.read_storage_permission_explanation_title,
                    R.string.read_storage_permission_explanation);
        }
    }

    /**
     * Picks a single image with the picker's built-in camera turned off; the result comes back in
     * onActivityResult under REQUESTCODE_PICKER.
     */
    private void launchSelectPic() {
        Picker.from(this)
                .count(MAX_PIC_NUM)
                .enableCamera(false)
                .setEngine(new GlideEngine())
                .forResult(REQUESTCODE_PICKER);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // The permissions manager is told first, then codes 10 and 11, used by the two helpers
        // above, resume the camera or picker only if the first result is a grant; an empty
        // grantResults counts as a denial.
        PermissionsManager.getInstance().notifyPermissionsChange(permissions, grantResults);
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 10: //相机
                boolean cameraPermissionGranted = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
                if (cameraPermissionGranted) {
                    launchCamera();
                } else {
                    ToastUtil.show(this, "相机权限不足！");
                }
                break;
            case 11: //读取外部存储
                boolean storagePermissionGranted = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
                if (storagePermissionGranted) {
                    launchSelectPic();
                } else {
                    ToastUtil.show(this, "读取存储权限不足！");
                }
                break;
        }
    }

    /**
     * Chosen photo URIs for the four slots, where null means the slot is still empty. index is the
     * 1-based slot awaiting a photo, so slot n is stored at n-1.
     */
    private Uri[] mList = new Uri[4];
    private int index = 1;
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 结果码不是成功时直接返回
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        // sd卡是否可用
        if (!SdUtil.ExitSdCard()) {
            return;
        }
        // 当前sd卡可用空间
        if (SdUtil.getSdFreeSize() <= 2) {
            return;
        }
        switch (requestCode) {
            case TAKE_PHOTO_CODE: // 拍摄
                // 如果拍照成功，加入到显示图片缓存列表
                if (cameraFile != null && cameraFile.exists()) {
                    mList[index - 1] = Uri.fromFile(cameraFile);
                    picIv[index - 1].setImageBitmap(ImageUtil.getSmallBitmap(uriToPath(mList[index - 1])));
                }
                break;
            case REQUESTCODE_PICKER:
                // If several URIs come back, the last non-null one wins, since all are written to
                // the same slot; the thumbnail is then drawn from whatever that slot holds.
                List<Uri> mSelected = PicturePickerUtils.obtainResult(data);
                if (mSelected == null)
                    break;
                for (Uri u : mSelected) {
                    if (u == null)
                        continue;
                    mList[index - 1] = u;
                }
                picIv[index - 1].setImageBitmap(ImageUtil.getSmallBitmap(uriToPath(mList[index - 1])));
                break;
            default:
                break;
        }
    }

    // 未能转换为路径的Uri得到一个不存在的文件
    private File uriToFile(Uri url) {
        String path = uriToPath(url);
        return new File(path == null ? "" : path);
    }

    // 将Uri转换为文件路径
    private String uriToPath(Uri url) {
        String sourceFile = null;
        // Asks the content resolver for the media DATA column. A cursor without that column, an
        // empty cursor or the text "null" yields null. When the query returns no cursor, the URI's
        // path is tried as a plain file and used only if that file exists.
        String[] filePathColumn = {MediaStore.Images.Media.DATA};
        Cursor cursor = getContentResolver().query(url, filePathColumn, null, null, null);
        if (cursor != null) {
            int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
            String picturePath = cursor.moveToFirst() && columnIndex >= 0 ? cursor.getString(columnIndex) : null;
            cursor.close();
            if (picturePath == null || picturePath.equals("null")) {
                picturePath = null;
            }
            sourceFile = picturePath;
        } else {
            File file = new File(url.getPath());
            if (file.exists()) {
                sourceFile = file.getAbsolutePath();
            }
        }
        return sourceFile;
    }

    @Override
    public void onClick(View v) {
        // Each photo tile sets index to its 1-based slot before opening the source chooser, so the
        // result lands in the slot that was tapped.
        switch (v.getId()) {
            case R.id.tv_submit:
                submit();
                break;
            case R.id.ll_xy:
                startActivity(new Intent(this, HtmlActivity.class)
                        .putExtra("url", "https://www.vendor.example/xieyi.php?cid=7"));
                break;
            case R.id.titleleft_iv:
                finish();
                break;
            case R.id.ll_pic1:
                index = 1;
                selectPhoto();
                break;
            case R.id.ll_pic2:
                index = 2;
                selectPhoto();
                break;
            case R.id.ll_pic3:
                index = 3;
                selectPhoto();
                break;
            case R.id.ll_pic4:
                index = 4;
                selectPhoto();
                break;
        }
    }
}
