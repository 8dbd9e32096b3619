/*
 * Displays either an HTML string or a URL from the intent in a WebView, with a title bar and a
 * share button. onCreate builds share data from the intent's name and url plus fixed title, reward
 * and image values, passes it to ShareDialog, and registers a receiver for album-detail
 * broadcasts. The receiver shows a toast for WeChat share results that arrive with the
 * AlbumDetailsActivity action. The back key walks the WebView history before it closes the
 * activity.
 */
package vip.shishuo.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import unnamed.ShareDialog;

import vip.shishuo.model.Constant;
import vip.shishuo.R;
import vip.shishuo.base.BaseActivity;
import vip.shishuo.model.SdShareData;
import vip.shishuo.view.ActionBarView;

public class WebViewActivity extends BaseActivity {

    private WebView webView;

    private IWXAPI wxApi;
    private ShareDialog shareHelper;
    private SdShareData shareData;

    @Override
    public void setStatusBarView(View statusBar) {
        statusBar.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        wxApi = WXAPIFactory.createWXAPI(this, Constant.APP_ID);
        super.onCreate(savedInstanceState);
        // Must come before setContentView, or Android throws when the window feature is requested.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_web_view);

        initWebView();
        loadContent();
        Intent intent = getIntent();
        String name = intent.getStringExtra("name");
        String url = intent.getStringExtra("url");
        Log.e("shareinfo", url+" name");
        shareData = new SdShareData();
        shareData.setShareUrl(url);
        shareData.setShareTitle(getResources().getString(R.string.app_name) + "分享");
        // name + "" turns a missing name extra into the text "null" rather than passing null on.
        shareData.setShareContent(name + "");
        shareData.setShareGainMoney("0.0");
        shareData.setShareImage("http://img.sample-host.example/upload/images/sdlogo.png");

        shareHelper = new ShareDialog(this,shareData, wxApi, 1);
        // Unregistered in onDestroy before super.onDestroy. The filter takes subscription and
        // purchase changes as well as the plain share-result action.
        albumReceiver = new AlbumDetailsReceiver();
        IntentFilter filter2 = new IntentFilter();
        filter2.addAction("AlbumDetailsActivity.sub_change");
        filter2.addAction("AlbumDetailsActivity.buy_change");
        filter2.addAction("AlbumDetailsActivity");
        registerReceiver(albumReceiver, filter2);

        ((ImageView) findViewById(R.id.img_back1)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        ((TextView) findViewById(R.id.txt_title_name1)).setText(name);

        ((ImageView) findViewById(R.id.img_right1)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (shareHelper != null) {
                    // The first argument is the same action string the receiver filters on for
                    // share results.
                    shareHelper.show("AlbumDetailsActivity", "", 1);
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(albumReceiver);
        super.onDestroy();
    }

    /**
     * LOAD_CACHE_ELSE_NETWORK serves any cached copy even when it is stale, so a changed page may
     * not show until the cache is cleared. The client overrides only call super.
     */
    public void initWebView() {
        webView = (WebView) findViewById(R.id.web_webview);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }
        });
    }

    /**
     * The html extra wins over url. It is loaded with a null base URL, which WebView treats as
     * about:blank, so relative links and resources inside that HTML do not resolve.
     */
    public void loadContent() {
        Intent intent = getIntent();
        String name = intent.getStringExtra("name");
        String url = intent.getStringExtra("url");

        ActionBarView titleBar = (ActionBarView) findViewById(R.id.generation_qr_code_title);
        titleBar.configure(name + "", null, 0, -1, -1, backClickListener);

        if (getIntent().getStringExtra("html") != null) {
            String html = getIntent().getStringExtra("html");
            webView.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
        } else {
            webView.loadUrl(url);
        }

    }

    /**
     * Back steps through the WebView history first and consumes the key. With no history it calls
     * finish and still passes the event on to the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
            if (webView.canGoBack()) {
                webView.goBack();
                return true;
            } else {
                finish();
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    private View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                default:
                    break;
                case R.id.img_back:
                    finish();
                    break;
            }
        }
    };

    /**
     * Only the plain AlbumDetailsActivity action shows anything: it maps the wechatResult extra,
     * default 1, to a toast string in the same way as UserQRCodeActivity. The sub_change and
     * buy_change actions return at the action check.
     */
    class AlbumDetailsReceiver extends BroadcastReceiver {

        private AlbumDetailsReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("AlbumDetailsActivity.sub_change")) {
                boolean isSub = intent.getBooleanExtra("isSub", false);
            }

            if (!intent.getAction().equals("AlbumDetailsActivity")) {
                return;
            }

            int result = intent.getIntExtra("wechatResult", 1);
            int resId;
            switch (result) {
                case BaseResp.ErrCode.ERR_OK:
                    resId = R.string.errcode_success;
                    break;
                case BaseResp.ErrCode.ERR_USER_CANCEL:
                    resId = R.string.errcode_cancel;
                    break;
                case BaseResp.ErrCode.ERR_AUTH_DENIED:
                    resId = R.string.errcode_deny;
                    break;
                case BaseResp.ErrCode.ERR_UNSUPPORT:
                    resId = R.string.errcode_unsupported;
                    break;
                default:
                    resId = R.string.errcode_unknown;
                    break;
            }

            Toast.makeText(WebViewActivity.this, resId, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Assigned in onCreate right before registerReceiver, so it is set by the time onDestroy
     * unregisters it.
     */
    private AlbumDetailsReceiver albumReceiver;
}
