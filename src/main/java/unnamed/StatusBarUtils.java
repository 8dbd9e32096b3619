package unnamed;

import android.view.View;
import android.view.ViewGroup;

public class StatusBarUtils {

    /** Lets the content run under the transparent status bar (the screen's own placement view takes its height). */
    public static void adjustContentView(View contentRoot) {
        View child = ((ViewGroup) contentRoot).getChildAt(0);
        if (child != null) {
            child.setFitsSystemWindows(false);
        }
    }
}
