/*
 * Shows the details of one playable item and sends playback commands to AudioServer, then reflects
 * the playback state the service reports back. onCreate reads the item and album ids and the
 * prev/next flags from the launching intent, clears the progress UI and requests the item details.
 * Network callbacks never touch views: they post message codes to the main-thread handler, which
 * fills the screen, shows toasts and keeps the `subscribed` flag in line with the server. Buttons
 * send actions to AudioServer with startService. PlayReceiver applies the service's progress,
 * state and track-change broadcasts, and a track change reloads the details for the new `goodId`.
 */
package vip.shishuo.index.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.squareup.picasso.Picasso;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.HashMap;
import java.util.Map;

import unnamed.ApiClient;
import unnamed.ShareDialog;
import unnamed.SubscribeDao;
import unnamed.CommonUtils;

import vip.shishuo.model.Constant;
import vip.shishuo.R;
import vip.shishuo.base.BaseActivity;
import vip.shishuo.model.BaseBean;
import vip.shishuo.model.BaseObjectBean;
import vip.shishuo.model.BaseSdShareDataBean;
import vip.shishuo.model.SdGood;
import vip.shishuo.model.SdShareData;
import vip.shishuo.model.SdUserSub;
import vip.shishuo.model.UrlConstans;
import vip.shishuo.my.activity.OpenVipActivity;
import vip.shishuo.server.AudioServer;
import vip.shishuo.view.ActionBarView;
import vip.shishuo.view.MyScrollView;

/**
 * 播放详情界面
 */
public class PlayActivity extends BaseActivity implements MyScrollView.OnScrollListener {
    /**
     * Codes for the handler's `msg.what`; they must stay distinct because handleMessage checks
     * them in three separate if-chains, and a duplicate value would run more than one branch.
     */
    private static final int MSG_INFO = 0;
    private static final int MSG_ERROR = 1;
    private static final int MSG_SUBSCRIBED_OK = 5;
    private static final int MSG_SUBSCRIBE_FAILED = 6;
    private static final int MSG_SUBSCRIBED_CANCEL_OK = 7;
    private static final int MSG_SUBSCRIBE_CANCEL_FAILED = 8;
    private static final int MSG_DEL_SUBSCRIBED_FAILED = 3;
    private static final int MSG_SUBSCRIBE_FAILED_DEL = 4;
    private static final int SHAREDATA = 10;
    /**
     * Computed in the MSG_INFO branch as album price times discount, e.g. 100 × 0.8 gives 80.0.
     */
    private float discountedPrice;
    /**
     * Local copy of whether audio is playing. The start button flips it before the service
     * confirms, and the update broadcast later overwrites it for states 1, 2 and 3.
     */
    private boolean playing = false;
    private Context context = this;
    /**
     * Null until the first successful details response. It is assigned on the callback's thread
     * and read on the main thread after MSG_INFO is posted; the subscribe button, the share branch
     * and onScroll return early while it is null.
     */
    private SdGood good;
    /**
     * Last `state` extra from the update broadcast, 0 before any arrives. The receiver handles 1,
     * 2 and 3, and the seek listener starts playback before seeking when it is 3.
     */
    private int audioState;
    private TextView goodNameText;
    private RelativeLayout buyTitleLayout;
    private int playlistPosition;
    private int maxProgress;//音频最大时长
    /**
     * Taken from the launching intent and applied in resetProgress to disable the previous or next
     * button; the prevover/nextover broadcasts disable them again later.
     */
    private boolean nextOver, prevOver;
    private ApiClient requester;
    private SharedPreferences prefs;
    /**
     * Read once in initViews with an empty-string default and sent as the API_KEY_ADL header on
     * every request in this class.
     */
    private String token;
    /**
     * -1 when the intent has no `goodId`; the prev/next broadcasts replace it before the details
     * are reloaded.
     */
    private int goodId;
    private int albumId;
    private ImageView coverImage;
    private ImageView forwardButton;
    private ImageView startButton;
    private ImageView nextButton;
    private Button subscribeButton;
    private ActionBarView actionBar;
    private ImageView bottomImage;
    private RelativeLayout imageLayout;
    private TextView albumTitleText;
    private TextView subscribeCountText;
    private TextView currentTimeText;
    private TextView totalTimeText;
    private TextView auditionText;
    private WebView webView;
    private SeekBar seekBar;
    /**
     * Replaced by each successful share-model response before SHAREDATA is posted, so the handler
     * fills in the object that was just fetched.
     */
    private SdShareData shareData;
    /*根据广播状态，来修改播放状态*/
    private PlayReceiver receiver;
    /*广播传来的SeekBar播放进度*/
    private volatile int seekBarPosition;
    /**
     * Seeded from the local SubscribeDao when details load. After that it changes only in the
     * handler, from the outcome of subscribe or unsubscribe.
     */
    private boolean subscribed;
    /**
     * Built without an explicit Looper, so it binds to the looper of the thread that creates the
     * activity, which is the main thread; that lets the callbacks below post work that touches
     * views.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Runs for every message code, so the loader from startShare or from a prev/next
            // reload closes whatever the outcome.
            dismissLoading();

            if (msg.what == MSG_INFO) {
                /*加载专辑封面*/
                Picasso.with(PlayActivity.this).load(good.getAlbumCover())
                        .placeholder(R.mipmap.img_210).into(coverImage);
                // A file type of 1 gets the audio icon beside the subscriber count; every other
                // value gets the video icon.
                if (good.getFileType() == 1) {
                    // 1是音频，否则为视频
                    Drawable drawable = context.getResources().getDrawable(R.mipmap.audio);// 这里获取图片

                    // setCompoundDrawables draws a drawable using its own bounds, so the bounds
                    // are set to its natural size first; without them the icon would not appear.
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    subscribeCountText.setCompoundDrawables(drawable, null, null, null);
                } else {
                    Drawable drawable = context.getResources().getDrawable(R.mipmap.video);// 这里获取图片
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    subscribeCountText.setCompoundDrawables(drawable, null, null, null);
                }
                // The formatted count fills the placeholder in the `sub_count` string resource.
                String subCount = CommonUtils.formatPlayCount(good.getAlbumSubCount());
                String string = getResources().getString(R.string.sub_count);
                subscribeCountText.setText(String.format(string, subCount));
                albumTitleText.setText(good.getAlbumName());
                goodNameText.setText(good.getName());
                // Renders the album description HTML with no base URL and a plain WebChromeClient.
                webView.loadDataWithBaseURL(null, good.getAlbumBriefHtml(), "text/html", "utf-8", null);
                webView.setWebChromeClient(new WebChromeClient());

