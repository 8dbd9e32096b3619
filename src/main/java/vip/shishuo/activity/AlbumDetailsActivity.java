/*
 * Shows one album's detail page. Album data is fetched page by page from the server or read from a
 * per-page SharedPreferences cache, then used to render the header, price, purchase and
 * subscription state, and a three-page pager whose program list grows on load-more. Network and
 * cache results both arrive as numbered messages on messageHandler, which runs on the UI thread
 * and uses loadMode and page to decide whether to render the whole album, replace the list or
 * append to it. Scrolling fades the title bar and attaches a floating copy of the tab strip
 * through WindowManager, using sizes that onWindowFocusChanged must measure first. Two broadcast
 * receivers, registered in onCreate and unregistered in onDestroy, keep subscription state,
 * purchase refreshes, share results and a mini play bar in sync with other screens and
 * AudioServer.
 */
package vip.shishuo.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadmoreListener;
import com.scwang.smartrefresh.layout.util.DensityUtil;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import unnamed.AnimationHelper;
import unnamed.ApiClient;
import unnamed.CommonUtils;
import com.squareup.picasso.Picasso;
import com.google.gson.Gson;
import unnamed.PurchaseDao;
import unnamed.ShareDialog;
import unnamed.SubscribeDao;
import com.google.gson.reflect.TypeToken;

import vip.shishuo.model.Constant;
import vip.shishuo.MyApplication;
import vip.shishuo.R;
import vip.shishuo.adapter.AlbumDetailsPAdapter;
import vip.shishuo.base.BaseActivity;
import vip.shishuo.fragment.albumdetailsfragment.DetailsFragment;
import vip.shishuo.fragment.albumdetailsfragment.EvaFragment;
import vip.shishuo.fragment.albumdetailsfragment.ProgramFragment;
import vip.shishuo.index.activity.OrderCommentActivity;
import vip.shishuo.model.BaseBean;
import vip.shishuo.model.BaseObjectBean;
import vip.shishuo.model.SdGood;
import vip.shishuo.model.SdGoodAlbum;
import vip.shishuo.model.SdGoodAlbumDetails;
import vip.shishuo.model.SdUserSub;
import vip.shishuo.server.AudioServer;
import vip.shishuo.view.ImageViewPlus;
import vip.shishuo.view.MyScrollView;
import vip.shishuo.view.TabLayoutView;
import vip.shishuo.view.WrapContentHeightViewPagerForAlbum;

/**
 * 专辑详细信息
 */
public class AlbumDetailsActivity extends BaseActivity implements OnRefreshLoadmoreListener, MyScrollView.OnScrollListener, TabLayoutView.OnClickItemListener {


    /**
     * 状态改变广播
     */
    private StateReceiver receiver;
    /**
     * 播放状态广播
     */
    private PlaybackReceiver playbackReceiver;
    /**
     * 封面图片
     */
    private ImageView coverImage;
    /**
     * titlebar
     */
    private RelativeLayout titleBar;
    /**
     * 头部标题文字
     */
    private TextView titleText;
    /**
     * 专辑名称
     */
    private TextView nameText;
    /**
     * 支持人数
     */
    private TextView payCountText;
    /**
     * 原价
     */
    private TextView priceText;
    /**
     * 折后价
     */
    private TextView discountPriceText;
    /**
     * 底部购买
     */
    private TextView buyButton;
    /**
     * 订阅按钮
     */
    private ImageView subscribeButton;
    /**
     * 订阅人数
     */
    private TextView subCountText;
    /**
     * 顶部Top按钮
     */
    private ImageView topButton;
    /**
     * 评论按钮
     */
    private ImageView commentButton;
    /**
     * 节目数预计
     */
    private TextView goodsCountText;
    /**
     * ScrollView
     */
    private MyScrollView scrollView;
    /**
     * TabLayout
     */
    private TabLayoutView tabLayout;
    /**
     * FloatingTabLayout
     */
    private TabLayoutView floatingTabLayout;
    /**
     * FloatingTabLayout的Params
     */
    private WindowManager.LayoutParams tabLayoutParams;
    /**
     * 窗口管理器
     */
    private WindowManager windowManager;
    /**
     * FloatingTabLayout是否已显示
     */
    private boolean tabShown;
    /**
     * 标签切换
     */
    private WrapContentHeightViewPagerForAlbum detailsPager;
    /**
     * The three pager pages in fixed order: details, program list, evaluations. onTabClick and
     * pageChangeListener both rely on this index order.
     */
    private List<Fragment> fragments;
    /**
     * Held separately because load-more and refresh push goods into it directly. While it is still
     * null, loadAlbumData treats the first page as not yet shown.
     */
    private ProgramFragment programFragment;
    /**
     * 页面信息
     */
    private SdGoodAlbumDetails albumDetails;

    /**
     * Mini play bar texts. initViews fills them from the PlayHistory preferences, and
     * PlaybackReceiver keeps them updated.
     */
    private TextView currentTimeText;
    private TextView totalTimeText;
    private TextView playingGoodNameText;

    /**
     * 当前专辑ID
     */
    private int albumId;
    /**
     * 当前加载页码
     */
    private int page;
    /**
     * 节目清单
     */
    private List<SdGood> goods;
    /**
     * 刷新加载组件
     */
    private RefreshLayout refreshLayout;

    /**
     * 网络请求器
     */
    private ApiClient requester;
    /**
     * 分享Helper
     */
    private ShareDialog shareHelper;
    /**
     * 微信接口
     */
    private IWXAPI wxApi;

    /**
     * 专辑价格
     */
    private float albumPrice;
    /**
     * 是否已订阅
     */
    private boolean subscribed;
    /**
     * 是否已购买
     */
    private boolean purchased;
    /**
     * 是否免费
     */
    private boolean freeAlbum;
    /**
     * 用户TOKEN
     */
    private String token;
    /**
     * Rotation started on playCover while audio is reported playing; it is cleared on play and
     * stop broadcasts before being restarted or left off.
     */
    private Animation rotateAnimation;

    /**
     * Small cover of the last played item, loaded as a 45dp thumbnail and rotated while playing.
     */
    private ImageViewPlus playCover;

    /**
     * 是否将加载到的数据写入本地缓存（数据来自缓存时为false）
     */
    private boolean saveToCache = true;
    /**
     * 本地缓存
     */
    private SharedPreferences albumCachePrefs;

    /**
     * 加载模式
     */
    private int loadMode = 0;
    /**
     * loadMode values. 0 is the initial load, which prefers the cache. MODE_REFRESH drops this
     * album's cached pages and refetches page 1. MODE_LOADMORE fetches the next page and appends
     * it to the program list.
     */
    private final int MODE_REFRESH = 1;
    private final int MODE_LOADMORE = 2;
    /**
     * Layout measurements taken in onWindowFocusChanged. All stay 0 until the window first gains
     * focus, so scroll events before that compare against zero.
     */
    private int tabTop;
    private int tabHeight;
    private int coverHeight;
    private int titleBarBottom;


    /**
     * Tracks whether this screen's play button started playback. Only togglePlayback and the close
     * button change it; playback broadcasts do not.
     */
    private boolean playing =false;
    /**
     * Shared with other screens in multi-process mode; holds the last played item's name, cover,
     * URL, list, position and times.
     */
    private SharedPreferences playHistoryPrefs;
    private ImageView playCloseButton;
    private RelativeLayout playBar;
    private ImageView playButton;
    /**
     * Name of the last played item. Null and the literal string "null" both mean there is no
     * history, and the play bar is then hidden.
     */
    private String currentGoodName;
    /**
     * Last playback position, passed to formatTime as stored. The total length, by contrast, is
     * multiplied by 1000 first.
     */
    private int currentPlayTime;


