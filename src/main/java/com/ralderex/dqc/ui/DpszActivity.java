/*
 * Shop settings screen that shows the current user's shop profile and photo album from the
 * application-wide UserInfo, lets the user edit the fields, and saves them to the server. Name,
 * street address and phone come back from an edit screen, and the region from a web page, each
 * through startActivityForResult with its own request code; the introduction is edited in place.
 * Photos come from the camera or a picker and are uploaded as a multipart POST on a worker thread;
 * single photos are deleted through a Volley request. Each network outcome is posted to mHandler,
 * which applies it to UserInfo and the grid on the main thread.
 */
package com.ralderex.dqc.ui;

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
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.ralderex.dqc.MyApplication;
import com.ralderex.dqc.R;
import com.ralderex.dqc.adapter.ImageAddAdapter;
import com.ralderex.dqc.dialog.DialogOneItem;
import com.ralderex.dqc.dialog.DialogTwoItem;
import com.ralderex.dqc.dialog.DialogUtil;
import com.ralderex.dqc.dialog.OnClickInterface;
import com.ralderex.dqc.entity.BaseEntity;
import com.ralderex.dqc.entity.UserInfo;
import com.ralderex.dqc.http.HttpParams;
import com.ralderex.dqc.http.HttpPostUtil;
import com.ralderex.dqc.http.HttpVolleyRequest;
import com.ralderex.dqc.runtimepermissions.PermissionsManager;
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
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 店铺设置
 *
 */

