/*
 * Downloads an APK to update.apk in the app's external APK files folder while showing a progress
 * dialog that cannot be cancelled, then passes the file to ApkInstaller. download() checks the
 * network, builds the dialog and starts the transfer. The downloader's callbacks only post codes
 * to the handler (1 progress, 2 finished, 3 failed), and the handler updates the percentage text
 * or closes the dialog on the creating thread.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import vip.shishuo.R;

/**
 * The APK download dialog box
 */

public class ApkDownloadDialog {
    private ApiClient downloader;
    private Dialog progressDialog;
    private Context context;
    private TextView progressText;
    private TextView hintText;
    /**
     * Static, so each new instance's constructor overwrites these paths for all instances.
     */
    private static String apkPath;
    private static String apkDirectory;
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // obj carries the Integer boxed in onProgress; a value of 42 shows as 42%.
                    int progress = (int) msg.obj;
                    progressText.setText(progress + "%");
                    hintText.setText("正在下载");
                    break;
                case 2:
                    progressDialog.dismiss();
                    ApkInstaller.install(context, apkPath);
                    break;
                case 3:
                    progressDialog.dismiss();
                    Toast.makeText(context, "下载失败，请检查网络后重试！", Toast.LENGTH_SHORT).show();
                    break;
            }
            return false;
        }
    });

    public ApkDownloadDialog(Context context) {
        this.context = context;
        downloader = ApiClient.getInstance();
        // The directory path ends in a slash so the file name can be appended directly.
        apkDirectory = context.getExternalFilesDir("APK").getPath() + "/";
        apkPath = apkDirectory + "update.apk";
    }

    public void download(String url) {
        showDownloadDialog(url);
    }

    private void showDownloadDialog(final String url) {
        // With no network only a toast appears; no dialog is built and no download starts.
        if (!NetworkUtils.isNetworkAvailable(context)) {
            Toast.makeText(context, R.string.network_disable_toast, Toast.LENGTH_LONG).show();
            return;
        }
        View view = LayoutInflater.from(context).inflate(R.layout.update_progress_dialog, null);
        RelativeLayout layout = (RelativeLayout) view.findViewById(R.id.RelativeLayout);
        // Alpha 210 of 255 leaves the background slightly see-through.
        layout.getBackground().setAlpha(210);
        progressText = (TextView) view.findViewById(R.id.txt_progress);
        hintText = (TextView) view.findViewById(R.id.txt_hint);
        hintText.setText("正在下载");
        progressDialog = new Dialog(context, R.style.DialogTheme);
        progressDialog.setContentView(view);
        // Back presses cannot close it; only message 2 or 3 dismisses it.
        progressDialog.setCancelable(false);
        progressDialog.show();
        startDownload(url);
    }

    private void startDownload(String url) {
        
        downloader.download(url,apkPath,new ApiClient.DownloadCallback() {
            @Override
            public void onFinish() {
                handler.sendEmptyMessage(2);
            }

            @Override
            public void onProgress(int progress) {
                Message msg = handler.obtainMessage();
                msg.what = 1;
                msg.obj = progress;
                handler.sendMessage(msg);
            }

            @Override
            public void onFailure() {
                handler.sendEmptyMessage(3);
            }
        });

    }

}
