/*
 * Hosts a web page in a WebView, loaded from the launching intent's URL joined with the device
 * unid and app name, and lets the page end the screen through a JavaScript bridge named jsObj. The
 * page can hand a province, city and county straight back to the caller. Alternatively, the native
 * save button fetches them from the city-info endpoint and returns them through the handler; both
 * paths end in setResult and finish. Two other page callbacks set a check flag on the shared
 * UserInfo and jump to MainBusinessActivity. File inputs in the page open the system image picker,
 * and its result is routed back to whichever WebView callback is pending.
 */
package com.ralderex.dqc.ui;

import android.annotation.TargetApi;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.ralderex.dqc.MyApplication;
import com.ralderex.dqc.R;
import com.ralderex.dqc.entity.BaseDataEntity;
import com.ralderex.dqc.entity.UserInfo;
import com.ralderex.dqc.http.HttpParams;
import com.ralderex.dqc.http.HttpVolleyRequest;
import com.ralderex.dqc.utils.UrlJoin;

import java.util.HashMap;

public class Html2Activity extends BaseActivity implements View.OnClickListener {

    private WebView wv;
    /**
     * Full page address built in onCreate; it stays empty until then.
     */
    private String url = "";
    /**
     * Set from the boolean extra "is"; when true the whole title bar is hidden.
     */
    private boolean isHideTitle = false;
    /**
     * Set from the "isShowRight" extra; only then is the right-hand save text shown and wired to
     * fetch the address.
     */
    private boolean isShowRight = false;
    private RelativeLayout titleRl;
    private ImageView backIv;
    private TextView titleTv;
    private TextView saveTv;

    /**
     * Address parts written by the network callback in getAddress and read by the handler when it
     * builds the result intent.
     */
    private String provinces;
    private String cities;
    private String counties;

