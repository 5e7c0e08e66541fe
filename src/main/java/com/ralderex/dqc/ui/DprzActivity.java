/*
 * Collects five photos for a shop verification form and uploads them in one request. Tapping a
 * slot records its number in index and opens a choice between taking a picture and picking one,
 * each behind a runtime permission check. The camera or picker result is stored in mList at index
 * - 1 and shown as a thumbnail. cameraFile, index and mList are saved and restored if the screen
 * is recreated. Submit checks that all five slots resolve to existing files, uploads them on a
 * background thread, and reports through mHandler, which shows a toast and closes the screen on
 * success.
 */
package com.ralderex.dqc.ui;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralderex.dqc.MyApplication;
import com.ralderex.dqc.R;
import com.ralderex.dqc.dialog.DialogTwoItem;
import com.ralderex.dqc.dialog.DialogUtil;
import com.ralderex.dqc.dialog.OnClickInterface;
import com.ralderex.dqc.http.HttpPostUtil;
import com.ralderex.dqc.runtimepermissions.PermissionsManager;
import com.ralderex.dqc.utils.ImageUtil;
import com.ralderex.dqc.utils.PermissionsUtils;
import com.ralderex.dqc.utils.SdUtil;
import com.ralderex.dqc.utils.ToastUtil;

import io.valuesfeng.picker.Picker;
import io.valuesfeng.picker.engine.GlideEngine;
import io.valuesfeng.picker.utils.PicturePickerUtils;

import java.io.File;
import java.util.List;

import org.json.JSONObject;

