/*
 * Builds a shareable poster for an album or audio item and lets the user save it or send it to
 * WeChat. onCreate reads the cover path, title and id from the launching intent, then Picasso
 * loads the cover into picassoTarget, whose callback blurs it for the backdrop and assembles the
 * poster: a 512x200 coloured panel gets text from drawWatermarkText and a QR code plus app icon
 * from drawCornerLogo, and combineBitmaps stacks the scaled cover above it into qrBitmap. The
 * share and save buttons all read qrBitmap, so they only work once that callback has run. WeChat
 * share outcomes come back as a broadcast handled by wechatResultReceiver, registered in onCreate
 * and unregistered in onDestroy.
 */
package vip.shishuo.activity;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import android.support.v7.widget.CardView;

import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Hashtable;
import java.util.Map;

import android.support.v4.app.ActivityCompat;
import com.google.zxing.BarcodeFormat;
import vip.shishuo.base.BaseActivity;
import com.google.zxing.common.BitMatrix;
import unnamed.BitmapUtils;
import unnamed.BlurUtils;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.qrcode.QRCodeWriter;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import android.support.v4.content.ContextCompat;

import vip.shishuo.R;
import vip.shishuo.model.Constant;
import vip.shishuo.view.ActionBarView;
import vip.shishuo.view.ResizableImageView;
import vip.shishuo.wxapi.WXEntryActivity;

public class SaveTwoCodeActivity extends BaseActivity {

    private Bitmap qrBitmap; //最终保存以及分享的图片
    private ImageView qrCodeBg;
    /**
     * Static, so the public Pictures directory is looked up once when the class loads and is
     * shared by every instance; saveQrImage writes under it.
     */
    private static File picturesDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
    private CardView cardView; //先找到CardView
    private String title;   //专辑名或者音频名
    private ScrollView scrollView;
    private ProgressDialog progressDialog;
    private String albumPath;
    private int albumId;
    private ResizableImageView shareImageView;
    /**
     * Kept in a field because Picasso holds its targets only weakly; a target held by a local
     * variable could be collected before the cover finishes loading and the callback would never
     * run.
     */
    private Target picassoTarget;
    private IWXAPI wxApi;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created before any button can be pressed, since shareToWeChat sends every request
        // through this instance.
        wxApi = WXAPIFactory.createWXAPI(this, Constant.APP_ID);

        setContentView(R.layout.activity_save_twocode);
        initViews();
        IntentFilter filter = new IntentFilter();
        filter.addAction("SaveTwoCodeActivity");
        // The action string here is the same one shareToWeChat stores in
        // WXEntryActivity.shareResultAction, which ties share results to this receiver; onDestroy
        // must unregister it or the activity leaks.
        registerReceiver(this.wechatResultReceiver, filter);
        SharedPreferences settings = getSharedPreferences("ShiShuoUserData", MODE_PRIVATE);
        albumPath = this.getIntent().getStringExtra("albumPath");
        title = this.getIntent().getStringExtra("title");
        albumId = this.getIntent().getIntExtra("albumId", 0);
        // A missing uid falls back to 0, which still yields a URL, just with r=0.
        int uid = settings.getInt("uid", 0);
        String albumShareUrl = "http://share.example:8080/project/album.html?albumId="+albumId+ "&r=" + uid;
        final String shareUrl;

