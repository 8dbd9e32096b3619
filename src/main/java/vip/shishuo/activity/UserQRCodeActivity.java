/*
 * Shows a registration QR code for the stored user id and lets the user save it to the gallery or
 * share it to WeChat. onCreate builds a 300x300 bitmap from a URL carrying the uid from the
 * ShiShuoUserData preferences, shows it, and writes it at once to a file under the public Pictures
 * directory. The save button and both share buttons later reload that file through Picasso, so
 * they rely on saveQrToFile having set qrFile. When an albumId extra is present, fetchShareInfo
 * requests share info, and loadHandler swaps in the server's QR image. WeChat share results come
 * back as a broadcast whose action shareToWechat sets before each share.
 */
package vip.shishuo.activity;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ApiClient;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import unnamed.BitmapUtils;
import com.google.zxing.EncodeHintType;
import com.google.gson.Gson;
import unnamed.ImageTransform;
import com.squareup.picasso.Picasso;
import com.google.zxing.qrcode.QRCodeWriter;
import unnamed.QiniuUploader;
import com.squareup.picasso.Target;
import com.google.gson.reflect.TypeToken;
import com.google.zxing.WriterException;

import vip.shishuo.R;
import vip.shishuo.base.BaseActivity;
import vip.shishuo.model.BaseObjectBean;
import vip.shishuo.model.Constant;
import vip.shishuo.model.SdShareData;
import vip.shishuo.view.ActionBarView;
import vip.shishuo.wxapi.WXEntryActivity;

public class UserQRCodeActivity extends BaseActivity {

