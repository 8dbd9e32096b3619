package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

/** A dialog showing the given view. */
public class CustomDialog {
    public static final int DEFAULT_MODE = 0;
    private final Dialog dialog;

    private CustomDialog(Context context, View view) {
        dialog = new Dialog(context, vip.shishuo.R.style.DialogTheme);
        dialog.setContentView(view);
    }

    public static CustomDialog create(Context context, View view) {
        return new CustomDialog(context, view);
    }

    /** DEFAULT_MODE: the user must answer (back and outside touches don't close it). */
    public void show(int mode) {
        dialog.setCancelable(mode != DEFAULT_MODE);
        dialog.show();
    }

    public void dismiss() {
        dialog.dismiss();
    }
}
