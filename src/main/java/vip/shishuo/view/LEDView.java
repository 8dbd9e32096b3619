/*
 * Compound view that shows text in a digital-display style font loaded from the app's assets,
 * applied to two text views from the inflated layout. Only the time view's text and color can be
 * changed through its methods.
 */
package vip.shishuo.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;

import vip.shishuo.R;

/**
 * LED效果
 */
public class LEDView extends LinearLayout {

    /**
     * Path relative to the assets folder; Typeface.createFromAsset throws when the file is absent,
     * so every constructor fails without it.
     */
    private static final String FONT_PATH = "fonts" + File.separator + "Digital-7Mono.TTF";
    private TextView timeView, bgView;

    @SuppressWarnings("ResourceType")
    @SuppressLint("NewApi")
    public LEDView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    @SuppressWarnings("ResourceType")
    public LEDView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public LEDView(Context context) {
        super(context);
        initView(context);
    }

    private void initView(Context context) {
        View view = LayoutInflater.from(context)
                .inflate(R.layout.ledview, this);

        timeView = (TextView) view.findViewById(R.id.ledview_clock_time);
        bgView = (TextView) view.findViewById(R.id.ledview_clock_bg);

        // One Typeface instance is loaded per view and shared by both text views.
        Typeface typeface = Typeface.createFromAsset(context.getAssets(), FONT_PATH);
        timeView.setTypeface(typeface);
        bgView.setTypeface(typeface);
    }

    /**
     * 设置LED文字
     */
    public void setLEDText(String text) {
        timeView.setText(text);
    }

    /**
     * 设置LED显示颜色
     */
    public void setLEDColor(int color) {
        // Takes a color resource id, not an ARGB value, and resolves it through the view's
        // resources.
        timeView.setTextColor(getResources().getColor(color));
    }
}