public class DprzActivity extends BaseActivity implements View.OnClickListener {
    private ImageView backIv;
    private TextView titleTv, submitTv;
    private RelativeLayout rl1, rl2, rl3, rl4, rl5;
    /**
     * picIv and mList run in parallel: the 0-based slot i shows picIv[i] as the thumbnail of
     * mList[i], and a null entry means the slot is still empty.
     */
    private ImageView[] picIv = new ImageView[5];
    private Uri[] mList = new Uri[5];
    /**
     * The 1-based slot (1 to 5) that the next camera or picker result fills. onClick sets it
     * before the dialog opens, and results write to index - 1.
     */
    private int index = 1;
    /**
     * Passed to Picker.count, so each pick returns at most one picture for the current slot.
     */
    private static final int MAX_PIC_NUM = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rzdp);
        // initView must run before the restore below, because restoring draws thumbnails into the
        // picIv views that it looks up.
        initView();
        // The system may remake the screen while the camera is in front: take back the capture
        // file, the slot being filled and the photos already chosen.
        if (savedInstanceState != null) {
            cameraFile = (File) savedInstanceState.getSerializable("cameraFile");
            index = savedInstanceState.getInt("index", 1);
            Parcelable[] saved = savedInstanceState.getParcelableArray("mList");
            // The null check on saved is repeated on every pass, so a bundle without the array
            // leaves every slot empty. The loop reads five entries, which matches what
            // onSaveInstanceState stores.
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
        // The camera result carries only the request code, so the capture path has to survive
        // recreation in the bundle. Uri is Parcelable, so the whole slot array is saved as is.
        outState.putSerializable("cameraFile", cameraFile);
        outState.putInt("index", index);
        outState.putParcelableArray("mList", mList);
    }

    private void initView() {
        backIv = (ImageView) findViewById(R.id.titleleft_iv);
        backIv.setOnClickListener(this);
        titleTv = (TextView) findViewById(R.id.titlename_tv);
        titleTv.setText("店铺认证");
        submitTv = (TextView) findViewById(R.id.tv_submit);
        submitTv.setOnClickListener(this);

        rl1 = (RelativeLayout) findViewById(R.id.rl_1);
        rl1.setOnClickListener(this);
        rl2 = (RelativeLayout) findViewById(R.id.rl_2);
        rl2.setOnClickListener(this);
        rl3 = (RelativeLayout) findViewById(R.id.rl_3);
        rl3.setOnClickListener(this);
        rl4 = (RelativeLayout) findViewById(R.id.rl_4);
        rl4.setOnClickListener(this);
        rl5 = (RelativeLayout) findViewById(R.id.rl_5);
        rl5.setOnClickListener(this);

        picIv[0] = (ImageView) findViewById(R.id.i1);
        picIv[1] = (ImageView) findViewById(R.id.i2);
        picIv[2] = (ImageView) findViewById(R.id.i3);
        picIv[3] = (ImageView) findViewById(R.id.i4);
        picIv[4] = (ImageView) findViewById(R.id.i5);
    }

    /**
     * An empty or unresolvable slot becomes a File that does not exist. The checks run in slot
     * order, so only the first missing photo is reported. For example, with slots 1 and 3 filled,
     * only the slot 2 message is shown and nothing is uploaded.
     */
    private void submit() {
        final File file1 = uriToFile(mList[0]);
        final File file2 = uriToFile(mList[1]);
        final File file3 = uriToFile(mList[2]);
        final File file4 = uriToFile(mList[3]);
        final File file5 = uriToFile(mList[4]);
        if (!file1.exists()) {
            Message msg = mHandler.obtainMessage();
            msg.what = 1;
            msg.obj = "请上传门店照片!";
            mHandler.sendMessage(msg);
        } else if (!file2.exists()) {
            Message msg = mHandler.obtainMessage();
            msg.what = 1;
            msg.obj = "请上传店内环境照片!";
            mHandler.sendMessage(msg);
        } else if (!file3.exists()) {
            Message msg = mHandler.obtainMessage();
            msg.what = 1;
            msg.obj = "请上传手持身份证照片!";
            mHandler.sendMessage(msg);
        } else if (!file4.exists()) {
            Message msg = mHandler.obtainMessage();
            msg.what = 1;
            msg.obj = "请上传营业执照照片!";
            mHandler.sendMessage(msg);
        } else if (!file5.exists()) {
            Message msg = mHandler.obtainMessage();
            msg.what = 1;
            msg.obj = "请上传卫生许可证照片!";
            mHandler.sendMessage(msg);
        } else {
            // The dialog opens on the calling thread while the request runs on a new thread; the
            // finally block closes the dialog whether the upload succeeds or fails.
            DialogUtil.showProgressDialog(this, "正在提交...");
            new Thread() {
                public void run() {
                    try {
                        HttpPostUtil u = new HttpPostUtil("https://api.shop.example/app/merchant/shanghurenzheng");
                        u.addTextParameter("unid", MyApplication.getUnid());
                        // One multipart file field per slot, in slot order 1 to 5, sent together
                        // with the text parameter.
                        u.addFileParameter("mendianzhaopian", file1);
                        u.addFileParameter("dianneihuanjing", file2);
                        u.addFileParameter("farensfz", file3);
                        u.addFileParameter("yingyezhizhao", file4);
                        u.addFileParameter("cyxukezheng", file5);
                        try {
                            byte[] b = u.send();
                            // The body is decoded with the platform default charset. A "ret" of
                            // "0" sends what 2, which shows the server message and closes the
                            // screen; any other value sends what 1 with that message.
                            String result = new String(b);
                            JSONObject jsonR = new JSONObject(result);
                            if (jsonR.getString("ret").equals("0")) {
                                Message msg = mHandler.obtainMessage();
                                msg.what = 2;
                                msg.obj = jsonR.getString("msg");
                                mHandler.sendMessage(msg);
                            } else {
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
                }
            }.start();
        }
    }

    private void selectPhoto() {
        // The first item goes to the camera path and the second to the gallery picker; both pass a
        // permission check first.
        DialogTwoItem.show("拍摄照片", "选取照片",
                new OnClickInterface() {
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

    private void handleCameraPermission() {
        // Below API 23, permissions are granted at install time, so the camera opens at once.
        // Otherwise request code 10 routes the user's answer to onRequestPermissionsResult.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
            launchCamera();
        else {
            PermissionsUtils.explainAndRequestPermission(this,
                    android.Manifest.permission.CAMERA, 10,
                    R.string.camera_permission_explanation_title,
            		R.string.camera_permission_explanation);        	
        }
    }

    private File cameraFile;

    private void launchCamera() {
        if (!SdUtil.ExitSdCard()) {
            showToast("请检查是否插入外部存储器");
            return;
        }
        // The millisecond timestamp gives each capture a new file, so a photo already stored in
        // another slot is not overwritten. mkdirs creates the shopapp folder on first use.
        cameraFile = new File(Environment.getExternalStorageDirectory().getAbsolutePath(), "/shopapp/picture" + System.currentTimeMillis() + ".jpg");
        cameraFile.getParentFile().mkdirs();
        Intent
                intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // EXTRA_OUTPUT makes the camera write the full image to cameraFile. For that reason,
        // onActivityResult case 1 reads the file and not the returned Intent.
        intent.putExtra(MediaStore.EXTRA_OUTPUT,
                Uri.fromFile(cameraFile));
        // If no app can handle the capture intent, the user is told so.
        try {
            startActivityForResult(intent, 1);
        } catch (ActivityNotFoundException e) {
            showToast("没有可用的相机！");
        }
    }

    private void handleSelectPicPermission() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
            launchSelectPic();
        else {
            PermissionsUtils.explainAndRequestPermission(this,
                    Manifest.permission.READ_EXTERNAL_STORAGE, 11,
                    R.string.read_storage_permission_explanation_title,
            		R.string.read_storage_permission_explanation);
        }
    }

    private void launchSelectPic() {
        // Request code 4 is matched in onActivityResult. The picker's own camera is disabled
        // because capture has its own path.
        Picker.from(this)
                .count(MAX_PIC_NUM)
                .enableCamera(false)
                .setEngine(new GlideEngine())
                .forResult(4);
    }
    
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
    	/*
    	 * 这行代码用于通过permission change 回调。
    	 */
    	PermissionsManager.getInstance().notifyPermissionsChange(permissions, grantResults);

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Codes 10 and 11 match the requests made in handleCameraPermission and
        // handleSelectPicPermission. On a grant, the pending action continues so the user does not
        // have to tap again.
        switch (requestCode) {
            case 10:
                // If request is cancelled, the result arrays are empty.
                boolean cameraPermissionGranted = grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED;
                if (cameraPermissionGranted) {
                    launchCamera();
                } else {
                    // Permission denied, Disable the functionality that depends on
                    // this permission.
                	ToastUtil.show(this, "相机权限不足！");
                }

                break;
            case 11:
                // If request is cancelled, the result arrays are empty.
                boolean readPermissionGranted = grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED;
                if (readPermissionGranted) {
                    launchSelectPic();
                } else {
                    // Permission denied, Disable the functionality that depends on
                    // this permission.
                	ToastUtil.show(this, "读取存储权限不足！");
                }
   		    default:
       		 	break;
        }
    }
  
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
//		requestCode标示请求的标示   resultCode表示有数据
        if (resultCode == RESULT_OK && SdUtil.ExitSdCard() && SdUtil.getSdFreeSize() > 2) {
            switch (requestCode) {
                case 1:
                    // The thumbnail and slot are updated only if the capture file actually exists
                    // on disk.
                    if (cameraFile != null && cameraFile.exists()) {
                        mList[index - 1] = Uri.fromFile(cameraFile);
                        picIv[index - 1].setImageBitmap(ImageUtil.getSmallBitmap(uriToPath(mList[index - 1])));
                    }
                    break;
                case 4:
                    List<Uri> mSelected = PicturePickerUtils.obtainResult(data);
                    if (mSelected != null) {
                        // The loop keeps the last non-null uri. With MAX_PIC_NUM at 1, that is the
                        // single picture picked.
                        for (Uri u : mSelected) {
                            if (u != null) {
                                mList[index - 1] = u;
                            }
                        }
                        picIv[index - 1].setImageBitmap(ImageUtil.getSmallBitmap(uriToPath(mList[index - 1])));
                    }
                    break;
                default:
                    break;
            }
        }
    }

    // An unset or unresolvable uri yields a file that does not exist
    private File uriToFile(Uri url) {
        // A null uri or a null path yields new File(""), which submit treats as a missing photo.
        String path = url == null ? null : uriToPath(url);
        return new File(path == null ? "" : path);
    }

    /**
     * Content uris are resolved through the MediaStore DATA column. When the resolver returns no
     * cursor, as it does for the file uris the camera path stores, the uri's own path is used if
     * that file exists. The method returns null when neither way finds a file.
     */
    private String uriToPath(Uri url) {
        String path = null;
        String[] filePathColumn = {MediaStore.Images.Media.DATA};

        Cursor cursor = getContentResolver().query(url, filePathColumn, null, null, null);
        if (cursor != null) {
            int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
            // An empty cursor (moveToFirst is false) or an absent column (index -1) both give
            // null. A literal "null" string is also treated as no path.
            String picturePath = cursor.moveToFirst() && columnIndex >= 0 ? cursor.getString(columnIndex) : null;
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
     * The Handler is built while the activity is constructed on the main thread, so messages from
     * the upload thread are handled there. what 1 shows a toast only; what 2 shows a toast and
     * then closes the screen.
     */
    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    ToastUtil.show(DprzActivity.this, (String) msg.obj);
                    break;
                case 2:
                    ToastUtil.show(DprzActivity.this, (String) msg.obj);
                    finish();
                    break;
                default:

                    break;
            }
            return false;
        }
    });

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_submit:
                submit();
                break;
            case R.id.titleleft_iv:
                finish();
                break;
            // Each slot tap stores its 1-based number in index before the dialog opens, so
            // whichever result comes back lands in that slot.
            case R.id.rl_1:
                index = 1;
                selectPhoto();
                break;
            case R.id.rl_2:
                index = 2;
                selectPhoto();
                break;
            case R.id.rl_3:
                index = 3;
                selectPhoto();
                break;
            case R.id.rl_4:
                index = 4;
                selectPhoto();
                break;
            case R.id.rl_5:
                index = 5;
                selectPhoto();
                break;
        }
    }
}
