/*
 * Shows a bottom share sheet for an album and either sends a webpage message to WeChat moments or
 * a chat through the supplied IWXAPI, or opens GenerationQRCodeActivity. show() builds the sheet,
 * picking title and hint by whether shareData reports money earned, and records the callback tag,
 * album path and mode that onClick later reads. Share buttons use the bitmap from setThumbnail
 * when one is set. Otherwise they load the share image with Picasso into imageTarget and show the
 * spinner dialog until it loads or fails. shareToWeChat scales the image to a thumbnail, writes
 * callbackTag into WXEntryActivity.shareResultAction and sends the request.
 */
package unnamed;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.scwang.smartrefresh.layout.util.DensityUtil;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import vip.shishuo.R;
import vip.shishuo.activity.GenerationQRCodeActivity;
import vip.shishuo.model.SdShareData;
import vip.shishuo.wxapi.WXEntryActivity;

/**
 * Share dialog box
 */

public class ShareDialog implements View.OnClickListener {
    /**
     * Public; mode 1 hides the QR code button. It is set by the four-argument constructor and
     * again by each show call.
     */
    public int shareMode;
    private SdShareData shareData;
    private IWXAPI wxApi;
    private Context context;
    private Dialog dialog;
    /**
     * Copied into WXEntryActivity.shareResultAction every time a share request is sent.
     */
    private String callbackTag;
    public String albumPath;
    private ProgressDialog progressDialog;
    /**
     * When non-null, both share buttons send at once without loading an image.
     */
    private Bitmap thumbnail;
    /* Picasso holds targets weakly: keep the pending one until it fires */
    private Target imageTarget;

    public ShareDialog(Context context, SdShareData shareData, IWXAPI wxApi) {
        this.context = context;
        this.shareData = shareData;
        this.wxApi = wxApi;
        // This constructor leaves shareMode at 0; the spinner dialog is created once here and
        // reused for every share.
        initProgressDialog();
    }

    public ShareDialog(Context context, SdShareData shareData, IWXAPI wxApi, int shareMode) {
        this.shareMode = shareMode;
        this.context = context;
        this.shareData = shareData;
        this.wxApi = wxApi;
        initProgressDialog();
    }

