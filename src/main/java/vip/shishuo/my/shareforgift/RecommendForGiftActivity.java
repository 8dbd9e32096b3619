/*
 * Shows share posters in a paged carousel and lets the user share a chosen poster stamped with a
 * personal registration QR code. Banner data comes from a network request and falls back to a
 * locally cached copy. Tapping share or register fetches a share model, builds the link from the
 * stored user id, downloads the selected poster, draws the QR code into its lower right corner and
 * hands the result to a share dialog. Every network callback only sets a field (banners or
 * shareData) and then posts a numeric message, and the single Handler performs all UI work: 0
 * means fresh banners, 1 means use the cache, 9 means the share model failed, and 10 means share
 * now.
 */
package vip.shishuo.my.shareforgift;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import android.support.v4.view.ViewPager;

import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import vip.shishuo.model.Constant;
import vip.shishuo.base.BaseActivity;
import unnamed.BannerAdapter;
import unnamed.DepthPageTransformer;
import unnamed.ShareDialog;
import unnamed.CommonUtils;
import unnamed.ApiClient;

import vip.shishuo.R;
import vip.shishuo.model.BannerBean;
import vip.shishuo.model.BaseObjectBean;
import vip.shishuo.model.BaseSdShareDataBean;
import vip.shishuo.model.SdShareData;
import vip.shishuo.model.UrlConstans;
import vip.shishuo.my.activity.MyRecommendActivity;
import vip.shishuo.my.shareforgift.model.BaseAdvBeans;
import vip.shishuo.view.ActionBarView;

public class RecommendForGiftActivity extends BaseActivity {

    /**
     * Assigned in initData before loadShareBackground runs, which is the first point at which it
     * is used.
     */
    private ApiClient httpClient;
    private BannerAdapter bannerAdapter;//适配器
    private List<BannerBean> banners;

    private Button registerButton;//立即注册
    private Button recordButton;//推荐记录
    private RelativeLayout directionLayout;
    private ImageView directionIcon;
    private LinearLayout directionBg;//箭头背景
    private ViewPager viewPager;
    /**
     * Written by the adapter's position listener, then overwritten from the adapter's
     * selectedPosition when a share starts.
     */
    private int currentPosition;
    private PopupWindow directionPopup;
    /**
     * Stays null until a share model request succeeds, and message 10 is sent only after it has
     * been set.
     */
    private SdShareData shareData;
    /** Picasso holds targets weakly: the pending one is kept here until it fires. */
    private Target imageTarget;

