/*
 * Builds a QR code for a registration link that carries the user's uid from shared preferences,
 * stamps the app logo with a white rounded border in its centre, and shows the result. qrBitmap is
 * set once in onCreate and is the shared state for all three action buttons. Two of them send it
 * to WeChat as an image message, one to the timeline and one to a chat session, through the
 * IWXAPI. The third writes it to a folder under the public Pictures directory. A receiver
 * registered in onCreate and removed in onDestroy turns the share result code into a toast.
 */
package vip.shishuo.activity;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Hashtable;

import com.google.zxing.BarcodeFormat;
import vip.shishuo.base.BaseActivity;
import com.google.zxing.common.BitMatrix;
import unnamed.BitmapUtils;
import com.google.zxing.EncodeHintType;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.WriterException;

import vip.shishuo.R;
import vip.shishuo.model.Constant;
import vip.shishuo.view.ActionBarView;
import vip.shishuo.wxapi.WXEntryActivity;

public class MyTwoCodeActivity extends BaseActivity {

    /**
     * Static, so it is resolved once when the class loads, not per activity.
     */
    private static File picturesDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);

    private Bitmap qrBitmap;
    private File savedFile;

    private ProgressDialog progressDialog;
    private IWXAPI wxApi;

    private ActionBarView titleBar;
    private ImageView qrImageView;
    private TextView wechatCircleButton;
    private TextView wechatFriendsButton;
    private TextView savePhoneButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Every share request is sent through this API object, created with the app id from
        // Constant.
        wxApi = WXAPIFactory.createWXAPI(MyTwoCodeActivity.this, Constant.APP_ID);
        setContentView(R.layout.activity_usercode);
        initViews();

        // The action string must match the value given to WXEntryActivity.shareResultAction in
        // shareToWechat. The receiver registered here is unregistered in onDestroy.
        IntentFilter filter = new IntentFilter();
        filter.addAction("GenerationQRCodeActivity");
        registerReceiver(resultReceiver, filter);
        // Falls back to 0 when no uid is stored, so the link then ends in "r=0"; a uid of 123
        // gives "r=123".
        int uid = getSharedPreferences("ShiShuoUserData", MODE_PRIVATE).getInt("uid", 0);
        qrBitmap = createQrCode("http://app.example:8080/project/register.html?r=" + (uid + ""), 300, 300);
        Bitmap iconBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.app_logo150);
        // Crops and scales the logo to 70x70; the 6-pixel border below makes it 76x76.
        iconBitmap = ThumbnailUtils.extractThumbnail(iconBitmap, 70, 70);
        iconBitmap = addRoundedBorder(iconBitmap,6.0f);
        // Draws onto qrBitmap itself and returns the same object.
        qrBitmap = drawIconOnQr(qrBitmap, iconBitmap);
        qrImageView.setImageBitmap(qrBitmap);
    }


    private Bitmap drawIconOnQr(Bitmap bitmap, Bitmap icon) {
        Canvas canvas = new Canvas(bitmap);
        int icon_width = icon.getWidth();
        int icon_height = icon.getHeight();
        int bitmap_width = bitmap.getWidth();
        int bitmap_height = bitmap.getHeight();
        Log.i("icon:","bigheight:"+bitmap_height+" bigwidth:"+bitmap_width +
                " smallHeight"+icon_height+" " +icon_width);
        // With the 300x300 code and the 76x76 icon, both offsets are 150 - 38 = 112, so the icon
        // covers pixels 112 to 187 in each direction.
        canvas.drawBitmap(icon, (bitmap_height/2)-(icon_width/2),(bitmap_width/2)-(icon_width/2), null);
        return bitmap;
    }

    /**
     * 图片添加边框
     * @param bmp 原图
     * @param borderWidth 边框的宽度
     * @return 修改后的图片
     */
    public static Bitmap addRoundedBorder(Bitmap bmp, float borderWidth) {
        // The width is truncated to int and added once to each dimension. Half of it is used as
        // the inset: with 6.0f, a 70x70 image is drawn at 3..73 inside a 76x76 canvas.
        int borderIntWidth = (int) borderWidth;
        Bitmap mBitmap = Bitmap.createBitmap(bmp.getWidth() + borderIntWidth,
                bmp.getHeight() + borderIntWidth,
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(mBitmap);
        Paint mPaint = new Paint();
        Rect rect = new Rect(borderIntWidth / 2, borderIntWidth / 2, bmp.getWidth()
                + borderIntWidth / 2, bmp.getHeight() + borderIntWidth / 2);
        RectF rectF = new RectF(rect);
        canvas.drawBitmap(bmp, new Rect(0, 0, bmp.getWidth(), bmp.getHeight()),
                new Rect(borderIntWidth / 2, borderIntWidth / 2, bmp.getWidth() + borderIntWidth / 2,
                        bmp.getHeight() + borderIntWidth / 2), new Paint());
        mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER));
        mPaint.setAntiAlias(true);
        canvas.drawARGB(0, 0, 0, 0);
        mPaint.setColor(Color.WHITE);
        mPaint.setStrokeWidth(borderWidth);
        mPaint.setStyle(Paint.Style.STROKE);
        // A stroke is centred on its path, so half the 6-pixel border falls in the added margin
        // and half covers the image's outer edge. The corner radius equals the border width.
        canvas.drawRoundRect(rectF, borderWidth, borderWidth, mPaint);
        return mBitmap;
    }


    private void initViews() {
        titleBar = findViewById(R.id.generation_qr_code_title);
        titleBar.configure("我的二维码",null, 0, -1, -1, clickListener);

        qrImageView = findViewById(R.id.share_image_qr_code);

        wechatCircleButton = findViewById(R.id.wechat_friend_circle);
        wechatCircleButton.setOnClickListener(clickListener);

        wechatFriendsButton = findViewById(R.id.wechat_friends);
        wechatFriendsButton.setOnClickListener(clickListener);

        savePhoneButton = findViewById(R.id.save_to_phone);
        savePhoneButton.setOnClickListener(clickListener);

        initProgressDialog();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registerReceiver call in onCreate.
        unregisterReceiver(resultReceiver);
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.img_back:
                    finish();
                    break;
                case R.id.wechat_friend_circle:
                    // The dialog is dismissed as soon as the request has been handed to the API;
                    // the share outcome arrives later through resultReceiver.
                    progressDialog.show();
                    shareToWechat(qrBitmap, SendMessageToWX.Req.WXSceneTimeline);
                    progressDialog.dismiss();
                    break;
                case R.id.wechat_friends:
                    progressDialog.show();
                    shareToWechat(qrBitmap, SendMessageToWX.Req.WXSceneSession);
                    progressDialog.dismiss();
                    break;
                case R.id.save_to_phone:
                    saveImage();
                    break;
            }
        }
    };

    private void shareToWechat(Bitmap bitmap, int scene) {
        WXEntryActivity.shareResultAction = "GenerationQRCodeActivity";
        WXImageObject imageObject = new WXImageObject(bitmap);

        WXMediaMessage message = new WXMediaMessage();
        message.mediaObject = imageObject;
        // The thumbnail is always 150x200 with filtering, whatever the source's shape.
        Bitmap thumbBmp = Bitmap.createScaledBitmap(bitmap, 150, 200, true);
        message.thumbData = BitmapUtils.compressToJpeg(thumbBmp, true);

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The transaction id is "img" followed by the current millisecond count, which tells
        // requests of one type apart.
        req.transaction = buildTransaction("img");
        req.message = message;
        req.scene = scene;

        wxApi.sendReq(req);
    }

    private String buildTransaction(final String type) {
        // A null type gives only the millisecond count.
        return type == null ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

    private void saveImage() {
        // Saves when storage is mounted or the primary storage is not removable; otherwise it
        // returns without a toast.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) ||
                !Environment.isExternalStorageRemovable()) {

            // File resolves the slashes in the child name to one folder under Pictures. mkdir
            // creates only that last level, so Pictures must already exist.
            File dirFile = new File(picturesDir, "/renshengdaohang/");
            if (!dirFile.exists()) {
                dirFile.mkdir();
            }

            // The millisecond timestamp keeps repeated saves from overwriting each other.
            String fileName = "renshengdaohang__" + System.currentTimeMillis() + ".jpg";

            savedFile = new File(dirFile, fileName);
            FileOutputStream fos;
            try {
                fos = new FileOutputStream(savedFile);
                // PNG is lossless, so the quality argument of 100 has no effect on the output.
                qrBitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                fos.flush();
                fos.close();
            } catch (Exception e) {
                e.printStackTrace();
                // A failed write removes the partial file and stops before the success toast and
                // the scan request.
                savedFile.delete();
                showShortToast("保存失败");
                return;
            }
            showShortToast("保存成功");
            // Asks the media scanner to index the new file so galleries can see it; this is sent
            // only after a successful write.
            sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + savedFile.getPath())));
        }
    }

    private void initProgressDialog() {
        progressDialog = new ProgressDialog(MyTwoCodeActivity.this);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage("正在跳转到微信");
    }

    private BroadcastReceiver resultReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The filter admits only this action, so the check matches every delivered intent.
            if (intent.getAction().equals("GenerationQRCodeActivity")) {
                int id;
                int result = intent.getIntExtra("wechatResult", 1);
                // The result code picks a string resource; any code other than the four listed,
                // such as a send failure, shows the unknown-error message.
                switch (result) {
                    case BaseResp.ErrCode.ERR_OK:
                        id = R.string.errcode_success;
                        break;
                    case BaseResp.ErrCode.ERR_USER_CANCEL:
                        id = R.string.errcode_cancel;
                        break;
                    case BaseResp.ErrCode.ERR_AUTH_DENIED:
                        id = R.string.errcode_deny;
                        break;
                    case BaseResp.ErrCode.ERR_UNSUPPORT:
                        id = R.string.errcode_unsupported;
                        break;
                    default:
                        id = R.string.errcode_unknown;
                        break;
                }
                Toast.makeText(MyTwoCodeActivity.this, id, Toast.LENGTH_SHORT).show();
            }
        }
    };


    public Bitmap createQrCode(String content, int widthPix, int heightPix) {
        try {
            // Null or empty content returns null without encoding anything.
            if (content == null || "".equals(content) || content.length() < 1) {
                return null;
            }
            Hashtable<EncodeHintType, Object> hst = new Hashtable<EncodeHintType, Object>();
            //内容所使用编码
            hst.put(EncodeHintType.CHARACTER_SET, "utf-8");
            // Level M error correction with a one-module quiet zone. QRCodeWriter scales the
            // modules to fill the requested width and height.
            hst.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.M);
            hst.put(EncodeHintType.MARGIN, 1);
            BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, widthPix, heightPix, hst);
            // Pixels are row-major: point (x, y) sits at y * widthPix + x, so (5, 2) in a 300-wide
            // code is index 605.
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

            // ARGB_8888 bitmaps made this way are mutable, which lets drawIconOnQr paint onto the
            // result.
            Bitmap bitmap = Bitmap.createBitmap(widthPix, heightPix, Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixels, 0, widthPix, 0, 0, widthPix, heightPix);
            return bitmap;

        } catch (WriterException e) {
            // An encoding failure is logged, and the method then falls through to return null.
            e.printStackTrace();
        }
        return null;
    }
}