                // 进度条总长度
                seekBar.setMax(good.getTimeLenght() * 1000);
                // The item length is multiplied by 1000 before it becomes the seek bar maximum and
                // the total-time label, e.g. 95 becomes 95000. This puts it in the same unit as
                // the position values the receiver passes to the bar and to formatTime.
                totalTimeText.setText(CommonUtils.formatTime(good.getTimeLenght() * 1000));
                // Subscription status on this screen comes from the local database keyed by album
                // id, not from the server response.
                SubscribeDao subscribeDao = new SubscribeDao(PlayActivity.this);
                subscribed = subscribeDao.isSubscribed(good.getAlbumId());
                updateSubscribeButton(subscribed);
                // The buy banner appears only when the item is not bought and the album has a
                // nonzero price; a bought item or a free album hides it.
                if (!good.isBuy() && good.getAlbumPrice() != 0) {
                    buyTitleLayout.setVisibility(View.VISIBLE);

                    discountedPrice = good.getAlbumPrice() * good.getAlbumDiscount();
                    // Picks the trial text: a free time of 0 shows the open-VIP prompt, a free
                    // time equal to the full length says the whole episode is free, and anything
                    // else names the seconds, e.g. 30 gives "免费试听30秒，收听完整版请".
                    if (good.getFreeTime() == 0) {
                        auditionText.setText("全场免费听，请开通vip-->");
                    } else if (good.getFreeTime() == good.getTimeLenght()) {
                        auditionText.setText("本集免费试听，收听完整版请");
                    } else {
                        auditionText.setText("免费试听" + good.getFreeTime() + "秒，收听完整版请");
                    }
                } else {
                    buyTitleLayout.setVisibility(View.GONE);
                }
                if (good.isBuy()) {
                    bottomImage.setVisibility(View.GONE);
                } else {
                    bottomImage.setVisibility(View.GONE);
                }
            } else if (msg.what == MSG_ERROR) {
                showShortToast("数据获取失败");
            }
            // An unsubscribe the server rejected. The dialog already switched the button to "收藏",
            // so the flag and the button go back to subscribed, and the server's error text from
            // `msg.obj` is shown.
            if (msg.what == MSG_DEL_SUBSCRIBED_FAILED) {
                String text = (String) msg.obj;
                showShortToast(text);
                subscribed = true;
                updateSubscribeButton(true);
            } else if (msg.what == MSG_SUBSCRIBE_FAILED_DEL) {
                String text = (String) msg.obj;
                showShortToast(text);
                subscribed = false;
                updateSubscribeButton(false);
            } else if (msg.what == MSG_SUBSCRIBED_OK) {
                showShortToast("收藏成功！");
                subscribed = true;
                Intent intent = new Intent();
                intent.putExtra("isSub", subscribed);
                intent.setAction("AlbumDetailsActivity.sub_change");
                sendBroadcast(intent);
            } else if (msg.what == MSG_SUBSCRIBE_FAILED) {
                showShortToast("收藏失败");
                subscribed = false;
                updateSubscribeButton(subscribed);
            }
            // A separate chain handles the unsubscribe outcomes and the share data; each code
            // still matches at most one branch.
            if (msg.what == MSG_SUBSCRIBED_CANCEL_OK) {
                showShortToast("取消收藏成功！");
                subscribed = false;
                Intent intent = new Intent();
                intent.putExtra("isSub", subscribed);
                intent.setAction("AlbumDetailsActivity.sub_change");
                sendBroadcast(intent);
            } else if (msg.what == MSG_SUBSCRIBE_CANCEL_FAILED) {
                showShortToast("取消收藏失败");
                subscribed = true;
                updateSubscribeButton(subscribed);
            } else if (msg.what == SHAREDATA) {
                // The share text comes from the loaded item, so without it no dialog opens; the
                // loader is already dismissed above.
                if (good == null) {
                    return false;
                }
                Log.i("----play share", "执行");
                shareData.setShareImage(good.getAlbumCover());
                shareData.setShareTitle(good.getName());
                shareData.setShareContent(good.getAlbumName());
                // The user id defaults to 0 and is appended as the `r` parameter only when it is
                // positive, e.g. uid 42 adds "&r=42".
                int uid = getSharedPreferences("ShiShuoUserData", MODE_MULTI_PROCESS).getInt("uid", 0);

                String url = "http://backend.example:8080/project/album.html?albumId=" + good.getAlbumId() + "&index=0";
                if (uid > 0) {
                    url += "&r=" + uid;
                }
                shareData.setShareUrl(url);

                String appId = Constant.APP_ID; // 填应用AppId
                // The API object is created with the app id from Constant. The dialog gets the tag
                // "PlayActivity", the same string onCreate registers as the share-result action.
                IWXAPI api = WXAPIFactory.createWXAPI(PlayActivity.this, appId);
                new ShareDialog(PlayActivity.this, shareData, api).show("PlayActivity", shareData.getShareImage(), 0);
            }

            // Returning false marks the message as not handled by this callback; every branch
            // above has already done its work.
            return false;
        }
    });

    /**
     * initViews must run first because resetProgress and every later step use the views it looks
     * up. The prev/next flags are read before resetProgress, which uses them.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_play_details);
        initViews();
        Intent intent = getIntent();
        goodId = intent.getIntExtra("goodId", -1);
        albumId = intent.getIntExtra("albumId", -1);
        prevOver = intent.getBooleanExtra("prevOver", false);
        nextOver = intent.getBooleanExtra("nextOver", false);
        // Clears the bar and time labels so nothing shows until the details or a track-change
        // broadcast set a real maximum.
        resetProgress();

        loadGoodDetails();

        // 接收播放状态及上一首、下一首等广播
        receiver = new PlayReceiver();
        // One receiver handles playback progress, track changes, end-of-list signals and the share
        // result.
        IntentFilter filter = new IntentFilter();
        filter.addAction("activity.goodsactivity.updata");
        filter.addAction("activity.goodsactivity.next");
        filter.addAction("activity.goodsactivity.nextover");
        filter.addAction("activity.goodsactivity.prev");
        filter.addAction("activity.goodsactivity.prevover");
        /*微信分享回调广播过滤器*/
        filter.addAction("PlayActivity");
        // From API 33 a runtime receiver must declare whether it is exported; this one is
        // registered as not exported, so other apps cannot deliver broadcasts to it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(receiver, filter);
        }
    }

    /**
     * With a maximum of 0 the bar shows no progress until a real length arrives. Each navigation
     * button is enabled exactly when its end-of-list flag is false.
     */
    private void resetProgress() {
        seekBar.setMax(0);
        seekBar.setProgress(0);
        seekBar.setSecondaryProgress(0);
        totalTimeText.setText(CommonUtils.formatTime(0));
        if (prevOver) {
            forwardButton.setEnabled(false);
        } else {
            forwardButton.setEnabled(true);
        }
        if (nextOver) {
            nextButton.setEnabled(false);
        } else {
            nextButton.setEnabled(true);
        }
    }

    /**
     * Applies the subscribed or unsubscribed look; the click handler applies the same text,
     * background and colour inline before its request is sent.
     */
    private void updateSubscribeButton(boolean subscribed) {
        if (subscribed) {
            subscribeButton.setText("已收藏");
            subscribeButton.setBackground(getResources().getDrawable(R.drawable.shape_btn_subscribe_h));
            subscribeButton.setTextColor(getResources().getColor(R.color.grey));
        } else {
            subscribeButton.setText("收藏");
            subscribeButton.setBackground(getResources().getDrawable(R.drawable.shape_btn_subscribe_n));
            subscribeButton.setTextColor(getResources().getColor(R.color.colorAccent));
        }
    }

    private void initViews() {
        // Preferences are opened here, so `token` is already set when onCreate calls
        // loadGoodDetails.
        prefs = getSharedPreferences("ShiShuoUserData", MODE_PRIVATE);
        token = prefs.getString("token", "");
        actionBar = (ActionBarView) findViewById(R.id.activity_good_actionbar);
        // The action bar receives the shared click listener; its `img_right` (share) and
        // `img_back` cases are the only ones whose views are not bound in this method.
        actionBar.configure("", "", 0, R.drawable.selector_share, -1, buttonClickListener);
        albumTitleText = (TextView) findViewById(R.id.txt_album_title);
        goodNameText = (TextView) findViewById(R.id.txt_good_name);
        subscribeCountText = (TextView) findViewById(R.id.txt_album_subscribe_count);
        imageLayout = (RelativeLayout) findViewById(R.id.image_layout);
        bottomImage = (ImageView) findViewById(R.id.plbottom);
        // Tapping the bottom image opens the comment screen, which reads fields of `good`.
        bottomImage.setOnClickListener((view) -> {
            openCommentActivity(view);
        });
        seekBar = (SeekBar) findViewById(R.id.seek_bar);
        seekBar.setPadding(0, 0, 0, 0);
        coverImage = (ImageView) findViewById(R.id.img_play_cover);
        forwardButton = (ImageView) findViewById(R.id.img_play_forward);
        forwardButton.setOnClickListener(buttonClickListener);
        startButton = (ImageView) findViewById(R.id.img_play_start);
        startButton.setOnClickListener(buttonClickListener);
        nextButton = (ImageView) findViewById(R.id.img_play_next);
        nextButton.setOnClickListener(buttonClickListener);
        currentTimeText = (TextView) findViewById(R.id.audio_time_current);
        totalTimeText = (TextView) findViewById(R.id.audio_time_total);
        subscribeButton = (Button) findViewById(R.id.btn_subscribe);
        subscribeButton.setOnClickListener(buttonClickListener);
        webView = (WebView) findViewById(R.id.web_play_details);
        MyScrollView scrollView = (MyScrollView) findViewById(R.id.play_scrollView);
        scrollView.setOnScrollListener(this);
        // The listener stores the latest progress in its own field, so releasing the thumb sends
        // the last position. Because onProgressChanged also fires when the receiver sets progress,
        // the current-time label follows playback as well as dragging.
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            private int progress;

            @Override//调整进度触发事件
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                currentTimeText.setText(CommonUtils.formatTime(progress));
                this.progress = progress;
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            // Only the release sends a seek; dragging just updates the label.
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // 状态3时先开始播放再跳转
                if (audioState == 3) {
                    // In state 3 two start requests go out in order, first ACTIVITY_PLAY and then
                    // ACTION_TO with the target position.
                    Intent intent = new Intent(PlayActivity.this, AudioServer.class);
                    intent.setAction("ACTIVITY_PLAY");
                    startService(intent);
                    Intent seekIntent = new Intent(PlayActivity.this, AudioServer.class);
                    seekIntent.setAction("ACTION_TO");
                    seekIntent.putExtra("seekTo", progress);
                    startService(seekIntent);
                } else {
                    Intent intent = new Intent(PlayActivity.this, AudioServer.class);
                    intent.setAction("ACTION_TO");
                    intent.putExtra("seekTo", progress);
                    startService(intent);
                }
            }
        });
        // Shared request client used by the details, share and subscription calls.
        requester = ApiClient.getInstance();
        buyTitleLayout = (RelativeLayout) findViewById(R.id.rl_buy_title);
        auditionText = (TextView) findViewById(R.id.txt_audition);
        TextView buyButton = (TextView) findViewById(R.id.btn_details_buy);
        buyButton.setOnClickListener(buttonClickListener);

        //开启屏幕常亮   android 界面常亮
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /*评论界面*/
    private void openCommentActivity(View view) {
        // The album id and item id are passed as strings built by concatenating with "".
        Intent intent = new Intent(this, OrderCommentActivity.class);
        intent.putExtra("albumId", "" + good.getAlbumId());
        intent.putExtra("id", "" + good.getId());
        startActivity(intent);
    }

    /**
     * Requests the item by `goodId` with the token header. A reply that parses to a bean with code
     * 1 stores the item in `good` before MSG_INFO is posted, so the handler sees it. Any other
     * reply, HTTP error or exception posts MSG_ERROR.
     */
    private void loadGoodDetails() {
        Map<String, String> params = new HashMap<>();
        params.put("id", String.valueOf(goodId));
        Map<String, String> headers = new HashMap<>();
        headers.put("API_KEY_ADL", token);
        requester.getWithHeaders("https://backend.example:8080/project/api/getGoods", params, headers, new ApiClient.ResponseCallback() {
            @Override
            public void onSuccess(String responseString) {
                Gson jsonParser = new Gson();
                BaseObjectBean<SdGood> baseObjectBean = jsonParser.fromJson(responseString, new TypeToken<BaseObjectBean<SdGood>>() {
                }.getType());
                if (baseObjectBean != null && baseObjectBean.getCode() == 1) {
                    good = baseObjectBean.getData();
                    handler.sendEmptyMessage(MSG_INFO);/*主动调用handlerMessage方法*/
                } else {
                    handler.sendEmptyMessage(MSG_ERROR);
                }
            }

            @Override
            public void onError(int statusCode) {
                handler.sendEmptyMessage(MSG_ERROR);
            }

            @Override
            public void onFailure(Exception e) {
                handler.sendEmptyMessage(MSG_ERROR);
            }
        });
    }

    /**
     * Shows a loader, then fetches the share model with `type` 1. On code 1 the model is stored
     * and SHAREDATA is posted; otherwise MSG_ERROR closes the loader and shows a toast.
     */
    private void startShare() {
        showLoading(this, false);
        Map<String, String> params = new HashMap<>();
        params.put("type", "1");
        Map<String, String> headers;
        // A null token means no headers map is sent at all, rather than a map with an empty key
        // value.
        if (token != null) {
            headers = new HashMap<>();
            headers.put("API_KEY_ADL", token);
        } else {
            headers = null;
        }
        requester.getWithHeaders(UrlConstans.GET_SHARE_MODEL, params, headers, new ApiClient.ResponseCallback() {
            @Override
            public void onSuccess(String s) {
                Log.i("----share response", s);
                Gson parser = new Gson();
                BaseObjectBean<BaseSdShareDataBean> bean = parser.fromJson(s, new TypeToken<BaseObjectBean<BaseSdShareDataBean>>() {
                }.getType());
                if (bean != null && bean.getCode() == 1) {
                    // The share model sits one level down, inside the response data object.
                    shareData = bean.getData().getShareModel();/*获取BaseSdShareData 的getShareModel方法*/
                    handler.sendEmptyMessage(SHAREDATA);
                } else {
                    handler.sendEmptyMessage(MSG_ERROR);
                }
            }

            @Override
            public void onError(int statusCode) {
                handler.sendEmptyMessage(MSG_ERROR);
            }

            @Override
            public void onFailure(Exception e) {
                handler.sendEmptyMessage(MSG_ERROR);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A result with request code 700, result code 1001 and non-null data closes this screen;
        // the superclass call still runs afterwards.
        if (requestCode == 700 && resultCode == 1001 && data != null) {
            finish();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /*添加收藏接口*/
    private void subscribe() {
        // Posts the album id to be subscribed. On code 1 it writes a local row: deleteByAlbum runs
        // before insert, so these calls keep one row for the album. The subscribe time is stored
        // in whole seconds, from milliseconds divided by 1000 and cast to int.
        Map<String, String> bodys = new HashMap<>();
        bodys.put("albumId", String.valueOf(good.getAlbumId()));
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("API_KEY_ADL", token);
        requester.postFormWithHeaders("https://backend.example:8080/project/api/saveUserSubAlbum", bodys, headers, new ApiClient.ResponseCallback() {
            @Override
            public void onSuccess(String s) {
                Gson parser = new Gson();
                BaseBean sub = parser.fromJson(s, BaseBean.class);
                if (sub == null) {
                    handler.sendEmptyMessage(MSG_SUBSCRIBE_FAILED);
                } else {
                    if (sub.getCode() == 1) {
                        try {
                            SdUserSub userSub = new SdUserSub();
                            userSub.setId(-1);
                            userSub.setUserId(-1);
                            userSub.setSubTime((int) (System.currentTimeMillis() / 1000));
                            userSub.setAlbumId(good.getAlbumId());
                            SubscribeDao subscribeDao = new SubscribeDao(PlayActivity.this);
                            subscribeDao.deleteByAlbum(userSub);
                            subscribeDao.insert(userSub);
                        } catch (Exception e) {
                            Log.i("SubscribeDAOImpl error:", e.getMessage());
                        }
                        handler.sendEmptyMessage(MSG_SUBSCRIBED_OK);
                    } else {
                        // When the server's code is not 1, its error text goes to the handler in
                        // `msg.obj` so the toast can show it.
                        Message msg = handler.obtainMessage();
                        msg.what = MSG_SUBSCRIBE_FAILED_DEL;
                        msg.obj = sub.getError();
                        handler.sendMessage(msg);
                    }
                }
            }

            @Override
            public void onError(int statusCode) {
                handler.sendEmptyMessage(MSG_SUBSCRIBE_FAILED);
            }

            @Override
            public void onFailure(Exception e) {
                handler.sendEmptyMessage(MSG_SUBSCRIBE_FAILED);
            }
        });
    }

    private void unsubscribe() {
        // Same shape as subscribe. On code 1 the album's local row is deleted, and a rejected
        // reply sends the server error text under MSG_DEL_SUBSCRIBED_FAILED.
        Map<String, String> bodys = new HashMap<>();
        bodys.put("albumId", String.valueOf(good.getAlbumId()));
        Map<String, String> headers = new HashMap<>();
        headers.put("API_KEY_ADL", token);
        requester.postFormWithHeaders("https://backend.example:8080/project/api/deleteUserSubAlbum", bodys, headers, new ApiClient.ResponseCallback() {
            @Override
            public void onSuccess(String s) {
                Gson parser = new Gson();
                BaseBean baseBean = parser.fromJson(s, BaseBean.class);
                if (baseBean == null) {
                    handler.sendEmptyMessage(MSG_SUBSCRIBE_CANCEL_FAILED);
                } else {
                    if (baseBean.getCode() == 1) {
                        try {
                            SdUserSub userSub = new SdUserSub();
                            userSub.setAlbumId(good.getAlbumId());
                            SubscribeDao subscribeDao = new SubscribeDao(PlayActivity.this);
                            subscribeDao.deleteByAlbum(userSub);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        handler.sendEmptyMessage(MSG_SUBSCRIBED_CANCEL_OK);
                    } else {
                        Message msg = handler.obtainMessage();
                        msg.what = MSG_DEL_SUBSCRIBED_FAILED;
                        msg.obj = baseBean.getError();
                        handler.sendMessage(msg);
                    }
                }
            }

            @Override
            public void onError(int statusCode) {
                handler.sendEmptyMessage(MSG_SUBSCRIBE_CANCEL_FAILED);
            }

            @Override
            public void onFailure(Exception e) {
                handler.sendEmptyMessage(MSG_SUBSCRIBE_CANCEL_FAILED);
            }
        });
    }

    @Override
    public void onDirectionChanged(int scrollY) {
    }

    /**
     * 滚动监听
     *
     * @param scrollY
     */
    @Override
    public void onScroll(int scrollY) {
        // Past 288 dp of scroll the action bar shows the item name, and above that it is cleared;
        // an unloaded item or a null name leaves the title as it is.
        if (scrollY > CommonUtils.dpToPx(288.0F)) {
            if (good == null) {
                return;
            }
            if (good.getName() == null) {
                return;
            }
            actionBar.setTitleName(good.getName());
        } else {
            actionBar.setTitleName("");
        }
    }

    /**
     * Handles the playback buttons, subscribe, share, back and buy. Playback actions go to
     * AudioServer as start intents, and the service answers through PlayReceiver broadcasts.
     */
    private View.OnClickListener buttonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.img_play_forward:
                    // Going back a track makes a next track available again. The bar is zeroed
                    // until the service reports the new track.
                    nextButton.setEnabled(true);
                    Intent forwardServiceIntent = new Intent(PlayActivity.this, AudioServer.class);
                    forwardServiceIntent.setAction("ACTION_PREVIOUS");
                    startService(forwardServiceIntent);
                    seekBar.setSecondaryProgress(0);
                    seekBar.setProgress(0);
                    break;
                case R.id.img_play_start:
                    // Toggles play and pause right away from the local flag; the next update
                    // broadcast corrects the flag and the icon if the service state differs.
                    if (playing) {
                        startButton.setBackgroundResource(R.drawable.play_start);
                        Intent stopServiceIntent = new Intent(PlayActivity.this, AudioServer.class);
                        stopServiceIntent.setAction("ACTION_PAUSE");
                        startService(stopServiceIntent);
                        playing = false;
                    } else {
                        startButton.setBackgroundResource(R.drawable.play_pause);
                        Intent playServiceIntent = new Intent(PlayActivity.this, AudioServer.class);
                        playServiceIntent.setAction("ACTIVITY_PLAY");
                        startService(playServiceIntent);
                        playing = true;
                    }
                    break;
                case R.id.img_play_next:
                    // Mirror of the previous case: going forward re-enables the previous button.
                    forwardButton.setEnabled(true);
                    Intent nextServiceIntent = new Intent(PlayActivity.this, AudioServer.class);
                    nextServiceIntent.setAction("ACTION_NEXT");
                    startService(nextServiceIntent);
                    seekBar.setSecondaryProgress(0);
                    seekBar.setProgress(0);
                    break;
                case R.id.btn_subscribe:
                    // Nothing happens until details have loaded, because the request needs the
                    // album id.
                    if (good == null) {
                        break;
                    }
                    if (subscribed) {
                        // Unsubscribing asks for confirmation first. The button look changes only
                        // after "确定", before the request, and the handler restores it if the
                        // request fails.
                        new AlertDialog.Builder(PlayActivity.this)
                                .setTitle("温馨提示").setMessage("确定取消收藏？").setPositiveButton("确定",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        subscribeButton.setText("收藏");
                                        subscribeButton.setBackground(getResources().getDrawable(R.drawable.shape_btn_subscribe_n));
                                        subscribeButton.setTextColor(getResources().getColor(R.color.colorAccent));
                                        unsubscribe();
                                    }
                                }).setNegativeButton("取消", null).show();
                    } else {
                        // Subscribing shows the subscribed look before the request; the handler
                        // restores it on failure.
                        subscribeButton.setText("已收藏");
                        subscribeButton.setBackground(getResources().getDrawable(R.drawable.shape_btn_subscribe_h));
                        subscribeButton.setTextColor(getResources().getColor(R.color.grey));
                        subscribe();
                    }
                    break;
                case R.id.img_right:
                    startShare();
                    break;
                case R.id.img_back:
                    finish();
                    // Closes with the same exit animation used by onBackPressed.
                    overridePendingTransition(R.anim.fake_anim, R.anim.push_bottom_out);
                    break;
                case R.id.btn_details_buy:
                    Intent intent = new Intent(PlayActivity.this, OpenVipActivity.class);
                    startActivity(intent);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 监听广播
     */
    class PlayReceiver extends BroadcastReceiver {

        /**
         * Registered at runtime in onCreate, so onReceive runs on the main thread and can update
         * views directly. State updates and track changes share one if-chain, while the
         * end-of-list and share-result checks are independent.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("activity.goodsactivity.updata".equals(action)) {

                seekBarPosition = intent.getIntExtra("seekBarTo", 0);//进度条位置
                int atMax = intent.getIntExtra("seekMax", 0);//最大进度条
                audioState = intent.getIntExtra("state", 0);//状态
                int percent = intent.getIntExtra("percent", 0);//获得的缓冲
                Log.i("播放广播", "接收到的audioState是：" + audioState);
                // State 1 moves the bar to the reported position and buffer, shows the pause icon
                // and stores the reported maximum. State 2 moves the bar the same way but shows
                // the play icon.
                if (audioState == 1) {
                    seekBar.setProgress(seekBarPosition);
                    seekBar.setSecondaryProgress(percent);
                    currentTimeText.setText(CommonUtils.formatTime(seekBarPosition));
                    startButton.setBackgroundResource(R.drawable.play_pause);
                    playing = true;
                    maxProgress = atMax;
                } else if (audioState == 2) {
                    seekBar.setProgress(seekBarPosition);
                    seekBar.setSecondaryProgress(percent);
                    currentTimeText.setText(CommonUtils.formatTime(seekBarPosition));
                    startButton.setBackgroundResource(R.drawable.play_start);
                    playing = false;
                } else if (audioState == 3) {
                    // State 3 acts only while the local flag says playing: it fills the bar to the
                    // reported maximum and switches to the play icon, so repeated state-3
                    // broadcasts change nothing.
                    if (playing) {

                        seekBar.setProgress(atMax);
                        seekBar.setSecondaryProgress(percent);
                        startButton.setBackgroundResource(R.drawable.play_start);
                        playing = false;
                    }
                }

            } else if ("activity.goodsactivity.prev".equals(action)) {
                int prevGoodId = intent.getIntExtra("goodId", -1);
                int seekMax = intent.getIntExtra("seekMax", 0);
                int mPosition = intent.getIntExtra("mPosition", -1);
                // A missing `goodId` extra (-1) ignores the broadcast. Otherwise the reported
                // length is used as the bar maximum until the reloaded details replace it with the
                // item length × 1000.
                if (prevGoodId != -1) {
                    seekBar.setMax(seekMax);
                    totalTimeText.setText(CommonUtils.formatTime(intent.getIntExtra("seekMax", 0)));
                    playlistPosition = mPosition;
                    goodId = prevGoodId;
                    showLoading(PlayActivity.this, false);
                    loadGoodDetails();
                }
            } else if ("activity.goodsactivity.next".equals(action)) {
                int nextGoodId = intent.getIntExtra("goodId", -1);
                int seekMax = intent.getIntExtra("seekMax", 0);
                int mPosition = intent.getIntExtra("mPosition", -1);
                // Same handling as the previous-track branch, for the next track.
                if (nextGoodId != -1) {
                    seekBar.setMax(seekMax);
                    totalTimeText.setText(CommonUtils.formatTime(seekMax));
                    playlistPosition = mPosition;
                    goodId = nextGoodId;
                    showLoading(PlayActivity.this, false);
                    loadGoodDetails();
                }
            }

            // These checks are separate from the chain above, so an end-of-list action is handled
            // on its own.
            if ("activity.goodsactivity.prevover".equals(action)) {
                forwardButton.setEnabled(false);
            }
            if ("activity.goodsactivity.nextover".equals(action)) {
                nextButton.setEnabled(false);
            }
            /*微信分享结果回调*/
            if ("PlayActivity".equals(action)) {
                // The share-result code defaults to 1 when absent. The four listed BaseResp codes
                // map to their messages, and any other value keeps the unknown-error text.
                int result = intent.getIntExtra("wechatResult", 1);
                int stringId = R.string.errcode_unknown;
                switch (result) {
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
                }
                Toast.makeText(PlayActivity.this, stringId, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Closes with the slide-down exit animation.
     */
    @Override
    public void onBackPressed() {
        this.finish();
        overridePendingTransition(R.anim.fake_anim, R.anim.push_bottom_out);
        super.onBackPressed();
    }

    /**
     * Unregisters the receiver registered in onCreate, so broadcasts stop reaching a destroyed
     * activity.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(receiver);
    }
}
