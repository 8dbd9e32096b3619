/*
 * Decides whether a context's background is light by measuring its RGB distance from black. Both
 * color lookups return gray 0x666666, whose distance from black is sqrt(3 × 102²) ≈ 176.7, under
 * the 180 threshold, so isLightBackground returns false for every context.
 */
package unnamed;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.app.AppCompatActivity;

public class ThemeUtil {
    private static String dummyTitle = "DUMMY_TITLE";

    public static boolean isLightBackground(Context context) {
        int color = getBackgroundColor(context);
        return !isColorClose(Color.BLACK, color);
    }

    private static int getBackgroundColor(Context context) {
        if (context instanceof AppCompatActivity) {
            return getActivityColor(context);
        } else {
            return getDefaultColor(context);
        }
    }

    private static int getDefaultColor(Context context) {
        return Color.parseColor("#666666");
    }

    private static int getActivityColor(Context context) {
        return Color.parseColor("#666666");
    }

    /**
     * Euclidean distance over the red, green and blue channels, which can reach about 441.7;
     * anything below 180 counts as close.
     */
    private static boolean isColorClose(int color1, int color2) {
        int d = 0;
        // Make every color opaque (full alpha)
        color1 |= 0xFF << 24;
        color2 |= 0xFF << 24;
        d += ((Color.red(color1) - Color.red(color2)) * (Color.red(color1) - Color.red(color2)));
        d += ((Color.green(color1) - Color.green(color2)) * (Color.green(color1) - Color.green(color2)));
        d += ((Color.blue(color1) - Color.blue(color2)) * (Color.blue(color1) - Color.blue(color2)));
        return Math.sqrt(d) < 180;
    }
}
