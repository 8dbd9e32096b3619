package unnamed;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Formatting and user-data helpers shared by the screens.
 */
public class CommonUtils {

    /**
     * Milliseconds as "mm:ss" (minutes keep counting past 59).
     */
    public static String formatTime(int milliseconds) {
        int seconds = milliseconds / 1000;
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }

    /**
     * A length in milliseconds as "mm:ss", or "h:mm:ss" from one hour on.
     */
    public static String formatDuration(int milliseconds) {
        int seconds = milliseconds / 1000;
        if (seconds < 3600) {
            return formatTime(milliseconds);
        }
        return String.format(Locale.US, "%d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
    }

    /**
     * A count as shown under an album, e.g. 950 -> "950", 12000 -> "1.2万".
     */
    public static String formatPlayCount(int count) {
        if (count < 10000) {
            return String.valueOf(count);
        }
        return String.format(Locale.US, "%.1f万", count / 10000f);
    }

    /**
     * Epoch seconds as "yyyy-MM-dd".
     */
    public static String formatDate(long seconds) {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date(seconds * 1000));
    }

    public static int dpToPx(float dp) {
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }

    /**
     * The image-server query that returns the picture cropped to width x height pixels; a side of
     * 0 is left to follow the other.
     */
    public static String buildThumbnailUrl(int width, int height) {
        return "?imageView2/1" + (width > 0 ? "/w/" + width : "") + (height > 0 ? "/h/" + height : "");
    }

    /**
     * Signs the user out: drops the token, uid and profile saved at sign-in.
     */
    public static void clearUserData(Context context) {
        context.getSharedPreferences("ShiShuoUserData", Context.MODE_PRIVATE).edit().clear().apply();
    }

    public static boolean isLoggedOut(Context context) {
        return context.getSharedPreferences("ShiShuoUserData", Context.MODE_PRIVATE).getString("token", null) == null;
    }

    /**
     * Whether cached lists are stale and the server is to be asked again. Nothing records when a
     * list was fetched, so a refresh is always due.
     */
    public static boolean isRefreshDue() {
        return true;
    }

    public static int getVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    /**
     * The text without its punctuation and symbols (letters, digits and spaces stay).
     */
    public static String filterSpecialChars(String text) {
        return text.replaceAll("[^\\p{L}\\p{N}\\s]", "");
    }
}
