/*
 * Shows one album's detail screen. initViews reads the token, the album id and the widgets, so it
 * must run before loadAlbum, which fetches the album and posts the outcome to the handler. On
 * success the handler fills the header through bindAlbumData and, the first time only, builds the
 * three pager pages. Subscribe, unsubscribe and share requests also report back through handler
 * message codes. The handler reconciles the shared subscribed flag with the local SubscribeDao,
 * and on success broadcasts the change, which this activity's own AlbumReceiver also hears.
 */
package vip.shishuo.index.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import android.support.v4.widget.NestedScrollView;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;

import android.support.design.widget.TabLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import vip.shishuo.model.Constant;
import vip.shishuo.fragment.albumdetailsfragment.EvaFragment;
import vip.shishuo.fragment.albumdetailsfragment.DetailsFragment;
import vip.shishuo.fragment.albumdetailsfragment.ProgramFragment;
import vip.shishuo.adapter.AlbumDetailsPAdapter;
import unnamed.CommonUtils;
import vip.shishuo.base.BaseActivity;
import android.support.v7.app.AlertDialog;
import unnamed.ApiClient;
import com.squareup.picasso.Picasso;
import com.google.gson.Gson;
import unnamed.ShareDialog;
import unnamed.SubscribeDao;
import com.google.gson.reflect.TypeToken;

import vip.shishuo.R;
import vip.shishuo.model.BaseBean;
import vip.shishuo.model.BaseObjectBean;
import vip.shishuo.model.BaseSdShareDataBean;
import vip.shishuo.model.SdGood;
import vip.shishuo.model.SdGoodAlbum;
import vip.shishuo.model.SdGoodAlbumDetails;
import vip.shishuo.model.SdShareData;
import vip.shishuo.model.SdUserSub;
import vip.shishuo.model.UrlConstans;
import vip.shishuo.activity.LoginActivity;
import vip.shishuo.my.activity.OpenVipActivity;
import vip.shishuo.view.ActionBarView;
import vip.shishuo.view.WrapContentHeightViewPagerForAlbum;
import vip.shishuo.view.ratingstar.RatingStarView;

/**
 * 专辑详情页
 */
public class AlbumActivity extends BaseActivity implements NestedScrollView.OnScrollChangeListener, OnRefreshListener {

    /**
     * Hosts the details, goods and comments pages, created once in bindAlbumData and driven by
     * both tab layouts.
     */
    private WrapContentHeightViewPagerForAlbum viewPager;
    private List<Fragment> fragments;
    /**
     * Goods list taken from the latest album response, with each item stamped with the album name
     * before the pages see it.
     */
    private List<SdGood> goodsList;
    private AlbumDetailsPAdapter pagerAdapter;
    private TabLayout tabLayoutUp;
    private TabLayout tabLayoutDown;
    private NestedScrollView scrollView;
    private ActionBarView actionBar;
    private TextView buyText;
    private TextView priceText;
    private TextView discountPriceText;
    private TextView titleText;
    private TextView subTitleText;
    private TextView commentScoreText;
    private RatingStarView ratingStar;
    private TextView subCountText;
    private TextView commentCountText;
    private TextView goodsCountText;
    private ImageView coverImage;
    private ImageView zoomImage;
    private ImageView goToTopButton;
    private ImageView commentButton;
    private RelativeLayout topSubInfo;
    private ImageView subscribeIcon;

    /**
     * Stays null until the first successful album load, so click, share and scroll code checks it
     * before use.
     */
    private SdGoodAlbumDetails albumDetails;
    /**
     * Comes from the launching intent's "id" extra and is sent as albumId in every album request.
     */
    private int albumId;
    private int page;
    private ApiClient httpClient;
    private ProgramFragment goodsFragment;
    private RefreshLayout refreshLayout;
    private boolean loading = false;

    private IWXAPI wxApi;
    private SdShareData shareData;
    private ShareDialog shareHelper;

