/*
 * Gives every screen shared helpers: short and long toasts, one loading dialog at a time, several
 * ways to start other screens, and status-bar, notification and permission utilities. The only
 * state is the loading dialog. showLoading replaces it and dismissLoading clears it, so calling
 * showLoading twice leaves only one dialog on screen.
 */
package vip.shishuo.base;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

/** The base of the app's screens: toasts, loading dialog, starting screens, status bar and permissions. */
public class BaseActivity extends AppCompatActivity {
    /**
     * Null whenever no dialog is showing through these helpers.
     */
    private ProgressDialog loading;

    /** Hook: a screen colours its status-bar view here. */
    public void setStatusBarView(View statusBarView) {
    }

    public void showShortToast(String text) {
        Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
    }

    public void showLongToast(String text) {
        Toast.makeText(this, text, Toast.LENGTH_LONG).show();
    }

    public void showLoading(Context context, boolean cancelable) {
        // Closes any earlier dialog first so it is not left open behind the new one.
        dismissLoading();
        loading = new ProgressDialog(context);
        loading.setMessage("加载中...");
        loading.setCancelable(cancelable);
        loading.show();
    }

    public void dismissLoading() {
        if (loading != null && loading.isShowing()) {
            loading.dismiss();
        }
        // Cleared even when the dialog was already hidden, e.g. cancelled by the user, so the next
        // call starts fresh.
        loading = null;
    }

    public void openActivity(Class<?> cls) {
        startActivity(new Intent(this, cls));
    }

    public void openActivityWithBundle(Class<?> cls, Bundle bundle) {
        Intent intent = new Intent(this, cls);
        // A null bundle just starts the screen with no extras.
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        startActivity(intent);
    }

    public void openActivityWithIntent(Class<?> cls, Intent intent, int enterAnim, int exitAnim) {
        // The caller's intent is reused with its extras and flags; only its target class is set
        // here.
        intent.setClass(this, cls);
        startActivity(intent);
        // Must come right after startActivity to apply the given enter and exit animations to this
        // transition.
        overridePendingTransition(enterAnim, exitAnim);
    }

    public void openActivityForResult(Class<?> cls, int requestCode, Bundle bundle) {
        Intent intent = new Intent(this, cls);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        startActivityForResult(intent, requestCode);
    }

    public void requestRequiredPermissions() {
        // Asks for both storage permissions with request code 1; the answer arrives in
        // onRequestPermissionsResult.
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE}, 1);
    }

    public int getStatusBarHeight(Context context) {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        // Looks up the platform's status_bar_height dimension and gives 0 when the platform does
        // not define it.
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    /** Lets the content run under a transparent status bar; call before setContentView. */
    public void setupStatusBar() {
        // The translucent status flag exists only from KitKat (API 19) on; earlier versions are
        // left unchanged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    public boolean isNotificationEnabled(Context context) {
        return NotificationManagerCompat.from(context).areNotificationsEnabled();
    }

    public void showNotificationPermissionDialog() {
        new AlertDialog.Builder(this)
                .setMessage("通知已关闭，打开通知以便在通知栏控制播放")
                .setPositiveButton("去设置", (dialog, which) -> {
                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    // Opens this app's own page in the system settings so the user can turn
                    // notifications back on.
                    intent.setData(android.net.Uri.fromParts("package", getPackageName(), null));
                    startActivity(intent);
                })
                .setNegativeButton("取消", null)
                .show();
    }
}
