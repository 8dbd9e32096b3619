/*
 * Image view drawn as a circle: the current drawable is turned into a bitmap, wrapped in a clamped
 * BitmapShader, scaled to fill a square the size of the view's shorter side and painted as a
 * circle in the top-left corner. Drawables that are neither bitmaps nor plain colors fall back to
 * normal ImageView drawing.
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
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

public class ImageViewPlus extends AppCompatImageView {

    /**
     * Cached together with lastBitmap so a new shader is built only when the drawable's bitmap
     * changes.
     */
    private BitmapShader shader;
    private Paint paint=new Paint(Paint.ANTI_ALIAS_FLAG);
    private Matrix matrix=new Matrix();
    private Bitmap lastBitmap;

    public ImageViewPlus(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public ImageViewPlus(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ImageViewPlus(Context context) {
        super(context);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Drawable d=getDrawable();
        Bitmap originBitmap=toBitmap(d);
        if (originBitmap==null) {
            super.onDraw(canvas);
            return;
        }
        int viewWidth=getWidth();
        int viewHeight=getHeight();
        // For a 200x300 view, viewPixels is 200, so the circle has center (100, 100) and radius
        // 100 and the lower 100 px stay empty.
        float viewPixels=Math.min(viewWidth, viewHeight);
        if (shader==null||!originBitmap.equals(lastBitmap)){
            lastBitmap = originBitmap;
            shader=new BitmapShader(originBitmap,Shader.TileMode.CLAMP,
                    Shader. TileMode.CLAMP);
        }
        if (shader!=null) {
            // Each axis is scaled separately, so a 400x100 bitmap in that view is scaled by 0.5
            // and 2 and its aspect ratio is not kept.
            matrix.setScale(viewPixels / originBitmap.getWidth(),
                    viewPixels / originBitmap.getHeight());
            shader.setLocalMatrix(matrix);
        }
        paint.setShader(shader);
        canvas.drawCircle(viewPixels / 2, viewPixels / 2, viewPixels / 2, paint);
    }

    @SuppressLint("NewApi")
    private Bitmap toBitmap(Drawable d) {
        if (d instanceof BitmapDrawable)
            return ((BitmapDrawable)d).getBitmap();
        // A color drawable becomes a new bitmap of its bounds filled with that color on every
        // call, so lastBitmap never matches it and a fresh shader is made on each draw.
        if (d instanceof ColorDrawable){
            Rect r=d.getBounds();
            int width=r.right-r.left;
            int height=r.bottom-r.top;
            int color=((ColorDrawable)d).getColor();
            Bitmap bm=Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas=new Canvas(bm);
            canvas.drawARGB(Color.alpha(color), Color.red(color), Color.green(color), Color.blue(color));
            return bm;
        }
        return null;
    }

}
