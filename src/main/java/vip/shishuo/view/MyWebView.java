/*
 * Web view that tells a listener when its rendered content height changes: each draw compares
 * getContentHeight with the last seen value and posts a message, and the handler passes the stored
 * height on.
 */
package vip.shishuo.view;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * 自定义WebView
 *
 */
public class MyWebView extends WebView {

    private int lastContentHeight = 0;
    private OnContentChangeListener contentListener = null;
    /**
     * The Handler is bound to the looper of the thread that creates the view, so the listener runs
     * there after the current draw returns.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    if (contentListener != null) {
                        contentListener.onContentHeightChanged(lastContentHeight);
                    }
                    break;
            }
        }
    };
    public MyWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyWebView(Context context) {
        this(context, null);
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The listener receives the content height stored here when the message is handled.
        if (getContentHeight() != lastContentHeight) {
            // If the content grows from 0 to 1200, one message is sent and the listener gets 1200;
            // later draws at 1200 send nothing.
            handler.sendEmptyMessage(1);
            lastContentHeight = getContentHeight();
        }
    }

    public interface OnContentChangeListener {
        public void onContentHeightChanged(int height);
    }

    /**
     * 设置对外通知接口
     */
    public void setOnContentChangeListener(OnContentChangeListener listener) {
        // Passing null turns the notifications off; messages already queued are then dropped by
        // the null check.
        this.contentListener = listener;
    }
}
