/*
 * Shows the web page named by the intent's "url" extra under the title from its "name" extra, with
 * JavaScript on and caching off. The activity itself is exposed to page scripts as window.android.
 * Page alerts become native dialogs, and the back key steps back through the WebView history
 * before the screen closes.
 */
package vip.shishuo.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import android.support.v7.app.AlertDialog;

import vip.shishuo.base.BaseActivity;

import vip.shishuo.R;

/**
 * 用户协议的web页面
 */
public class UserAgreementWebActivity extends BaseActivity {
    private WebView webView;
    private String url;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState) ;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_user_agreement_web);
        webView = (WebView)this.findViewById(R.id.web_webview);

        Intent intent=getIntent();
        String name=intent.getStringExtra("name");
        url = intent.getStringExtra("url");
        Log.i("web参数:"+name,url);
        ((ImageView)findViewById(R.id.img_back1)).setOnClickListener(v -> onBackClick(v));
        ((TextView)findViewById(R.id.txt_title_name1)).setText(name);
        // Registers this activity under the name "android", so page scripts can reach only its
        // @JavascriptInterface methods, here getClient.
        webView.addJavascriptInterface(this,"android");
        webView.setWebChromeClient(webChromeClient);
        webView.setWebViewClient(webViewClient);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        // LOAD_NO_CACHE loads the page from the network each time rather than from cache.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setSupportZoom(false);
        webSettings.setBuiltInZoomControls(false);
        webView.loadUrl(url);
    }
    private void onBackClick(View v){
        finish();
    }
    private WebViewClient webViewClient = new WebViewClient() {

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {

        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Delegating to the default returns false, so links load inside this WebView instead
            // of opening another app.
            return super.shouldOverrideUrlLoading(view, url);

        }
        @Override
        public void onPageFinished(WebView view, String url) {

        }
    };
    private WebChromeClient webChromeClient = new WebChromeClient() {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            Log.i("WebActivity", "网页标题:" + title);
        }
        @Override
        public boolean onJsAlert(WebView view, String url, String message,JsResult result) {
            // Returning true below tells the WebView the alert was handled. result.confirm()
            // unblocks the page script at once, without waiting for the user to press the button.
            AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext());
            builder.setMessage(message).setPositiveButton("确定",null);
            builder.setCancelable(false);
            builder.create().show();
            result.confirm();
            return true;
        };
    };
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Log.i("WebActivity","是否有上一个页面:"+webView.canGoBack());
        // Only the back key with history to return to is consumed; any other key, or back on the
        // first page, goes to the default handling, which closes the activity.
        if (webView.canGoBack() && keyCode == KeyEvent.KEYCODE_BACK) {
            webView.goBack();//返回上一页面
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 在html中通过window.android.getClient()调用
     */
    @JavascriptInterface
    public void getClient(String msg) {
        Log.i("WebActivity", "html调用客户端:" + msg);
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Destroying the WebView releases its native resources; clearing the field drops the
        // activity's reference to it.
        webView.destroy();
        webView = null;
    }
}
