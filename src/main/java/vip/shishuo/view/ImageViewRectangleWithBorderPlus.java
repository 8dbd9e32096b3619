/*
 * Draws the view's image itself rather than through the superclass: the drawable is turned into a
 * bitmap, stretched to a fixed 80×112 dp area, filled into a rounded rectangle and outlined in the
 * primary colour. Only bitmap and plain-colour drawables are handled; any other drawable, or none,
 * leaves the view blank. Every size comes from dpToPx, so the drawing ignores the view's measured
 * size, padding and scale type.
 */
package vip.shishuo.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;

import android.support.v7.widget.AppCompatImageView;

import vip.shishuo.R;

public class ImageViewRectangleWithBorderPlus extends AppCompatImageView {

    public ImageViewRectangleWithBorderPlus(Context context) {
        super(context);
    }

    public ImageViewRectangleWithBorderPlus(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ImageViewRectangleWithBorderPlus(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Drawable drawable = getDrawable();
        Bitmap bmp = drawableToBitmap(drawable);
        if (bmp == null) {
            // Reached when the drawable is absent or of an unsupported type, since
            // drawableToBitmap then returns null; nothing is drawn at all.
            return;
        }

        // 固定绘制尺寸 80dp x 112dp, 边框 1dp, 圆角 4dp
        int w = (int) dpToPx(80);
        int h = (int) dpToPx(112);
        // The int casts truncate: at density 0.75, 1 dp is 0.75 px and becomes 0, so the border
        // step below is skipped, while 4 dp becomes 3 px.
        int borderWidth = (int) dpToPx(1);
        int round = (int) dpToPx(4);

        // 拿到bitmap宽高
        int bmpWidth = bmp.getWidth();
        int bmpHeight = bmp.getHeight();

        Matrix matrix = new Matrix();
        // The two scales are independent, so aspect ratio is not kept: a 320×320 px bitmap at
        // density 2 (target 160×224 px) is scaled 0.5 across and 0.7 down.
        float scaleWidth = 1.0f * w / bmpWidth; // 计算x轴缩放比例
        float scaleHeight = 1.0f * h / bmpHeight; // 计算y轴缩放比例
        matrix.setScale(scaleWidth, scaleHeight);

        // 初始化画笔
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // 初始化bitmap着色器
        BitmapShader bitmapShader = new BitmapShader(bmp, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        // 对bitmap着色器进行缩放
        bitmapShader.setLocalMatrix(matrix);
        // 画笔设置着色器
        paint.setShader(bitmapShader);

        // 画圆角矩形  抗锯齿
        RectF rectF = new RectF(borderWidth, borderWidth, w - borderWidth, h - borderWidth);
        // The fill is inset by the border width on every side; the stroke below is centred on this
        // same edge, so its inner half covers the image's outer rim.
        canvas.drawRoundRect(rectF, round, round, paint);

        if (borderWidth > 0) {
            Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            borderPaint.setColor(getResources().getColor(R.color.colorPrimary));
            borderPaint.setStyle(Paint.Style.STROKE);
            borderPaint.setStrokeWidth(borderWidth);
            canvas.drawRoundRect(rectF, round, round, borderPaint);
        }
    }

    @SuppressLint("NewApi")
    private Bitmap drawableToBitmap(Drawable drawable) {
        if (drawable instanceof BitmapDrawable) {
            BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
            return bitmapDrawable.getBitmap(); // 返回该对象包含的位图
        } else if (drawable instanceof ColorDrawable) {
            ColorDrawable colorDrawable = (ColorDrawable) drawable;

            Rect bounds = colorDrawable.getBounds();
            // The size comes from the drawable's bounds, which must be non-empty because
            // createBitmap requires positive width and height.
            int w = bounds.right - bounds.left;
            int h = bounds.bottom - bounds.top;
            int color = colorDrawable.getColor();

            // 建立对应 bitmap 并填充颜色
            Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            canvas.drawARGB(Color.alpha(color), Color.red(color), Color.green(color), Color.blue(color));

            return bitmap;
        } else {
            return null;
        }
    }

    public float dpToPx(float dp) {
        // Multiplies by the display density, so 80 dp at density 3 gives 240 px.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }
}