    @Override
    public void setStatusBarView(View statusBarView) {
        // Made transparent so the cover image shows through behind the status bar.
        statusBarView.setBackgroundColor(getResources().getColor(R.color.transparent));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupStatusBar();
        setContentView(R.layout.activity_album_details);
        // Per-album page cache. Keys follow "oneAlbum_<albumId>_<page>"; for example, album 42
        // page 3 is stored under "oneAlbum_42_3". Each value is the Gson JSON of one
        // SdGoodAlbumDetails.
        albumCachePrefs=getSharedPreferences("OneAlbumData",MODE_PRIVATE);
        wxApi = WXAPIFactory.createWXAPI(this, Constant.APP_ID);
        // Must run before any load, because it reads albumId from the intent and sets page to 1.
        initViews();


        //注册订阅、购买及分享结果广播
        receiver = new StateReceiver();
        // sub_change comes from this or any other instance after a subscription change. buy_change
        // asks for a refresh after a purchase. The bare action carries a share result code.
        IntentFilter filter = new IntentFilter();
        filter.addAction("AlbumDetailsActivity.sub_change");
        filter.addAction("AlbumDetailsActivity.buy_change");
        filter.addAction("AlbumDetailsActivity");
        registerReceiver(receiver, filter);


        // Playback broadcasts that drive the mini play bar's cover, button, name and times.
        playbackReceiver = new PlaybackReceiver();
        IntentFilter filter2 = new IntentFilter();
        filter2.addAction("MainActivity.play");
        filter2.addAction("MainActivity.stop");
        filter2.addAction("MainActivity.change");
        filter2.addAction("activity.goodsactivity.updata");
        registerReceiver(playbackReceiver, filter2);


        //检测通知栏状态，如果未开启且符合条件显示提示框
        if (!isNotificationEnabled(this) && CommonUtils.isRefreshDue()) {
            // Only asked when notifications are off and CommonUtils.isRefreshDue() allows it, so
            // the dialog is not shown on every visit.
            showNotificationPermissionDialog();
        }


        //加载专辑数据
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                loadAlbumData();
            }
        };
        Timer timer = new Timer();
        timer.schedule(task, 100);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Brings the bar back after play_left_close or onDirectionChanged hid it, provided there
        // is play history to show.
        if (currentGoodName!=null && !"null".equals(currentGoodName)){
            playBar.setVisibility(View.VISIBLE);
        }else{
            playBar.setVisibility(View.GONE);
        }
    }

    /**
     * 加载专辑数据
     */
    private void loadAlbumData() {
        if (programFragment == null) { loadMode = 0; page = 1; } // the first page never showed: a pull loads it first
        // Initial load: the cached page is used unless it is missing or CommonUtils.isRefreshDue()
        // asks for a refetch. Cached data sets saveToCache to false so the handler does not write
        // it straight back.
        if(this.loadMode == 0) {
            //加载专辑
            String cachedJson= albumCachePrefs.getString("oneAlbum_" + albumId + "_" + page, null);
            if (cachedJson == null) {
                this.fetchAlbumPage(this.page);
            } else {
                if (CommonUtils.isRefreshDue()) {
                    this.fetchAlbumPage(this.page);
                } else {
                    // Cached JSON is turned back into the same object the network path produces,
                    // and goods is taken from it so the handler can hand it to the fragments.
                    albumDetails = new Gson().fromJson(cachedJson, SdGoodAlbumDetails.class);
                    goods = albumDetails.getSdGoodAlbum().getGoods();
                    saveToCache=false;
                    // Sends the same message 0 as a successful fetch, so cached and fetched data
                    // take one rendering path.
                    this.messageHandler.sendEmptyMessage(0);
                }
            }
        }else if(loadMode==MODE_REFRESH){
            //刷新专辑
            SharedPreferences.Editor editor=albumCachePrefs.edit();
            // Removes every cached page of this album, not just page 1, so older later pages are
            // not served after a refresh. The trailing underscore in the prefix keeps album 420's
            // key "oneAlbum_420_1" from matching album 42.
            Map map = albumCachePrefs.getAll();
            Set<Map.Entry<String, String>> set = map.entrySet();
            for (Map.Entry<String, String> entry : set) {
                String key = entry.getKey();
                if (key.startsWith("oneAlbum_"+albumId+"_")) {
                    editor.remove(key);
                }
            }
            // apply persists in the background, but the in-memory preferences already reflect the
            // removals, so the fetch that follows cannot read stale pages.
            editor.apply();
            saveToCache=true;
            fetchAlbumPage(page);
        }else if(loadMode==MODE_LOADMORE){
            //翻页
            String cachedJson = albumCachePrefs.getString("oneAlbum_" + albumId + "_" + page, null);
            // Load-more uses the same cache-or-fetch rule as the initial load. saveToCache is set
            // explicitly on each branch so the handler knows whether to store the page.
            if(cachedJson == null) {
                saveToCache = true;
                fetchAlbumPage(page);
            }else{
                if (CommonUtils.isRefreshDue()) {
                    saveToCache = true;
                    fetchAlbumPage(page);
                } else {
                    albumDetails = new Gson().fromJson(cachedJson, SdGoodAlbumDetails.class);
                    goods = albumDetails.getSdGoodAlbum().getGoods();
                    saveToCache = false;
                    this.messageHandler.sendEmptyMessage(0);
                }
            }
        }


    }

    /**
     * 销毁
     */
    @Override
    public void onDestroy() {
        //解注册广播
        unregisterReceiver(receiver);
        //移除floatingTab
        if(tabShown)
            windowManager.removeViewImmediate(floatingTabLayout);
        // Both receivers registered in onCreate are unregistered here. Before that, the floating
        // tab is removed when tabShown says it is attached, because it was added through
        // WindowManager rather than the layout and does not go away with the activity's views.
        unregisterReceiver(playbackReceiver);
        super.onDestroy();
    }

    /**
     * 初始化界面组件
     */
    private void initViews() {

        //获取Token
        SharedPreferences preferences = getSharedPreferences("ShiShuoUserData", MODE_MULTI_PROCESS);
        // Null when logged out. fetchAlbumPage then sends no auth header, and subscribeAlbum sends
        // the user to login instead.
        token = preferences.getString("token", null);
        ImageView backButton = (ImageView) findViewById(R.id.img_details_back);
        backButton.setOnClickListener(clickListener);
        titleText = (TextView) findViewById(R.id.txt_details_name_title);
        titleBar = (RelativeLayout) findViewById(R.id.rl_details_title);
        // On API 23 and above, content is drawn under the status bar with dark status icons, so
        // the title bar is padded by the status bar height. showTabLayout relies on this when
        // choosing the floating tab's y offset.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            View v = getWindow().getDecorView();
            v.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            titleBar.setPadding(0,getStatusBarHeight(this),0,0);
        }
        coverImage = (ImageView) findViewById(R.id.img_details_cover);
        nameText = (TextView) findViewById(R.id.txt_details_name);
        payCountText = (TextView) findViewById(R.id.txt_details_paycount);
        priceText = (TextView) findViewById(R.id.details_price);
        subCountText = (TextView) findViewById(R.id.details_sub_count);
        scrollView = (MyScrollView) findViewById(R.id.mScrollView);
        scrollView.setOnScrollListener(this);
        tabLayout = (TabLayoutView) findViewById(R.id.tab_layout);
        tabLayout.setOnClickItemListener(this);
        subscribeButton = (ImageView) findViewById(R.id.img_details_sub);
        LinearLayout llSub = (LinearLayout) findViewById(R.id.ll_details_sub);
        llSub.setOnClickListener(clickListener);
        discountPriceText = (TextView) findViewById(R.id.details_after_discount);
        topButton = (ImageView) findViewById(R.id.img_details_top);
        topButton.setOnClickListener(clickListener);
        buyButton = (TextView) findViewById(R.id.txt_details_buy);
        commentButton = (ImageView) findViewById(R.id.plbottom);
        commentButton.setOnClickListener(clickListener);
        buyButton.setOnClickListener(clickListener);

        //顶部专辑分享
        ImageView shareButton = (ImageView) findViewById(R.id.img_album_share);
        shareButton.setOnClickListener(clickListener);

        goodsCountText = (TextView) findViewById(R.id.goods_count_maybe);
        windowManager = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);

        // getExtras() must be non-null here, so the launching intent has to carry extras. A
        // missing "id" key gives album 0.
        albumId = this.getIntent().getExtras().getInt("id", 0);
        titleText.setVisibility(View.GONE);
        requester = ApiClient.getInstance();
        // A second tab strip that is not part of the layout. showTabLayout attaches it to the
        // window when the inline strip scrolls under the title bar.
        floatingTabLayout = new TabLayoutView(this);
        floatingTabLayout.setOnClickItemListener(this);
        page = 1;


        //负责滑动的ViewPage
        detailsPager = (WrapContentHeightViewPagerForAlbum) findViewById(R.id.details_view_pager);

        playCloseButton = (ImageView) findViewById(R.id.play_left_close);
        playCloseButton.setOnClickListener(playClickListener);
        playBar = (RelativeLayout) findViewById(R.id.playLine);
        playBar.setOnClickListener(playClickListener);
        playButton = (ImageView) findViewById(R.id.img_main_album_play);
        playButton.setOnClickListener(playClickListener);
        playCover = (ImageViewPlus) findViewById(R.id.img_main_album_cover);
        // Loaded once and reused by PlaybackReceiver and the play history paths; an interpolator
        // is set on it each time it is started.
        rotateAnimation = AnimationUtils.loadAnimation(this, R.anim.set_main_rotate);
        playHistoryPrefs = getSharedPreferences("PlayHistory",MODE_MULTI_PROCESS);
        String pictureUrl=playHistoryPrefs.getString("DATA_HISTROY_PICTURE_URL",null);
        // The cover is only requested when history has a picture URL; otherwise the view keeps its
        // layout default.
        if(pictureUrl!=null) {
            Picasso.with(this)
                    .load(pictureUrl + CommonUtils.buildThumbnailUrl(DensityUtil.dp2px(45), DensityUtil.dp2px(45)))
                    .into(playCover);
        }
        currentTimeText=(TextView)findViewById(R.id.audio_time_current);
        totalTimeText=(TextView)findViewById(R.id.audio_time_total);
        playingGoodNameText=(TextView)findViewById(R.id.current_play_good_name);
        //注册播放历史组件
        int timeLent=playHistoryPrefs.getInt("TOATL_TIME_LENGTH",-1);
        // Read once here. onResume and onDirectionChanged use this same value to decide whether
        // the play bar may show.
        currentGoodName =playHistoryPrefs.getString("DATA_HISTROY_SDGOOD_NAME",null);
        currentPlayTime=playHistoryPrefs.getInt("DATA_HISTROY_CURRENT_PLAY_TIME", 0);
        // The stored total length is multiplied by 1000 before formatting. A missing value is
        // stored as -1 and so is passed as -1000.
        totalTimeText.setText(CommonUtils.formatTime(timeLent * 1000));
        playingGoodNameText.setText(currentGoodName);
        //没有播放历史时隐藏播放条
        if (currentGoodName==null || "null".equals(currentGoodName)){
            // Hides the bar when there is no history, matching the check in onResume.
            playBar.setVisibility(View.GONE);
        }
        currentTimeText.setText(CommonUtils.formatTime(currentPlayTime));
        //Refresh components
        refreshLayout = (RefreshLayout) findViewById(R.id.goods_more_refresh);
        // The activity receives both pull-to-refresh and load-more callbacks; they set loadMode
        // and page before calling loadAlbumData.
        refreshLayout.setOnRefreshLoadmoreListener(this);
    }

    /**
     * 发起加载专辑请求
     *
     * @param targetPage   请求数据的页码
     */
    private void fetchAlbumPage(final int targetPage) {
        //Map
        Map<String, String> params = new HashMap<>();
        // The server pages goods by this 1-based page number; page 1 also carries the album header
        // fields that showAlbum renders.
        params.put("albumId", String.valueOf(albumId));
        params.put("page", String.valueOf(targetPage));
        // Stays null for anonymous requests, so ApiClient receives no auth key at all rather than
        // an empty one.
        Map<String, String> headers=null;
        if(this.token!=null) {
            //Header
            headers = new HashMap<>();
            headers.put("API_KEY_ADL", this.token);
        }
        //Request
        requester.getWithHeaders("https://api.example/project/api/getAlbumById", params, headers, new ApiClient.ResponseCallback() {
            @Override
            public void onSuccess(String data) {
                Gson parser = new Gson();
                Type type = new TypeToken<BaseObjectBean<SdGoodAlbumDetails>>() {
                }.getType();
                // The response is parsed into a wrapper where code 1 means success. A null parse,
                // any other code, an HTTP error or an exception all become message 1.
                BaseObjectBean<SdGoodAlbumDetails> object = parser.fromJson(data, type);
                if (object != null && object.getCode() == 1) {
                    // albumDetails and goods are overwritten on every page. During load-more,
                    // goods therefore holds only the new page, which the handler appends.
                    albumDetails = object.getData();
                    goods = albumDetails.getSdGoodAlbum().getGoods();
                    messageHandler.sendEmptyMessage(0);
                } else {
                    messageHandler.sendEmptyMessage(1);
                }
            }

            @Override
            public void onError(int responseCode) {
                messageHandler.sendEmptyMessage(1);
            }

            @Override
            public void onFailure(Exception e) {
                messageHandler.sendEmptyMessage(1);
            }
        });
    }

    /**
     * 支付结果
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 600 is the request code the buy button passes to openActivityForResult; 1001 is the
        // result code this screen accepts. The paySuccess extra decides both purchased and the buy
        // button state.
        if (requestCode == 600 && resultCode == 1001) {
            boolean paySuccess = data.getBooleanExtra("paySuccess", false);
            purchased = paySuccess;
            updateBuyState(paySuccess);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * ScrollView滚动处理
     *
     * @param scrollY 偏移量
     */
    @Override
    public void onScroll(int scrollY) {
        // The floating tab appears once the inline tab's top reaches the title bar's bottom. For
        // example, with tabTop 800 and titleBarBottom 150 it is shown at scrollY 650 or more and
        // removed below that.
        if (titleBarBottom + scrollY >= tabTop) {
            if (!tabShown) {
                showTabLayout();
            }
        } else {
            if (tabShown){
                hideTabLayout();
            }
        }

        // Fades the title bar in over the part of the cover above the title bar. With coverHeight
        // 600 and titleBarBottom 150, scrollY 225 gives 225 / 450 × 255 = 127.5, cast to 127.
        float alpha= (float) scrollY / (coverHeight - titleBarBottom)*255;
        // Past the cover the bar is opaque white and shows the title and top button. Within the
        // cover it is partly transparent. At 0 or below it is fully transparent.
        if (scrollY > (coverHeight - titleBarBottom)) {
            titleBar.setBackgroundColor(Color.argb(255, 255, 255, 255));
            titleText.setVisibility(View.VISIBLE);
            topButton.setVisibility(View.VISIBLE);
        } else if (scrollY > 0 && scrollY < coverHeight) {
            // Uses the alpha computed above, so the bar's opacity grows with the scroll position.
            titleBar.setBackgroundColor(Color.argb((int) alpha, 255, 255, 255));
            titleText.setVisibility(View.GONE);
            topButton.setVisibility(View.GONE);
        } else {
            titleBar.setBackgroundColor(Color.argb(0, 255, 255, 255));
            titleText.setVisibility(View.GONE);
            topButton.setVisibility(View.GONE);
        }
    }

    /**
     * 隐藏Tablayout
     */
    private void hideTabLayout() {
        // Resets tabShown so the next showTabLayout can attach the view again.
        if (floatingTabLayout != null)
            windowManager.removeViewImmediate(floatingTabLayout);
        tabShown = false;
    }

    /**
     * 显示tablayout
     */
    private void showTabLayout() {
        // Adding a view that is already attached to a window throws, so a second call must return
        // early.
        if (tabShown) return;
        if (floatingTabLayout == null) {
            floatingTabLayout = new TabLayoutView(this);
            floatingTabLayout.setOnClickItemListener(this);
        }
        // The params are built only once and reused on every later show, so tabHeight and
        // titleBarBottom are captured at the first show.
        if (tabLayoutParams == null) {
            tabLayoutParams = new WindowManager.LayoutParams();
            // Panel type with not-touch-modal and not-focusable flags. Touches outside the strip
            // still reach the activity, and the strip never takes input focus.
            tabLayoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_PANEL;
            tabLayoutParams.format = PixelFormat.RGBA_8888;
            tabLayoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL|WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
            tabLayoutParams.gravity = Gravity.TOP;
            tabLayoutParams.width =ViewGroup.LayoutParams.MATCH_PARENT;
            tabLayoutParams.height = tabHeight;
            tabLayoutParams.x = 0;

            // The visible display frame's top is taken as the status bar height.
            Rect frame = new Rect();
            this.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
            int statusBarHeight = frame.top;
            // On API 23 and above, titleBarBottom already includes the status bar padding set in
            // initViews. Below that, the status bar height is added so the strip sits right under
            // the title bar.
            if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.M ){
                tabLayoutParams.y = titleBarBottom;
            }else{
                tabLayoutParams.y = titleBarBottom + statusBarHeight;
            }
        }
        windowManager.addView(floatingTabLayout, tabLayoutParams);
        tabShown = true;
    }

    /**
     * 获焦后初始化组件长度
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            // Sizes are only known after layout, and focus is gained after the first layout pass;
            // they are re-read every time focus returns. The floating strip is made 0.5dp taller
            // than the inline one.
            tabHeight = tabLayout.getHeight()+DensityUtil.dp2px(0.5f);
            tabTop = tabLayout.getTop();
            coverHeight = coverImage.getHeight();
            titleBarBottom = titleBar.getBottom();
        }
    }

    /**
     * 点选TAB处理
     *
     * @param index 点击标签索引
     */
    @Override
    public void onTabClick(int index) {
        // Index 0 is details, 1 the program list, 2 evaluations. Both tab strips are selected so
        // the inline and floating copies match. The buy button shows only on the program tab for a
        // paid album not yet purchased, and the comment button only on evaluations after purchase.
        switch (index) {
            case 0:
                commentButton.setVisibility(View.GONE);
                buyButton.setVisibility(View.GONE);
                detailsPager.setCurrentItem(0, true);
                tabLayout.selectDetailsTab();
                floatingTabLayout.selectDetailsTab();
                break;
            case 1:
                // freeAlbum and purchased are set in showAlbum and onActivityResult, so before the
                // first render both are false and the buy button would show.
                if (!purchased && !freeAlbum) {
                    buyButton.setVisibility(View.VISIBLE);
                } else {
                    buyButton.setVisibility(View.GONE);
                }
                commentButton.setVisibility(View.GONE);
                detailsPager.setCurrentItem(1, true);
                tabLayout.selectProgramTab();
                floatingTabLayout.selectProgramTab();
                break;
            case 2:
                buyButton.setVisibility(View.GONE);
                // Only buyers may comment, so the comment entry is offered only when purchased is
                // true.
                if (purchased) {
                    commentButton.setVisibility(View.VISIBLE);
                } else {
                    commentButton.setVisibility(View.GONE);
                }
                detailsPager.setCurrentItem(2, true);
                tabLayout.selectEvaluateTab();
                floatingTabLayout.selectEvaluateTab();
                break;
        }
    }

    /**
     * 更新订阅状态
     *
     * @param subscribed 订阅了么？
     */
    private void updateSubscribeState(boolean subscribed) {
        // The unsubscribed branch reads the subscriber count from albumDetails, so it requires a
        // loaded album.
        if (subscribed) {
            subscribeButton.setBackgroundResource(R.mipmap.detail_subscibe_h);
            subCountText.setText("已订阅");
        } else {
            subscribeButton.setBackgroundResource(R.mipmap.detail_subscibe_n);
            subCountText.setText(CommonUtils.formatPlayCount(albumDetails.getSdGoodAlbum().getSubCount()));
        }
    }

    /**
     * 更新购买状态
     *
     * @param purchased 是否已购买
     */
    private void updateBuyState(boolean purchased) {
        // A purchased album hides and disables the buy button. Otherwise the button text, enabled
        // state and background color are reset.
        if (purchased) {
            buyButton.setVisibility(View.GONE);
            buyButton.setEnabled(false);
        } else {
            buyButton.setText("立即购买");
            buyButton.setEnabled(true);
            buyButton.setBackgroundColor(getResources().getColor(R.color.colorPrimaryDark));
        }
    }

    /**
     * 触发订阅或者取消订阅
     */
    private void toggleSubscribe() {
        // The UI changes before the request is sent, as an optimistic update. Messages 3, 4, 6, 8
        // and 9 restore it if the server disagrees or the call fails. Unsubscribing asks for
        // confirmation first; subscribing does not.
        if (subscribed) {
            new AlertDialog.Builder(this)
                    .setTitle("温馨提示")
                    .setMessage("确定取消订阅？")
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            subscribeButton.setBackgroundResource(R.mipmap.detail_subscibe_n);
                            subCountText.setText(CommonUtils.formatPlayCount(albumDetails.getSdGoodAlbum().getSubCount()));
                            unsubscribeAlbum();
                        }
                    })
                    .setNegativeButton("取消", null)
                    .show();
        } else {
            //更新状态
            subscribeButton.setBackgroundResource(R.mipmap.detail_subscibe_h);
            subCountText.setText("已订阅");
            //发送订阅请求
            subscribeAlbum();
        }

    }

    /**
     * 订阅专辑
     */
    private void subscribeAlbum() {
        // The album id comes from the loaded details rather than the albumId field, so
        // albumDetails must be set; clickListener only calls toggleSubscribe when it is.
        Map<String, String> params = new HashMap<>();
        params.put("albumId", String.valueOf(albumDetails.getSdGoodAlbum().getId()));

        // Without a token, this opens login and redraws from the unchanged subscribed flag,
        // undoing the optimistic change toggleSubscribe just made.
        if (token == null) {
            openActivity(LoginActivity.class);
            updateSubscribeState(subscribed);
            return;
        }
        Map<String, String> headers = new HashMap<>();
        headers.put("API_KEY_ADL", token);

        // Server outcomes map to messages: null parse is 6, a non-1 code is 4 with the server's
        // error text, success is 5, HTTP 403 is 9, and other errors or exceptions are 6.
        requester.postFormWithHeaders("https://api.example/project/api/saveUserSubAlbum", params, headers, new ApiClient.ResponseCallback() {
            @Override
            public void onSuccess(String data) {
                BaseBean baseBean = new Gson().fromJson(data, BaseBean.class);
                if (baseBean == null) {
                    messageHandler.sendEmptyMessage(6);
                } else if (baseBean.getCode() != 1) {
                    Message message = messageHandler.obtainMessage();
                    message.what = 4;
                    message.obj = baseBean.getError();
                    messageHandler.sendMessage(message);
                } else {
                    //订阅成功保存数据库
                    try {
                        // Local record of the subscription. deleteByAlbum before insert keeps a
                        // single row per album, and showAlbum later reads it through isSubscribed.
                        // Id and user id are -1, and the time is in seconds since the epoch.
                        SdUserSub userSub=new SdUserSub();
                        userSub.setId(-1);
                        userSub.setUserId(-1);
                        userSub.setSubTime((int)(System.currentTimeMillis()/1000));
                        userSub.setAlbumId(albumDetails.getSdGoodAlbum().getId());
                        SubscribeDao subDao=new SubscribeDao(AlbumDetailsActivity.this);
                        subDao.deleteByAlbum(userSub);
                        subDao.insert(userSub);

                    }catch (Exception e){
                        // A database failure is only logged; the subscription is still reported as
                        // successful through message 5.
                        Log.i("SubscribeDAOImpl error:",e.getMessage());
                    }
                    messageHandler.sendEmptyMessage(5);

                }
            }

            @Override
            public void onError(int responseCode) {
                // HTTP 403 is treated as an expired login and handled by message 9.
                if (responseCode == 403) {
                    messageHandler.sendEmptyMessage(9);
                } else {
                    messageHandler.sendEmptyMessage(6);
                }
            }

            @Override
            public void onFailure(Exception e) {
                messageHandler.sendEmptyMessage(6);
            }
        });
    }

    /**
     * 删除订阅
     */
    private void unsubscribeAlbum() {
        Map<String, String> params = new HashMap<>();
        params.put("albumId", String.valueOf(albumDetails.getSdGoodAlbum().getId()));

        // Unlike subscribeAlbum, there is no login redirect here. Headers stay null without a
        // token, and the server's answer decides the outcome.
        Map<String, String> headers = null;
        if (token != null) {
            headers = new HashMap<>();
            headers.put("API_KEY_ADL", token);
        }
        // Outcomes map to messages: null parse is 8, a non-1 code is 3 with the error text,
        // success is 7, HTTP 403 is 9, and other failures are 8.
        requester.postFormWithHeaders("https://api.example/project/api/deleteUserSubAlbum", params, headers, new ApiClient.ResponseCallback() {
            @Override
            public void onSuccess(String data) {
                BaseBean baseBean = new Gson().fromJson(data, BaseBean.class);
                if (baseBean == null) {
                    messageHandler.sendEmptyMessage(8);
                } else if (baseBean.getCode() != 1) {
                    Message message = messageHandler.obtainMessage();
                    message.what = 3;
                    message.obj = baseBean.getError();
                    messageHandler.sendMessage(message);
                } else {
                    //取消订阅删除订阅数据库
                    try {
                        // Only the album id is needed to delete the local subscription row.
                        SdUserSub userSub=new SdUserSub();
                        userSub.setAlbumId(albumDetails.getSdGoodAlbum().getId());
                        SubscribeDao subDao=new SubscribeDao(AlbumDetailsActivity.this);
                        subDao.deleteByAlbum(userSub);
                    }catch (Exception ex){
                        ex.printStackTrace();
                    }
                    // Sent even if the local delete threw, since the server already accepted the
                    // unsubscribe.
                    messageHandler.sendEmptyMessage(7);
                }
            }

            @Override
            public void onError(int responseCode) {
                if (responseCode == 403) {
                    messageHandler.sendEmptyMessage(9);
                } else {
                    messageHandler.sendEmptyMessage(8);
                }
            }

            @Override
            public void onFailure(Exception e) {
                messageHandler.sendEmptyMessage(8);
            }
        });
    }

    /**
     * Status 1 hides the play bar with an animation. Any other status shows it again, with an
     * animation, but only when it is hidden and there is play history.
     */
    @Override
    public void onDirectionChanged(int status) {
        if (status == 1) {
            RelativeLayout view = (RelativeLayout) findViewById(R.id.playLine);
            view.setVisibility(View.GONE);
            view.setAnimation(AnimationHelper.getHideAnimation());
        } else {
            RelativeLayout view = (RelativeLayout) findViewById(R.id.playLine);
            if (view.getVisibility() != View.VISIBLE){
                if (currentGoodName!=null && !"null".equals(currentGoodName)){
                    view.setVisibility(View.VISIBLE);
                    view.setAnimation(AnimationHelper.getShowAnimation());
                }else{
                    view.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     *播放条事件
     */
    private View.OnClickListener playClickListener = new View.OnClickListener(){

        @Override
        public void onClick(View v) {
            // For the play button, items whose stored URL contains "_mp4_" open the history screen
            // instead of playing through AudioServer. Tapping the bar opens history, and the close
            // button pauses and hides the bar.
            switch (v.getId()){
                case R.id.img_main_album_play:
                    // The preferences are re-read on each tap because other screens write the play
                    // history.
                    playHistoryPrefs=getSharedPreferences("PlayHistory",MODE_MULTI_PROCESS);
                    String url=playHistoryPrefs.getString("DATA_HISTROY_SDGOOD_URLPATH", null);
                    if(url!=null && url.contains("_mp4_")){
                        openPlayHistory();
                    }else {
                        togglePlayback();
                    }
                    break;
                case R.id.playLine:
                    openPlayHistory();
                    break;
                case R.id.play_left_close:
                    // The close button asks the service to pause, resets the button image and
                    // hides the bar. onResume shows the bar again when there is history.
                    playButton.setBackgroundResource(R.mipmap.stop_play);
                    Intent intent4 = new Intent(AlbumDetailsActivity.this, AudioServer.class);
                    intent4.setAction("ACTION_PAUSE");
                    startService(intent4);
                    playing = false;
                    playBar.setVisibility(View.GONE);
                    break;
            }
        }
    };
    /**
     * 点击
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Single listener for the header, subscribe, comment, buy and share views, dispatched
            // by view id.
            switch (view.getId()) {
                case R.id.img_details_back:
                    finish();
                    break;
                case R.id.img_details_top:
                    scrollView.scrollTo(0, 0);
                    break;
                case R.id.ll_details_sub:
                    // Guarded because albumDetails stays null until the first load finishes.
                    if (albumDetails != null) toggleSubscribe();
                    break;
                case R.id.plbottom:
                    // The comment button is made visible only by onTabClick after purchased is
                    // set, which showAlbum does, so albumDetails is loaded by the time it can be
                    // tapped.
                    if (albumDetails.getSdGoodAlbum() != null) {
                        Intent intent=new Intent(AlbumDetailsActivity.this,OrderCommentActivity.class);
                        intent.putExtra("albumId",""+albumDetails.getSdGoodAlbum().getId());
                        startActivity(intent);
                    }
                    break;
                case R.id.txt_details_buy:
                    // Logged-out users are sent to login instead of the pay screen.
                    if (CommonUtils.isLoggedOut(AlbumDetailsActivity.this)) {
                        openActivity(LoginActivity.class);
                    } else {
                        if (albumDetails != null) {
                            // Disabled for one second so a double tap cannot open the pay screen
                            // twice; enableBuyButton restores it.
                            buyButton.setEnabled(false);
                            Bundle b = new Bundle();
                            b.putInt("albumId", albumDetails.getSdGoodAlbum().getId());
                            b.putString("albumName", albumDetails.getSdGoodAlbum().getName());
                            b.putInt("albumGoodCount", albumDetails.getSdGoodAlbum().getGoodsCount());
                            b.putFloat("albumPrice", albumPrice);
                            // The outcome returns through onActivityResult with request code 600.
                            openActivityForResult(AlbumPayActivity.class, 600, b);
                            //1秒后可再次点击
                            new Handler().postDelayed(()->enableBuyButton(), 1000);
                        }
                    }
                    break;
                case R.id.img_album_share:
                    // shareHelper is created in showAlbum, so sharing does nothing before the
                    // album is loaded. The share image is passed as null when any link in the
                    // chain is missing.
                    if (shareHelper != null) {
                        String shareImage = null;
                        if (albumDetails != null && albumDetails.getSdGoodAlbum() != null && albumDetails.getSdGoodAlbum().getShareData() != null) {
                            shareImage = albumDetails.getSdGoodAlbum().getShareData().getShareImage();
                        }
                        shareHelper.show("AlbumDetailsActivity", shareImage, 0);
                    }
                    break;

            }
        }
        // Run one second after a buy tap by the delayed handler post.
        private void enableBuyButton(){
            buyButton.setEnabled(true);
        }
    };

    /**
     * 页面切换监听器
     */
    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            switch (position) {
                case 0:
                    tabLayout.selectDetailsTab();
                    floatingTabLayout.selectDetailsTab();
                    break;
                case 1:
                    tabLayout.selectProgramTab();
                    floatingTabLayout.selectProgramTab();
                    break;
                case 2:
                    tabLayout.selectEvaluateTab();
                    floatingTabLayout.selectEvaluateTab();
                    break;
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    };

    /**
     * 消息事件
     */
    private Handler messageHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            // Message codes: 0 means album data is ready, 1 means load failed, 3 and 4 mean
            // unsubscribe or subscribe was rejected with an error text, 5 and 7 mean success, 6
            // and 8 mean failure, and 9 means the login expired.
            if (message.what == 0) {

                // Initial load: render everything and store the page unless it came from the
                // cache.
                if(loadMode==0){
                    refreshLayout.finishRefresh();
                    refreshLayout.finishLoadmore();
                    //显示专辑数据
                    showAlbum();
                    // False means the data came from the cache; the flag is reset so the next
                    // fetched page gets stored.
                    if(!saveToCache){
                        //数据来自缓存，无需保存
                        saveToCache=true;
                    }else{
                        //将服务器获取的数据存放到本地
                        String albumJson=new Gson().toJson(albumDetails);
                        SharedPreferences.Editor editor = albumCachePrefs.edit();
                        editor.putString( "oneAlbum_" + albumId+"_"+page,albumJson);
                        editor.apply();
                    }
                }else if(loadMode==MODE_REFRESH){
                    // Refresh replaces the list; showAlbum sees MODE_REFRESH and pushes the new
                    // goods into the existing program fragment.
                    refreshLayout.finishRefresh();
                    // Cleared again here because the buy_change broadcast calls fetchAlbumPage
                    // directly, bypassing the clearing in loadAlbumData.
                    SharedPreferences.Editor editor1=albumCachePrefs.edit();
                    Map map = albumCachePrefs.getAll();
                    Set<Map.Entry<String, String>> set = map.entrySet();
                    for (Map.Entry<String, String> entry : set) {
                        String key = entry.getKey();
                        if (key.startsWith("oneAlbum_"+albumId+"_")) {
                            editor1.remove(key);
                        }
                    }
                    editor1.apply();
                    //刷新后重新显示专辑数据
                    showAlbum();
                    saveToCache=true;
                    String albumJson = new Gson().toJson(albumDetails);
                    SharedPreferences.Editor editor = albumCachePrefs.edit();
                    // Stores the fresh page 1 under this album's key so the next initial load can
                    // use it.
                    editor.putString( "oneAlbum_" + albumId+"_"+page,albumJson);
                    editor.apply();
                }else if(loadMode==MODE_LOADMORE){
                    // Load-more appends the new page to the existing list rather than replacing
                    // it.
                    refreshLayout.finishLoadmore();
                    // A page without a goods list becomes an empty list so appendGoods still
                    // receives a list.
                    if (goods == null) {
                        goods = new ArrayList<>();
                    }
                    programFragment.appendGoods(goods);
                    programFragment.getAdapter().notifyDataSetChanged();
                    // Re-enabled after each appended page; the size check below turns it off again
                    // on a short page.
                    refreshLayout.setLoadmoreFinished(false);
                    String  albumJson = new Gson().toJson(albumDetails);
                    SharedPreferences.Editor editor = albumCachePrefs.edit();
                    editor.putString("oneAlbum_" + albumId +"_"+ page, albumJson);
                    editor.apply();
                }
                //节目加载完成后标记加载完成
                if (goods == null || goods.size() < 10) {
                    // A page of fewer than 10 goods is treated as the last one. For example, 7
                    // goods stops further load-more. A full page of 10 keeps it on, and the next
                    // empty page then stops it.
                    refreshLayout.setLoadmoreFinished(true);
                }

            } else if (message.what == 1) {
                // Undoes the increment from onLoadmore. For example, page goes from 2 to 3, the
                // fetch fails, and page returns to 2 so the next pull retries page 3.
                if (loadMode == MODE_LOADMORE) page--;
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadmore();
                showShortToast("网络连接错误！");
            }
            // Server rejected the unsubscribe: show its error text and restore the subscribed
            // look.
            if (message.what == 3) {
                //取消订阅收到HTTP-ERROR消息框提示
                String error = (String) message.obj;
                showShortToast(error);
                //更新状态
                subscribed = true;
                updateSubscribeState(true);
                return false;
            }
            // Server rejected the subscribe: show its error text and restore the unsubscribed
            // look.
            if (message.what == 4) {
                //订阅收到HTTP-ERROR消息框提示
                String error = (String) message.obj;
                showShortToast(error);
                //更新状态
                subscribed = false;
                updateSubscribeState(false);
                return false;
            }
            // The broadcast reaches every StateReceiver, including this one. Here subscribed
            // already matches, so only other screens update.
            if (message.what == 5) {
                //订阅成功
                showShortToast("订阅成功！");
                subscribed = true;
                //发送订阅状态广播
                Intent subIntent = new Intent();
                subIntent.putExtra("isSub", subscribed);
                subIntent.setAction("AlbumDetailsActivity.sub_change");
                sendBroadcast(subIntent);
            } else if (message.what == 6) {
                //订阅失败
                showShortToast("订阅失败");
                //更新状态
                subscribed = false;
                updateSubscribeState(subscribed);
            }
            if (message.what == 7) {
                //取消订阅成功
                showShortToast("取消订阅成功！");
                subscribed = false;
                //发送订阅状态广播
                Intent subIntent = new Intent();
                subIntent.putExtra("isSub", subscribed);
                subIntent.setAction("AlbumDetailsActivity.sub_change");
                sendBroadcast(subIntent);
            } else if (message.what == 8) {
                //取消订阅失败
                showShortToast("取消订阅失败");
                subscribed = true;
                updateSubscribeState(subscribed);
            } else if (message.what == 9) {
                //认证失败
                showShortToast("登录已过期请重新登录");

                // Stored user data and the token are cleared, so the next subscribe attempt goes
                // to login.
                CommonUtils.clearUserData(AlbumDetailsActivity.this);
                token = null;

                subscribed = false;
                updateSubscribeState(subscribed);
            }

            // Returning false also lets the Handler run its own handleMessage, which is not
            // overridden here.
            return false;
        }
    });

    /**
     * 将专辑数据显示到界面
     */
    public void showAlbum() {
        //解析专辑数据
        SdGoodAlbum album = albumDetails.getSdGoodAlbum();
        // Rebuilt on every render so sharing uses the latest share data.
        shareHelper = new ShareDialog(AlbumDetailsActivity.this, album.getShareData(), wxApi);
        //加载封面图片
        Picasso.with(this)
                .load(album.getCover() + CommonUtils.buildThumbnailUrl(DensityUtil.dp2px(250), 0))
                .placeholder(R.mipmap.img_210)
                .into(coverImage);

        // The same name fills the header and the title bar text that appears after scrolling past
        // the cover.
        nameText.setText(album.getName());
        titleText.setText(album.getName());
        payCountText.setText(String.format(getResources().getString(R.string.details_paycount), CommonUtils.formatPlayCount(album.getPayCount())));
        // "0.##" drops trailing zeros: 20.0 shows as "20", and 19.9 shows as "19.9".
        DecimalFormat decimalFormat = new DecimalFormat("0.##");
        // A price of 0 means a free album: no buy button, and freeAlbum is set below.
        if (album.getPrice() == 0D) {
            priceText.setText("免费");
            buyButton.setVisibility(View.GONE);
        } else {
            // A discount of 1 means full price, shown with the currency suffix in a smaller 12dp
            // span.
            if (album.getDiscount() == 1) {
                String bpString = decimalFormat.format(album.getPrice()) + getResources().getString(R.string.boutique_money);
                Spannable boutiquePrice = new SpannableString(bpString);
                // The span covers the range from the currency suffix's position to the end of the
                // string.
                boutiquePrice.setSpan(new AbsoluteSizeSpan(12, true), bpString.indexOf(getResources().getString(R.string.boutique_money)), boutiquePrice.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                priceText.setText(boutiquePrice);
                buyButton.setVisibility(View.VISIBLE);
                albumPrice = album.getPrice();
            } else {
                // A purchased discounted album shows as bought, and any strike-through left from
                // an earlier render is cleared.
                if (album.isBuy()) {
                    priceText.setText("已购");
                    discountPriceText.setText("");
                    priceText.setPaintFlags(priceText.getPaintFlags() & ~(Paint.STRIKE_THRU_TEXT_FLAG));
                } else {
                    priceText.setText(decimalFormat.format(album.getPrice()));
                    // The original price is struck through, and the discounted price follows after
                    // a slash. For example, price 100 with discount 0.8 shows "100" struck through
                    // and "/80" plus the suffix.
                    priceText.getPaint().setFlags(priceText.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                    String price = "/" + decimalFormat.format(album.getPrice() * album.getDiscount()) + getResources().getString(R.string.boutique_money);
                    Spannable boutiquePrice = new SpannableString(price);
                    boutiquePrice.setSpan(new AbsoluteSizeSpan(12, true), price.indexOf(getResources().getString(R.string.boutique_money)), boutiquePrice.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    discountPriceText.setText(boutiquePrice);
                }
                buyButton.setVisibility(View.VISIBLE);
                // albumPrice is what the buy button sends to the pay screen; in the example above
                // it is 80.
                albumPrice = album.getPrice() * album.getDiscount();
            }
        }

        // Purchased albums are also saved through PurchaseDao.
        purchased = album.isBuy();
        if (purchased) new PurchaseDao(this).saveAll(Collections.singletonList(album));
        // Read by onTabClick to decide whether the buy button may show.
        freeAlbum = (album.getPrice() == 0);

        updateBuyState(purchased);

        // Subscription state comes from the local database filled by subscribeAlbum, not from the
        // album response.
        SubscribeDao subDao=new SubscribeDao(this);
        boolean isSub=subDao.isSubscribed(album.getId());
        subscribed=isSub;
        updateSubscribeState(subscribed);

        // When goodsCountMaybe is 0, only the actual goods count is shown; otherwise both numbers
        // fill the format string.
        if (album.getGoodsCountMaybe() == 0) {
            goodsCountText.setText(String.format(getResources().getString(R.string.goods_count_maybe_no), album.getGoodsCount()));
        } else {
            goodsCountText.setText(String.format(getResources().getString(R.string.goods_count_maybe), album.getGoodsCountMaybe(), album.getGoodsCount()));
        }
        //FRAGMENT
        if(programFragment==null) {
            // The fragments are created only on the first render. Later renders reuse them, and
            // refresh updates the program fragment's goods directly.
            DetailsFragment detailsFragment = DetailsFragment.newInstance(albumDetails);
            programFragment = ProgramFragment.newInstance(goods, albumDetails);
            EvaFragment evaFragment = EvaFragment.newInstance("" + albumId, "0");
            fragments = new ArrayList<>();
            fragments.add(detailsFragment);
            fragments.add(programFragment);
            fragments.add(evaFragment);
            FragmentManager fragmentManager = getSupportFragmentManager();
            AlbumDetailsPAdapter adapter1 = new AlbumDetailsPAdapter(fragmentManager, fragments);
            detailsPager.setAdapter(adapter1);
            detailsPager.addOnPageChangeListener(pageChangeListener);
            // Opens on the program list tab.
            detailsPager.setCurrentItem(1);
            // A limit of 2 around the middle page keeps all three fragments alive while switching
            // tabs.
            detailsPager.setOffscreenPageLimit(2);
        }
        else if(this.loadMode==MODE_REFRESH){
            // Refresh replaces both the fragment's and its adapter's goods and re-enables
            // load-more.
            refreshLayout.setLoadmoreFinished(false);
            programFragment.setGoods(goods);
            programFragment.getAdapter().setGoods(goods);
        }
    }

    @Override
    public void onLoadmore(RefreshLayout refreshlayout) {
        // Moves to the next page before loading; message 1 steps it back if the fetch fails.
        page++;
        loadMode=MODE_LOADMORE;
        loadAlbumData();
    }

    @Override
    public void onRefresh(RefreshLayout refreshlayout) {
        // A refresh always restarts from page 1.
        page=1;
        loadMode=MODE_REFRESH;
        loadAlbumData();
    }

    /**
     * 播放状态广播接收器
     */
    class PlaybackReceiver extends BroadcastReceiver {
        /**
         * Per receiver instance: the first state 1 update starts the cover rotation, and later
         * ones only update the time.
         */
        private boolean firstUpdate=true;
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // A play broadcast updates the name and total length, and hides the close button.
            // Rotation and the playing image start only when a cover URL arrives.
            if ("MainActivity.play".equals(action)) {
                playCover.clearAnimation();
                String albumCoverUrl = intent.getStringExtra("albumCover");
                int timeLenght = intent.getIntExtra("TOATL_TIME_LENGTH", -1);
                String currentPlayingName=intent.getStringExtra("goodName");
                playingGoodNameText.setText(currentPlayingName);
                Log.i("albumdetailsActivity", "timeLenght---:" + timeLenght);
                // The total length arrives in seconds and is multiplied by 1000 like the stored
                // value; a missing extra gives -1000.
                totalTimeText.setText(CommonUtils.formatTime(timeLenght * 1000));
                playCloseButton.setVisibility(View.GONE);

                if(albumCoverUrl!=null) {
                    Picasso.with(AlbumDetailsActivity.this)
                            .load(albumCoverUrl + CommonUtils.buildThumbnailUrl(DensityUtil.dp2px(45), DensityUtil.dp2px(45)))
                            .into(playCover);
                    playButton.setBackground(getResources().getDrawable(R.mipmap.ing_play));
                    LinearInterpolator lin = new LinearInterpolator();
                    rotateAnimation.setInterpolator(lin);
                    playCover.startAnimation(rotateAnimation);
                }
            }
            // Stop halts the rotation, shows the paused image and offers the close button again.
            if("MainActivity.stop".equals(action)) {
                playCover.clearAnimation();
                playButton.setBackground(getResources().getDrawable(R.mipmap.stop_play));
                playCloseButton.setVisibility(View.VISIBLE);
            }
            // A change of item restarts the rotation and shows the playing image.
            if("MainActivity.change".equals(action)) {
                LinearInterpolator lin = new LinearInterpolator();
                rotateAnimation.setInterpolator(lin);
                playButton.setBackground(getResources().getDrawable(R.mipmap.ing_play));
                playCover.startAnimation(rotateAnimation);
            }
            if("activity.goodsactivity.updata".equals(action)){
                int seekTo=intent.getIntExtra("seekBarTo",0);
                int state=intent.getIntExtra("state",0);
                // State 1 means loading finished, 2 is a progress tick and 3 is the restored last
                // position; all three show seekBarTo as the current time.
                if(state==1){
                    //加载完成
                    if(MyApplication.firstPlay){
                        MyApplication.firstPlay=false;
                    }
                    currentTimeText.setText(CommonUtils.formatTime(seekTo));
                    if(firstUpdate) {
                        //图片旋转
                        LinearInterpolator lin = new LinearInterpolator();
                        rotateAnimation.setInterpolator(lin);
                        playButton.setBackground(getResources().getDrawable(R.mipmap.ing_play));
                        playCover.startAnimation(rotateAnimation);
                        playCloseButton.setVisibility(View.GONE);
                        firstUpdate=false;
                    }


                }else if(state==2){
                    //播放进度更新
                    currentTimeText.setText(CommonUtils.formatTime(seekTo));
                }else if(state==3){
                    //更新上次播放位置
                    currentTimeText.setText(CommonUtils.formatTime(seekTo));
                }
            }
        }
    }

    /**
     * 订阅、购买及分享结果广播接收器
     */
    class StateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only a differing value triggers an update, so this screen's own broadcast after
            // subscribing is ignored.
            if ("AlbumDetailsActivity.sub_change".equals(intent.getAction())) {
                boolean sub1 = intent.getBooleanExtra("isSub", false);
                if (sub1 != subscribed) {
                    subscribed = sub1;
                    updateSubscribeState(subscribed);
                }
            }
            // After a purchase elsewhere, page 1 is refetched in refresh mode so price and
            // purchase state are redrawn; the page field is reset inline.
            if(intent.getAction().equals("AlbumDetailsActivity.buy_change")){
                loadMode=MODE_REFRESH;
                fetchAlbumPage(page = 1);

            }
            if(intent.getAction().equals("AlbumDetailsActivity")){
                // A missing extra defaults to 1, which matches none of the listed codes, so it
                // shows the unknown-error text.
                int i = intent.getIntExtra("wechatResult", 1);
                int stringId = 0;
                switch (i){
                    case BaseResp.ErrCode.ERR_OK:
                        stringId = R.string.errcode_success;
                        break;
                    case BaseResp.ErrCode.ERR_USER_CANCEL:
                        stringId = R.string.errcode_cancel;
                        break;
                    case BaseResp.ErrCode.ERR_AUTH_DENIED:
                        stringId = R.string.errcode_deny;
                        break;
                    case BaseResp.ErrCode.ERR_UNSUPPORT:
                        stringId = R.string.errcode_unsupported;
                        break;
                    default:
                        stringId = R.string.errcode_unknown;
                        break;
                }
                Toast.makeText(AlbumDetailsActivity.this, stringId, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Opens AlbumGoodsActivity for the last played item. The local albumId shadows the field, so
     * the history album is opened, not necessarily the one on this page.
     */
    private void openPlayHistory(){

        playHistoryPrefs=getSharedPreferences("PlayHistory",MODE_MULTI_PROCESS);
        int albumId=playHistoryPrefs.getInt("DATA_HISTROY_ALBUM_ID",-1);
        int goodId=playHistoryPrefs.getInt("DATA_HISTROY_SDGOOD_ID",-1);
        int timeLent=playHistoryPrefs.getInt("TOATL_TIME_LENGTH",-1);
        // With no history album id, nothing opens.
        if(albumId==-1){
            return;
        }
        String urlPath=playHistoryPrefs.getString("DATA_HISTROY_SDGOOD_URLPATH", null);
        String pictureUrl=playHistoryPrefs.getString("DATA_HISTROY_PICTURE_URL",null);
        String currentGoodName=playHistoryPrefs.getString("DATA_HISTROY_SDGOOD_NAME",null);
        Intent intent = new Intent();
        intent.putExtra("albumId", albumId);
        intent.putExtra("goodId", goodId);
        // The stored total length is converted the same way as elsewhere, by multiplying by 1000,
        // for the player's seek maximum.
        intent.putExtra("seekMax",timeLent * 1000);
        intent.putExtra("urlPath",urlPath);
        intent.putExtra("albumCover",pictureUrl);
        intent.putExtra("goodName",currentGoodName);
        Log.i("MainActivity取出的是：","seekMax:"+timeLent+",albumId:"+albumId+",goodId:"+goodId);
        openActivityWithIntent(AlbumGoodsActivity.class, intent, R.anim.push_bottom_in, R.anim.fake_anim);
    }
    /**
     * Starts or pauses playback from the play bar using the saved history, and flips playing and
     * the close button's visibility.
     */
    private void togglePlayback(){
        if (playing) {
            //暂停
            playButton.setBackgroundResource(R.mipmap.stop_play);
            Intent intent = new Intent(AlbumDetailsActivity.this, AudioServer.class);
            intent.setAction("ACTION_PAUSE");
            startService(intent);
            playing = false;
            playCloseButton.setVisibility(View.VISIBLE);
        } else {
            //播放
            playButton.setBackgroundResource(R.mipmap.ing_play);
            Intent intent = new Intent(AlbumDetailsActivity.this, AudioServer.class);
            // On the app's first play, the service is given the whole saved list, position and
            // time with ACTION_PLAY. Otherwise ACTIVITY_PLAY is sent alone.
            if (MyApplication.firstPlay) {

                intent.setAction("ACTION_PLAY");

                String jsonData = playHistoryPrefs.getString("DATA_HISTROY_SDGOOD_LIST", null);
                Type type = new TypeToken<List<SdGood>>() {
                }.getType();
                // The saved list is stored in history as JSON and rebuilt here as SdGood objects
                // so it can be put into the bundle as Serializable.
                List<SdGood> goodsList = new Gson().fromJson(jsonData, type);
                int position = playHistoryPrefs.getInt("DATA_HISTROY_SDGOOD_POSITION", 0);
                int playTime = playHistoryPrefs.getInt("DATA_HISTROY_CURRENT_PLAY_TIME", 0);

                Bundle bundle = new Bundle();
                bundle.putSerializable("goodList", (Serializable) goodsList);
                bundle.putInt("position", position);
                bundle.putInt("currentPlayTime", playTime);
                Log.i("currentPlayTime--<",""+playTime);
                Log.i("positon--<",""+position);
                Log.i("goodList--<",goodsList.get(position).getName());
                intent.putExtras(bundle);
            } else {
                intent.setAction("ACTIVITY_PLAY");
            }
            startService(intent);

            // Marks playback as started; the close button is hidden until the next pause.
            playing = true;
            playCloseButton.setVisibility(View.GONE);
        }
    }

}