    /**
     * handler and clickListener are field initializers and already exist when onCreate runs, so
     * initToolBar and initView can register the listener right away.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recommend_for_gift);

        initToolBar();
        initView();
        initData();

    }

    private void setCurrentPosition(int i) {
        currentPosition = i;
    }

    private void initView() {

        directionBg = (LinearLayout)findViewById(R.id.recommendforgift_direction_bg);
        directionIcon = (ImageView)findViewById(R.id.recommendforgift_direction_icon);

        registerButton = (Button)findViewById(R.id.recommendforgift_recommend_register);
        recordButton = (Button) findViewById(R.id.recommendforgift_recommend_record);
        directionLayout = (RelativeLayout)findViewById(R.id.recommendforgift_recommend_direction_layout);
        registerButton.setOnClickListener(clickListener);
        recordButton.setOnClickListener(clickListener);
        directionLayout.setOnClickListener(clickListener);


    }

    private void initData() {

        //banner数据的适配器
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        banners = new ArrayList<>();
        // The adapter starts with an empty list, so the pager shows nothing until message 0 or 1
        // supplies banners.
        bannerAdapter = new BannerAdapter(this, viewPager);
        bannerAdapter.setBanners(banners);
        viewPager.setAdapter(bannerAdapter);
        // Keeps up to three pages on each side built, so the depth transformer has neighbouring
        // views to act on.
        viewPager.setOffscreenPageLimit(3);
        viewPager.setPageMargin(CommonUtils.dpToPx(50.0F));
        viewPager.setClipChildren(false);
        viewPager.setPageTransformer(true, new DepthPageTransformer());

        bannerAdapter.setOnPositionChangeListener(new BannerAdapter.OnPositionChangeListener() {
            @Override
            public void onPositionChange(int position) {
                setCurrentPosition(position);
            }
        });

        SharedPreferences sharedPreferences = getSharedPreferences("ShiShuoUserData", Context.MODE_PRIVATE);
        // A uid of 0 is the fallback when no user has been stored.
        int uId = sharedPreferences.getInt("uid", 0);
        bannerAdapter.setUserId(uId);

        viewPager.setCurrentItem(0);
        currentPosition = 0;

        httpClient = ApiClient.getInstance();
        bannerAdapter.notifyDataSetChanged();
        // Started last so the adapter, pager and httpClient are all ready before any response can
        // reach the handler.
        loadShareBackground();

    }

    private void loadShareBackground() {
        showLoading(RecommendForGiftActivity.this, false);
        Map<String ,String> map = new HashMap<>();
        // The fixed advId selects which advertisement list the server returns for this screen.
        map.put("advId" ,"SHARE_BG");
        httpClient.getWithParams(UrlConstans.GET_ADV_BY_ADVId, map, new ApiClient.ResponseCallback() {
            @Override
            public void onSuccess(String result) {
                Gson jsonParser = new Gson();
                BaseObjectBean<BaseAdvBeans> advBean = jsonParser.fromJson(result, new TypeToken<BaseObjectBean<BaseAdvBeans>>() {}.getType());
                if(advBean != null) {
                    if(advBean.getCode() == 1) {
                        // Set before message 0 is posted so the handler sees the new list. Any
                        // non-1 code or an unparseable body goes to message 1 instead.
                        banners = advBean.getData().getAdv();
                        handler.sendEmptyMessage(0);
                    }else
                        handler.sendEmptyMessage(1);
                }else
                    handler.sendEmptyMessage(1);
            }

            @Override
            public void onError(int errCode) {
                handler.sendEmptyMessage(1);
            }

            @Override
            public void onFailure(Exception e) {
                handler.sendEmptyMessage(1);
            }
        });

    }

    /**
     * Built with the no-looper Handler constructor during activity construction, so messages run
     * on the main thread. Every message first dismisses the loading indicator, including for
     * message 10, which only arrives after loadShareModel showed it again.
     */
    private Handler handler = new Handler(msg -> {
        dismissLoading();
        switch (msg.what){
            case 0:
                bannerAdapter.setBanners(banners);
                bannerAdapter.notifyDataSetChanged();
                viewPager.setCurrentItem(0);
                // With at least two pages, applies the transformer at position 1 to the second
                // child, so the neighbouring page appears in its shifted state before the user
                // scrolls.
                if (bannerAdapter.getCount()>1){
                    DepthPageTransformer depthPageTransformer = new DepthPageTransformer();
                    depthPageTransformer.transformPage(viewPager.getChildAt(1), 1f);
                }
                //缓存数据
                SharedPreferences.Editor edit = getSharedPreferences("spInviteForGift", Context.MODE_PRIVATE).edit();
                Gson jsonParser = new Gson();
                // Stores the fresh list as JSON under the key that case 1 reads back, so a later
                // failed load can still show the last good banners.
                edit.putString("inviteForGift",jsonParser.toJson(banners));
                edit.apply();
                break;
            case 1:
                SharedPreferences sharedPreferences = getSharedPreferences("spInviteForGift", Context.MODE_PRIVATE);
                String inviteForGift = sharedPreferences.getString("inviteForGift", null);
                // The cached value is null only if no successful load has ever been cached on this
                // device.
                if (inviteForGift!=null){
                    Gson cacheParser = new Gson();
                    banners = cacheParser.fromJson(inviteForGift, new TypeToken<List<BannerBean>>(){}.getType());
                    bannerAdapter.setBanners(banners);
                    bannerAdapter.notifyDataSetChanged();
                    viewPager.setCurrentItem(0);
                    if (bannerAdapter.getCount()>1){
                        // If the second page is not attached yet, the method returns before
                        // transforming it. The banners have already been applied by this point, so
                        // only the initial offset is skipped.
                        if (viewPager.getChildAt(1)==null){
                            return false;
                        }
                        DepthPageTransformer depthPageTransformer = new DepthPageTransformer();
                        depthPageTransformer.transformPage(viewPager.getChildAt(1), 1f);
                    }
                }else{
                    showShortToast("数据查询失败");
                }
                break;
            case 9:
                showShortToast("数据查询失败");
                break;
            case 10:
                SharedPreferences userData = getSharedPreferences("ShiShuoUserData", Context.MODE_PRIVATE);
                int usrId = userData.getInt("uid", 0);
                Log.i("","获得的usrId--->"+usrId);
                String url;
                //根据usrId生成不同的推荐连接
                if (usrId == 0)
                    url = "http://app.example:8080/project/register.html";
                else
                    url = "http://app.example:8080/project/register.html?r=" + usrId;
                shareToWeChat(url);
                break;
            default:
                break;
        }
        return false;
    });

