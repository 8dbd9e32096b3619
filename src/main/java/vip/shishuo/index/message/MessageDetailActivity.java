/*
 * Shows one message. The message arrives as a JSON string in the "message" extra and is parsed
 * with Gson into SdMessage. Its title fills two title views and its HTML content is rendered in a
 * WebView. The back key first walks back through the WebView's history and closes the screen only
 * when there is none.
 */
package vip.shishuo.index.message;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.google.gson.Gson;

import vip.shishuo.base.BaseActivity;

import vip.shishuo.R;
import vip.shishuo.model.SdMessage;
import vip.shishuo.view.ActionBarView;

public class MessageDetailActivity extends BaseActivity {
    private View.OnClickListener backClickListener = view -> MessageDetailActivity.this.onBackClick(view);

    private WebView webView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because Android rejects window features requested after
        // the content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_message_detail_webview);

        webView = findViewById(R.id.web_webview);
        // Setting any WebViewClient keeps link clicks inside this WebView instead of handing them
        // to a browser. Both overrides only delegate to the default behavior.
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

        Intent intent = getIntent();
        String json_message = intent.getStringExtra("message");
        SdMessage message = new Gson().fromJson(json_message, SdMessage.class);

        ((ActionBarView) findViewById(R.id.generation_qr_code_title)).configure("" + message.getTitle(), null, 0, -1, -1, backClickListener);

        // With no content the WebView stays blank; otherwise the content is loaded as UTF-8 HTML
        // with no base URL.
        if (message.getContent() != null) {
            String content = message.getContent();
            webView.loadDataWithBaseURL(null, content, "text/html", "utf-8", null);
        }

        findViewById(R.id.img_back1).setOnClickListener(view -> MessageDetailActivity.this.onCloseClick(view));

        ((TextView) findViewById(R.id.txt_title_name1)).setText(message.getTitle());
    }

    private void onCloseClick(View view) {
        finish();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private void onBackClick(View view) {
        if (view.getId() == R.id.img_back) {
            finish();
        }
    }

    /*
     * 重写返回键 实现网页导航功能
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // A page reached from the message can be stepped back from; back closes the screen
            // only when there is no history left.
            if (webView.canGoBack()) {
                webView.goBack();
                return true;
            }
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }
}
