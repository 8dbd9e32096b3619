/*
 * Static screen, storage and main-thread helpers. init fills in density, the screen size and the
 * status bar height, which stay at their defaults until it runs. Sizes are always stored as
 * portrait, with height at least width. Work posted through post or postDelayed runs on the main
 * looper's handler.
 */
package unnamed;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Point;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import java.io.File;

public class ScreenUtil {

    /**
     * Stays 1 until init runs, so dpToPx used earlier treats dp as pixels.
     */
    public static float density = 1;
    public static Point screenSize = new Point();
    public static DisplayMetrics displayMetrics = new DisplayMetrics();
    public static final Handler mainHandler = new Handler(Looper.getMainLooper());
    public static int statusBarHeight = 0;

    public static void init(Context context) {
        density = context.getResources().getDisplayMetrics().density;
        updateScreenSize(context);
        statusBarHeight = getStatusBarHeight();
    }

    public static File getStorageDir(Context context) {
        // Uses external storage only while it is mounted; otherwise it falls back to the app's
        // internal files folder.
        return Environment.MEDIA_MOUNTED.equalsIgnoreCase(Environment.getExternalStorageState()) ? Environment.getExternalStorageDirectory() : context.getApplicationContext().getFilesDir();
    }

    public static int dpToPx(final float dp) {
        if (dp == 0) {
            return 0;
        }
        // Rounds up, so at density 2.75, 10 dp is 27.5 and becomes 28 px.
        return (int) Math.ceil(density * dp);
    }

    /**
     * 更新屏幕尺寸
     */
    public static void updateScreenSize(Context context) {
        try {
            WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            if (windowManager != null) {
                Display display = windowManager.getDefaultDisplay();
                if (display != null) {
                    display.getMetrics(displayMetrics);
                    display.getSize(screenSize);
                }
            }
        } catch (final Exception e) {
            // Failures are printed, and the swap below still runs on whatever values are already
            // stored.
            e.printStackTrace();
        }
        if (displayMetrics != null) {
            // Swaps the sides so that a landscape reading of 1920x1080 is stored as width 1080 and
            // height 1920.
            if (displayMetrics.heightPixels < displayMetrics.widthPixels) {
                int temp = displayMetrics.heightPixels;
                displayMetrics.heightPixels = displayMetrics.widthPixels;
                displayMetrics.widthPixels = temp;
            }
        }
        if (screenSize != null) {
            if (screenSize.y < screenSize.x) {
                int temp = screenSize.y;
                screenSize.y = screenSize.x;
                screenSize.x = temp;
            }
        }
    }

    public static int getSdkVersion() {
        try {
            return Build.VERSION.SDK_INT;
        } catch (final Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * 主线程运行
     */
    public static void post(Runnable runnable) {
        postDelayed(runnable, 0);
    }

    /**
     * 延迟主线程运行
     */
    public static void postDelayed(Runnable runnable, long delayMillis) {
        // A delay of 0 goes straight to post; any other value is passed on to postDelayed.
        if (delayMillis == 0) {
            mainHandler.post(runnable);
        } else {
            mainHandler.postDelayed(runnable, delayMillis);
        }
    }

    /**
     * 获取状态栏高度
     */
    public static int getStatusBarHeight() {
        Resources resources = Resources.getSystem();
        int resourceId = resources
                .getIdentifier("status_bar_height", "dimen", "android");
        // If the system has no such dimension the identifier is 0, and getDimensionPixelSize
        // throws Resources.NotFoundException.
        return resources.getDimensionPixelSize(resourceId);
    }
}