    /**
     * 获得分享的模型数据
     */
    private void loadShareModel() {
        // Dismissed by the handler when message 9 or 10 arrives, and every callback path sends one
        // of them.
        showLoading(this, false);
        SharedPreferences sharedPreferences = getSharedPreferences("ShiShuoUserData", Context.MODE_PRIVATE);
        String token = sharedPreferences.getString("token", null);

        Map<String, String> params = new HashMap<>();
        params.put("type", "1");

        // The header map is built only when a token is stored; otherwise null is passed as the
        // headers.
        Map<String, String> header = null;
        if (token != null){
            header = new HashMap<>();
            header.put("API_KEY_ADL", token);
        }

        // The "type" value of "1" is sent as a form field in the POST.
        httpClient.postFormWithHeaders(UrlConstans.GET_SHARE_MODEL, params, header, new ApiClient.ResponseCallback() {
            @Override
            public void onSuccess(String result) {
                Gson jsonParser = new Gson();
                BaseObjectBean<BaseSdShareDataBean> baseObjectBean = jsonParser.fromJson(result, new TypeToken<BaseObjectBean<BaseSdShareDataBean>>() {}.getType());
                if (baseObjectBean!=null){
                    if (baseObjectBean.getCode()== 1){
                        // shareData must be set before message 10 is sent, because shareToWeChat
                        // hands it to ShareDialog.
                        shareData = baseObjectBean.getData().getShareModel();
                        handler.sendEmptyMessage(10);
                    }else {
                        handler.sendEmptyMessage(9);
                    }
                }else
                    handler.sendEmptyMessage(9);
            }

            @Override
            public void onError(int errCode) {
                handler.sendEmptyMessage(9);
            }

            @Override
            public void onFailure(Exception e) {
                handler.sendEmptyMessage(9);
            }
        });

    }

    /**
     * Shared by the toolbar, both buttons and the direction layout; onViewClicked tells the
     * sources apart by view id.
     */
    private View.OnClickListener clickListener = view -> onViewClicked(view);

    /**
     * 初始化工具栏
     */
    private void initToolBar() {
        ActionBarView barView = (ActionBarView)findViewById(R.id.my_recommend_for_gift_actionbar);
        barView.configure("邀请有礼", null, 0, R.drawable.selector_share, -1, clickListener);
    }

    private void onViewClicked(View v) {
        switch (v.getId()){
            case R.id.img_back:
                finish();
                break;
            case R.id.recommendforgift_recommend_register:
            // The register button and the toolbar share icon take the same path: fetch the share
            // model, then share through message 10.
            case R.id.img_right://分享按钮
                loadShareModel();
                break;
            case R.id.recommendforgift_recommend_record:
                //直接进推荐记录界面
                openActivity(MyRecommendActivity.class);
                break;
            case R.id.recommendforgift_recommend_direction_layout:
                //显示说明弹窗
                showDirection();
                break;
        }
    }