public class DpszActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Upper bound on album size; the adapter gets it too, and launchSelectPic uses it to limit how
     * many more photos may be picked.
     */
    private static final int MAX_PIC_NUM = 9;
    /**
     * Server-side photo paths shown in the grid. The adapter is built on this same list object, so
     * code changes it in place and then calls refreshPic rather than replacing it.
     */
    private ArrayList<String> albumList = new ArrayList<>();
    private GridView gridView;
    private ImageAddAdapter mAdapter;
    private TextView submitTv, smTv, titleTv;
    private LinearLayout titleLl, dzLl, jdLl, phoneLl, zpLl;
    private TextView title1Tv, dzTv, jdTv, phoneTv;
    private ImageView backIv;
    private WebImageView avatarIv;
    private EditText disEt;
    private TextView preTv, currTv, nexTv, disTv;
    /**
     * Snapshot of the submitted values, filled by submit() and read back by the handler's success
     * case. The region parts hold the current selection, from UserInfo at start or from the region
     * page result.
     */
    private String title, dis, dz, phone, cities, counties, provinces;
    private File cameraFile;
    /**
     * Local URIs for the batch about to be uploaded. It is cleared before each new camera shot or
     * picker result, so an upload sends only the latest selection.
     */
    private List<Uri> mList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dpsz);

        // Restoring cameraFile after initView is enough, because onActivityResult for the camera
        // is delivered after onCreate when the page is recreated.
        initView();
        // 相机在前台时页面被系统销毁重建：取回拍照文件
        if (savedInstanceState != null)
            cameraFile = (File) savedInstanceState.getSerializable("cameraFile");
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keeps the pending camera output file across recreation, so the REQUEST_CAMERA result can
        // still find the photo.
        outState.putSerializable("cameraFile", cameraFile);
    }

    private void initView() {
        backIv = (ImageView) findViewById(R.id.titleleft_iv);
        backIv.setOnClickListener(this);
        titleTv = (TextView) findViewById(R.id.titlename_tv);
        titleTv.setText("店铺设置");

        avatarIv = (WebImageView) findViewById(R.id.iv_avatar);
        avatarIv.setImageUrl(MyApplication.getUserInfo().imgphoto, R.mipmap.avatar_default);

        preTv = (TextView) findViewById(R.id.tv_pre);
        nexTv = (TextView) findViewById(R.id.tv_next);
        currTv = (TextView) findViewById(R.id.tv_curr);
        disTv = (TextView) findViewById(R.id.tv_disc);

        // A null or empty level is shown as 1. For example, a level of "3" gives V2, V3 and V4 for
        // the previous, current and next labels, and 1 gives V0, V1 and V2.
        int level = 1;
        if (MyApplication.getUserInfo().dengji != null && !MyApplication.getUserInfo().dengji.equals(""))
            level = Integer.valueOf(MyApplication.getUserInfo().dengji);
        preTv.setText("V" + (level - 1));
        nexTv.setText("V" + (level + 1));
        currTv.setText("V" + level);
        // The djc format string is filled with the level as text and the user's xydengji value,
        // then parsed as HTML.
        disTv.setText(Html.fromHtml(getString(R.string.djc, level + "", MyApplication.getUserInfo().xydengji)));

        smTv = (TextView) findViewById(R.id.tv_sm);
        smTv.setOnClickListener(this);

        titleLl = (LinearLayout) findViewById(R.id.ll_title);
        titleLl.setOnClickListener(this);
        dzLl = (LinearLayout) findViewById(R.id.ll_dz);
        dzLl.setOnClickListener(this);
        jdLl = (LinearLayout) findViewById(R.id.ll_jd);
        jdLl.setOnClickListener(this);
        phoneLl = (LinearLayout) findViewById(R.id.ll_phone);
        phoneLl.setOnClickListener(this);
        title1Tv = (TextView) findViewById(R.id.tv_title);
        dzTv = (TextView) findViewById(R.id.tv_location);
        jdTv = (TextView) findViewById(R.id.tv_jd);
        phoneTv = (TextView) findViewById(R.id.tv_phone);
        title1Tv.setText(MyApplication.getUserInfo().nickname);
        provinces = MyApplication.getUserInfo().provinces;
        cities = MyApplication.getUserInfo().cities;
        counties = MyApplication.getUserInfo().counties;
        // The region is shown as the three parts joined with no separator.
        dzTv.setText(provinces + cities + counties);
        jdTv.setText(MyApplication.getUserInfo().address);
        phoneTv.setText(MyApplication.getUserInfo().phone);

        disEt = (EditText) findViewById(R.id.et_introduce);
        disEt.setText(MyApplication.getUserInfo().content);

        submitTv = (TextView) findViewById(R.id.tv_submit);
        submitTv.setOnClickListener(this);

        zpLl = (LinearLayout) findViewById(R.id.ll_zp);
        zpLl.setOnClickListener(this);

        gridView = (GridView) findViewById(R.id.grid);
        // The adapter receives the cap so it can decide how many cells to show, including any add
        // cell.
        mAdapter = new ImageAddAdapter(this, albumList, MAX_PIC_NUM);
        gridView.setAdapter(mAdapter);

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A tap exactly one past the last photo is treated as the add slot and opens the
                // camera or picker choice. A tap on a photo asks to delete it, and any position
                // beyond that does nothing.
                if (position == albumList.size()) {
                    selectPhoto();
                } else if (position < albumList.size()) {
                    showDeletePicDialog(position);
                }
            }
        });

        // The existing album is copied into albumList rather than shared, so local edits reach
        // UserInfo only when the handler writes them back.
        UserInfo userInfo = MyApplication.getUserInfo();
        if (userInfo.pic != null) {
            albumList.clear();
            albumList.addAll(userInfo.pic);
            refreshPic();
        }
    }

    private void showDeletePicDialog(final int position) {
        // The position is captured when the dialog opens and is used unchanged when the delete
        // option is confirmed.
        DialogOneItem.show("删除照片", new OnClickInterface() {
            @Override
            public void onClick() {
                deletePic(position);
            }
        });
    }

    /**
     * Sends the photo's server path to the delete endpoint. On ret "0" the handler removes the
     * entry, and on any other ret it shows the server message. No error listener is passed, so a
     * failed request produces no message from here.
     */
    private void deletePic(final int pos) {
        if (pos < albumList.size()) {
            // The common request parameters come from HttpParams; only the photo path is added
            // here.
            HashMap<String, String> params = HttpParams.getRequestNetHashMap(this);
            params.put("pic", albumList.get(pos));
            HttpVolleyRequest<BaseEntity> request = new HttpVolleyRequest<>(this);
            request.HttpVolleyRequestPost("https://api.appserver.example/app/merchant/del_pic", params, BaseEntity.class, new Response.Listener<BaseEntity>() {

                @Override
                public void onResponse(BaseEntity response) {
                    // The position travels in arg1, so the handler removes the entry at that index
                    // once the server confirms.
                    if (response.ret.equals("0")) {
                        Message msg = mHandler.obtainMessage();
                        msg.what = 4;
                        msg.arg1 = pos;
                        mHandler.sendMessage(msg);
                    } else {
                        Message msg = mHandler.obtainMessage();
                        msg.what = 1;
                        msg.obj = response.msg;
                        mHandler.sendMessage(msg);
                    }
                }
            }, null);
        }
    }

    /**
     * Runs the multipart upload off the main thread and returns at once. The progress dialog is
     * shown here and closed in the thread's finally block, on success or failure.
     */
    private void uploadPic() {
        DialogUtil.showProgressDialog(this, "正在提交...");
        new Thread() {
            @Override
            public void run() {
                try {
                    HttpPostUtil u = new HttpPostUtil("https://api.appserver.example/app/merchant/add_pic_t");
                    u.addTextParameter("unid", MyApplication.getUnid());
                    // Fields are named pic1, pic2 and so on after the index in mList, and a file
                    // that cannot be found is skipped without renumbering. For example, with three
                    // URIs where the second does not resolve, only pic1 and pic3 are sent.
                    for (int i = 0; i < mList.size(); i++) {
                        String path = uriToPath(mList.get(i));
                        // An unresolved URI becomes a File with an empty path, which does not
                        // exist, so it falls into the skip branch instead of failing.
                        File file = new File(path == null ? "" : path);
                        int num = i + 1;
                        if (file.exists()) {
                            u.addFileParameter("pic" + num, file);
                        }
                    }

                    // The response body is decoded with the platform default charset and must be a
                    // JSON object with a ret field. A parse or network failure reaches the catch
                    // block and is reported as an upload failure.
                    byte[] b = u.send();
                    String result = new String(b);
                    JSONObject jsonR = new JSONObject(result);
                    if (jsonR.getString("ret").equals("0")) {
                        Message msg = mHandler.obtainMessage();
                        msg.what = 3;
                        // The whole JSON object is handed to the handler, which reads the new
                        // photo paths from it.
                        msg.obj = jsonR;
                        mHandler.sendMessage(msg);
                    } else {
                        Message msg = mHandler.obtainMessage();
                        msg.what = 1;
                        msg.obj = jsonR.getString("msg");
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

    /**
     * Routes results by request code: 100 is the shop name, 101 the region from the web page, 102
     * the phone and 103 the street address. Any other code is a photo source. Cancelled results
     * (not RESULT_OK) are ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (requestCode == 100) {
                if (data != null) {
                    title1Tv.setText(data.getStringExtra("key"));
                }
            } else if (requestCode == 101) {
                if (data != null) {
                    // The region page returns its three parts as separate extras. They are kept in
                    // fields so submit() can send them, since the label only holds the joined
                    // text.
                    provinces = data.getStringExtra("provinces");
                    cities = data.getStringExtra("cities");
                    counties = data.getStringExtra("counties");
                    dzTv.setText(provinces + cities + counties);
                }
            } else if (requestCode == 102) {
                if (data != null) {
                    phoneTv.setText(data.getStringExtra("key"));
                }
            } else if (requestCode == 103) {
                if (data != null) {
                    jdTv.setText(data.getStringExtra("key"));
                }
            } else {
                // Photo results are handled only when external storage is present and SdUtil
                // reports more than 2 units free; otherwise the selection is dropped with no
                // message.
                if (SdUtil.ExitSdCard() && SdUtil.getSdFreeSize() > 2) {
                    switch (requestCode) {
                        case 4:
                            // Code 4 is the request code launchSelectPic passes to the picker, and
                            // null URIs in its result are filtered out before upload.
                            List<Uri> mSelected = PicturePickerUtils.obtainResult(data);
                            if (mSelected != null) {
                                mList.clear();
                                for (Uri u : mSelected) {
                                    if (u != null)
                                        mList.add(u);
                                }
                                uploadPic();
                            }
                            break;
                        // The camera result is used only if the file named before launch now
                        // exists, for example after the user confirms the shot.
                        case REQUEST_CAMERA:
                            if (cameraFile != null && cameraFile.exists()) {
                                mList.clear();
                                mList.add(Uri.fromFile(cameraFile));
                                uploadPic();
                            }
                            break;
                    }
                }
            }
        }
    }

    /**
     * Resolves a content URI to a file path by querying the MediaStore DATA column, and returns
     * null when the column is missing, the cursor is empty, or the value is null or the text
     * "null".
     */
    private String uriToPath(Uri url) {
        String picturePath = null;
        String[] filePathColumn = {MediaStore.Images.Media.DATA};
        Cursor cursor = getContentResolver().query(url, filePathColumn, null, null, null);
        if (cursor != null) {
            int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
            picturePath = cursor.moveToFirst() && columnIndex >= 0 ? cursor.getString(columnIndex) : null;
            cursor.close();
            if (picturePath == null || picturePath.equals("null")) {
                picturePath = null;
            }
        } else {
            // With no cursor, as a file URI from the camera can give, the URI path itself is tried
            // as a file and used only if it exists.
            File file = new File(url.getPath());
            if (file.exists()) {
                picturePath = file.getAbsolutePath();
            }
        }
        return picturePath;
    }

    /**
     * Reads the four text fields and checks them in order: name, introduction, street address,
     * phone. The first empty one produces a toast through the handler and nothing is sent. The
     * region is not checked.
     */
    private void submit() {
        // These values are stored in fields rather than locals because the handler's success case
        // copies them into UserInfo after the thread finishes.
        title = title1Tv.getText().toString().trim();
        dis = disEt.getText().toString().trim();
        dz = jdTv.getText().toString().trim();
        phone = phoneTv.getText().toString().trim();

        if (title.length() == 0) {
            Message msg = mHandler.obtainMessage();
            msg.what = 1;
            msg.obj = "请输入店铺名！";
            mHandler.sendMessage(msg);
        } else if (dis.length() == 0) {
            Message msg = mHandler.obtainMessage();
            msg.what = 1;
            msg.obj = "请输入店铺介绍！";
            mHandler.sendMessage(msg);
        } else if (dz.length() == 0) {
            Message msg = mHandler.obtainMessage();
            msg.what = 1;
            msg.obj = "请输入店铺地址！";
            mHandler.sendMessage(msg);
        } else if (phone.length() == 0) {
            Message msg = mHandler.obtainMessage();
            msg.what = 1;
            msg.obj = "请输入手机号！";
            mHandler.sendMessage(msg);
        } else {
            // All values are sent as text fields in one POST on a worker thread, and the progress
            // dialog is closed in finally whatever the outcome.
            DialogUtil.showProgressDialog(this, "正在提交...");
            new Thread() {
                @Override
                public void run() {
                    try {
                        HttpPostUtil u = new HttpPostUtil("https://api.appserver.example/app/merchant/release_set");
                        u.addTextParameter("unid", MyApplication.getUnid());
                        u.addTextParameter("nickname", title);
                        u.addTextParameter("content", dis);
                        u.addTextParameter("address", dz);
                        u.addTextParameter("phone", phone);
                        u.addTextParameter("provinces", provinces);
                        u.addTextParameter("cities", cities);
                        u.addTextParameter("counties", counties);
                        // OutOfMemoryError is an Error, not an Exception, so the outer catch would
                        // not see it; this inner catch turns it into the same failure message.
                        try {
                            byte[] b = u.send();
                            String result = new String(b);
                            JSONObject jsonR = new JSONObject(result);
                            if (jsonR.getString("ret").equals("0")) {
                                Message msg = mHandler.obtainMessage();
                                msg.what = 0;
                                // The server message is shown as the success toast before the
                                // screen closes.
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

    /**
     * Created when the activity is constructed on the main thread, so it is bound to the main
     * looper and every case runs there. Code 0 means settings were saved, 1 shows the text in obj
     * as a toast, 3 means photos were uploaded, and 4 means a photo was deleted.
     */
    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // Only on success are the submitted values written into the shared UserInfo
                    // and stored through setUserInfo, and then the screen closes.
                    UserInfo userInfo = MyApplication.getUserInfo();
                    userInfo.nickname = title;
                    userInfo.provinces = provinces;
                    userInfo.cities = cities;
                    userInfo.counties = counties;
                    userInfo.address = dz;
                    userInfo.content = dis;
                    userInfo.phone = phone;
                    MyApplication.setUserInfo(userInfo);

                    ToastUtil.show(DpszActivity.this, (String) msg.obj);
                    finish();
                    break;
                case 1:
                    ToastUtil.show(DpszActivity.this, (String) msg.obj);
                    break;
                case 3:
                    JSONObject object = (JSONObject) msg.obj;
                    UserInfo userInfo3 = MyApplication.getUserInfo();
                    try {
                        // The data field is itself a JSON string, so it is parsed again to reach
                        // the list of new server paths, which are appended after the existing
                        // photos.
                        JSONArray pathList = new JSONObject(object.getString("data")).getJSONArray("list");
                        for (int i = 0; i < pathList.length(); i++) {
                            albumList.add((String) pathList.opt(i));
                        }

                        // UserInfo.pic is rebuilt from albumList so the stored album matches the
                        // grid; a missing list is created first.
                        if (userInfo3.pic != null)
                            userInfo3.pic.clear();
                        else
                            userInfo3.pic = new ArrayList<>();
                        userInfo3.pic.addAll(albumList);
                        MyApplication.setUserInfo(userInfo3);

                        refreshPic();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                case 4:
                    int pos = msg.arg1;
                    // The index is checked again because albumList may have shrunk while the
                    // delete request was in flight.
                    if (pos < albumList.size()) {
                        albumList.remove(pos);
                        UserInfo userInfo4 = MyApplication.getUserInfo();
                        if (userInfo4.pic != null)
                            userInfo4.pic.clear();
                        else
                            userInfo4.pic = new ArrayList<>();
                        userInfo4.pic.addAll(albumList);
                        MyApplication.setUserInfo(userInfo4);
                        refreshPic();
                    }
                    break;
            }
            return false;
        }
    });

    /**
     * Offers taking a photo or choosing from the gallery. Each path checks its permission first,
     * and on Android M and later it continues in onRequestPermissionsResult.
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
        // Before Android M, permissions are granted at install time, so the camera starts
        // directly; otherwise a request with code 10 is made and its result decides.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            launchCamera();
        } else {
            PermissionsUtils.explainAndRequestPermission(this, android.Manifest.permission.CAMERA, 10,
                    R.string.camera_permission_explanation_title, R.string.camera_permission_explanation);
        }
    }

    /**
     * Request code for the camera result; it differs from 4 so onActivityResult can tell the two
     * photo sources apart.
     */
    private static final int REQUEST_CAMERA = 1;

    private void launchCamera() {
        if (!SdUtil.ExitSdCard()) {
            showToast("请检查是否插入外部存储器");
        } else {
            // The file name carries the current time in milliseconds so each shot gets its own
            // file, and the parent folder is created because the camera app writes to this exact
            // path.
            cameraFile = new File(Environment.getExternalStorageDirectory().getAbsolutePath(), "/appdata/picture" + System.currentTimeMillis() + ".jpg");
            cameraFile.getParentFile().mkdirs();
            Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
            // EXTRA_OUTPUT makes the camera save the full image to cameraFile, so the result
            // intent is not read and the file is checked instead.
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cameraFile));
            try {
                startActivityForResult(intent, REQUEST_CAMERA);
            } catch (ActivityNotFoundException exception) {
                showToast("没有可用的相机！");
            }
        }
    }

    /**
     * Same pattern as the camera path, using storage read permission and request code 11.
     */
    private void handleSelectPicPermission() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            launchSelectPic();
        } else {
            PermissionsUtils.explainAndRequestPermission(this, android.Manifest.permission.READ_EXTERNAL_STORAGE, 11,
                    R.string.read_storage_permission_explanation_title, R.string.read_storage_permission_explanation);
        }
    }

    private void launchSelectPic() {
        // The picker may return only the remaining capacity, for example 3 when 6 of the 9 photos
        // already exist. Its own camera is turned off, since the camera has a separate path.
        int num = MAX_PIC_NUM - albumList.size();
        Picker.from(this)
                .count(num)
                .enableCamera(false)
                .setEngine(new GlideEngine())
                .forResult(4);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // The shared permissions manager is told about every result first, and then codes 10 and
        // 11 continue their pending actions. Only the first grant result is checked, because each
        // request asks for a single permission.
        PermissionsManager.getInstance().notifyPermissionsChange(permissions, grantResults);
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 10:
                boolean cameraPermissionGranted = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
                if (cameraPermissionGranted) {
                    launchCamera();
                } else {
                    ToastUtil.show(this, "相机权限不足！");
                }
                break;
            case 11:
                boolean storagePermissionGranted = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
                if (storagePermissionGranted) {
                    launchSelectPic();
                } else {
                    ToastUtil.show(this, "读取存储权限不足！");
                }
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // Each editable row opens a child screen with the request code that onActivityResult
        // expects: 100 for the name, 101 for the region page with its right button shown, 103 for
        // the street and 102 for the phone.
        switch (v.getId()) {
            case R.id.tv_submit:
                submit();
                break;
            case R.id.tv_sm:
                startActivity(new Intent(this, HtmlActivity.class).putExtra("url", "https://www.appserver.example/page.php?cid=12"));
                break;
            case R.id.ll_title:
                startActivityForResult(new Intent(this, EditInfoActivity.class).putExtra("title", "请输入店铺名"), 100);
                break;
            case R.id.ll_dz:
                startActivityForResult(new Intent(this, HtmlActivity.class).putExtra("url", "https://www.appserver.example/city/change.php").putExtra("isShowRight", true), 101);
                break;
            case R.id.ll_jd:
                startActivityForResult(new Intent(this, EditInfoActivity.class).putExtra("title", "请输入街道地址"), 103);
                break;
            case R.id.ll_phone:
                startActivityForResult(new Intent(this, EditInfoActivity.class).putExtra("title", "请输入手机号"), 102);
                break;
            case R.id.ll_zp:
                selectPhoto();
                break;
            case R.id.titleleft_iv:
                finish();
                break;
        }
    }

    /**
     * Resizes the grid before notifying the adapter, so the new height covers the current item
     * count.
     */
    private void refreshPic() {
        setListViewHeightBasedOnChildren();
        if (mAdapter != null)
            mAdapter.notifyDataSetChanged();
    }

    /**
     * Gives the grid a fixed height that fits all rows, presumably so it can sit inside a
     * scrolling parent without scrolling on its own.
     */
    private void setListViewHeightBasedOnChildren() {
        if (mAdapter == null)
            return;

        int totalHeight = 0;
        try {
            // one measured item per row of four columns
            for (int i = 0; i < mAdapter.getCount(); ) {
                // Each row is measured from its first item with unspecified size; the other three
                // items in the row are assumed to be the same height.
                View listItem = mAdapter.getView(i, null, gridView);
                listItem.measure(0, 0);
                // Each row adds its measured height plus 5dp of spacing. For example, 6 adapter
                // items give rows starting at 0 and 4, so the total is two item heights plus 10dp.
                totalHeight += listItem.getMeasuredHeight() + PxDpUtil.dip2px(this, 5.0F);
                int col = 4;
                i = i + col;
            }
        } catch (OutOfMemoryError e) {
        }

        ViewGroup.LayoutParams params = gridView.getLayoutParams();
        // A fixed 38dp is added below the rows. If measuring ran out of memory, the height reached
        // so far is used.
        params.height = totalHeight + PxDpUtil.dip2px(this, 38.0F);
        gridView.setLayoutParams(params);
    }
}
