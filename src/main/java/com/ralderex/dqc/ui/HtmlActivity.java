/*
 * Shows a web page from the intent's "url" extra, joined with the device unid and app name, titles
 * the screen with the page's own title, and gives the page a jsObj bridge. Through that bridge the
 * page can return a province, city and county to the caller, set a check flag on the shared
 * UserInfo and open MainBusinessActivity, or simply close the screen. When the save text is shown,
 * tapping it fetches the address parts from the city-info endpoint and returns them through the
 * handler, so both address paths end in setResult and finish.
 */
package com.ralderex.dqc.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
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

public class HtmlActivity extends BaseActivity implements View.OnClickListener {

    private WebView wv;
    private String url = "";
    /**
     * From the boolean extra "is"; true hides the title bar.
     */
    private boolean isHideTitle = false;
    private boolean isShowRight = false;
    private RelativeLayout titleRl;
    private ImageView backIv;
    private TextView titleTv;
    private TextView saveTv;

    /**
     * Written by the network callback in getAddress, then read by the handler when it builds the
     * result.
     */
    private String provinces;
    private String cities;
    private String counties;

    /**
     * Message 0 is sent only after the address fields are filled; it returns them as RESULT_OK
     * extras named provinces, cities and counties, then closes the screen.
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
        // UrlJoin.MakeURL merges the "url" extra with the unid and app_name parameters; the
        // WebView loads this result.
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
            saveTv = (TextView) findViewById(R.id.titleright_tv);
            saveTv.setVisibility(View.VISIBLE);
            saveTv.setText("保存");
            saveTv.setOnClickListener(this);
        }
        wv = (WebView) findViewById(R.id.content_wv);
        wv.getSettings().setJavaScriptEnabled(true);
        // Lets page scripts open windows without a user gesture.
        wv.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);

        WebChromeClient wvcc = new WebChromeClient() {
            // Keeps the header text in step with the title of whichever page is currently loaded.
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                titleTv.setText(title);
            }
        };
        wv.setWebChromeClient(wvcc);

        // setAcceptThirdPartyCookies exists only from Android 5.0, hence the version check; it
        // lets this WebView accept cookies from other domains.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.setAcceptThirdPartyCookies(wv, true);
        }

        wv.loadUrl(url);
        wv.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // 非http(s)链接交给系统处理
                if (url.startsWith("http:") || url.startsWith("https:")) {
                    // false means the WebView loads http and https links itself.
                    return false;
                } else {
                    // A URI that no installed app can open throws; the exception is ignored and
                    // true is still returned, so the WebView does not try to load it.
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        startActivity(intent);
                    } catch (Exception e) {
                    }
                    return true;
                }
            }
        });
        // Page scripts reach the methods below as jsObj; only those marked @JavascriptInterface
        // are exposed.
        wv.addJavascriptInterface(getHtmlObject(), "jsObj");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // 使用软件渲染
            wv.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
    }

    private Object getHtmlObject() {
        Object insertObj = new Object() {

            // Returns the page's address parts as the activity result directly, without the
            // handler or the address fields.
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
            public void gotoMain() {//Android为供JS调用的方法
                        // Sets room_check to "1" on the stored user info and saves it before
                        // switching to the main business screen.
                        UserInfo info = MyApplication.getUserInfo();
                        info.room_check = "1";
                        MyApplication.setUserInfo(info);
                        startActivity(new Intent(HtmlActivity.this, MainBusinessActivity.class));
                        finish();
            }
            @JavascriptInterface
            public void carBack() {
                UserInfo info = MyApplication.getUserInfo();
                // Same flow as gotoMain, but for car_check.
                info.car_check = "1";
                MyApplication.setUserInfo(info);
                startActivity(new Intent(HtmlActivity.this, MainBusinessActivity.class));
                finish();
            }

            // Lets the page close the screen without setting any result.
            @JavascriptInterface
            public void goBack() {
                finish();
            }

        };
        return insertObj;
    }

    /**
     * Only ret "0" with non-null data fills the fields and signals the handler. Any other ret,
     * null data or a failed request (no error listener is passed) leaves the screen open.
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
        // Back closes without a result; the save text, wired only when isShowRight is true, starts
        // the address request.
        switch (v.getId()) {
            case R.id.titleleft_iv:
                finish();
                break;
            case R.id.titleright_tv:
                getAddress();
                break;
        }
    }
}