    private void shareToWeChat(String url) {

        // Reads the adapter's selected page at share time and overrides the listener's value.
        // With no banner (none loaded, none cached) there is no poster to share.
        currentPosition = bannerAdapter.selectedPosition;
        // An empty list has size 0, so every index fails this check and the method stops with a
        // toast.
        if (currentPosition >= banners.size()) {
            showShortToast("数据查询失败");
            return;
        }
        String adsImg = banners.get(currentPosition).getAdvContent();

        // Both onPrepareLoad and onBitmapFailed are empty. If the poster download fails, nothing
        // is shown and no message is posted.
        Picasso.with(this).load(adsImg).into(imageTarget = new Target() {
            @Override
            public void onPrepareLoad(Drawable drawable) {

            }

            @Override
            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom dataSource) {

                // Produces a 140 by 140 pixel code for the registration link, and the link is
                // never empty here.
                Bitmap qrCode = createQrCode(url, 140, 140);
                // The downloaded poster is replaced by a new bitmap of the same size that carries
                // the QR code.
                bitmap = mergeBitmaps(bitmap, qrCode);

                IWXAPI iwxapi = WXAPIFactory.createWXAPI(RecommendForGiftActivity.this, Constant.APP_ID);
                ShareDialog shareHelper = new ShareDialog(RecommendForGiftActivity.this, shareData, iwxapi);

                shareHelper.setThumbnail(bitmap);
                shareHelper.show("recommendForGift", "", 1);
            }

            @Override
            public void onBitmapFailed(Drawable drawable) {

            }


        });


    }

    /**
     * 生成二维码
     */
    public Bitmap createQrCode(String url, int width, int height) {
        try {
            // Returns null for a null or empty link instead of calling the encoder. A
            // WriterException also ends in null.
            if (url == null || "".equals(url) || url.length() < 1) {
                return null;
            }
            Hashtable<EncodeHintType, Object> hints = new Hashtable<>();
            //字符转码格式设置
            hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
            //边框距设置
            hints.put(EncodeHintType.MARGIN, 0);
            // The encoder scales the code to the requested width and height, so the matrix has
            // exactly width by height modules to read.
            BitMatrix matrix = new QRCodeWriter().encode(url, BarcodeFormat.QR_CODE, width, height, hints);
            // Pixels are filled row by row, with i as y and j as x, so index i*width+j matches
            // setPixels with stride width. For example, with width 140, the point x=5, y=2 goes to
            // index 285.
            int[] pixels = new int[width * height];
            for (int i = 0; i < height; i++) {
                for (int j = 0; j < width; j++) {
                    if (matrix.get(j, i)) {
                        pixels[i * width + j] = Color.BLACK;
                    } else {
                        pixels[i * width + j] = Color.WHITE;
                    }
                }
            }
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
            return bitmap;
        } catch (WriterException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * The result has the size of the first bitmap. White is painted first, so transparent areas of
     * the poster come out white.
     */
    private Bitmap mergeBitmaps(Bitmap bitmap1, Bitmap bitmap2) {
        int w = bitmap1.getWidth();
        int h = bitmap1.getHeight();
        int w1 = bitmap2.getWidth();
        int h1 = bitmap2.getHeight();

        // 创建白色背景的图片，二维码画在右下角
        Bitmap newBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Paint paint = new Paint();
        paint.setColor(Color.WHITE);
        Canvas canvas = new Canvas(newBitmap);
        canvas.drawRect(0, 0, w, h, paint);
        canvas.drawBitmap(bitmap1, 0, 0, null);
        // Places the second bitmap with its lower right corner 30 px inside the poster's lower
        // right corner. A 750x1334 poster with a 140x140 code draws it at (580, 1164).
        canvas.drawBitmap(bitmap2, w - w1 - 30, h - h1 - 30, null);
        canvas.save();
        canvas.restore();
        return newBitmap;
    }

    /**
     * Each call builds a new popup. Its focusable flag lets outside taps or Back dismiss it, and
     * the dismiss listener then runs hideDirection to restore the arrow and background.
     */
    private void showDirection() {
        directionIcon.setImageDrawable(getResources().getDrawable(R.mipmap.my_icon_up));
        directionBg.setVisibility(View.VISIBLE);

        LayoutInflater mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View popupView = mInflater.inflate(R.layout.dialog_recommendforgift_direction, null, false);
        directionPopup = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);

        directionPopup.setOnDismissListener(() -> hideDirection());

        View view = getWindow().getDecorView();
        // The popup is placed 90 dp below the status bar, measured from the top of the window.
        int y = getStatusBarHeight(RecommendForGiftActivity.this) + CommonUtils.dpToPx(90.0F);
        directionPopup.showAtLocation(view, Gravity.TOP, 0, y);

    }

    private void hideDirection() {
        // INVISIBLE rather than GONE keeps the background's space in the layout, so nothing around
        // it shifts when the popup closes.
        directionBg.setVisibility(View.INVISIBLE);
        directionIcon.setImageDrawable(getResources().getDrawable(R.mipmap.my_icon_down));
    }

}