        // albumId defaults to 0 when the extra is absent, so any launch without an album id is
        // treated as audio and must supply its own "shareUrl" extra.
        if (albumId == 0) { //是音频
            shareUrl = this.getIntent().getStringExtra("shareUrl");
        } else {
            shareUrl = albumShareUrl;
        }
        // Everything that builds the poster runs inside this callback, so qrBitmap stays null
        // until the cover has loaded; the failure and prepare callbacks do nothing, so a failed
        // load leaves the screen without a poster.
        picassoTarget = new Target() {
            @Override
            public void onBitmapLoaded(Bitmap albumBit, Picasso.LoadedFrom loadedFrom) {
                // The blurred copy is used only as the backdrop view; the unblurred albumBit is
                // what goes into the poster.
                Bitmap blurBitmap = BlurUtils.blur(albumBit, 20, false);  //模糊化之后的bitmap
                qrCodeBg.setImageBitmap(blurBitmap);
                // The QR code is encoded straight at 100x100 pixels, and drawCornerLogo places it
                // by that width.
                int size = 100;

                Bitmap qrCodeBitmap = createQrCode(shareUrl, size, size);
                // Only the bitmap config is taken from the cover; the panel is always 512x200
                // whatever the cover size, and combineBitmaps later scales the cover to this 512
                // width.
                Bitmap canvasBitmap = SaveTwoCodeActivity.this.createCanvasBitmap(albumBit, 512, 200); //画矩形

                //添加文字
                Bitmap bitmap = drawWatermarkText(canvasBitmap);
                //添加二维码和app图标
                bitmap = SaveTwoCodeActivity.this.drawCornerLogo(bitmap, qrCodeBitmap);

                // The cover is stacked above the panel, so the saved and shared image is the cover
                // plus the 200 px info strip.
                qrBitmap = SaveTwoCodeActivity.this.combineBitmaps(albumBit, bitmap);

                shareImageView.setImageBitmap(qrBitmap);

                // 手动异步滑到底部
                Handler handler = new Handler();
                // Posted with a short delay so the scroll runs after the view has relaid out with
                // the new, taller image; scrolling at once could stop at the old bottom.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        scrollView.fullScroll(View.FOCUS_DOWN);
                    }
                }, 20);
            }
            @Override
            public void onBitmapFailed(Drawable drawable) {

            }

            @Override
            public void onPrepareLoad(Drawable drawable) {

            }
        };

        // Starts the asynchronous load; the activity can be shown and its buttons pressed before
        // onBitmapLoaded fires.
        Picasso.with(SaveTwoCodeActivity.this).load(albumPath).into(picassoTarget);
    }

    /**
     * Does nothing below Android M or when the permission is already held; otherwise the result
     * comes back through onRequestPermissionsResult under the given requestCode.
     */
    public void requestStoragePermission(int requestCode) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                &&
                ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        != PackageManager.PERMISSION_GRANTED) {

            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, requestCode);
            } else {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, requestCode);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            // 123 is the code the save button passes to requestStoragePermission, so a grant here
            // finishes the save the user asked for.
            case 123:
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    this.saveQrImage();
                } else {
                    showShortToast("保存失败");
                }
                break;
            case 456:
                if (grantResults.length > 0) {
                    int result = grantResults[0];
                }
                break;
        }
    }
    
    private void initViews() {
        ActionBarView actionBar = (ActionBarView) findViewById(R.id.generation_qr_code_title);
        actionBar.configure(getResources().getString(R.string.shareQRCode), null, 0, -1, -1, clickListener);
        cardView = (CardView) findViewById(R.id.card_view);
        scrollView = (ScrollView) findViewById(R.id.twocode_scrollview);
        shareImageView = (ResizableImageView) findViewById(R.id.share_image_qr_code);
        TextView wechatFriendsCircle = (TextView) findViewById(R.id.wechat_friend_circle);
        wechatFriendsCircle.setOnClickListener(clickListener);
        TextView wechatFriends = (TextView) findViewById(R.id.wechat_friends);
        wechatFriends.setOnClickListener(clickListener);
        TextView saveToPhone = (TextView)findViewById(R.id.save_to_phone);
        saveToPhone.setOnClickListener(clickListener);

        qrCodeBg = (ImageView)findViewById(R.id.qr_code_bg);

        initProgressDialog();
    }

    /**
     * Shared by the action bar and the three bottom buttons, so each case is picked by view id.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.img_back: //左上角的退出按钮
                    finish();
                    break;
                case R.id.wechat_friend_circle:
                    shareToWeChat(qrBitmap, SendMessageToWX.Req.WXSceneTimeline);
                    progressDialog.dismiss();
                    break;
                case R.id.wechat_friends:
                    shareToWeChat(qrBitmap, SendMessageToWX.Req.WXSceneSession);
                    progressDialog.dismiss();
                    break;
                // From Android M storage access is a runtime permission, so the save either runs
                // now or waits for the permission result; older versions save directly.
                case R.id.save_to_phone:
                    Log.i("", "点击了保存海报");
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        if(ContextCompat.checkSelfPermission(SaveTwoCodeActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED){
                            saveQrImage();
                        }else{
                            requestStoragePermission(123);
                        }


                    } else {
                        SaveTwoCodeActivity.this.saveQrImage();
                    }
            }
        }
    };

    /**
     * Maps the WeChat SDK error code carried in the "wechatResult" extra to a message; codes
     * without their own case, and a missing extra read as 1 if no case matches it, show the
     * unknown-error text.
     */
    private BroadcastReceiver wechatResultReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            if ("SaveTwoCodeActivity".equals(intent.getAction())) {
                int wechatResult = intent.getIntExtra("wechatResult", 1);
                int result;

                switch (wechatResult) {
                    case BaseResp.ErrCode.ERR_OK:
                        result = R.string.errcode_success;
                        break;
                    case BaseResp.ErrCode.ERR_COMM:
                        result = R.string.errcode_unknown;
                        break;
                    case BaseResp.ErrCode.ERR_USER_CANCEL:
                        result = R.string.errcode_cancel;
                        break;
                    case BaseResp.ErrCode.ERR_AUTH_DENIED:
                        result = R.string.errcode_deny;
                        break;
                    case BaseResp.ErrCode.ERR_UNSUPPORT:
                        result = R.string.errcode_unsupported;
                        break;
                    default:
                        result = R.string.errcode_unknown;
                        break;
                }

                Toast.makeText(SaveTwoCodeActivity.this, result, Toast.LENGTH_SHORT).show();

            }
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with registerReceiver in onCreate.
        unregisterReceiver(this.wechatResultReceiver);
    }

    /**
     * 创建指定宽高、与模板配置相同的纯色画布
     */
    private Bitmap  createCanvasBitmap(Bitmap template, int width, int height){
        // Width and height are fixed by the caller; the template is read only for its pixel
        // config.
        Bitmap bitmap = null;

        //创建一个指定宽高的bitmap
        bitmap = Bitmap.createBitmap(width, height, template.getConfig());
        //定一个画布
        Canvas canvas=new Canvas(bitmap);
        //首先绘制画布背景颜色
        canvas.drawColor(getResources().getColor(R.color.colorPrimaryDark));

        return bitmap;
    }

    private Bitmap drawWatermarkText(Bitmap bitmap){

        //绘制文字，文字的字号和颜色
        //获得宽和高
        int bitmapW = bitmap.getWidth();
        int bitmapH = bitmap.getHeight();

        Canvas canvas=new Canvas(bitmap);

        // For the 512 px panel this gives 17 px text; the small brand text below uses 512/40 = 12
        // px.
        int textSize = bitmapW / 30;
        TextPaint paint = createWhitePaint(textSize);
        TextPaint paint2 = createRedPaint(textSize);

        SharedPreferences settings = this.getSharedPreferences("ShiShuoUserData", MODE_PRIVATE);
        String nickname = settings.getString("userName", "");

        String text1 = "";

        // The nickname comes from the same preferences file onCreate reads the uid from; an empty
        // or absent name gets the generic greeting.
        if (nickname == null || "".equals(nickname)) {
            text1 =  "我是人生导航小使者,邀你一起学习";
        } else {
            text1 =  "我是" + nickname + ",邀你一起学习";
        }

        // Titles over 16 characters are cut to 16 plus "..."; the title field itself is
        // overwritten, brackets included.
        if (title != null && title.length() > 16) {
            title = title.substring(0, 16) + "...";
        }
        title = "<" +title + ">"; //红色的<名字>

        String text2 = title;

        //将文字绘制在画布上去

        drawWrappedText(canvas, paint, text1, (int)(bitmapW * 0.1f), (int) (bitmapH * 0.1f), bitmapW);
        // drawWrappedText translates the canvas and never restores it, so each top and left offset
        // adds to the ones before. On 512x200 the first line starts at (51, 20), this one at (51,
        // 50) and the next at (51, 80).
        drawWrappedText(canvas, paint2, text2, 0, (int)(bitmapH * 0.15f), bitmapW);
        drawWrappedText(canvas, paint, "长按扫码，下载人生导航app", 0, (int)(bitmapH * 0.15f), bitmapW);

        TextPaint paint3 = createWhitePaint(bitmapW /40);
        // Continuing the running offset: 51 + 204 = 255 across and 80 + 60 = 140 down; the next
        // line lands at (255, 160).
        drawWrappedText(canvas, paint3, "人生导航", (int) (bitmapW * 0.40f), (int) (bitmapH * 0.3f), bitmapW);
        drawWrappedText(canvas, paint3, "renshengdaohang", 0, (int) (bitmapH * 0.1f), bitmapW);

        return bitmap;
    }

    /**
     * 在右上方绘制二维码，并以一半的比例绘制APP icon
     */
    private Bitmap drawCornerLogo(Bitmap canvasBitmap, Bitmap bitmap){
        // Copies the panel into a fresh bitmap of the same size and config, then draws on the
        // copy.
        Bitmap result = null;  //等于背景大小的bitmap

        //获取背景的宽和高
        float bgW = canvasBitmap.getWidth();
        float bgH = canvasBitmap.getHeight();

        result = Bitmap.createBitmap(canvasBitmap.getWidth(), canvasBitmap.getHeight(),
                canvasBitmap.getConfig());
        //定一个画布
        Canvas canvas=new Canvas(result);
        //首先绘制背景

        canvas.drawBitmap(canvasBitmap, new Matrix(), null);

        //然后绘制二维码
        float leftOffset = bgW - bitmap.getWidth();
        // Right-aligned with a margin of one tenth of the panel height: for 512x200 and a 100 px
        // QR code it lands at x = 412 - 20 = 392, y = 20.
        canvas.drawBitmap(bitmap, leftOffset - bgH * 0.1f, bgH * 0.1f, null);

        //获取app icon
        Bitmap logoBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.app_logo150);
        Bitmap appIcon = ThumbnailUtils.extractThumbnail(logoBitmap, 70, 70);
        //绘制app icon
        float scale = 0.5f;
        canvas.scale(scale,scale);
        // Coordinates after scale(0.5) are doubled, so here y = 400 - 70 - 52 = 278, which is 139
        // px on the bitmap. Likewise x = 512 - 70 - 35 = 407 gives 203.5 px, and the 70 px icon
        // shows at 35 px.
        float y = 2 * bgH - appIcon.getHeight() - appIcon.getHeight() * 3 / 4;
        canvas.drawBitmap(appIcon, bgW * 2 / 2 - appIcon.getWidth() - appIcon.getWidth() / 2, y, null);

        return result;
    }

    private Bitmap combineBitmaps(Bitmap albumBitmap, Bitmap infoBitmap) {
        float albumW = albumBitmap.getWidth();
        float albumH = albumBitmap.getHeight();
        float infoBitmapW = infoBitmap.getWidth();
        float infoBitmapH = infoBitmap.getHeight();
        // The cover is scaled so its width matches the info strip, and its scaled height becomes
        // the strip's top offset. For example, a 1024x1024 cover gives scaleNum 0.5, offsetY 512
        // and a 512x712 result.
        float scaleNum = infoBitmapW/albumW;
        float offsetY = albumH * scaleNum; //平移上移offsetY

        //创建新的bitmap
        Bitmap result = Bitmap.createBitmap((int)infoBitmapW, (int)(infoBitmapH + offsetY),
                albumBitmap.getConfig());

        Canvas canvas = new Canvas(result);

        //绘制infoBitmap
        canvas.drawBitmap(infoBitmap, 0, offsetY, null); //y值需要计算方程进行平移offsetY

        //绘制albumBitmap
        Log.i("", "scaleNum is:" + scaleNum);
        // Scaling last means only the cover is drawn scaled; the strip has already been drawn at
        // full size below it.
        canvas.scale(scaleNum ,scaleNum);
        canvas.drawBitmap(albumBitmap, new Matrix(), null);

        return result;
    }
    /**
     * 生成白色的TextPaint
     */
    public TextPaint createWhitePaint(int textSize){
        TextPaint paint = new TextPaint(Paint.ANTI_ALIAS_FLAG | Paint.DEV_KERN_TEXT_FLAG);
        paint.setTextSize(textSize);

        paint.setTypeface(Typeface.DEFAULT_BOLD);

        paint.setColor(Color.WHITE);  //白色画笔

        return paint;
    }

    /**
     * 生成红色的TextPaint
     */
    public TextPaint createRedPaint(int textSize){
        TextPaint paint = new TextPaint(Paint.ANTI_ALIAS_FLAG | Paint.DEV_KERN_TEXT_FLAG);
        paint.setTextSize(textSize);

        paint.setTypeface(Typeface.DEFAULT_BOLD);
        paint.setColor(Color.RED);  //红色画笔
        return paint;
    }

    /**
     * The text wraps at layoutWidth minus twice the left offset, with 1.5x line spacing. The
     * translate is not undone, so callers must pass offsets relative to where the previous call
     * left the canvas origin.
     */
    public void drawWrappedText(Canvas canvas, TextPaint textPaint, String text, int left, int top, int layoutWidth){
        int leftPadding = Math.round(left);
        int topPadding = Math.round(top);

        StaticLayout layout = new StaticLayout(text, textPaint,
                layoutWidth - leftPadding * 2 , Layout.Alignment.ALIGN_NORMAL, 1.5f, 0.0f, false);
        canvas.translate(leftPadding, topPadding);
        layout.draw(canvas);
    }

    private void shareToWeChat(Bitmap image, int wxSceneChannel) {
        // Covers a tap before Picasso has delivered the cover and the poster has been built.
        if (image == null) { //海报还未生成
            showShortToast("海报未生成");
            return;
        }
        // Set to the action this activity's receiver listens for, so the result of this share is
        // routed back here.
        WXEntryActivity.shareResultAction = "SaveTwoCodeActivity";

        WXImageObject imageObject = new WXImageObject(image);

        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = imageObject;

        // The full poster goes in as the image; the fixed 150x200 copy exists only to be
        // compressed into thumbData, the small preview image the message carries.
        Bitmap bitmap = Bitmap.createScaledBitmap(image, 150, 200, true);

        msg.thumbData = BitmapUtils.compressToJpeg(bitmap, true);

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = makeTransactionId("img");
        req.message = msg;
        req.scene = wxSceneChannel;
        wxApi.sendReq(req);
    }

    /**
     * Prefixes the current time in milliseconds with the type, so requests sent in different
     * milliseconds get different ids; a null type gives the bare timestamp.
     */
    private String makeTransactionId(String type) {
        if (type == null) {
            return String.valueOf(System.currentTimeMillis());
        } else {
            return type + System.currentTimeMillis();
        }
    }

    private void saveQrImage() {
        String state = Environment.getExternalStorageState();
        // Leaves silently, with no toast, only when external storage is not mounted and is
        // removable.
        if (!Environment.MEDIA_MOUNTED.equals(state) && Environment.isExternalStorageRemovable()) {
            return;
        }

        // mkdir creates just this last folder; it relies on the public Pictures directory already
        // existing.
        File dir = new File(picturesDir, "/renshengdaohang/");
        if (!dir.exists()) {
            dir.mkdir();
        }
        // The album id and a millisecond timestamp keep repeated saves from overwriting each
        // other; audio items save with album id 0.
        String fileName = "renshengdaohang_" + albumId + "_"
                + System.currentTimeMillis() +  ".jpg";

        File file = new File(dir, fileName);
        try {
            FileOutputStream os = new FileOutputStream(file);
            qrBitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
            os.flush();
            os.close();

        } catch (Exception e) {
            e.printStackTrace();
            file.delete();
            showShortToast("保存失败");
            return;
        }

        showShortToast("保存成功");
        // Asks the media scanner to index the new file so it shows up in the gallery.
        SaveTwoCodeActivity.this.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                Uri.parse("file://" + file.getPath())));
    }

    private void initProgressDialog() {
        progressDialog = new ProgressDialog(this);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage("正在跳转到微信");
    }

    public Bitmap createQrCode(String content, int width, int height)  {
        try {

            // 判断URL合法性
            if (content == null || "".equals(content) || content.length() < 1) {
                return null;
            }

            Map<EncodeHintType, Object> hst = new Hashtable<EncodeHintType, Object>();
            hst.put(EncodeHintType.CHARACTER_SET, "utf-8"); //设置字符编码
            hst.put(EncodeHintType.MARGIN, 0); //设置边距

            // 生成二维矩阵,编码时指定大小,不要生成了图片以后再进行缩放,这样会模糊导致识别失败
            BitMatrix matrix = new QRCodeWriter().encode(content,
                    BarcodeFormat.QR_CODE, width, height, hst);

            // 二维矩阵转为一维像素数组,也就是一直横着排了
            int[] pixels = new int[width * height];

            // Writes the module matrix into a row-major array, one pixel per module position:
            // index y * width + x, so a 100x100 code fills 10,000 entries, black for set modules
            // and white otherwise.
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    if (matrix.get(x, y)) {
                        pixels[y * width + x] = Color.BLACK;

                    } else {
                        pixels[y * width + x] = Color.WHITE;
                    }

                }
            }

            // ARGB_8888 keeps the pure black and white values that setPixels copies in unchanged.
            Bitmap bitmap = Bitmap.createBitmap(width, height,
                    Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixels, 0, width, 0, 0, width, height);

            return bitmap;
        } catch (WriterException e) {
            e.printStackTrace();
        }

        return null;
    }
}
