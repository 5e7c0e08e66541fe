/*
 * Lets the user write a text post, attach up to nine pictures from the camera or the gallery, and
 * upload both as one multipart POST. The attached pictures are kept as Uris in mList, and the
 * inner adapter shows them as a grid that ends with an add tile. refreshPic switches between the
 * empty-state icon row and the grid, then resizes the grid. On Android 6.0 and later, camera and
 * gallery launches first pass through a runtime permission request (codes 10 and 11); their
 * results return in onActivityResult under codes 1 and 4. Submission runs on a background thread,
 * which reports to the main thread through mHandler.
 */
package com.ralderex.dqc.ui;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralderex.dqc.MyApplication;
import com.ralderex.dqc.R;
import com.ralderex.dqc.dialog.DialogTwoItem;
import com.ralderex.dqc.dialog.DialogUtil;
import com.ralderex.dqc.dialog.OnClickInterface;
import com.ralderex.dqc.http.HttpPostUtil;
import com.ralderex.dqc.runtimepermissions.PermissionsManager;
import com.ralderex.dqc.utils.ClickUtil;
import com.ralderex.dqc.utils.ImageUtil;
import com.ralderex.dqc.utils.PermissionsUtils;
import com.ralderex.dqc.utils.PxDpUtil;
import com.ralderex.dqc.utils.SdUtil;
import com.ralderex.dqc.utils.ToastUtil;
import com.ralderex.dqc.widget.WebImageView;

import io.valuesfeng.picker.Picker;
import io.valuesfeng.picker.engine.GlideEngine;
import io.valuesfeng.picker.utils.PicturePickerUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 发布动态
 */