    public void show(String callbackTag, String albumPath, int shareMode) {
        this.shareMode = shareMode;
        this.callbackTag = callbackTag;
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_share, null);
        TextView shareTitle = (TextView) view.findViewById(R.id.txt_share_title);
        TextView shareHint = (TextView) view.findViewById(R.id.txt_share_hint);
        // The amount is compared as text: only null or the exact string "0.0" takes the no-money
        // branch, so "0" or "0.00" shows the money title.
        if (shareData.getShareGainMoney() == null || shareData.getShareGainMoney().equals("0.0")) {
            shareTitle.setText(context.getResources().getString(R.string.shareGainNoMoney));
            shareTitle.setTextColor(context.getResources().getColor(R.color.home_tablayout_text));
            shareHint.setVisibility(View.GONE);
        } else {
            shareTitle.setText(String.format(context.getResources().getString(R.string.shareGainMoney), shareData.getShareGainMoney()));
            // The hint format receives the invite rate first and the amount second.
            shareHint.setText(String.format(context.getResources().getString(R.string.shareGainMoney_hint), shareData.getShareInviteRate(), shareData.getShareGainMoney()));
            shareTitle.setTextColor(context.getResources().getColor(R.color.colorAccent));
            shareHint.setVisibility(View.VISIBLE);
        }
        TextView shareWeXinFriendCircle = (TextView) view.findViewById(R.id.txt_wechat_friend_circle);
        shareWeXinFriendCircle.setOnClickListener(this);
        TextView shareWeXinFriends = (TextView) view.findViewById(R.id.txt_wechat_friends);
        shareWeXinFriends.setOnClickListener(this);
        TextView generatingQRCode = (TextView) view.findViewById(R.id.txt_generating_qr_code);
        generatingQRCode.setOnClickListener(this);
        /* in share mode 1, hide the QR code button */
        if (shareMode == 1) {
            generatingQRCode.setVisibility(View.GONE);
        }
        TextView shareBack = (TextView) view.findViewById(R.id.txt_share_back);
        shareBack.setOnClickListener(this);
        dialog = new Dialog(context, R.style.DialogTheme);
        dialog.setContentView(view);
        Window window = dialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.dialogAnimationStyle);
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = context.getResources().getDisplayMetrics().widthPixels;
        window.setAttributes(params);
        dialog.show();
        // albumPath is only read when the QR button is tapped, after the sheet is showing.
        this.albumPath = albumPath;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            /* generating a QR code */
            case R.id.txt_generating_qr_code:
                // The sheet closes before the QR activity opens; the extras carry the album path,
                // the album id and the share title as the album name.
                dialog.dismiss();
                Intent intent = new Intent(context, GenerationQRCodeActivity.class);
                intent.putExtra("albumPath", albumPath);
                intent.putExtra("albumId", shareData.getAlbumId());
                intent.putExtra("albumName", shareData.getShareTitle());
                context.startActivity(intent);
                break;
            /* cancel */
            case R.id.txt_share_back:
                dialog.dismiss();
                break;
            /* share to WeChat moments */
            case R.id.txt_wechat_friend_circle:
                if (thumbnail != null) {
                    shareToWeChat(thumbnail, SendMessageToWX.Req.WXSceneTimeline);
                } else
                Picasso.with(context).load(shareData.getShareImage() + CommonUtils.buildThumbnailUrl(DensityUtil.dp2px(250), DensityUtil.dp2px(250))).into(imageTarget = new Target() {
                    @Override
                    public void onPrepareLoad(Drawable placeholder) {
                        progressDialog.show();
                    }

                    @Override
                    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                        shareToWeChat(bitmap, SendMessageToWX.Req.WXSceneTimeline);
                        progressDialog.dismiss();
                    }

                    @Override
                    public void onBitmapFailed(Drawable errorDrawable) {
                        // On failure nothing is sent; the spinner just closes.
                        progressDialog.dismiss();
                    }
                });
                // The sheet closes at once in both branches; when an image is loading, the share
                // is sent later from the callback.
                dialog.dismiss();
                break;
            /* share to WeChat friends */
            case R.id.txt_wechat_friends:
                if (thumbnail != null) {
                    shareToWeChat(thumbnail, SendMessageToWX.Req.WXSceneSession);
                } else
                Picasso.with(context).load(shareData.getShareImage() + CommonUtils.buildThumbnailUrl(DensityUtil.dp2px(250), DensityUtil.dp2px(250))).into(imageTarget = new Target() {
                    @Override
                    public void onPrepareLoad(Drawable placeholder) {
                        progressDialog.show();
                    }

                    @Override
                    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                        shareToWeChat(bitmap, SendMessageToWX.Req.WXSceneSession);
                        progressDialog.dismiss();
                    }

                    @Override
                    public void onBitmapFailed(Drawable errorDrawable) {
                        progressDialog.dismiss();
                    }
                });
                dialog.dismiss();
                break;
        }
    }

    /* A ready image (e.g. a poster) to use instead of loading shareImage */
    public void setThumbnail(Bitmap thumbnail) {
        // Once set, every later share from this dialog uses this bitmap.
        this.thumbnail = thumbnail;
    }

    private void shareToWeChat(Bitmap shareImage, int scene) {
        // Written before sending, so the static field holds this dialog's tag when the request
        // goes out.
        WXEntryActivity.shareResultAction = callbackTag;
        WXWebpageObject webPage = new WXWebpageObject();
        webPage.webpageUrl = shareData.getShareUrl();
        WXMediaMessage msg = new WXMediaMessage(webPage);
        msg.title = shareData.getShareTitle();
        msg.description = shareData.getShareContent();
        // Scaled to 150 by 150 px with filtering, then encoded as JPEG bytes for the message
        // thumbnail.
        Bitmap thumb = Bitmap.createScaledBitmap(shareImage, 150, 150, true);
        msg.thumbData = BitmapUtils.compressToJpeg(thumb, true);
        /* Initialize the Request object */
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("sharingplatform");
        req.message = msg;
        /* WXSceneTimeline represents friend circle WXSceneSession said friend */
        req.scene = scene;
        /* Call the API interface to make a request */
        wxApi.sendReq(req);
    }

    /* Build a unique transaction id from the given prefix */
    private String buildTransaction(final String type) {
        // A null prefix yields only the current millis; two calls in the same millisecond give the
        // same id.
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

    private void initProgressDialog() {
        progressDialog = new ProgressDialog(context);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage("正在跳转到微信");
    }
}