    private final int modeInit = 1;
    private final int modeRefresh = 2;
    /**
     * Holds 0 for the first load and 1 after a pull-to-refresh or a purchase broadcast; with 1,
     * bindAlbumData pushes fresh goods into the existing goods page instead of leaving it alone.
     */
    private int refreshMode = 0;
    private AlbumReceiver receiver;
    private SharedPreferences prefs;
    /**
     * True when the album price is exactly 0, set on each bind.
     */
    private boolean free;
    /**
     * Taken from the album's buy flag on each bind, and overwritten by the payment result in
     * onActivityResult.
     */
    private boolean bought;
    /**
     * Mirrors the local SubscribeDao on bind, then follows each subscribe or unsubscribe outcome;
     * the handler restores it when a request fails.
     */
    private boolean subscribed;
    /**
     * Read once from the user prefs; null means no login, so requests go without the API_KEY_ADL
     * header, and a 403 response clears it.
     */
    private String token;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_album);
        prefs = getSharedPreferences("OneAlbumData", MODE_PRIVATE);
        // Must come first because albumId, httpClient and token are all set there and loadAlbum
        // reads them.
        initViews();

        // Listens for subscription changes, purchase completion and WeChat share results;
        // onDestroy unregisters it, so register and unregister stay paired.
        receiver = new AlbumReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("AlbumDetailsActivity.sub_change");
        filter.addAction("AlbumDetailsActivity.buy_change");
        filter.addAction("AlbumDetailsActivity");
        registerReceiver(receiver, filter);
        setupStatusBar();
        // The loading indicator is dismissed by the handler, which calls dismissLoading for every
        // message it receives.
        showLoading(this, false);
        loadAlbum(page);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(receiver);
        super.onDestroy();
    }

    private void loadAlbum(int pageNumber) {
        Map<String, String> params = new HashMap<>();
        params.put("albumId", String.valueOf(albumId));
        params.put("page", String.valueOf(0));

        Map<String, String> headers = null;
        // The auth header is only attached when a token exists, so logged-out users still get the
        // public album data.
        if (token != null) {
            headers = new HashMap<>();
            headers.put("API_KEY_ADL", token);
        }

        httpClient.getWithHeaders("https://api.example:8080/project/api/getAlbumById", params, headers, new ApiClient.ResponseCallback() {
            @Override
            public void onSuccess(String result) {
                Gson parser = new Gson();
                BaseObjectBean<SdGoodAlbumDetails> baseBean = parser.fromJson(result, new TypeToken<BaseObjectBean<SdGoodAlbumDetails>>() {
                }.getType());
                // Only a response code of 1 counts as success; a null body, any other code, an
                // HTTP error or an exception all post message 1, the network-error toast.
                if (baseBean != null && baseBean.getCode() == 1) {
                    albumDetails = baseBean.getData();
                    goodsList = albumDetails.getSdGoodAlbum().getGoods();
                    if (goodsList != null && goodsList.size() > 0) {
                        // Copies the album name onto every goods item so the goods page can show
                        // it without the album object.
                        for (SdGood goods : goodsList) {
                            if (albumDetails.getSdGoodAlbum() == null) {
                                return;
                            }
                            goods.setAlbumName(albumDetails.getSdGoodAlbum().getName());
                        }
                    }

                    // UI work goes through the handler, which was created during activity
                    // construction on the main thread, so bindAlbumData always runs there.
                    handler.sendEmptyMessage(0);
                } else {
                    handler.sendEmptyMessage(1);
                }
            }

            @Override
            public void onError(int errorCode) {
                handler.sendEmptyMessage(1);
            }

            @Override
            public void onFailure(Exception e) {
                handler.sendEmptyMessage(1);
            }
        });
    }

    private void initViews() {
        // Same user prefs file that the share step reads for "uid".
        SharedPreferences share = getSharedPreferences("ShiShuoUserData", Context.MODE_MULTI_PROCESS);
        token = share.getString("token", null);

        subTitleText = (TextView) findViewById(R.id.txt_album_sub_title);
        commentCountText = (TextView) findViewById(R.id.txt_album_comment_count);
        commentScoreText = (TextView) findViewById(R.id.txt_album_comment_score);
        ratingStar = (RatingStarView) findViewById(R.id.album_score_star);
        actionBar = (ActionBarView) findViewById(R.id.activity_album_actionbar);
        // clickListener is also handed to the action bar here; the share icon falls to its
        // img_right case, which calls requestShare.
        actionBar.configure("", "", 0, R.drawable.selector_share, -1, clickListener);
        coverImage = (ImageView) findViewById(R.id.img_details_cover);
        coverImage.setOnClickListener(clickListener);
        zoomImage = (ImageView) findViewById(R.id.zoom_image);
        zoomImage.setOnClickListener(clickListener);
        titleText = (TextView) findViewById(R.id.txt_details_name);
        priceText = (TextView) findViewById(R.id.details_price);
        subCountText = (TextView) findViewById(R.id.details_sub_count);
        scrollView = (NestedScrollView) findViewById(R.id.mScrollView);
        scrollView.setOnScrollChangeListener(this);
        topSubInfo = (RelativeLayout) findViewById(R.id.rl_top_sub_info);
        subscribeIcon = (ImageView) findViewById(R.id.img_details_sub);
        LinearLayout subLayout = (LinearLayout) findViewById(R.id.ll_details_sub);
        subLayout.setOnClickListener(clickListener);
        discountPriceText = (TextView) findViewById(R.id.details_after_discount);
        goToTopButton = (ImageView) findViewById(R.id.img_go_to_top);
        goToTopButton.setOnClickListener(clickListener);
        buyText = (TextView) findViewById(R.id.txt_details_buy);
        commentButton = (ImageView) findViewById(R.id.plbottom);
        commentButton.setOnClickListener(clickListener);
        buyText.setOnClickListener(clickListener);
        goodsCountText = (TextView) findViewById(R.id.goods_count_maybe);

        // getExtras() must not be null here, or the call throws; a bundle without "id" gives album
        // 0.
        albumId = getIntent().getExtras().getInt("id", 0);

        httpClient = ApiClient.getInstance();
        page = 1;
        refreshLayout = (RefreshLayout) findViewById(R.id.goods_more_refresh);
        refreshLayout.setOnRefreshListener(this);
        // Only pull-to-refresh is used; there is no load-more paging on this screen.
        refreshLayout.setEnableLoadmore(false);
        tabLayoutUp = (TabLayout) findViewById(R.id.tab_layout_up);
        tabLayoutDown = (TabLayout) findViewById(R.id.tab_layout_down);
        viewPager = (WrapContentHeightViewPagerForAlbum) findViewById(R.id.details_view_pager);
        fragments = new ArrayList<>();

        // Both tab layouts are bound to the same pager so they stay in step; onScrollChange shows
        // one and hides the other to keep tabs visible at the top once the header scrolls away.
        tabLayoutUp.setupWithViewPager(viewPager);
        tabLayoutDown.setupWithViewPager(viewPager);

        //ViewPager滑动监听
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Asks for a new layout pass on every page change so the wrap-content pager can
                // re-measure for the newly selected page.
                viewPager.requestLayout();
                // Each of the three pages shows the comment button; any other position leaves its
                // visibility as it was.
                switch (position) {
                    case 0:
                        commentButton.setVisibility(View.VISIBLE);
                        break;
                    case 1:
                        commentButton.setVisibility(View.VISIBLE);
                        break;
                    case 2:
                        commentButton.setVisibility(View.VISIBLE);
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

    }

    private void requestShare() {
        // Dismissed in the handler, whichever of message 10 or 1 arrives.
        showLoading(this, false);
        Map<String, String> params = new HashMap<>();
        params.put("type", "1");

        Map<String, String> headers = null;
        if (token != null) {
            headers = new HashMap<>();
            headers.put("API_KEY_ADL", token);
        }


        httpClient.getWithHeaders(UrlConstans.GET_SHARE_MODEL, params, headers, new ApiClient.ResponseCallback() {
            @Override
            public void onSuccess(String result) {
                Gson parser = new Gson();

                BaseObjectBean<BaseSdShareDataBean> baseBean = parser.fromJson(result, new TypeToken<BaseObjectBean<BaseSdShareDataBean>>() {
                }.getType());

                if (baseBean != null && baseBean.getCode() == 1) {
                    shareData = baseBean.getData().getShareModel();
                    // Message 10 builds the share content from this template plus the loaded
                    // album.
                    handler.sendEmptyMessage(10);
                } else {
                    handler.sendEmptyMessage(1);
                }
            }

            @Override
            public void onError(int errorCode) {
                handler.sendEmptyMessage(1);
            }

            @Override
            public void onFailure(Exception e) {
                handler.sendEmptyMessage(1);
            }
        });
    }

    //内部类，用于广播接收器
    class AlbumReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Also receives this activity's own broadcast from messages 5 and 7; by then
            // subscribed already equals the extra, so the check makes it a no-op here and only
            // other instances update.
            if ("AlbumDetailsActivity.sub_change".equals(intent.getAction())) {
                boolean isSubscribed = intent.getBooleanExtra("isSub", false);
                //如果和记录的收藏状态不一致
                if (isSubscribed != subscribed) {
                    subscribed = isSubscribed;
                    //更新收藏状态的UI
                    updateSubscribeState(subscribed);
                }
            }
            //如果购买成功
            if (intent.getAction().equals("AlbumDetailsActivity.buy_change")) {
                // Reloading in refresh mode replaces the goods list in the existing goods page, so
                // purchased items can show their new state.
                refreshMode = 1;
                loadAlbum(1);
            }
            if (intent.getAction().equals("AlbumDetailsActivity")) {
                // A missing extra defaults to 1, and any code not in the switch shows the
                // unknown-error text.
                int result = intent.getIntExtra("wechatResult", 1);//获取微信分享结果
                int stringRes = R.string.errcode_unknown;
                switch (result) {
                    case BaseResp.ErrCode.ERR_OK:
                        stringRes = R.string.errcode_success;
                        break;
                    case BaseResp.ErrCode.ERR_USER_CANCEL:
                        stringRes = R.string.errcode_cancel;
                        break;
                    case BaseResp.ErrCode.ERR_AUTH_DENIED:
                        stringRes = R.string.errcode_deny;
                        break;
                    case BaseResp.ErrCode.ERR_UNSUPPORT:
                        stringRes = R.string.errcode_unsupported;
                        break;
                    default:
                        break;
                }
                Toast.makeText(AlbumActivity.this, stringRes, Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 600 with result 1001 is handled; the extra defaults to false, so a
        // result without it marks the album as not bought.
        if (requestCode == 600 && resultCode == 1001) {
            this.bought = data.getBooleanExtra("paySuccess", false);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * The subscribed state shows a label in place of the subscriber count; the other branch reads
     * albumDetails, so it needs a loaded album.
     */
    private void updateSubscribeState(boolean subscribe) {
        if (subscribe) {
            subscribeIcon.setBackgroundResource(R.mipmap.detail_subscibe_h);
            subCountText.setText("已收藏");
        } else {

            subscribeIcon.setBackgroundResource(R.mipmap.detail_subscibe_n);
            subCountText.setText(CommonUtils.formatPlayCount(albumDetails.getSdGoodAlbum().getSubCount()));
        }
    }

    private void onSubscribeClick() {
        // Guard for clicks before the album has loaded.
        if (albumDetails == null) {
            dismissLoading();
            showShortToast("未检测到数据");
            return;
        }
        //已经收藏，显示弹窗询问是否取消收藏
        if (subscribed) {
            // Unsubscribing asks for confirmation first; the icon and count change at once, and
            // the handler puts them back if the request fails.
            new AlertDialog.Builder(this)
                    .setTitle("温馨提示")
                    .setMessage("确定取消收藏？")
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            subscribeIcon.setBackgroundResource(R.mipmap.detail_subscibe_n);
                            subCountText.setText(CommonUtils.formatPlayCount(albumDetails
                                    .getSdGoodAlbum().getSubCount()));
                            unsubscribeAlbum();
                        }
                    })
                    .setNegativeButton("取消", null).show();
        }
        //未收藏,收藏
        else {
            // Optimistic update: the UI shows subscribed before the server answers, and messages
            // 4, 6 or 9 undo it.
            subscribeIcon.setBackgroundResource(R.mipmap.detail_subscibe_h);
            subCountText.setText("已收藏");
            subscribeAlbum();
        }
    }

    private void subscribeAlbum() {
        Map<String, String> params = new HashMap<>();
        params.put("albumId", String.valueOf(albumDetails.getSdGoodAlbum().getId()));

        // Without a token the user is sent to log in, and the UI reverts to the stored subscribed
        // value to undo the optimistic change from onSubscribeClick.
        if (token == null) {
            openActivity(LoginActivity.class);
            updateSubscribeState(subscribed);
            return;
        }

        Map<String, String> headers = new HashMap<>();
        headers.put("API_KEY_ADL", token);

        httpClient.postFormWithHeaders("https://api.example:8080/project/api/saveUserSubAlbum", params, headers, new ApiClient.ResponseCallback() {
            @Override
            public void onSuccess(String result) {
                Gson parser = new Gson();
                BaseBean baseBean = parser.fromJson(result, BaseBean.class);
                // A body that parses to null is treated like a failed request, message 6; a non-1
                // code passes the server's error text to message 4.
                if (baseBean == null) {
                    handler.sendEmptyMessage(6);
                } else if (baseBean.getCode() != 1) {
                    Message mes = handler.obtainMessage();
                    mes.what = 4;
                    mes.obj = baseBean.getError();
                    handler.sendMessage(mes);
                } else {
                    try {
                        SdUserSub sdUserSub = new SdUserSub();
                        // The local row uses -1 for id and user id and the current time in whole
                        // seconds; deleting by album first keeps one row per album when the same
                        // album is subscribed again.
                        sdUserSub.setId(-1);
                        sdUserSub.setUserId(-1);
                        sdUserSub.setSubTime((int) (System.currentTimeMillis() / 1000));
                        sdUserSub.setAlbumId(albumDetails.getSdGoodAlbum().getId());
                        SubscribeDao dao = new SubscribeDao(AlbumActivity.this);
                        dao.deleteByAlbum(sdUserSub);
                        dao.insert(sdUserSub);
                    } catch (Exception e) {
                        // A local storage error is only logged; message 5 is still sent, so the UI
                        // reports success even if the local row was not written.
                        Log.i("SubscribeDAOImpl error:", e.getMessage());
                    }
                    handler.sendEmptyMessage(5);
                }

            }

            @Override
            public void onError(int errorCode) {
                // 403 is taken as an expired login, message 9, which logs the user out locally;
                // other HTTP errors count as a plain failure.
                if (errorCode == 403) {
                    handler.sendEmptyMessage(9);
                } else {
                    handler.sendEmptyMessage(6);
                }
            }

            @Override
            public void onFailure(Exception e) {
                handler.sendEmptyMessage(6);
            }
        });
    }

    private void unsubscribeAlbum() {
        Map<String, String> params = new HashMap<>();
        params.put("albumId", String.valueOf(albumDetails.getSdGoodAlbum().getId()));

        // Unlike subscribeAlbum, a missing token does not redirect to login; the request goes out
        // without the auth header.
        Map<String, String> headers = null;
        if (token != null) {
            headers = new HashMap<>();
            headers.put("API_KEY_ADL", token);
        }

        httpClient.postFormWithHeaders("https://api.example:8080/project/api/deleteUserSubAlbum", params, headers, new ApiClient.ResponseCallback() {
            @Override
            public void onSuccess(String result) {
                Gson parser = new Gson();
                BaseBean baseBean = parser.fromJson(result, BaseBean.class);
                if (baseBean == null) {
                    handler.sendEmptyMessage(8);
                } else if (baseBean.getCode() != 1) {
                    Message mes = handler.obtainMessage();
                    mes.what = 3;
                    mes.obj = baseBean.getError();
                    handler.sendMessage(mes);
                } else {
                    try {
                        SdUserSub sdUserSub = new SdUserSub();
                        sdUserSub.setAlbumId(albumDetails.getSdGoodAlbum().getId());
                        // Only the album id is set because removal is keyed by album.
                        new SubscribeDao(AlbumActivity.this).deleteByAlbum(sdUserSub);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    handler.sendEmptyMessage(7);
                }
            }

            @Override
            public void onError(int errorCode) {
                if (errorCode == 403) {
                    handler.sendEmptyMessage(9);
                } else {
                    handler.sendEmptyMessage(8);
                }
            }

            @Override
            public void onFailure(Exception e) {
                handler.sendEmptyMessage(8);
            }
        });
    }

    /**
     * Message codes: 0 album loaded, 1 network error, 3/4 server-side unsubscribe/subscribe error,
     * 5/6 subscribe success/failure, 7/8 unsubscribe success/failure, 9 login expired, 10 share
     * data ready.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            dismissLoading();
            if (msg.what == 0) {
                // Both refresh modes bind the same way; bindAlbumData itself tells first load and
                // refresh apart.
                if (refreshMode == 0) {
                    refreshLayout.finishRefresh();
                    bindAlbumData();
                } else if (refreshMode == 1) {
                    refreshLayout.finishRefresh();
                    bindAlbumData();
                }
            } else if (msg.what == 1) {
                refreshLayout.finishRefresh();
                showShortToast("网络连接错误！");
            }

            if (msg.what == 3) {
                String result = (String) msg.obj;
                showShortToast(result);
                // Server refused the unsubscribe, so the album is still subscribed and the
                // optimistic UI change is reverted.
                subscribed = true;
                updateSubscribeState(true);
                return false;
            }

            if (msg.what == 4) {
                String result = (String) msg.obj;
                showShortToast(result);
                subscribed = false;
                updateSubscribeState(false);
                return false;
            }

            if (msg.what == 5) {
                showShortToast("收藏成功！");
                subscribed = true;
                // The icon and count were already updated in onSubscribeClick, so here only the
                // flag is set and the change is broadcast to other screens.
                Intent intent = new Intent();
                intent.putExtra("isSub", subscribed);
                intent.setAction("AlbumDetailsActivity.sub_change");
                sendBroadcast(intent);
            } else if (msg.what == 6) {
                showShortToast("收藏失败");
                subscribed = false;
                updateSubscribeState(false);
            }

            if (msg.what == 7) {
                showShortToast("取消收藏成功！");
                subscribed = false;
                Intent intent = new Intent();
                intent.putExtra("isSub", subscribed);
                intent.setAction("AlbumDetailsActivity.sub_change");
                sendBroadcast(intent);
            } else if (msg.what == 8) {
                showShortToast("取消收藏失败");
                subscribed = true;
                updateSubscribeState(true);
            } else if (msg.what == 9) {
                showShortToast("登录已过期");
                // Clears stored user data and the cached token so later requests go without the
                // auth header and subscribe sends the user to login.
                CommonUtils.clearUserData(AlbumActivity.this);
                token = null;
                subscribed = false;
                updateSubscribeState(false);
            } else if (msg.what == 10) {

                // Share content is built from the loaded album, so a share answer that arrives
                // before the album is ignored.
                if (albumDetails == null || albumDetails.getSdGoodAlbum() == null) return false;

                wxApi = WXAPIFactory.createWXAPI(AlbumActivity.this, Constant.APP_ID);

                SdGoodAlbum album = albumDetails.getSdGoodAlbum();

                shareData.setShareImage(album.getCover());
                shareData.setShareTitle(album.getName());
                shareData.setShareContent(album.getBrief());

                // A positive uid is added as a referrer; for album 42 and uid 7 the link ends in
                // "album.html?albumId=42&r=7", and with no stored uid the r parameter is left out.
                int uid = getSharedPreferences("ShiShuoUserData", Context.MODE_MULTI_PROCESS).getInt("uid", 0);
                String url = "http://api.example:8080/project/album.html?albumId=" + album.getId();
                if (uid > 0) {
                    url += "&r=" + uid;
                }
                shareData.setShareUrl(url);

                shareHelper = new ShareDialog(AlbumActivity.this, shareData, wxApi);
                // The first argument matches the action this activity's receiver listens for to
                // show the share result toast.
                shareHelper.show("AlbumDetailsActivity", "", 1);
            }

            return false;
        }
    });

    //更新UI界面数据
    public void bindAlbumData() {
        // Called only from message 0, so albumDetails is set; the album object inside it must also
        // be non-null.
        SdGoodAlbum album = albumDetails.getSdGoodAlbum();
        //加载封面图片
        Picasso.with(this)
                .load(album.getCover())
                .placeholder(R.mipmap.img_80)
                .into(coverImage);

        //标题文字
        titleText.setText(album.getName());
        //副标题
        subTitleText.setText(album.getBrief());
        //评论分数
        commentScoreText.setText(album.getCommentScroe() + "分");
        //评论人数
        commentCountText.setText("共" + album.getCommentCount() + "条评论");
        //评论分数条
        ratingStar.setRating(album.getCommentScroe());

        // Purchase state comes from the server, while subscription state below comes from the
        // local SubscribeDao.
        this.bought = album.isBuy();
        this.free = album.getPrice() == 0F;

        SubscribeDao subscribeDao = new SubscribeDao(this);
        this.subscribed = subscribeDao.isSubscribed(album.getId());
        //更新收藏状态的UI
        updateSubscribeState(subscribed);


        //课程数量
        goodsCountText.setText("共" + album.getGoodsCount() + "课");

        //初始化
        if (goodsFragment == null) {
            // Built once; fragment order gives page 0 details, page 1 goods, page 2 comments, and
            // the pager opens on page 1, the goods list.
            Fragment detailsFragment = DetailsFragment.newInstance(albumDetails);
            goodsFragment = ProgramFragment.newInstance(goodsList, albumDetails);
            Fragment commentsFragment = EvaFragment.newInstance(String.valueOf(albumId), "0");
            fragments.clear();
            fragments.add(detailsFragment);
            fragments.add(goodsFragment);
            fragments.add(commentsFragment);
            pagerAdapter = new AlbumDetailsPAdapter(getSupportFragmentManager(), fragments);
            viewPager.setAdapter(pagerAdapter);
            pagerAdapter.notifyDataSetChanged();
            viewPager.setCurrentItem(1);
            // A limit of 2 keeps all three pages alive whichever one is selected.
            viewPager.setOffscreenPageLimit(2);
        }
        //刷新
        else if (refreshMode == 1) {
            // Refresh only replaces the goods in the existing page and its adapter; the details
            // and comments pages keep their first-load data.
            goodsFragment.setGoods(goodsList);
            goodsFragment.getAdapter().setGoods(goodsList);
        }
    }

    //NestedScrollView滚动监听
    @Override
    public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
        //如果页面滚动到了完全不可见
        if (scrollY > CommonUtils.dpToPx(225.0F)) {
            // Past the header height but with no album name yet, it returns before swapping the
            // tabs, leaving the previous tab visibility as it was.
            if (albumDetails == null || albumDetails.getSdGoodAlbum() == null || albumDetails.getSdGoodAlbum().getName() == null) return;
            actionBar.setTitleName(albumDetails.getSdGoodAlbum().getName());
            // Scroll position is in pixels, so the 225 dp header height is converted first; past
            // it the title moves into the action bar and the top tab strip takes over.
            v.setNestedScrollingEnabled(false);
            tabLayoutUp.setVisibility(View.VISIBLE);
            tabLayoutDown.setVisibility(View.INVISIBLE);
        } else {
            actionBar.setTitleName("");
            tabLayoutUp.setVisibility(View.INVISIBLE);
            tabLayoutDown.setVisibility(View.VISIBLE);
        }

        // Unlike the header check, 500 is compared as raw pixels, so the distance it stands for
        // depends on screen density.
        if (scrollY > 500) {
            goToTopButton.setVisibility(View.VISIBLE);
        } else {
            goToTopButton.setVisibility(View.GONE);
        }

        //显示购买栏上的分隔线
        if (oldScrollY > scrollY) {
            sendBroadcast(new Intent("showBottomLine"));
        } else {
            sendBroadcast(new Intent("hideBottomLine"));
        }
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.img_back:
                    finish();
                    break;
                case R.id.img_right:
                    requestShare();
                    break;
                case R.id.txt_details_buy:

                    // Login is checked through CommonUtils here instead of the cached token field.
                    if (CommonUtils.isLoggedOut(AlbumActivity.this)) {
                        openActivity(LoginActivity.class);
                        return;
                    }

                    if (albumDetails != null) {
                        // The buy button opens the VIP screen instead of a purchase for this album
                        // alone.
                        Intent intent = new Intent(AlbumActivity.this, OpenVipActivity.class);
                        startActivity(intent);
                    }
                    break;

                case R.id.img_details_cover:
                    //封面的点击事件，显示完整大图
                    if (coverImage.getDrawable() == null) {
                        break;
                    }
                    Bitmap bitmapCover = ((BitmapDrawable) coverImage.getDrawable()).getBitmap();
                    zoomImage.setImageBitmap(bitmapCover);
                    zoomImage.setVisibility(View.VISIBLE);
                    break;
                case R.id.zoom_image:
                    zoomImage.setVisibility(View.GONE);
                    break;
                case R.id.ll_details_sub:
                    onSubscribeClick();
                    break;
                case R.id.plbottom:
                    //如果专辑信息不为空
                    if (albumDetails != null && albumDetails.getSdGoodAlbum() != null) {
                        // Comments are opened with this album's id and type 1.
                        Intent intent = new Intent(AlbumActivity.this, OrderCommentActivity.class);
                        intent.putExtra("albumId", albumDetails.getSdGoodAlbum().getId());
                        intent.putExtra("type", 1);
                        startActivity(intent);
                    }
                    break;
                case R.id.img_go_to_top:
                    scrollView.scrollTo(0, 0);
                    break;
            }
        }
    };

    @Override
    public void onRefresh(RefreshLayout refreshLayout) {
        // Setting refresh mode 1 makes bindAlbumData push the reloaded goods into the existing
        // goods page; the refresh spinner stops in the handler on message 0 or 1.
        page = 1;
        refreshMode = 1;
        loadAlbum(page);
    }
}