    /**
     * Bound to the thread that creates the activity. Message 0 is sent only after the three
     * address fields are filled; it returns them as RESULT_OK extras under the keys provinces,
     * cities and counties, then closes the screen.
     */
    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    Intent intent = new Intent();
                    intent.putExtra("provinces", provinces);
                    intent.putExtra("cities", cities);
                    intent.putExtra("counties", counties);
                    setResult(RESULT_OK, intent);
                    finish();
                    break;
            }
            return false;
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_html);
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("unid", MyApplication.getUnid());
        map.put("app_name", getString(R.string.app_name));
        // UrlJoin.MakeURL merges the "url" extra with the unid and app_name parameters, and the
        // WebView loads the result.
        url = UrlJoin.MakeURL(getIntent().getStringExtra("url"),map);
        isHideTitle = getIntent().getBooleanExtra("is", false);
        isShowRight = getIntent().getBooleanExtra("isShowRight", false);
        initView();
    }

    private void initView() {
        titleRl = (RelativeLayout) findViewById(R.id.title_rl);
        backIv = (ImageView) findViewById(R.id.titleleft_iv);
        backIv.setOnClickListener(this);
        titleTv = (TextView) findViewById(R.id.titlename_tv);
        if (isHideTitle) {
            titleRl.setVisibility(View.GONE);
        }
        if (isShowRight){
            // saveTv is looked up only in this branch, so it stays null when the save button is
            // not requested.
            saveTv = (TextView) findViewById(R.id.titleright_tv);
            saveTv.setVisibility(View.VISIBLE);
            saveTv.setText("保存");
            saveTv.setOnClickListener(this);
        }
        wv = (WebView) findViewById(R.id.content_wv);
        wv.loadUrl(url);
        WebSettings settings = wv.getSettings();
        settings.setLoadWithOverviewMode(true);
        // Needed for page scripts to call the jsObj methods registered below.
        settings.setJavaScriptEnabled(true);// 启用JavaScript

        wv.setWebChromeClient(new WebChromeClient() {
            // Single-Uri variants without @Override, for WebView versions before Android 5.0. Each
            // stores its callback in uploadMessage for onActivityResult to answer.
            public void openFileChooser(ValueCallback<Uri> uploadMsg) {

                uploadMessage = uploadMsg;
                openImageChooserActivity();
            }

            public void openFileChooser( ValueCallback uploadMsg, String acceptType )
            {
                uploadMessage = uploadMsg;
                openImageChooserActivity();
            }

            public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
                uploadMessage = uploadMsg;
                openImageChooserActivity();
            }

            // Android 5.0+ path. Returning true commits this activity to calling the stored array
            // callback once, even with null on cancel, which onActivityResultAboveL does.
            public boolean onShowFileChooser(WebView mWebView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
                uploadMessageAboveL = filePathCallback;

                openImageChooserActivity();
                return true;
            }
        });
        wv.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // 非http(s)链接交给系统处理
                if (url.startsWith("http:") || url.startsWith("https:")) {
                    // Returning false lets the WebView load http and https links itself.
                    return false;
                } else {
                    // If no app can handle the URI, the exception is ignored; true is still
                    // returned so the WebView never tries to load the non-web link.
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        startActivity(intent);
                    } catch (Exception e) {
                    }
                    return true;
                }
            }
        });
        // Exposes the object below to page scripts as jsObj; only its @JavascriptInterface methods
        // are callable.
        wv.addJavascriptInterface(getHtmlObject(), "jsObj");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // 使用软件渲染
            wv.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
    }

    /**
     * Builds the bridge object; its methods run when page scripts call them, on a WebView thread
     * rather than the UI thread.
     */
    private Object getHtmlObject() {
        Object insertObj = new Object() {

            @JavascriptInterface
            public void gotoMain() {//Android为供JS调用的方法
                // Sets room_check to "1" on the stored user info and saves it back, then opens the
                // main business screen and closes this one.
                UserInfo info = MyApplication.getUserInfo();
                info.room_check = "1";
                MyApplication.setUserInfo(info);
                startActivity(new Intent(Html2Activity.this, MainBusinessActivity.class));
                finish();
            }

            // Page-supplied address parts go straight into the result intent, bypassing the fields
            // and the handler used by the native save button.
            @JavascriptInterface
            public void getAddress(String provinces, String cities, String counties) {
                Intent intent = new Intent();
                intent.putExtra("provinces", provinces);
                intent.putExtra("cities", cities);
                intent.putExtra("counties", counties);
                setResult(RESULT_OK, intent);
                finish();
            }

            @JavascriptInterface
            public void carBack() {
                UserInfo info = MyApplication.getUserInfo();
                // Same flow as gotoMain, but it sets car_check instead of room_check.
                info.car_check = "1";
                MyApplication.setUserInfo(info);
                startActivity(new Intent(Html2Activity.this, MainBusinessActivity.class));
                finish();
            }

        };
        return insertObj;
    }

    /**
     * Sends the common request parameters from HttpParams to the city-info endpoint. Only ret "0"
     * with non-null data fills the address fields and signals the handler; any other ret or null
     * data leaves the screen open. No error listener is passed, so a failed request has no effect
     * here.
     */
    private void getAddress() {
        HashMap<String, String> map = HttpParams.getRequestNetHashMap(this);
        String url = "https://api.travelapp.example/app/user/getcityinfo";
        HttpVolleyRequest<BaseDataEntity> request = new HttpVolleyRequest<>(this);
        request.HttpVolleyRequestPost(url, map, BaseDataEntity.class, new Response.Listener<BaseDataEntity>() {
            @Override
            public void onResponse(BaseDataEntity response) {
                if ("0".equals(response.ret)) {
                    if (response.data != null) {
                        provinces = response.data.provinces;
                        cities = response.data.cities;
                        counties = response.data.counties;
                        mHandler.sendEmptyMessage(0);
                    }
                }
            }
        }, null);
    }

    @Override
    public void onClick(View v) {
        // The back arrow closes without setting a result; the save text, wired only when
        // isShowRight is true, starts the address request.
        switch (v.getId()) {
            case R.id.titleleft_iv:
                finish();
                break;
            case R.id.titleright_tv:
                getAddress();
                break;
        }
    }


    //wv拍照上传部分
    private static final int FILE_CHOOSER_RESULT_CODE = 10000;
    /**
     * Pending callback from the pre-5.0 openFileChooser variants; it is cleared once a value is
     * delivered.
     */
    private ValueCallback<Uri> uploadMessage;
    /**
     * Pending callback from onShowFileChooser; onActivityResultAboveL clears it after delivery.
     */
    private ValueCallback<Uri[]> uploadMessageAboveL;

    /**
     * Offers any openable image source through a system chooser; the reply arrives in
     * onActivityResult under FILE_CHOOSER_RESULT_CODE.
     */
    private void openImageChooserActivity() {
        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
        i.addCategory(Intent.CATEGORY_OPENABLE);
        i.setType("image/*");
        startActivityForResult(Intent.createChooser(i, "Image Chooser"), FILE_CHOOSER_RESULT_CODE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (requestCode == FILE_CHOOSER_RESULT_CODE) {
            // When neither callback is set, nothing is waiting, so the result is dropped.
            if (null == uploadMessage && null == uploadMessageAboveL) return;
            // A cancel or a missing intent yields null, which still tells the page that no file
            // was chosen.
            Uri result = intent == null || resultCode != RESULT_OK ? null : intent.getData();
            // The array callback takes precedence if both are set.
            if (uploadMessageAboveL != null) {
                onActivityResultAboveL(requestCode, resultCode, intent);
            } else if (uploadMessage != null) {
                uploadMessage.onReceiveValue(result);
                uploadMessage = null;
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void onActivityResultAboveL(int requestCode, int resultCode, Intent intent) {
        if (requestCode != FILE_CHOOSER_RESULT_CODE || uploadMessageAboveL == null)
            return;
        // Stays null on cancel or a null intent, which the WebView treats as no selection.
        Uri[] results = null;
        if (resultCode == RESULT_OK) {
            if (intent != null) {
                String dataString = intent.getDataString();
                ClipData clipData = intent.getClipData();
                // Multiple selections arrive as ClipData; for example, three picked images give a
                // three-element array.
                if (clipData != null) {
                    results = new Uri[clipData.getItemCount()];
                    for (int i = 0; i < clipData.getItemCount(); i++) {
                        ClipData.Item item = clipData.getItemAt(i);
                        results[i] = item.getUri();
                    }
                }
                // When a single data URI is present, it replaces any ClipData array with a
                // one-element array.
                if (dataString != null)
                    results = new Uri[]{Uri.parse(dataString)};
            }
        }
        // Delivering and then clearing the callback lets the next file input start a fresh
        // chooser.
        uploadMessageAboveL.onReceiveValue(results);
        uploadMessageAboveL = null;
    }
}