public class DynamicAddActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Upper bound on attached pictures; it caps both the count asked of the gallery picker and the
     * number of tiles the adapter reports.
     */
    private static final int MAX_PIC_NUM = 9;

    private ImageView  backIv;
    private TextView   titleTv;
    private TextView   submitTv;
    private EditText   contentEt;
    private ImageView  picIv;
    private LinearLayout iconsLl;
    private GridView   gridView;
    private File       cameraFile;

    /**
     * Attached pictures in display order, which is also upload order; the grid, the delete buttons
     * and submit all index into this list.
     */
    private List<Uri>  mList = new ArrayList<>();
    private ImageAdapter mAdapter;

    /**
     * Lets the upload thread show toasts and close the screen on the main thread; returning false
     * also runs the Handler's own handleMessage, which the base class leaves empty.
     */
    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // what 0 means the post was accepted and closes the screen; what 1 shows msg.obj,
            // which must be a String; any other value is ignored.
            switch (msg.what) {
                case 0:
                    showToast("提交成功");
                    finish();
                    break;
                case 1:
                    showToast((String) msg.obj);
                    break;
                default:
                    break;
            }
            return false;
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dynamic_add);

        initView();
    }

    private void initView() {
        backIv = (ImageView) findViewById(R.id.titleleft_iv);
        backIv.setOnClickListener(this);
        titleTv = (TextView) findViewById(R.id.titlename_tv);
        titleTv.setText("发布");
        submitTv = (TextView) findViewById(R.id.tv_submit);
        submitTv.setOnClickListener(this);
        contentEt = (EditText) findViewById(R.id.et_content);
        picIv = (ImageView) findViewById(R.id.iv_pic);
        picIv.setOnClickListener(this);
        iconsLl = (LinearLayout) findViewById(R.id.ll_icons);
        gridView = (GridView) findViewById(R.id.grid);
        mAdapter = new ImageAdapter(this);
        gridView.setAdapter(mAdapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tile at index mList.size() is the add tile, since the adapter places it
                // after the last picture, so tapping it opens the camera or gallery chooser.
                if (position == mList.size()) {
                    selectPhoto();
                } else if (position < mList.size()) {
                    String path = uriToPath(mList.get(position));
                    if (path != null) {
                        File file = new File(path);
                        if (file.exists()) {
                        }
                    }
                }
            }
        });
    }

    /**
     * Each choice goes through its own permission step before the camera or picker is launched.
     */
    private void selectPhoto() {
        DialogTwoItem.show("拍摄照片", "选取照片", new OnClickInterface() {
            @Override
            public void onClick() {
                handleCameraPermission();
            }
        },
        new OnClickInterface() {
            @Override
            public void onClick() {
                handleSelectPicPermission();
            }
        });
    }

    /**
     * 处理打开摄像机权限
     */
    private void handleCameraPermission() {
        // Before Android 6.0 permissions are granted at install time, so the camera starts at
        // once; otherwise the request with code 10 continues in onRequestPermissionsResult.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            launchCamera();
        } else {
            PermissionsUtils.explainAndRequestPermission(this,
                                                         Manifest.permission.CAMERA,
                                                         10,
                                                         R.string.camera_permission_explanation_title,
                                                         R.string.camera_permission_explanation);
        }
    }

    /**
     * 启动相机
     */
    private void launchCamera() {
        // 判断是否存在SD卡
        if (!SdUtil.ExitSdCard()){
            // The shot is written to external storage, so nothing is launched when SdUtil reports
            // it unavailable.
            showToast("请检查是否插入外部存储器");
        } else {
            // The timestamp keeps each shot in its own file under the "ralderex" folder. The field
            // keeps the path because the camera writes to EXTRA_OUTPUT, so the result intent does
            // not carry the image.
            cameraFile = new File(Environment.getExternalStorageDirectory().getAbsolutePath(), "/ralderex/picture" + System.currentTimeMillis() + ".jpg");
            // Creates the folder on first use so the camera has a directory to write into; when it
            // already exists this does nothing.
            cameraFile.getParentFile().mkdirs();
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT,
                            Uri.fromFile(cameraFile));
            // Code 1 is matched in onActivityResult; a device with no app for ACTION_IMAGE_CAPTURE
            // throws ActivityNotFoundException, which becomes a toast here.
            try {
                startActivityForResult(intent, 1);
            } catch (ActivityNotFoundException ex) {
                showToast("没有可用的相机！");
            }
        }

    }

    /**
     * 处理打开选择照片权限
     */
    private void handleSelectPicPermission() {
        // Same split as for the camera, with code 11 for the storage read permission.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            launchSelectPic();
        } else {
            PermissionsUtils.explainAndRequestPermission(this,
                                                         Manifest.permission.READ_EXTERNAL_STORAGE,
                                                         11,
                                                         R.string.read_storage_permission_explanation_title,
                                                         R.string.read_storage_permission_explanation);
        }
    }

    /**
     * 启动选择照片
     */
    private void launchSelectPic() {
        // Asks the picker only for the slots left, e.g. 3 attached gives 9 - 3 = 6; its built-in
        // camera is off because the camera has its own path, and 4 is the result code.
        int num = MAX_PIC_NUM - mList.size();
        Picker.from(this)
              .count(num)
              .enableCamera(false)
              .setEngine(new GlideEngine())
              .forResult(4);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        // The outcome goes to the shared PermissionsManager first, before the request codes of
        // this screen are handled.
        PermissionsManager.getInstance().notifyPermissionsChange(permissions, grantResults);
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch (requestCode) {
            case 10:
                // Only the first result is checked because each request asks for one permission;
                // an empty result array counts as denied.
                boolean cameraPermissionGranted = (grantResults.length > 0)
                        && (grantResults[0] == PackageManager.PERMISSION_GRANTED);
                if (cameraPermissionGranted) {
                    launchCamera();
                } else {
                    ToastUtil.show(this, "相机权限不足！");
                }
                break;
            case 11:
                boolean storagePermissionGranted = (grantResults.length > 0)
                        && (grantResults[0] == PackageManager.PERMISSION_GRANTED);
                if (storagePermissionGranted) {
                    launchSelectPic();
                } else {
                    ToastUtil.show(this, "读取存储权限不足！");
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results are ignored, and a result is also dropped without notice when SdUtil
        // reports no storage or a free size of 2 or less.
        if (resultCode == RESULT_OK) {
            if (SdUtil.ExitSdCard() && SdUtil.getSdFreeSize() > 2) {
                switch (requestCode) {
                case 1:// 拍摄的照片
                    // cameraFile is set in launchCamera; only a file that exists on disk is added.
                    if (cameraFile != null && cameraFile.exists()) {
                        mList.add(Uri.fromFile(cameraFile));
                        refreshPic();
                    }
                    break;
                case 4:// 选取的本地图片
                    // Null Uris are skipped, and the view is refreshed once for the whole batch.
                    List<Uri> mSelected = PicturePickerUtils.obtainResult(data);
                    if (mSelected != null) {
                        for (Uri u : mSelected) {
                            if (u != null)
                                mList.add(u);
                        }
                        refreshPic();
                    }
                    break;
                }
            }
        }
    }

    /**
     * Uri转path
     */
    private String uriToPath(Uri url) {
        // Reads the DATA column through the content resolver; a null cursor, as ContentResolver
        // gives for non-content Uris such as the file Uris made for camera shots, falls back to
        // using the Uri path as a file path.
        String[] filePathColumn = { MediaStore.Images.Media.DATA };
        Cursor cursor = getContentResolver().query(url, filePathColumn, null, null, null);
        if (cursor != null) {
            boolean hasRow = cursor.moveToFirst();
            int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
            // No row or no DATA column, e.g. a deleted picture, gives no path.
            String path = hasRow && columnIndex >= 0 ? cursor.getString(columnIndex) : null;
            cursor.close();
            // The literal text "null" is treated the same as a missing value.
            if (path == null || path.equals("null")) {
                path = null;
            }
            return path;
        } else {
            File file = new File(url.getPath());
            if (file.exists()) {
                return file.getAbsolutePath();
            }
        }
        return null;
    }

    /**
     * With pictures, the icon row is hidden and the grid shown; with none, the row is shown, the
     * grid hidden, and the method returns before resizing; visibility only flips when the current
     * state differs.
     */
    private void refreshPic() {
        if (mList.size() > 0) {
            if (iconsLl.getVisibility() == View.VISIBLE) {
                iconsLl.setVisibility(View.GONE);
                gridView.setVisibility(View.VISIBLE);
            }
        } else {
            if (iconsLl.getVisibility() == View.GONE) {
                iconsLl.setVisibility(View.VISIBLE);
                gridView.setVisibility(View.GONE);
                return;
            }
        }
        setListViewHeightBasedOnChildren();
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 根据子项计算GridView的高度
     */
    private void setListViewHeightBasedOnChildren() {
        // Measures one tile per row of four, adds 5dp per row, then 38dp overall; e.g. 5 pictures
        // give 6 tiles, rows at i = 0 and 4, so two tile heights plus 10dp plus 38dp.
        if (mAdapter == null) {
            return;
        }
        View listItem;
        int totalHeight = 0;
        try {
            // 每行的图片个数
            int holds = 4;
            for (int i = 0; i < mAdapter.getCount(); i+=holds) {
                listItem = mAdapter.getView(i, null, gridView);
                // measure(0, 0) is UNSPECIFIED in both directions, so the height comes from the
                // square size set on the image in getView.
                listItem.measure(0, 0);
                totalHeight += listItem.getMeasuredHeight() + PxDpUtil.dip2px(this, 5);
            }
        } catch (OutOfMemoryError e) {
        }// 获取gridview的布局参数
        ViewGroup.LayoutParams params = gridView.getLayoutParams();// 设置高度
        params.height = totalHeight + PxDpUtil.dip2px(this, 38);
        gridView.setLayoutParams(params);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_pic:
                selectPhoto();
                break;
            case R.id.tv_submit:
                // ClickUtil filters rapid repeat taps so one post is not submitted twice.
                if (!ClickUtil.isFastDoubleClick()) {
                    submit();
                }
                break;
            case R.id.titleleft_iv:
                if (!ClickUtil.isFastDoubleClick()) {
                    finish();
                }
                break;
        }
    }

    private void submit() {
        // Whitespace-only text counts as empty and is rejected before any network work; the
        // warning goes through the same handler path as a server error.
        final String cc = contentEt.getText().toString().trim();
        if (cc.length() == 0) {
            Message msg = mHandler.obtainMessage();
            msg.what = 1;
            msg.obj = "请输入动态内容！";
            mHandler.sendMessage(msg);
            return;
        }

        // The dialog is cancelled in the finally block, so it closes after success, a server error
        // or an exception alike.
        DialogUtil.showProgressDialog(this, "正在提交...");
        new Thread() {

            @Override
            public void run() {
                try {
                    HttpPostUtil u = new HttpPostUtil(
                                                             "https://api.app-backend.example/app/dynamic/create");
                    // Parts are unid, cc, then pic1, pic2, … numbered by list index plus one; a
                    // picture that cannot be resolved or no longer exists is skipped without
                    // renumbering, e.g. a missing second picture leaves pic1 and pic3.
                    u.addTextParameter("unid", MyApplication.getUnid());
                    u.addTextParameter("cc", cc);

                    if (mList.size() > 0) {
                        for (int i = 0; i < mList.size(); i++) {
                            String path = uriToPath(mList.get(i));
                            if (path == null) {
                                continue;
                            }
                            File file = new File(path);
                            int num = i + 1;
                            if (file.exists()) {
                                u.addFileParameter("pic" + num, file);
                            }
                        }
                    }
                    try {
                        // The reply must be JSON with a "ret" field, "0" meaning success;
                        // otherwise its "msg" is shown, and a missing field throws JSONException,
                        // which ends in the generic failure toast.
                        byte[] b = u.send();
                        String result = new String(b);
                        JSONObject jsonR = new JSONObject(result);
                        if (jsonR.getString("ret").equals("0")) { // 成功
                            mHandler.sendEmptyMessage(0);
                        } else { // 提交失败
                            Message msg = mHandler.obtainMessage();
                            msg.what = 1;
                            msg.obj = jsonR.getString("msg");
                            mHandler.sendMessage(msg);
                        }
                    } catch (OutOfMemoryError e) {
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
                    DialogUtil.cancleProgressDialog();
                }
            };
        }.start();
    }

    /**
     * Reads mList directly, so it must be notified after every change; refreshPic does that.
     */
    private class ImageAdapter extends BaseAdapter {

        private final Context mContext;

        public ImageAdapter(Context context) {
            mContext = context;
        }

        @Override
        public int getCount() {
            // One extra slot for the add tile, capped at MAX_PIC_NUM: 8 pictures give 9 tiles, and
            // 9 pictures also give 9, so the add tile disappears when the list is full.
            int size = mList.size() + 1;
            if (size > MAX_PIC_NUM)
                size = MAX_PIC_NUM;
            return size;
        }

        @Override
        public Object getItem(int position) {
            // The add tile has no backing Uri.
            return position == mList.size() ? null : mList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup container) {
            ViewHolder holder = null;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(mContext).inflate(R.layout.row_dynamic_add,
                                                                    container,
                                                                    false);
                holder.imageView = (WebImageView) convertView.findViewById(R.id.pic_iv);
                holder.deletIv = (ImageView) convertView.findViewById(R.id.delete_iv);
                // Each tile is a square a quarter of the screen width less 43dp; e.g. 1080px wide
                // at density 3 gives (1080 - 129) / 4 = 237px.
                FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) holder.imageView
                        .getLayoutParams();
                int w = MyApplication.getWindowWidth(DynamicAddActivity.this);
                layoutParams.width = (w - PxDpUtil.dip2px(DynamicAddActivity.this, 43)) / 4;
                layoutParams.height = layoutParams.width;

                holder.imageView.setLayoutParams(layoutParams);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // Views are recycled, so the delete button's visibility is set on every bind rather
            // than only at inflation.
            if (position == mList.size()) {
                holder.deletIv.setVisibility(View.GONE);
                holder.imageView.setImageResource(R.mipmap.dyn_upload);
            } else {
                holder.deletIv.setVisibility(View.VISIBLE);
                try {
                    // Decodes a reduced bitmap with ImageUtil from the picture's resolved file
                    // path.
                    holder.imageView.setImageBitmap(ImageUtil.getSmallBitmap(uriToPath(mList.get(position))));
                } catch (OutOfMemoryError e) {
                }
                holder.deletIv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The position is captured when the view is bound, so it is checked again
                        // because the list may have shrunk since then.
                        if (position < mList.size()) {
                            mList.remove(position);
                            refreshPic();
                        }
                    }
                });
            }
            return convertView;
        }

        class ViewHolder {
            WebImageView imageView;
            ImageView    deletIv;
        }
    }

}
