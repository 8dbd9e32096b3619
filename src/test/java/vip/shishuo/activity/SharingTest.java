/*
 * Exercises the app's sharing paths under Robolectric: the web page share dialog, the album share
 * dialog and its poster screen, the user and my QR-code screens, a poster built from a cover, and
 * the invitation screen. No WeChat app is installed, so sends to WeChat are detected through the
 * open SDK's log. QR codes are checked by decoding the saved JPEG with ZXing. Image work is
 * awaited with awaitImages, which also advances Robolectric's clock. Tests that need server data
 * start TestStub and sign in first, and tearDown stops the server after each test.
 */
package vip.shishuo.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.ViewPager;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.squareup.picasso.Picasso;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import unnamed.ShareDialog;
import vip.shishuo.R;
import vip.shishuo.TestStub;
import vip.shishuo.model.SdShareData;
import vip.shishuo.my.shareforgift.RecommendForGiftActivity;
import vip.shishuo.wxapi.WXEntryActivity;

@RunWith(RobolectricTestRunner.class)
public class SharingTest {

    @After
    public void tearDown() {
        TestStub.stop();
    }

    /** The text of the QR code in a bitmap (ZXing). */
    public static String decodeQr(Bitmap bitmap) throws Exception {
        // getPixels with a stride of w copies the whole bitmap row by row as ARGB ints, the form
        // RGBLuminanceSource takes. HybridBinarizer then thresholds it, and decode throws when no
        // code is found, which fails the calling test.
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        return new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(w, h, pixels)))).getText();
    }

    /** The open SDK logged a SendMessageToWX it could not hand over (no WeChat app on this host). */
    public static boolean sentToWeChat() {
        // Any message under this SDK tag that starts with sendReq counts as an attempted send.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("MicroMsg.SDK.WXApiImplV10")) {
            if (item.msg.startsWith("sendReq")) {
                return true;
            }
        }
        return false;
    }

    /**
     * Like TestStub.await, but lets the clock run too: Picasso's dispatcher hands finished images to
     * the main thread in batches after a 200 ms delay on Robolectric's clock.
     */
    public static boolean awaitImages(Callable<Boolean> condition) throws Exception {
        // Runs up to 100 rounds. Each round advances the main looper by 250 ms and sleeps 50 ms of
        // real time so background threads can finish. The wait therefore gives up after about 5 s
        // of wall time and 25 s of simulated time, and the last check decides the result.
        for (int i = 0; i < 100 && !condition.call(); i++) {
            ShadowLooper.idleMainLooper(250, TimeUnit.MILLISECONDS);
            Thread.sleep(50);
        }
        return condition.call();
    }

    /** The share dialog on screen, if any (other dialogs are loading spinners). */
    public static Dialog shareDialog() {
        // Both checks are needed: dialogs stay in the shown list after they are dismissed, and
        // loading spinners have no txt_share_title view.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && dialog.findViewById(R.id.txt_share_title) != null) {
                return dialog;
            }
        }
        return null;
    }

    /**
     * Resolves a path under the public Pictures directory, where the poster and QR-code screens
     * write their JPEGs.
     */
    private static File picture(String path) {
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), path);
    }

    @Test
    public void webPageShowsNameLoadsUrlAndItsShareDialogOffersWeChatOnly() {
        // Nothing listens on port 1 of the loopback address, so the page never loads; the test
        // only checks the URL handed to the WebView.
        Intent intent = new Intent().putExtra("name", "活动").putExtra("url", "http://127.0.0.1:1/project/act.html");
        WebViewActivity activity = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        assertEquals("活动", ((TextView) activity.findViewById(R.id.txt_title_name1)).getText().toString());
        assertEquals("http://127.0.0.1:1/project/act.html",
                Shadows.shadowOf((WebView) activity.findViewById(R.id.web_webview)).getLastLoadedUrl());

        activity.findViewById(R.id.img_right1).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("分享给好友", ((TextView) dialog.findViewById(R.id.txt_share_title)).getText().toString());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.txt_wechat_friends).getVisibility());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.txt_wechat_friend_circle).getVisibility());
        // For a plain web page the QR-code target is hidden, which leaves only the two WeChat
        // targets.
        assertEquals(View.GONE, dialog.findViewById(R.id.txt_generating_qr_code).getVisibility());
        dialog.findViewById(R.id.txt_share_back).performClick();
        assertTrue(!dialog.isShowing());
    }

    @Test
    public void homeAdvertWebPageSharesToAWeChatFriend() throws Exception {
        TestStub.start();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(TestStub.await(() -> main.findViewById(R.id.cycleView) != null // the home tab's categories load first
                && ((ViewGroup) ((ViewGroup) main.findViewById(R.id.cycleView)).getChildAt(0)).getChildCount() >= 2));
        ViewGroup banner = main.findViewById(R.id.cycleView);
        ((ViewPager) banner.getChildAt(0)).getChildAt(1).performClick();
        Intent web = Shadows.shadowOf(main).getNextStartedActivity();
        WebViewActivity activity = Robolectric.buildActivity(WebViewActivity.class, web).setup().get();
        activity.findViewById(R.id.img_right1).performClick();
        shareDialog().findViewById(R.id.txt_wechat_friends).performClick();
        assertTrue(awaitImages(() -> sentToWeChat()));
        // The share from the advert page records AlbumDetailsActivity in WXEntryActivity's static
        // shareResultAction.
        assertEquals("AlbumDetailsActivity", WXEntryActivity.shareResultAction);
    }

    @Test
    public void shareModelWithoutGainMoneyStillShowsTheDialog() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // The share data carries only a title and no earnings amount; the dialog must still open
        // and show the plain title.
        SdShareData data = new SdShareData();
        data.setShareTitle("专辑");
        new ShareDialog(host, data, WXAPIFactory.createWXAPI(host, "YOUR_WECHAT_APP_ID")).show("AlbumDetailsActivity", "", 0);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("分享给好友", ((TextView) dialog.findViewById(R.id.txt_share_title)).getText().toString());
    }

    /** The album screen's share dialog, opened by its share button (album 7, signed in as uid 1). */
    private static Dialog albumShareDialog() throws Exception {
        TestStub.start();
        TestStub.login(RuntimeEnvironment.getApplication(), "token-alice", 1, "Alice");
        Intent intent = new Intent().putExtra("id", 7);
        AlbumDetailsActivity album = Robolectric.buildActivity(AlbumDetailsActivity.class, intent).setup().get();
        TextView name = album.findViewById(R.id.txt_details_name);
        assertTrue(TestStub.await(() -> name.length() > 0));
        album.findViewById(R.id.img_album_share).performClick();
        return shareDialog();
    }

    @Test
    public void albumShareDialogOffersItsTargetsAndSendsToWeChat() throws Exception {
        Dialog dialog = albumShareDialog();
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.txt_wechat_friend_circle).getVisibility());
        // Unlike the web page dialog, the album dialog shows the QR-code target.
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.txt_generating_qr_code).getVisibility());
        dialog.findViewById(R.id.txt_wechat_friends).performClick();
        assertTrue(awaitImages(() -> sentToWeChat()));
        assertEquals("AlbumDetailsActivity", WXEntryActivity.shareResultAction);
    }

    @Test
    public void aShareImageThatFailsToLoadClosesTheSpinner() throws Exception {
        Dialog dialog = albumShareDialog();
        // The server goes down after the dialog is open, so the share image cannot be fetched.
        TestStub.stop(); // the network drops
        dialog.findViewById(R.id.txt_wechat_friends).performClick();
        // At this point the latest dialog is the loading spinner that the click opened, not the
        // share dialog.
        Dialog spinner = ShadowDialog.getLatestDialog();
        assertTrue(spinner.isShowing());
        assertTrue(awaitImages(() -> !spinner.isShowing()));
    }

    @Test
    public void albumPosterFromTheDialogCarriesTheAlbumLinkAndIsSaved() throws Exception {
        albumShareDialog().findViewById(R.id.txt_generating_qr_code).performClick();
        // The QR-code target starts the poster screen through the application, so its intent is
        // read from the application's shadow.
        Intent next = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(GenerationQRCodeActivity.class.getName(), next.getComponent().getClassName());

        GenerationQRCodeActivity poster = Robolectric.buildActivity(GenerationQRCodeActivity.class, next).setup().get();
        File file = picture("shishuo/shishuo_7.jpg");
        assertTrue(file.exists());
        // r=1 is the uid that albumShareDialog signed in with.
        assertEquals("http://sample-host.example/project/album.html?albumId=7&r=1",
                decodeQr(BitmapFactory.decodeFile(file.getPath())));

        poster.findViewById(R.id.wechat_friends).performClick();
        System.gc(); // Picasso holds its targets weakly: the share must survive a collection
        assertTrue(awaitImages(() -> sentToWeChat()));
        assertEquals("GenerationQRCodeActivity", WXEntryActivity.shareResultAction);

        // Saving requires write permission, so it is granted first.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        poster.findViewById(R.id.save_to_phone).performClick();
        assertTrue(awaitImages(() -> "图片已保存".equals(ShadowToast.getTextOfLatestToast())));

        // opened without storage permission, the poster's first write fails: it is written once granted
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Replacing the poster file with a directory of the same name makes the poster write at
        // start fail, as it would without permission.
        assertTrue(file.delete() && file.mkdir());
        GenerationQRCodeActivity again = Robolectric.buildActivity(GenerationQRCodeActivity.class, next).setup().get();
        // Opened without permission, the screen asks for storage with request code 456.
        assertEquals(456, Shadows.shadowOf(again).getLastRequestedPermission().requestCode);
        // With the directory removed and Picasso's copy invalidated, no poster exists anywhere, so
        // the share must fail and close its spinner.
        assertTrue(file.delete());
        Picasso.with(again).invalidate(file); // as on a first start: no copy in the image cache
        again.findViewById(R.id.wechat_friend_circle).performClick();
        assertTrue(awaitImages(() -> "分享失败".equals(ShadowToast.getTextOfLatestToast())));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // Saving without permission asks for it. Robolectric does not answer permission requests,
        // so the result is delivered by hand with the code the screen just requested.
        again.findViewById(R.id.save_to_phone).performClick();
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        String[] storage = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
        int[] granted = {PackageManager.PERMISSION_GRANTED};
        again.onRequestPermissionsResult(Shadows.shadowOf(again).getLastRequestedPermission().requestCode, storage, granted);
        assertTrue(awaitImages(() -> "图片已保存".equals(ShadowToast.getTextOfLatestToast())));
        assertTrue(file.delete());
        // Answering the first request, code 456, must now write the poster that failed at start.
        again.onRequestPermissionsResult(456, storage, granted);
        assertTrue(file.exists());
    }

    @Test
    public void userQrCodeCarriesTheRegisterLinkAndSaves() throws Exception {
        // uid 42 becomes the r parameter of the register link encoded in the code.
        TestStub.login(RuntimeEnvironment.getApplication(), "tok", 42, "小明");
        UserQRCodeActivity activity = Robolectric.buildActivity(UserQRCodeActivity.class).setup().get();
        assertEquals("我的二维码", ((TextView) activity.findViewById(R.id.txt_title_name)).getText().toString());
        File file = picture("shishuo/shishuo_0.jpg");
        assertEquals("http://sample-host.example/project/register.html?r=42",
                decodeQr(BitmapFactory.decodeFile(file.getPath())));

        activity.findViewById(R.id.save_to_phone).performClick();
        assertTrue(awaitImages(() -> "图片已保存".equals(ShadowToast.getTextOfLatestToast())));

        assertTrue(file.delete()); // the code's file is gone: sharing and saving say they failed
        // Invalidating drops Picasso's cached copy, so the deleted file is actually noticed by the
        // share and the save.
        Picasso.with(activity).invalidate(file);
        activity.findViewById(R.id.wechat_friends).performClick();
        assertTrue(awaitImages(() -> "分享失败".equals(ShadowToast.getTextOfLatestToast())));
        activity.findViewById(R.id.save_to_phone).performClick();
        assertTrue(awaitImages(() -> "图片保存失败".equals(ShadowToast.getTextOfLatestToast())));
    }

    @Test
    public void myQrCodeScreenSharesItsCodeToAFriend() throws Exception {
        TestStub.login(RuntimeEnvironment.getApplication(), "tok", 42, "小明");
        MyTwoCodeActivity activity = Robolectric.buildActivity(MyTwoCodeActivity.class).setup().get();
        Bitmap qr = ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.share_image_qr_code)).getDrawable()).getBitmap();
        // The code image is read straight from the ImageView's drawable and must be 300 px wide.
        assertEquals(300, qr.getWidth());
        activity.findViewById(R.id.wechat_friends).performClick();
        // No wait is used: the send has already happened by the time the click returns.
        assertTrue(sentToWeChat());
        assertEquals("GenerationQRCodeActivity", WXEntryActivity.shareResultAction);

        // picturesDir is a private static field, so it is read through reflection with a null
        // receiver.
        java.lang.reflect.Field pictures = MyTwoCodeActivity.class.getDeclaredField("picturesDir");
        pictures.setAccessible(true); // the Pictures folder the screen took at its class's first use
        ((File) pictures.get(null)).delete();
        activity.findViewById(R.id.save_to_phone).performClick(); // no Pictures folder to save into
        assertEquals("保存失败", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void albumPosterOfFamilyBIsBuiltFromTheCoverAndSaved() throws Exception {
        TestStub.start();
        TestStub.login(RuntimeEnvironment.getApplication(), "token-alice", 1, "Alice");
        // The cover is served by the TestStub server; the album id 7 also appears in the saved
        // file's name.
        Intent intent = new Intent().putExtra("albumPath", TestStub.server.url() + "/files/cover.png")
                .putExtra("title", "诗经").putExtra("albumId", 7);
        SaveTwoCodeActivity activity = Robolectric.buildActivity(SaveTwoCodeActivity.class, intent).setup().get();
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        activity.findViewById(R.id.wechat_friends).performClick(); // before the cover has loaded
        assertEquals("海报未生成", ShadowToast.getTextOfLatestToast());
        activity.findViewById(R.id.save_to_phone).performClick();
        // Saving before the cover loads fails as well.
        assertEquals("保存失败", ShadowToast.getTextOfLatestToast());
        ImageView poster = activity.findViewById(R.id.share_image_qr_code);
        assertTrue(awaitImages(() -> poster.getDrawable() != null));

        activity.findViewById(R.id.save_to_phone).performClick();
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        // The filter fixes only the prefix with album id 7, and exactly one match shows that the
        // save wrote one file.
        assertEquals(1, picture("renshengdaohang").list((dir, name) -> name.startsWith("renshengdaohang_7_")).length);
    }

    @Test
    public void invitationPosterIsSharedThroughTheShareDialog() throws Exception {
        TestStub.start();
        TestStub.login(RuntimeEnvironment.getApplication(), "token-alice", 1, "Alice");
        RecommendForGiftActivity activity = Robolectric.buildActivity(RecommendForGiftActivity.class).setup().get();
        ViewPager pager = activity.findViewById(R.id.viewpager);
        // One page in the pager means the invitation poster data has loaded.
        assertTrue(TestStub.await(() -> pager.getAdapter().getCount() == 1));

        activity.findViewById(R.id.recommendforgift_recommend_register).performClick();
        // The dialog opens only after the poster image has loaded, hence awaitImages.
        assertTrue(awaitImages(() -> shareDialog() != null));
        Dialog dialog = shareDialog();
        assertEquals("分享赚5.0元", ((TextView) dialog.findViewById(R.id.txt_share_title)).getText().toString());
        dialog.findViewById(R.id.txt_wechat_friend_circle).performClick();
        assertTrue(sentToWeChat());
        assertEquals("recommendForGift", WXEntryActivity.shareResultAction);

        // The direction layout opens a popup and shows the background view behind it.
        activity.findViewById(R.id.recommendforgift_recommend_direction_layout).performClick();
        PopupWindow popup = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.recommendforgift_direction_bg).getVisibility());
    }

    @Test
    public void invitationWithNoPosterSaysSoInsteadOfSharing() throws Exception {
        TestStub.start();
        // With getAdvByAdvId answering 500 the screen gets no poster, so it must report the
        // failure instead of opening a share dialog.
        TestStub.server.fail("getAdvByAdvId", 500);
        TestStub.login(RuntimeEnvironment.getApplication(), "token-alice", 1, "Alice");
        RecommendForGiftActivity activity = Robolectric.buildActivity(RecommendForGiftActivity.class).setup().get();
        assertTrue(TestStub.await(() -> "数据查询失败".equals(ShadowToast.getTextOfLatestToast())));
        // Resetting the toasts means the next wait can only pass on a new toast caused by the
        // register click.
        ShadowToast.reset();
        activity.findViewById(R.id.recommendforgift_recommend_register).performClick();
        assertTrue(TestStub.await(() -> "数据查询失败".equals(ShadowToast.getTextOfLatestToast())));
        assertEquals(null, shareDialog());
    }

    @Test
    public void invitationPostersComeFromTheCacheWhenTheServerIsDown() throws Exception {
        TestStub.start();
        // The first screen loads its poster from the running server, which gives the cache
        // something to serve later.
        ViewPager first = Robolectric.buildActivity(RecommendForGiftActivity.class).setup().get().findViewById(R.id.viewpager);
        assertTrue(TestStub.await(() -> first.getAdapter().getCount() == 1));
        TestStub.stop();
        // Pointing the server property at port 1, where nothing listens, makes every request fail.
        // The second screen must still show one poster and no failure toast.
        System.setProperty("shishuo.server", "http://127.0.0.1:1");
        ViewPager second = Robolectric.buildActivity(RecommendForGiftActivity.class).setup().get().findViewById(R.id.viewpager);
        assertTrue(TestStub.await(() -> second.getAdapter().getCount() == 1));
        assertEquals(null, ShadowToast.getTextOfLatestToast());
    }
}