    /**
     * Resolved once when the class loads and shared by every instance; saveQrToFile and
     * saveQrToGallery both write into its shishuo subfolder.
     */
    private static File picturesDirectory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);

    private ActionBarView titleBar;
    private ImageView qrImageView;
    private TextView wechatFriendCircleButton;
    private TextView wechatFriendsButton;
    private TextView saveToPhoneButton;

    private IWXAPI wxApi;
    /**
     * Read from the albumId intent extra in fetchShareInfo, defaulting to 0; it also names the
     * saved file, so without the extra the file is shishuo_0.jpg.
     */
    private int albumId;
    /**
     * Built in onCreate by createQrBitmap, so it is null when the content was empty or encoding
     * failed.
     */
    private Bitmap qrBitmap;

    /**
     * On message 0 it treats msg.obj as the storage key, encodes qrBitmap as PNG and uploads it
     * through the Qiniu manager; the completion callback reads the key back from the JSON response
     * and builds the public image URL in qrImageUrl. Other message codes have no effect.
     */
    private Handler uploadHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    String key = (String) msg.obj;
                    byte[] image = toPngBytes(qrBitmap);

                    uploadManager.put(image, null, key, new UpCompletionHandler() {
                        @Override
                        public void complete(String key, ResponseInfo info, JSONObject response) {
                            // Stays empty when the response has no key field, in which case the
                            // URL ends right after the host prefix.
                            String imageKey = "";
                            try {
                                imageKey = response.getString("key");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            qrImageUrl = "http://img.sample-host.example/" + imageKey;
                        }
                    }, null);
            }
            // Returning false also lets the Handler's own handleMessage run, which is not
            // overridden here and so does nothing more.
            return false;
        }
    });

    /**
     * Only what 0 is handled: it loads shareData's QR image into qrImageView and shows a
     * placeholder until it arrives. The Handler is created during field initialization on the main
     * thread, so the Picasso call runs there whichever thread fetchShareInfo's callback posts
     * from.
     */
    private Handler loadHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    Picasso
                            .with(UserQRCodeActivity.this)
                            .load(shareData.getShareImageQrCode())
                            .transform(new ImageTransform())
                            .placeholder(R.mipmap.img_210)
                            .into(qrImageView);
                    break;
            }
            return false;
        }
    });

    /**
     * Shared by the title bar and the three buttons, and dispatches on view id. Both share
     * branches load qrFile with Picasso into a Target kept in imageTarget, show the progress
     * dialog while loading, and hand the decoded bitmap to shareToWechat with the timeline or
     * session scene.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                default:
                    break;
                case R.id.img_back:
                    finish();
                    break;
                case R.id.save_to_phone:
                    saveQrToGallery();
                    break;
                case R.id.wechat_friend_circle:
                    Picasso
                            .with(UserQRCodeActivity.this)
                            .load(qrFile)
                            .into(imageTarget = new Target() {
                                @Override
                                public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom request) {
                                    shareToWechat(bitmap, SendMessageToWX.Req.WXSceneTimeline);
                                    // Dismissed once sendReq returns; the real share outcome
                                    // arrives later through wxResultReceiver.
                                    progressDialog.dismiss();
                                }

                                @Override
                                public void onBitmapFailed(Drawable errorDrawable) {
                                    progressDialog.dismiss();
                                    showShortToast("分享失败");
                                }

                                @Override
                                public void onPrepareLoad(Drawable placeHolderDrawable) {
                                    // Picasso skips this callback when the bitmap is already in
                                    // its memory cache, and onBitmapLoaded then runs at once, so
                                    // the dismiss above acts on a dialog that was never shown.
                                    progressDialog.show();
                                }
                            });
                    break;
                case R.id.wechat_friends:
                    Picasso
                            .with(UserQRCodeActivity.this)
                            .load(qrFile)
                            .into(imageTarget = new Target() {
                                @Override
                                public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom request) {
                                    // Same flow as the friend-circle branch, but WXSceneSession
                                    // sends to a chat instead of the timeline.
                                    shareToWechat(bitmap, SendMessageToWX.Req.WXSceneSession);
                                    progressDialog.dismiss();
                                }

                                @Override
                                public void onBitmapFailed(Drawable errorDrawable) {
                                    progressDialog.dismiss();
                                    showShortToast("分享失败");
                                }

                                @Override
                                public void onPrepareLoad(Drawable placeHolderDrawable) {
                                    progressDialog.show();
                                }
                            });
                    break;
            }
        }
    };

    /**
     * Set only from a getShareInfo response whose code is 1, and null until then.
     */
    private SdShareData shareData;
    private UploadManager uploadManager;
    private ApiClient httpClient;
    private String qrImageUrl;
    /**
     * Set by saveQrToFile only when the storage check passes; both the share and the save paths
     * load it.
     */
    private File qrFile;
    private ProgressDialog progressDialog;
    /** Picasso holds targets weakly: the pending one is kept here until it fires. */
    private Target imageTarget;

    /**
     * Returns null for null or empty content, or when ZXing throws WriterException. ZXing scales
     * the code to the requested size, and with MARGIN 0 it has no quiet zone. Each matrix cell
     * becomes an opaque black or white pixel in row-major order; for 300x300, the cell at x=5, y=2
     * lands at index 2*300+5 = 605.
     */
    public Bitmap createQrBitmap(String content, int widthPix, int heightPix) {
        try {
            if (content == null || "".equals(content)) {
                return null;
            }
            //配置参数
            Hashtable<EncodeHintType, Object> hints = new Hashtable<>();
            // UTF-8 makes non-ASCII content encode the same way on every device.
            hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
            //设置空白边距的宽度
            hints.put(EncodeHintType.MARGIN, 0);

            // 生成二维矩阵,编码时要指定大小
            BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, widthPix, heightPix, hints);
            //二维矩阵转为一维像素数组,也就是一直横着排了
            int[] pixels = new int[widthPix * heightPix];

            for (int y = 0; y < heightPix; y++) {
                for (int x = 0; x < widthPix; x++) {
                    if (matrix.get(x, y)) {
                        pixels[y * widthPix + x] = Color.BLACK;
                    } else {
                        pixels[y * widthPix + x] = Color.WHITE;
                    }

                }
            }

            // ARGB_8888 matches the int colors in pixels, and a stride of widthPix means the rows
            // are packed with no padding.
            Bitmap bitmap = Bitmap.createBitmap(widthPix, heightPix, Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixels, 0, widthPix, 0, 0, widthPix, heightPix);
            return bitmap;
        } catch (WriterException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public void setStatusBarView(View statusBar) {
        statusBar.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
    }

    /**
     * PNG is lossless, so Android ignores the quality argument of 100; the whole encoded image is
     * buffered in memory.
     */
    public byte[] toPngBytes(Bitmap bitmap) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
        return baos.toByteArray();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        wxApi = WXAPIFactory.createWXAPI(this, Constant.APP_ID);
        setContentView(R.layout.activity_usercode);

        initViews();
        // Must run before saveQrToFile, because it sets albumId, which the saved file name uses.
        fetchShareInfo();

        IntentFilter filter = new IntentFilter();
        filter.addAction("GenerationQRCodeActivity");
        // Unregistered in onDestroy. The action matches the value shareToWechat puts in
        // WXEntryActivity.shareResultAction.
        registerReceiver(wxResultReceiver, filter);

        SharedPreferences prefs = getSharedPreferences("ShiShuoUserData", Context.MODE_PRIVATE);
        // A missing uid reads as 0, so the QR then encodes r=0.
        String uid = prefs.getInt("uid", 0) + "";

        String url = "http://sample-host.example/project/register.html?r=" + uid;
        qrBitmap = createQrBitmap(url, 300, 300);
        // If createQrBitmap returned null, this clears the image view.
        qrImageView.setImageBitmap(qrBitmap);
        // Must follow createQrBitmap: it writes qrBitmap to disk so the share and save buttons
        // have a file to load.
        saveQrToFile();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with registerReceiver in onCreate; unregistering a receiver that was never
        // registered throws IllegalArgumentException, so the two calls must stay balanced.
        unregisterReceiver(wxResultReceiver);
    }

    private void initViews() {
        titleBar = (ActionBarView) findViewById(R.id.generation_qr_code_title);
        titleBar.configure("我的二维码", null, 0, -1, -1, clickListener);

        qrImageView = (ImageView) findViewById(R.id.share_image_qr_code);
        wechatFriendCircleButton = (TextView) findViewById(R.id.wechat_friend_circle);
        wechatFriendCircleButton.setOnClickListener(clickListener);
        wechatFriendsButton = (TextView) findViewById(R.id.wechat_friends);
        wechatFriendsButton.setOnClickListener(clickListener);
        saveToPhoneButton = (TextView) findViewById(R.id.save_to_phone);
        saveToPhoneButton.setOnClickListener(clickListener);

        uploadManager = QiniuUploader.getUploadManager();
        httpClient = ApiClient.getInstance();

        initProgressDialog();
    }

    /**
     * With no albumId extra, or with 0, no request is made and the locally generated QR stays.
     * Otherwise it sends a GET with albumId and the stored token in the API_KEY_ADL header. A body
     * that parses with code 1 stores its data and posts message 0, which replaces the image.
     */
    private void fetchShareInfo() {
        albumId = getIntent().getIntExtra("albumId", 0);
        if (albumId == 0) {
            return;
        }

        String token = getSharedPreferences("ShiShuoUserData", Context.MODE_PRIVATE).getString("token", "");

        Map<String, String> params = new HashMap<>();
        params.put("albumId", String.valueOf(albumId));

        Map<String, String> headers = new HashMap<>();
        headers.put("API_KEY_ADL", token);

        ApiClient.getInstance().getWithHeaders("https://sample-host.example/project/api/getShareInfo", params, headers, new ApiClient.ResponseCallback() {
            @Override
            public void onSuccess(String response) {
                Gson gson = new Gson();
                BaseObjectBean<SdShareData> container = gson
                        .fromJson(response, new TypeToken<BaseObjectBean<SdShareData>>() {
                        }.getType());

                if (container == null) {
                    return;
                }

                // Any other code is dropped without feedback.
                if (container.getCode() == 1) {
                    shareData = container.getData();
                    loadHandler.sendEmptyMessage(0);
                }
            }

            @Override
            public void onError(int statusCode) {
                // A 403 posts 1 and then 2, and any other error posts only 2; loadHandler acts on
                // neither, so the generated QR stays on screen.
                if (statusCode == 403) {
                    loadHandler.sendEmptyMessage(1);
                }

                loadHandler.sendEmptyMessage(2);
            }

            @Override
            public void onFailure(Exception e) {
                loadHandler.sendEmptyMessage(2);
            }
        });
    }

    /**
     * Maps the result code from WXEntryActivity's broadcast to a toast string. A missing extra
     * defaults to 1, which matches none of the ErrCode cases (those are 0 or negative), so it
     * shows the unknown-error text.
     */
    private BroadcastReceiver wxResultReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (!intent.getAction().equals("GenerationQRCodeActivity")) {
                return;
            }

            int result = intent.getIntExtra("wechatResult", 1);
            int resId;
            switch (result) {
                case BaseResp.ErrCode.ERR_OK:
                    resId = R.string.errcode_success;
                    break;
                case BaseResp.ErrCode.ERR_USER_CANCEL:
                    resId = R.string.errcode_cancel;
                    break;
                case BaseResp.ErrCode.ERR_AUTH_DENIED:
                    resId = R.string.errcode_deny;
                    break;
                case BaseResp.ErrCode.ERR_UNSUPPORT:
                    resId = R.string.errcode_unsupported;
                    break;
                default:
                    resId = R.string.errcode_unknown;
                    break;
            }

            Toast.makeText(UserQRCodeActivity.this, resId, Toast.LENGTH_SHORT).show();
        }
    };

    /**
     * Sets the static WXEntryActivity.shareResultAction first, so the response broadcast matches
     * wxResultReceiver's filter. It then sends the full bitmap plus a 150x200 thumbnail compressed
     * by BitmapUtils. The thumbnail is scaled to fixed sizes whatever the source's aspect ratio,
     * so a 300x300 code is stretched vertically.
     */
    private void shareToWechat(Bitmap bitmap, int scene) {
        WXEntryActivity.shareResultAction = "GenerationQRCodeActivity";

        WXImageObject imageObject = new WXImageObject(bitmap);
        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = imageObject;

        Bitmap thumbBitmap = Bitmap.createScaledBitmap(bitmap, 150, 200, true);
        msg.thumbData = BitmapUtils.compressToJpeg(thumbBitmap, true);

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransactionId("img");
        req.message = msg;
        req.scene = scene;

        wxApi.sendReq(req);
    }

    /**
     * 用于构造微信消息的唯一标识
     */
    private String buildTransactionId(String type) {
        // The result is the type followed by the current time in milliseconds, so two calls within
        // the same millisecond get the same id.
        return type == null ? String.valueOf(System.currentTimeMillis()) : (type + System.currentTimeMillis());
    }

    /**
     * Runs when storage is mounted or not removable. mkdir creates only the last directory level,
     * so the Pictures directory itself must already exist. Write errors are only logged, and the
     * media-scan broadcast is sent either way so the gallery indexes the path.
     */
    private void saveQrToFile() {

        String state = Environment.getExternalStorageState();
        if (state.equals(Environment.MEDIA_MOUNTED)
                || !Environment.isExternalStorageRemovable()) {

            // File joins the slashes into a single Pictures/shishuo path.
            File directory = new File(picturesDirectory, "/shishuo/");
            if (!directory.exists()) directory.mkdir();
            String fileName = "shishuo_" + albumId + ".jpg";

            qrFile = new File(directory, fileName);
            try {
                FileOutputStream fout = new FileOutputStream(qrFile);
                qrBitmap.compress(Bitmap.CompressFormat.PNG, 100, fout);
                fout.flush();
                fout.close();
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Asks the media scanner to index the file so it appears in the gallery.
            Intent intent = new Intent(
                    Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                    Uri.parse("file://" + qrFile.getPath()));
            sendBroadcast(intent);
        }
    }

    /**
     * Reloads qrFile, written by saveQrToFile, and writes it again to the same path.
     */
    private void saveQrToGallery() {
        // Shown before the storage check, so it appears even when the save then fails.
        showShortToast("图片保存中");
        String state = Environment.getExternalStorageState();
        if (state.equals(Environment.MEDIA_MOUNTED)
                || !Environment.isExternalStorageRemovable()) {

            final File directory = new File(picturesDirectory, "/shishuo/");
            if (!directory.exists()) directory.mkdir();

            imageTarget = new Target() {
                @Override
                public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom loadedFrom) {
                    String fileName = "shishuo_" + albumId + ".jpg";
                    File file = new File(directory, fileName);

                    try {
                        FileOutputStream fout = new FileOutputStream(file);
                        bitmap.compress(Bitmap.CompressFormat.PNG, 100, fout);
                        fout.flush();
                        fout.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                        // On failure it returns before the scan broadcast, so the gallery is only
                        // told about files that were written.
                        showShortToast("图片保存失败");
                        return;
                    }

                    showShortToast("图片已保存");
                    Intent intent = new Intent(
                            Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                            Uri.parse("file://" + file.getPath()));
                    sendBroadcast(intent);
                }

                @Override
                public void onBitmapFailed(Drawable errorDrawable) {
                    showShortToast("图片保存失败");
                }

                @Override
                public void onPrepareLoad(Drawable placeHolderDrawable) {
                }
            };

            Picasso
                    .with(UserQRCodeActivity.this)
                    .load(qrFile)
                    .into(imageTarget);
        } else {
            // No file is written and Picasso is never called when storage is unavailable.
            showShortToast("外部存储不可用");
        }
    }

    /**
     * Built once in initViews and reused by both share branches; only Picasso's onPrepareLoad
     * shows it.
     */
    private void initProgressDialog() {
        progressDialog = new ProgressDialog(this);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage("正在跳转到微信");
    }
}
