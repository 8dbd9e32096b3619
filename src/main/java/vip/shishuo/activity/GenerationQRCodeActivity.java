/*
 * Builds a shareable poster for an album and lets the user send it to WeChat or save it to the
 * gallery. onCreate turns the base drawable into a bitmap, encodes a QR code for an album page
 * link that carries the album id and the stored uid, and paints the QR code and the album name
 * onto it. The result is kept in shareBitmap, shown, and written to external storage as
 * qrcodeFile. The share and save buttons read that file back through Picasso, so they depend on
 * the startup write. WeChat results arrive as a broadcast whose action string this class puts into
 * WXEntryActivity before each send.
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
import android.graphics.PixelFormat;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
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
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Hashtable;

import org.json.JSONException;
import org.json.JSONObject;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.EncodeHintType;
import com.squareup.picasso.Target;
import com.squareup.picasso.Picasso;
import unnamed.ImageTransform;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.WriterException;
import unnamed.BitmapUtils;
import unnamed.ApiClient;
import unnamed.QiniuUploader;

import vip.shishuo.R;
import vip.shishuo.base.BaseActivity;
import vip.shishuo.model.Constant;
import vip.shishuo.model.SdShareData;
import vip.shishuo.view.ActionBarView;
import vip.shishuo.wxapi.WXEntryActivity;

public class GenerationQRCodeActivity extends BaseActivity {
	private SdShareData shareData;
	private ImageView qrImageView;
	private IWXAPI wxApi;
	private File qrcodeFile;
	/**
	 * Read from the "albumId" extra and 0 when it is absent. It goes into both the QR link and the
	 * saved file name.
	 */
	private int albumID;
	private String albumName;
	private ProgressDialog progressDialog;
	/** Picasso holds targets weakly: the pending one is kept here until it fires. */
	private Target imageTarget;

	/**
	 * Resolved once, when the class loads. Every write below goes into its "shishuo" subfolder.
	 */
	private static File storageDir =
			Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);

	private UploadManager uploadManager;
	/**
	 * The composed poster. saveQrCodeToFile writes it to qrcodeFile, which the share and save
	 * paths then load back.
	 */
	private Bitmap shareBitmap;
	private ApiClient httpClient;
	private String imageUrl;
	private Handler uploadHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message message) {
			if (message.what == 0) {
				String key = (String) message.obj;
				//upload share image
				byte[] imgBytes = bitmapToBytes(shareBitmap);
				uploadManager.put(imgBytes, null, key, new UpCompletionHandler() {
					@Override
					public void complete(String key, ResponseInfo responseInfo, JSONObject response) {
						String imgKey = "";
						try {
							imgKey = response.getString("key");
						} catch (JSONException e) {
							e.printStackTrace();
						}
						imageUrl = "http://img.sample-host.example/" + imgKey;
					}
				}, null);
			}
			return false;
		}
	});

	private Handler imageLoadHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message message) {
			if (message.what == 0) {
				Picasso.with(GenerationQRCodeActivity.this)
						.load(shareData.getShareImageQrCode())
						.transform(new ImageTransform())
						.placeholder(R.mipmap.img_210)
						.into(qrImageView);
			}
			return false;
		}
	});

	@Override
	public void setStatusBarView(View statusBarView) {
		statusBarView.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
	}

	/**
	 * Called when the activity is first created.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The WeChat API object is created before anything else because shareToWeChat sends every
		// request through it.
		wxApi = WXAPIFactory.createWXAPI(this, Constant.APP_ID);
    setContentView(R.layout.activity_generating_qr_code);
    // The order matters here. initViews must run before qrImageView.setImageBitmap below, and
    // initData must run before the link is built, since albumID stays 0 until initData reads it.
    initViews();
    initData();

		IntentFilter filter = new IntentFilter();
		// This action string is the same one shareToWeChat stores in WXEntryActivity.shareResultAction. The
		// receiver is unregistered in onDestroy.
		filter.addAction("GenerationQRCodeActivity");
		registerReceiver(wechatResultReceiver, filter);
		SharedPreferences sp = getSharedPreferences("ShiShuoUserData", Context.MODE_PRIVATE);
		// uid falls back to 0 when nothing is stored, and it becomes the link's r parameter.
		int uid = sp.getInt("uid", 0);
		getIntent().getStringExtra("albumPath");
		albumName = getIntent().getStringExtra("albumName");
		Bitmap baseBitmap = drawableToBitmap(getResources().getDrawable(R.mipmap.sharebase));
		// The QR side is 24% of the base width. For a 1000-pixel-wide base that is 240.0, which is
		// truncated to 240 by the int cast below.
		float qrSize = baseBitmap.getWidth() * 0.24f;

		String url = "http://sample-host.example/project/album.html?albumId=" + albumID + "&r=" + uid;
		int size = (int) qrSize;
		Bitmap qrCodeBitmap = createQrCode(url, size, size);
		// albumName has to be read before this call because drawShareImage paints it into the
		// poster.
		shareBitmap = drawShareImage(baseBitmap, qrCodeBitmap);
		qrImageView.setImageBitmap(shareBitmap);
		// The share and save buttons load the file written here, so this write must come after
		// shareBitmap exists.
		saveQrCodeToFile();
  }


	/**
	 * 请求外部存储的权限
	 */
	public void requestStoragePermission(final int requestCode) {
		//查看Android系统版本，23及以上
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			//判断是否授权
			if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
				if (ActivityCompat.shouldShowRequestPermissionRationale(
						this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
					ActivityCompat.requestPermissions(this, new String[]{
							Manifest.permission.WRITE_EXTERNAL_STORAGE}, requestCode);
				} else {
					ActivityCompat.requestPermissions(this, new String[]{
							Manifest.permission.WRITE_EXTERNAL_STORAGE}, requestCode);
				}
			}
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// 123 is the save button's code. A grant writes the share image again and leads into
		// saveImageToGallery, and a denial or an empty result from a cancelled request shows the
		// failure toast. 456 asks for the startup write again on a grant.
		switch (requestCode) {
			case 123:
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					saveQrCodeToFile();
					saveImageToGallery();
				} else {
					// 没有获取到权限，做特殊处理
					showShortToast("保存失败");
				}
				break;
			case 456:
				// If request is cancelled, the result arrays are empty.
				if (grantResults.length > 0
						&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					saveQrCodeToFile();
				} else {
				}
		}
	}

	private void initViews() {
    ActionBarView titleBar = (ActionBarView) findViewById(R.id.generation_qr_code_title);
    titleBar.configure(getResources().getString(R.string.shareQRCode), null, 0, -1, -1, clickListener);
    qrImageView = (ImageView) findViewById(R.id.share_image_qr_code);
    TextView tvShareToFriendCircle = (TextView) findViewById(R.id.wechat_friend_circle);
    tvShareToFriendCircle.setOnClickListener(clickListener);
    TextView tvShareToFriend = (TextView) findViewById(R.id.wechat_friends);
    tvShareToFriend.setOnClickListener(clickListener);
    TextView tvSaveToPhone = (TextView) findViewById(R.id.save_to_phone);
    tvSaveToPhone.setOnClickListener(clickListener);
    uploadManager = QiniuUploader.getUploadManager();
    httpClient = ApiClient.getInstance();
    // The dialog created here is shown by the share targets while Picasso loads the file.
    initProgressDialog();
  }

  private void initData() {
    albumID = getIntent().getIntExtra("albumId", 0);
  }

	@Override
	public void onDestroy() {
		super.onDestroy();
		unregisterReceiver(wechatResultReceiver);
	}

	private Bitmap drawShareImage(Bitmap base, Bitmap qrCode){
		float height = base.getHeight();
		float width = base.getWidth();
		// The new bitmap has the same size and config as the base, and the identity matrix copies
		// the base in unscaled at the origin.
		Bitmap result = Bitmap.createBitmap(base.getWidth(), base.getHeight(), base.getConfig());

		Canvas canvas = new Canvas(result);

		Matrix matrix = new Matrix();
		canvas.drawBitmap(base, matrix, null);

		// For a 1000x1600 base, the QR code's top-left corner lands at (380, 880). A 240-wide code
		// then spans 380 to 620, which centres it horizontally because 0.38 + 0.24/2 = 0.5.
		float qrTop = height * 0.55f;
		float qrLeft = width * 0.38f;

		canvas.drawBitmap(qrCode, qrLeft, qrTop, null);
		// The text size is 50 pixels, taken as a raw value and not scaled by screen density.
		TextPaint paint = createTextPaint(50);
		// For a 1000x1600 base the text starts at x=180, y=512, and drawText wraps it at 1000 -
		// 2*180 = 640 pixels.
		int margin = (int) (width * 0.18f);
		int marginTop = (int) (height * 0.32f);
		// The text is drawn last because drawText translates the canvas and leaves it translated.
		drawText(canvas, paint, "欢迎收听:\n" + "    " + albumName
			,margin, marginTop, (int) width);

		return result;
	}

	public TextPaint createTextPaint(int textSize){
		// The flags turn on anti-aliasing and kerning, which keeps the bold white text smooth on
		// the poster.
		TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG | Paint.DEV_KERN_TEXT_FLAG);
		//文字大小
		textPaint.setTextSize(textSize);
		//粗体
		textPaint.setTypeface(Typeface.DEFAULT_BOLD);
		//颜色
		textPaint.setColor(Color.WHITE);
		return textPaint;
	}


	/**
	 * The wrap width is width minus x on each side, with 1.5 line spacing. x and y are
	 * already ints, so rounding leaves them unchanged.
	 */
	public void drawText(Canvas canvas, TextPaint textPaint, String text, int x, int y, int width){
		int leftMargin = Math.round(x);
		int topMargin = Math.round(y);
		StaticLayout staticLayout = new StaticLayout(text, textPaint, width - leftMargin * 2, Layout.Alignment.ALIGN_NORMAL, 1.5F, 0.0F, false);

		// The translation stays on the canvas after this call, so anything drawn later with the
		// same canvas would be offset by (x, y).
		canvas.translate(leftMargin, topMargin);
		staticLayout.draw(canvas);
	}


	private BroadcastReceiver wechatResultReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The filter registers only this action, and the check repeats it so that any other
			// intent is ignored.
			if ("GenerationQRCodeActivity".equals(intent.getAction())) {
				// A missing extra is read as 1 and goes through the same switch below.
				int result = intent.getIntExtra("wechatResult", 1);
				int errMsg;
				switch (result) {
					case BaseResp.ErrCode.ERR_OK:
						errMsg = R.string.errcode_success;
						break;
					case BaseResp.ErrCode.ERR_USER_CANCEL:
						errMsg = R.string.errcode_cancel;
						break;
					case BaseResp.ErrCode.ERR_AUTH_DENIED:
						errMsg = R.string.errcode_deny;
						break;
					case BaseResp.ErrCode.ERR_UNSUPPORT:
						errMsg = R.string.errcode_unsupported;
						break;
					default:
						errMsg = R.string.errcode_unknown;
						break;
				}
				Toast.makeText(GenerationQRCodeActivity.this, errMsg, Toast.LENGTH_SHORT).show();
			}
		}
	};

	public byte[] bitmapToBytes(Bitmap bitmap) {
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		// PNG is lossless, so the quality value of 100 has no effect on the output.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, output);
		return output.toByteArray();
	}

	private void shareToWeChat(Bitmap bitmap, int type) {
		// The static action tells WXEntryActivity which broadcast to send back, and
		// wechatResultReceiver listens for exactly that action.
		WXEntryActivity.shareResultAction = "GenerationQRCodeActivity";
		WXImageObject imageObject = new WXImageObject(bitmap);

		WXMediaMessage message = new WXMediaMessage();
		message.mediaObject = imageObject;
		// The thumbnail is forced to 150x200 whatever the source's aspect ratio is, with filtering
		// turned on for the downscale.
		Bitmap bmp = Bitmap.createScaledBitmap(bitmap, 150, 200, true);
		message.thumbData = BitmapUtils.compressToJpeg(bmp, true);

		SendMessageToWX.Req req = new SendMessageToWX.Req();
		// The transaction is "img" followed by the current milliseconds, for example "img123" when
		// the clock reads 123.
		req.transaction = generateTransaction("img");
		req.message = message;
		// type picks where the image goes: the timeline from the friend-circle button or a chat
		// from the friends button.
		req.scene = type;
		wxApi.sendReq(req);
	}

	private String generateTransaction(String type) {
		// When type is null, the transaction is just the millisecond count without a prefix.
		return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
	}

	private void saveQrCodeToFile() {
		// The method proceeds when external storage is mounted or is built in. When neither holds,
		// nothing is written and qrcodeFile is left unchanged.
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) || !Environment.isExternalStorageRemovable()) {
			File qrcodeFileDir = new File(storageDir, "/shishuo/");
			if (!qrcodeFileDir.exists()) {
				// mkdir creates one level only and its result is ignored. If the folder is
				// missing, the stream below throws, storage permission is asked for (456), and the
				// scan broadcast is still sent.
				qrcodeFileDir.mkdir();
			}
			// For album 42 the name is "shishuo_42.jpg". The same name is used by
			// saveImageToGallery.
			String picQrCodeFileName = "shishuo_" + albumID + ".jpg";
			qrcodeFile = new File(qrcodeFileDir, picQrCodeFileName);
			try {
				FileOutputStream out = new FileOutputStream(qrcodeFile);
				shareBitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
				out.flush();
				out.close();
			} catch (Exception e) {
				e.printStackTrace();
				// A failed write asks for storage permission with code 456, and a grant calls this
				// method again.
				requestStoragePermission(456);
			}
			//将图片存入系统相册（真实路径）
			sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + qrcodeFile.getPath())));
		}
	}

	private void saveImageToGallery() {
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) || !Environment.isExternalStorageRemovable()) {
			final File qrcodeFileDir = new File(storageDir, "/shishuo/");
			// The folder must already exist or be created here. Otherwise the user is asked to
			// enable read and write permission.
			if (qrcodeFileDir.exists() || qrcodeFileDir.mkdir()) {
				// Picasso holds the target weakly, so the field keeps this one reachable until a
				// callback fires.
				imageTarget = new Target() {
					@Override
					public void onPrepareLoad(Drawable placeholder) {
					}

					@Override
					public void onBitmapLoaded(final Bitmap bitmap, Picasso.LoadedFrom loadResult) {
						showShortToast("图片保存中");
						String picQrCodeFileName = "shishuo_" + albumID + ".jpg";
						// The decoded image is re-encoded and written back to the same path it was
						// loaded from.
						File qrCodeFile = new File(qrcodeFileDir, picQrCodeFileName);
						try {
							FileOutputStream out = new FileOutputStream(qrCodeFile);
							bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
							out.flush();
							out.close();
						} catch (Exception e) {
							e.printStackTrace();
							showShortToast("图片保存失败");
							return;
						}
						showShortToast("图片已保存");
						//将图片存入系统相册（真实路径）
						sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + qrCodeFile.getPath())));
					}

					@Override
					public void onBitmapFailed(Drawable errorPlaceholder) {
						showShortToast("图片保存失败");
					}
				};
				// qrcodeFile is set by saveQrCodeToFile in onCreate, so this depends on that call
				// having run. It is also called again in the permission result before this one.
				Picasso.with(this).load(qrcodeFile)
						.into(imageTarget);
			} else {
				showShortToast("请打开读写权限");
			}
		} else {
			showShortToast("外部存储不可用");
		}
	}

	private void initProgressDialog() {
		progressDialog = new ProgressDialog(GenerationQRCodeActivity.this);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setMessage("正在跳转到微信");
	}

	public Bitmap createQrCode(String url, int width, int height) {
		try {
			// A null or empty url returns null without attempting to encode anything.
			if (url == null || "".equals(url) || url.length() < 1) {
				return null;
			}

			Hashtable<EncodeHintType, Object> hints = new Hashtable<EncodeHintType, Object>();
			hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
			// A margin of 0 removes the quiet zone, so the code fills the whole requested size
			// when it is pasted onto the poster.
			hints.put(EncodeHintType.MARGIN, 0);
			//图像数据转换，使用了矩阵转换
			QRCodeWriter writer = new QRCodeWriter();
			// The matrix is requested at exactly width by height, which the pixel loop below
			// depends on.
			BitMatrix bitMatrix = writer.encode(url, BarcodeFormat.QR_CODE, width, height, hints);
			int[] pixels = new int[width * height];
			//下面这里按照二维码的算法，逐个生成二维码的图片，
			//两个for循环是图片横列扫描的结果
			for (int y = 0; y < height; y++) {
				for (int x = 0; x < width; x++) {
					// Pixels are stored row by row. In a 240x240 code, the module at x=5, y=2 sits
					// at index 2*240+5 = 485.
					if (bitMatrix.get(x, y)) {
						pixels[y * width + x] = Color.BLACK;
					} else {
						pixels[y * width + x] = Color.WHITE;
					}

				}
			}
			//生成二维码图片的格式，使用ARGB_8888
			Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
			return bitmap;
		} catch (WriterException e) {
			e.printStackTrace();
		}
		return null;
	}

	public static Bitmap drawableToBitmap(Drawable drawable) {
		// Drawables that are not opaque get ARGB_8888 to keep their alpha. Opaque ones get
		// RGB_565, which uses two bytes per pixel. createBitmap needs a positive intrinsic width
		// and height.
		Bitmap bitmap = Bitmap.createBitmap(drawable
						.getIntrinsicWidth(),
				drawable.getIntrinsicHeight(),
				drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888
						: Bitmap.Config.RGB_565);
		Canvas canvas = new Canvas(bitmap);
		// Without setBounds the drawable has empty bounds and would draw nothing into the bitmap.
		drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),
				drawable.getIntrinsicHeight());
		drawable.draw(canvas);
		return bitmap;
	}

	private Bitmap downloadBitmap(String url) {
		URL ImageUrl = null;
		Bitmap bitmap = null;
		try {
			ImageUrl = new URL(url);
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
		try {
			HttpURLConnection conn = (HttpURLConnection) ImageUrl
					.openConnection();
			conn.setDoInput(true);
			conn.connect();
			InputStream is = conn.getInputStream();
			bitmap = BitmapFactory.decodeStream(is);
			is.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return bitmap;
	}

	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.img_back:
					GenerationQRCodeActivity.this.finish();
					break;
				case R.id.wechat_friend_circle:
					// Assigning the target to imageTarget keeps Picasso's weakly held target
					// alive. The dialog opens in onPrepareLoad and is dismissed on both success
					// and failure.
					Picasso.with(GenerationQRCodeActivity.this)
							.load(qrcodeFile)
							.into(imageTarget = new Target() {
								@Override
								public void onPrepareLoad(Drawable placeholder) {
									progressDialog.show();
								}

								@Override
								public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom loadResult) {
									shareToWeChat(bitmap, SendMessageToWX.Req.WXSceneTimeline);
									progressDialog.dismiss();
								}

								@Override
								public void onBitmapFailed(Drawable errorPlaceholder) {
									progressDialog.dismiss();
									showShortToast("分享失败");
								}
							});
					break;
				case R.id.wechat_friends:
					Picasso.with(GenerationQRCodeActivity.this)
							.load(qrcodeFile)
							.into(imageTarget = new Target() {
								@Override
								public void onPrepareLoad(Drawable placeholder) {
									progressDialog.show();
								}

								@Override
								public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom loadResult) {
									shareToWeChat(bitmap, SendMessageToWX.Req.WXSceneSession);
									progressDialog.dismiss();
								}

								@Override
								public void onBitmapFailed(Drawable errorPlaceholder) {
									progressDialog.dismiss();
									showShortToast("分享失败");
								}
							});
					break;
				case R.id.save_to_phone:
					// From API 23 on, saving first needs the write permission. A missing
					// permission goes through requestStoragePermission(123) and resumes in
					// onRequestPermissionsResult.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) { //Android 高版本需要动态权限
						if (ContextCompat.checkSelfPermission(GenerationQRCodeActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) ==
								PackageManager.PERMISSION_GRANTED) {
							saveImageToGallery();
						} else {
							requestStoragePermission(123);
						}
					} else {
						saveImageToGallery();
					}
					break;
				default:
					break;
			}
		}
	};
}
