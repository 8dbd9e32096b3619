/*
 * Shows one episode of an album and drives its playback and subscription. Video mode is chosen
 * when urlPath contains "_mp4_"; audio mode is used otherwise. The screen never plays media
 * itself: it sends action intents to AudioServer and redraws the seek bar and play button from the
 * "activity.goodsactivity.*" broadcasts that GoodsReceiver receives. The episode detail, subscribe
 * and unsubscribe calls go through ApiClient. Their callbacks only post numbered messages to
 * messageHandler, and all view changes happen there. Subscription state is read from the local
 * SubscribeDao, and changes are broadcast as "AlbumDetailsActivity.sub_change".
 */
package vip.shishuo.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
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

import java.io.Serializable;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.ApiClient;
import unnamed.CommonUtils;
import unnamed.MusicPlayer;
import unnamed.ShareDialog;
import unnamed.SpanHighlighter;
import unnamed.SubscribeDao;

import vip.shishuo.model.Constant;
import vip.shishuo.R;
import vip.shishuo.base.BaseActivity;
import vip.shishuo.index.activity.OrderCommentActivity;
import vip.shishuo.model.BaseBean;
import vip.shishuo.model.BaseObjectBean;
import vip.shishuo.model.SdGood;
import vip.shishuo.model.SdUserSub;
import vip.shishuo.server.AudioServer;
import vip.shishuo.view.MyScrollView;

/**
 * Implements MyScrollView.OnScrollListener so the title bar can fade in as the details page
 * scrolls. initViews registers this activity on the scroll view.
 */
public class AlbumGoodsActivity extends BaseActivity implements MyScrollView.OnScrollListener {

    /**
     * Registered at the end of onCreate and unregistered in onDestroy, so broadcasts are handled
     * only while the activity exists.
     */
    private GoodsReceiver receiver;

    /**
     * Created from Constant.APP_ID in onCreate and handed to ShareDialog once the episode detail
     * has loaded.
     */
    private IWXAPI wxApi;
    /**
     * Stays null until a detail response succeeds, because onCreate stores the intent's cover in a
     * local variable instead. The share button passes this value to ShareDialog.show.
     */
    public String albumCover;
    /**
     * Written by GoodsReceiver from the "seekBarTo" extra of each update broadcast.
     */
    private volatile int seekBarPosition;
    /**
     * The last "state" value broadcast by the service. The seek bar's stop-touch handler reads it
     * to decide whether playback must be restarted before seeking.
     */
    private int audioState;

    private TextView titleText;
    private TextView currentTimeText;
    private TextView totalTimeText;
    private TextView detailsNameText;
    private TextView subCountText;
    private TextView goodNameText;
    private TextView auditionText;

    private ImageView coverImage;
    private ImageView detailsCoverImage;
    private ImageView forwardImage;
    private ImageView startImage;
    private ImageView nextImage;
    private ImageView backImage;
    private ImageView shareImage;
    private ImageView commentImage;

    private ApiClient httpClient;
    private ShareDialog shareHelper;

    /**
     * Both heights stay 0 until message 0 measures the cover and title views. onScroll uses their
     * difference as its fade distance.
     */
    private int coverHeight;
    private int titleBarHeight;
    private int maxProgress;

    /**
     * Mirrors the subscribe button. It is set from the local DAO when the detail loads, then
     * changed by the subscribe and unsubscribe message results.
     */
    private boolean subscribed;
    /**
     * Defaults to -1 when the intent has no "goodId". In that case initPlayerState skips the
     * detail request. The prev and next broadcasts replace this value with the new episode's id.
     */
    private int goodId;
    private int albumId;
    /**
     * The media location from the launching intent. Its "_mp4_" marker selects video or audio mode
     * here, in startPlayService and in the surface callback.
     */
    private String urlPath;
    private SurfaceView surfaceView;
    /**
     * Starts as a placeholder built from intent extras so that playback can begin at once. A
     * successful detail response replaces it with the server's copy, which carries the share data,
     * price and album fields.
     */
    private SdGood good;
    private int position;
    private Button subscribeButton;
    private WebView detailsWebView;
    /**
     * The screen's own view of whether playback is running. Button clicks flip it right away, and
     * the state broadcasts correct it.
     */
    private boolean playing = false;
    private RelativeLayout albumLayout;
    private SeekBar seekBar;
    private RelativeLayout buyLayout;
    private ProgressBar progressBar;
    private RelativeLayout titleLayout;
    /**
     * The discounted price computed in message 0. It stays 0 when the episode is bought or free,
     * and it is passed to the payment screen.
     */
    private float albumPrice;
    /**
     * Read from the "ShiShuoUserData" preferences in initPlayerState. It is sent as the
     * API_KEY_ADL header on every request and given to the play service.
     */
    private String token;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupStatusBar();
        // Hides the system status bar. initViews additionally lays content under it on API 23 and
        // above.
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        wxApi = WXAPIFactory.createWXAPI(this, Constant.APP_ID);
        setContentView(R.layout.activity_play_details);
        initViews();

        Intent intent = getIntent();
        urlPath = intent.getStringExtra("urlPath");
        // Video mode shows the surface and a loading spinner and tells MusicPlayer to render
        // video. Audio mode hides the surface and shows the static cover instead.
        if (urlPath != null && urlPath.contains("_mp4_")) {
            surfaceView.setVisibility(View.VISIBLE);
            coverImage.setVisibility(View.INVISIBLE);
            MusicPlayer.getInstance().videoEnabled = true;
            progressBar.setVisibility(View.VISIBLE);
        } else {
            surfaceView.setVisibility(View.GONE);
            coverImage.setVisibility(View.VISIBLE);
            MusicPlayer.getInstance().videoEnabled = false;
            progressBar.setVisibility(View.GONE);
        }

        goodId = intent.getIntExtra("goodId", -1);
        albumId = intent.getIntExtra("albumId", -1);
        String albumCover = intent.getStringExtra("albumCover");
        String goodName = intent.getStringExtra("goodName");
        int seekMax = intent.getIntExtra("seekMax", 0);

        // Builds a minimal episode from the extras so that startPlayService has something to send
        // before the server detail arrives.
        good = new SdGood();
        good.setId(goodId);
        good.setAlbumId(albumId);
        good.setUrlPath(urlPath);
        good.setAlbumCover(albumCover);
        good.setName(goodName);
        good.setTimeLenght(seekMax);

        // finish() only schedules the close. The rest of onCreate still runs, which is why the
        // later steps check urlPath for null again.
        if (urlPath == null) {
            finish();
        }

        initPlayerState();
        // Only audio starts here. Video waits for surfaceCreated so that MusicPlayer already has a
        // surface when the service begins playing.
        if (urlPath != null && !urlPath.contains("_mp4_")) {
            startPlayService();
        }

        // The service reports progress and track changes through these actions, and the
        // "AlbumGoodsActivity" action carries a WeChat SDK share result code.
        receiver = new GoodsReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("activity.goodsactivity.updata");
        filter.addAction("activity.goodsactivity.next");
        filter.addAction("activity.goodsactivity.nextover");
        filter.addAction("activity.goodsactivity.prev");
        filter.addAction("activity.goodsactivity.prevover");
        filter.addAction("AlbumGoodsActivity");
        filter.addAction("PROGRESSBAR_HIDDEN");
        this.registerReceiver(receiver, filter);
    }

    // 设置订阅按钮样式
    private void setSubscribeState(boolean isSub) {
        // Used when the state is confirmed: after the detail loads and after a failed request
        // rolls back the change. The click handler applies the same looks inline before the
        // network call returns.
        if (isSub) {
            subscribeButton.setText("已订阅");
            subscribeButton.setBackground(getResources().getDrawable(R.drawable.shape_btn_subscribe_h));
            subscribeButton.setTextColor(getResources().getColor(R.color.white));
        } else {
            subscribeButton.setText("订阅");
            subscribeButton.setBackground(getResources().getDrawable(R.drawable.shape_btn_subscribe_n));
            subscribeButton.setTextColor(getResources().getColor(R.color.colorAccent));
        }
    }

    /**
     * Binds every view and listener. It must run before initPlayerState, which writes to seekBar,
     * totalTimeText and the prev/next buttons.
     */
    private void initViews() {
        progressBar = (ProgressBar) findViewById(R.id.progressBar_play);
        titleText = (TextView) findViewById(R.id.txt_play_name_title);

        commentImage = (ImageView) findViewById(R.id.plbottom);
        commentImage.setOnClickListener(this::onCommentClick);

        seekBar = (SeekBar) findViewById(R.id.seek_bar);
        seekBar.setPadding(0, 0, 0, 0);
        titleLayout = (RelativeLayout) findViewById(R.id.rl_play_title);
        // On API 23 and above, content is laid out under the status bar. The title bar is
        // therefore padded by the status bar height to keep its icons below it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            this.getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            titleLayout.setPadding(0, getStatusBarHeight(this), 0, 0);
        }
        backImage = (ImageView) findViewById(R.id.img_play_back);
        backImage.setOnClickListener(clickListener);
        shareImage = (ImageView) findViewById(R.id.img_play_share);
        shareImage.setOnClickListener(clickListener);

        ImageView downloadImage = (ImageView) findViewById(R.id.img_play_download);
        downloadImage.setOnClickListener(clickListener);
        coverImage = (ImageView) findViewById(R.id.img_play_cover);
        detailsCoverImage = (ImageView) findViewById(R.id.img_play_details_cover);
        forwardImage = (ImageView) findViewById(R.id.img_play_forward);
        forwardImage.setOnClickListener(clickListener);
        startImage = (ImageView) findViewById(R.id.img_play_start);
        startImage.setOnClickListener(clickListener);
        nextImage = (ImageView) findViewById(R.id.img_play_next);
        nextImage.setOnClickListener(clickListener);
        currentTimeText = (TextView) findViewById(R.id.audio_time_current);
        totalTimeText = (TextView) findViewById(R.id.audio_time_total);
        detailsNameText = (TextView) findViewById(R.id.txt_play_details_name);
        subCountText = (TextView) findViewById(R.id.txt_play_sub_count);
        subscribeButton = (Button) findViewById(R.id.btn_details_subscribe);
        subscribeButton.setOnClickListener(clickListener);
        detailsWebView = (WebView) findViewById(R.id.web_play_details);
        goodNameText = (TextView) findViewById(R.id.txt_good_name);

        MyScrollView playScrollView = (MyScrollView) findViewById(R.id.play_scrollView);
        playScrollView.setOnScrollListener(this);

        // Seek values use the same unit as the "seekMax" and "seekBarTo" extras, and
        // CommonUtils.formatTime turns them into display text.
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            private int progress;

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // This fires for programmatic updates from the receiver as well as for drags. It
                // keeps the time label in step and caches the last value to send when the drag
                // ends.
                currentTimeText.setText(CommonUtils.formatTime(progress));
                this.progress = progress;
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // In state 3, the handler first sends ACTIVITY_PLAY and then ACTION_TO. This
                // restarts playback before the seek is applied. In other states only the seek is
                // sent.
                if (audioState == 3) {
                    Intent intent = new Intent(AlbumGoodsActivity.this, AudioServer.class);
                    intent.setAction("ACTIVITY_PLAY");
                    startService(intent);

                    Intent mIntent = new Intent(AlbumGoodsActivity.this, AudioServer.class);
                    mIntent.setAction("ACTION_TO");
                    mIntent.putExtra("seekTo", progress);
                    startService(mIntent);
                } else {
                    Intent intent = new Intent(AlbumGoodsActivity.this, AudioServer.class);
                    intent.setAction("ACTION_TO");
                    intent.putExtra("seekTo", progress);
                    startService(intent);
                }
            }
        });

        httpClient = ApiClient.getInstance();

        buyLayout = (RelativeLayout) findViewById(R.id.rl_buy_title);
        auditionText = (TextView) findViewById(R.id.txt_audition);

        TextView buyButton = (TextView) findViewById(R.id.btn_details_buy);
        buyButton.setOnClickListener(clickListener);
        surfaceView = (SurfaceView) findViewById(R.id.surface_view);
        // Surface creation and destruction start and stop the service in video mode; see
        // surfaceCallback.
        surfaceView.getHolder().addCallback(surfaceCallback);
        // Keeps the display awake while this screen is shown, so video and audio are not
        // interrupted by screen timeout.
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        albumLayout = (RelativeLayout) findViewById(R.id.album_layout);
        albumLayout.setOnClickListener(clickListener);
    }

    /**
     * OrderCommentActivity receives both ids as strings, built by concatenation, rather than as
     * ints.
     */
    private void onCommentClick(View view) {
        Intent intent = new Intent(AlbumGoodsActivity.this, OrderCommentActivity.class);
        intent.putExtra("albumId", "" + good.getAlbumId());
        intent.putExtra("id", "" + good.getId());
        startActivity(intent);
    }

    /**
     * Resets the seek bar to the episode length from the intent, with both progresses at 0. It
     * then loads the detail only when a real goodId was passed.
     */
    private void initPlayerState() {
        Intent intent = getIntent();
        SharedPreferences sharedPreferences = getSharedPreferences("ShiShuoUserData", Activity.MODE_PRIVATE);
        token = sharedPreferences.getString("token", "");
        // For example, a seekMax of 0 gives a zero-length bar, and formatTime(0) is shown as the
        // total.
        seekBar.setMax(intent.getIntExtra("seekMax", 0));
        seekBar.setProgress(0);
        seekBar.setSecondaryProgress(0);
        totalTimeText.setText(CommonUtils.formatTime(intent.getIntExtra("seekMax", 0)));
        if (goodId != -1) {
            // The launcher reports whether this episode is the first or last one, so the matching
            // skip button starts disabled.
            if (intent.getBooleanExtra("prevOver", false)) {
                forwardImage.setEnabled(false);
            } else {
                forwardImage.setEnabled(true);
            }
            if (intent.getBooleanExtra("nextOver", false)) {
                nextImage.setEnabled(false);
            } else {
                nextImage.setEnabled(true);
            }

            requestGoodDetail();
        }
    }

    // 请求集详情
    private void requestGoodDetail() {
        // Fetches the detail for the current goodId. Both the initial load and the prev/next
        // broadcasts call it, so each track change refreshes the whole page through message 0 or
        // 1.
        Map<String, String> params = new HashMap<>();
        params.put("id", String.valueOf(goodId));
        Map<String, String> header = new HashMap<>();
        header.put("API_KEY_ADL", token);
        httpClient.getWithHeaders("https://app.example/project/api/getGoods", params, header, new ApiClient.ResponseCallback() {
            @Override
            public void onSuccess(String result) {
                Gson parser = new Gson();
                java.lang.reflect.Type dataType = new TypeToken<BaseObjectBean<SdGood>>() {
                }.getType();
                BaseObjectBean<SdGood> responseBean = parser.fromJson(result, dataType);

                // Only code 1 counts as success. A null body, any other code, an HTTP error or an
                // exception all lead to message 1, the failure toast.
                if (responseBean != null && responseBean.getCode() == 1) {
                    good = responseBean.getData();

                    Intent intent = getIntent();
                    // The share URL gets "&index=" plus the launching intent's "index" extra. The
                    // share title becomes the episode name, and the album name is prefixed to the
                    // share text.
                    String shareUrl = good.getShareData().getShareUrl() + "&index=" + intent.getStringExtra("index");
                    good.getShareData().setShareUrl(shareUrl);
                    good.getShareData().setShareTitle(good.getName());
                    good.getShareData().setShareContent(good.getAlbumName() + " " + good.getShareData().getShareContent());

                    albumCover = good.getAlbumCover();
                    // View work is deferred to messageHandler. The callback only replaces the
                    // model fields.
                    messageHandler.sendEmptyMessage(0);

                } else {
                    messageHandler.sendEmptyMessage(1);
                }
            }

            @Override
            public void onError(int resCode) {
                messageHandler.sendEmptyMessage(1);
            }

            @Override
            public void onFailure(Exception e) {
                messageHandler.sendEmptyMessage(1);
            }
        });
    }

    /**
     * Updates the player controls from service broadcasts. Its progress and title changes depend
     * on the views bound in initViews.
     */
    class GoodsReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // An update carries position, length, buffered "percent" and a state code. Only states
            // 1, 2 and 3 change the UI; other values are ignored.
            if ("activity.goodsactivity.updata".equals(action)) {
                seekBarPosition = intent.getIntExtra("seekBarTo", 0);
                int seekMax = intent.getIntExtra("seekMax", 0);
                audioState = intent.getIntExtra("state", 0);
                int percent = intent.getIntExtra("percent", 0);
                Log.i("播放广播", "接收到的audioState是：" + audioState);
                // State 1 is drawn as playing. It hides the video spinner, shows the pause icon,
                // sets playing to true and records the length in maxProgress.
                if (audioState == 1) {
                    progressBar.setVisibility(View.GONE);
                    seekBar.setProgress(seekBarPosition);
                    seekBar.setSecondaryProgress(percent);
                    currentTimeText.setText(CommonUtils.formatTime(seekBarPosition));
                    startImage.setBackgroundResource(R.drawable.play_pause);
                    playing = true;
                    maxProgress = seekMax;
                } else if (audioState == 2) {
                    seekBar.setProgress(seekBarPosition);
                    seekBar.setSecondaryProgress(percent);
                    currentTimeText.setText(CommonUtils.formatTime(seekBarPosition));
                    startImage.setBackgroundResource(R.drawable.play_start);
                    playing = false;
                } else if (audioState == 3) {
                    if (playing) {
                        seekBar.setProgress(seekMax);
                        seekBar.setSecondaryProgress(percent);
                        startImage.setBackgroundResource(R.drawable.play_start);
                        playing = false;
                    }
                }
            } else if ("activity.goodsactivity.prev".equals(action)) {
                // A track change to the previous episode. It applies the new length and id and
                // reloads the detail. A missing goodId (-1) leaves the screen unchanged.
                int gId = intent.getIntExtra("goodId", -1);
                int seekMax = intent.getIntExtra("seekMax", 0);
                int fPosition = intent.getIntExtra("mPosition", -1);

                if (gId != -1) {
                    seekBar.setMax(seekMax);
                    totalTimeText.setText(CommonUtils.formatTime(intent.getIntExtra("seekMax", 0)));
                    position = fPosition;
                    goodId = gId;

                    requestGoodDetail();
                }
            } else if ("activity.goodsactivity.next".equals(action)) {
                int gId = intent.getIntExtra("goodId", -1);
                int seekMax = intent.getIntExtra("seekMax", 0);
                int fPosition = intent.getIntExtra("mPosition", -1);
                if (gId != -1) {
                    seekBar.setMax(seekMax);
                    totalTimeText.setText(CommonUtils.formatTime(seekMax));
                    position = fPosition;
                    goodId = gId;

                    requestGoodDetail();

                }
            }
            // These four checks are independent ifs rather than part of the chain above. An action
            // string is matched by exactly one of them.
            if ("activity.goodsactivity.prevover".equals(action)) {
                forwardImage.setEnabled(false);
            }
            if ("activity.goodsactivity.nextover".equals(action)) {
                nextImage.setEnabled(false);
            }
            if ("PROGRESSBAR_HIDDEN".equals(action)) {
                progressBar.setVisibility(View.GONE);
            }
            if ("AlbumGoodsActivity".equals(action)) {
                // The result code is mapped to a message resource. A missing extra defaults to 1,
                // which matches none of the listed codes unless a BaseResp constant equals 1;
                // otherwise it shows the unknown-error text.
                int resId = intent.getIntExtra("wechatResult", 1);
                switch (resId) {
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
                Toast.makeText(AlbumGoodsActivity.this, resId, Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // When the payment screen started with request code 700 returns result 1001 with data,
        // this screen closes as well.
        if (requestCode == 700 && resultCode == 1001) {
            if (data != null) {
                finish();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    // 订阅听单专辑
    private void subscribeAlbum() {
        // Subscribes the current album. Results are reported as messages: 4 for a rejected request
        // with the server error text, 5 for success, and 6 for a null body, HTTP error or
        // exception.
        Map<String, String> params = new HashMap<>();
        params.put("albumId", String.valueOf(good.getAlbumId()));
        Map<String, String> header = new HashMap<>();
        header.put("API_KEY_ADL", token);
        httpClient.postFormWithHeaders("https://app.example/project/api/saveUserSubAlbum", params, header, new ApiClient.ResponseCallback() {
            @Override
            public void onSuccess(String result) {
                Gson parser = new Gson();
                BaseBean responseBean = parser.fromJson(result, BaseBean.class);
                if (responseBean == null) {
                    messageHandler.sendEmptyMessage(6);
                } else {
                    if (responseBean.getCode() != 1) {
                        Message message = messageHandler.obtainMessage();
                        message.what = 4;

                        String errMsg = responseBean.getError();
                        message.obj = errMsg;

                        messageHandler.sendMessage(message);
                    } else {
                        // The local record uses -1 placeholders for its id and user id and the
                        // current time in epoch seconds. deleteByAlbum runs before insert for the
                        // same album id.
                        try {
                            SdUserSub mUserSub = new SdUserSub();
                            mUserSub.setId(-1);
                            mUserSub.setUserId(-1);
                            mUserSub.setSubTime((int) (System.currentTimeMillis() / 1000));
                            mUserSub.setAlbumId(good.getAlbumId());
                            SubscribeDao subscribeDao = new SubscribeDao(AlbumGoodsActivity.this);
                            subscribeDao.deleteByAlbum(mUserSub);
                            subscribeDao.insert(mUserSub);
                        } catch (Exception e) {
                            // A local DAO error is only logged. Message 5 is still sent, so the UI
                            // reports success even if the local row was not written.
                            Log.i("SubscribeDAOImpl error:", e.getMessage());
                        }
                        messageHandler.sendEmptyMessage(5);
                    }
                }
            }

            @Override
            public void onError(int resCode) {
                messageHandler.sendEmptyMessage(6);
            }

            @Override
            public void onFailure(Exception e) {
                messageHandler.sendEmptyMessage(6);
            }
        });
    }

    // 取消订阅听单专辑
    private void unsubscribeAlbum() {
        // Unsubscribes the current album. Results are reported as message 3 for a rejected request
        // with the error text, 7 for success, and 8 for a null body, HTTP error or exception.
        Map<String, String> params = new HashMap<>();
        params.put("albumId", String.valueOf(good.getAlbumId()));
        Map<String, String> header = new HashMap<>();
        header.put("API_KEY_ADL", token);
        httpClient.postFormWithHeaders("https://app.example/project/api/deleteUserSubAlbum", params, header, new ApiClient.ResponseCallback() {
            @Override
            public void onSuccess(String result) {
                Gson parser = new Gson();
                BaseBean responseBean = parser.fromJson(result, BaseBean.class);
                if (responseBean == null) {
                    messageHandler.sendEmptyMessage(8);
                } else {
                    if (responseBean.getCode() != 1) {
                        Message message = messageHandler.obtainMessage();
                        message.what = 3;

                        String errMsg = responseBean.getError();
                        message.obj = errMsg;

                        messageHandler.sendMessage(message);
                    } else {
                        // Only the album id is set, because deleteByAlbum is given nothing else. A
                        // failure here is printed, and the success message is still sent.
                        try {
                            SdUserSub mUserSub = new SdUserSub();
                            mUserSub.setAlbumId(good.getAlbumId());
                            SubscribeDao subscribeDao = new SubscribeDao(AlbumGoodsActivity.this);
                            subscribeDao.deleteByAlbum(mUserSub);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        messageHandler.sendEmptyMessage(7);
                    }
                }
            }

            @Override
            public void onError(int resCode) {
                messageHandler.sendEmptyMessage(8);
            }

            @Override
            public void onFailure(Exception e) {
                messageHandler.sendEmptyMessage(8);
            }
        });
    }

    @Override
    public void onScroll(int scrollY) {
        // Fades the title bar over the distance between the cover height and the title height. For
        // example, with a cover of 600 and a title of 150, scrollY 225 gives alpha 127.5: the
        // background alpha is 127 and the icon alpha is (255+127.5)/510 = 0.75.
        float alpha = 255 * ((float) scrollY) / ((float) (coverHeight - titleBarHeight));
        // Past the fade distance, the bar is fully opaque white and the title text appears. With
        // the 600/150 example, this starts at scrollY 451.
        if (scrollY > coverHeight - titleBarHeight) {
            titleLayout.setBackgroundColor(Color.argb(255, 255, 255, 255));
            backImage.setAlpha((255 + alpha) / 510);
            shareImage.setAlpha((255 + alpha) / 510);
            titleText.setVisibility(View.VISIBLE);
        } else if (scrollY > 0 && scrollY < coverHeight) {
            titleLayout.setBackgroundColor(Color.argb((int) alpha, 255, 255, 255));
            backImage.setAlpha((255 + alpha) / 510);
            shareImage.setAlpha((255 + alpha) / 510);
            titleText.setVisibility(View.GONE);
        } else {
            // At scrollY 0 the bar is transparent and the icons sit at half opacity, since
            // (255+0)/510 = 0.5.
            titleLayout.setBackgroundColor(Color.argb(0, 255, 255, 255));
            backImage.setAlpha((255 + alpha) / 510);
            shareImage.setAlpha((255 + alpha) / 510);
            titleText.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDirectionChanged(int direction) {
    }

    @Override
    public void setStatusBarView(View statusBarView) {
        statusBarView.setBackgroundColor(getResources().getColor(R.color.transparent));
    }

    @Override
    public void onBackPressed() {
        finish();
        overridePendingTransition(R.anim.fake_anim, R.anim.push_bottom_out);
        super.onBackPressed();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with registerReceiver in onCreate. Without this call the receiver would outlive
        // the activity.
        this.unregisterReceiver(receiver);
    }

    /**
     * One listener serves every clickable view and is routed by view id.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.img_play_back) {
                finish();
                overridePendingTransition(R.anim.fake_anim, R.anim.push_bottom_out);
            } else if (id == R.id.img_play_share) {
                if (shareHelper != null) {
                    // shareHelper exists only after a detail response has succeeded, so tapping
                    // share before that does nothing.
                    shareHelper.show("AlbumGoodsActivity", albumCover, 0);
                }
            } else if (id == R.id.img_play_forward) {
                // Asks the service for the previous track and clears the bar at once. Going back
                // makes "next" possible again, so the next button is re-enabled. The new length
                // arrives through the "prev" broadcast.
                nextImage.setEnabled(true);
                Intent intent = new Intent(AlbumGoodsActivity.this, AudioServer.class);
                intent.setAction("ACTION_PREVIOUS");
                startService(intent);
                seekBar.setSecondaryProgress(0);
                seekBar.setProgress(0);
            } else if (id == R.id.img_play_start) {
                // Flips the icon and the playing flag immediately, before the service confirms.
                // Later update broadcasts bring them back in line with the real state.
                if (playing) {
                    startImage.setBackgroundResource(R.drawable.play_start);
                    Intent intent = new Intent(AlbumGoodsActivity.this, AudioServer.class);
                    intent.setAction("ACTION_PAUSE");
                    startService(intent);
                    playing = false;
                } else {
                    startImage.setBackgroundResource(R.drawable.play_pause);
                    Intent intent = new Intent(AlbumGoodsActivity.this, AudioServer.class);
                    intent.setAction("ACTIVITY_PLAY");
                    startService(intent);
                    playing = true;
                }
            } else if (id == R.id.img_play_next) {
                forwardImage.setEnabled(true);
                Intent intent = new Intent(AlbumGoodsActivity.this, AudioServer.class);
                intent.setAction("ACTION_NEXT");
                startService(intent);
                seekBar.setSecondaryProgress(0);
                seekBar.setProgress(0);
            } else if (id == R.id.btn_details_buy) {
                // The payment screen is opened for result with request code 700; onActivityResult
                // closes this screen after a matching successful return.
                Bundle bundle = new Bundle();
                bundle.putInt("albumId", good.getAlbumId());
                bundle.putString("albumName", good.getAlbumName());
                bundle.putInt("albumGoodCount", good.getAlbumGoodsCount());
                bundle.putFloat("albumPrice", albumPrice);
                openActivityForResult(AlbumPayActivity.class, 700, bundle);
            } else if (id == R.id.btn_details_subscribe) {
                // Unsubscribing asks for confirmation first, and the button changes only when the
                // user accepts. Subscribing changes the button at once. Either way, a failure
                // message restores the previous look.
                if (subscribed) {
                    new AlertDialog.Builder(AlbumGoodsActivity.this).setTitle("温馨提示").setMessage("确定取消订阅？").setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            subscribeButton.setText("订阅");
                            subscribeButton.setBackground(getResources().getDrawable(R.drawable.shape_btn_subscribe_n));
                            subscribeButton.setTextColor(getResources().getColor(R.color.colorAccent));
                            unsubscribeAlbum();
                        }
                    }).setNegativeButton("取消", null).show();
                } else {
                    subscribeButton.setText("已订阅");
                    subscribeButton.setBackground(getResources().getDrawable(R.drawable.shape_btn_subscribe_h));
                    subscribeButton.setTextColor(getResources().getColor(R.color.white));
                    subscribeAlbum();
                }
            } else if (id == R.id.album_layout) {
                // Opens the album's detail page and closes this one, so returning from the album
                // does not come back here.
                Intent intent = new Intent(AlbumGoodsActivity.this, AlbumDetailsActivity.class);
                Bundle bundle = new Bundle();
                bundle.putInt("id", good.getAlbumId());
                intent.putExtras(bundle);
                startActivity(intent);
                finish();
            }
        }
    };

    /**
     * The API callbacks post their results here, so that all view updates run on the thread that
     * built the activity. Message codes: 0 and 1 for the detail result, 3 and 4 for rejected
     * unsubscribe and subscribe requests, 5 and 6 for the subscribe result, 7 and 8 for the
     * unsubscribe result.
     */
    private Handler messageHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Fills the page from the freshly loaded episode: the share dialog, covers, album name
            // and subscriber count, episode name, HTML brief, subscribe state, price banner and
            // title-fade heights.
            if (msg.what == 0) {
                shareHelper = new ShareDialog(AlbumGoodsActivity.this, good.getShareData(), wxApi);

                Picasso.with(AlbumGoodsActivity.this).load(good.getAlbumCover()).placeholder(R.mipmap.img_210).into(coverImage);
                Picasso.with(AlbumGoodsActivity.this).load(good.getAlbumCover()).placeholder(R.mipmap.img_80).into(detailsCoverImage);
                detailsNameText.setText(good.getAlbumName());
                String albumSubCount = CommonUtils.formatPlayCount(good.getAlbumSubCount());
                String subCount = getResources().getString(R.string.sub_count);
                subCountText.setText(String.format(subCount, albumSubCount));
                goodNameText.setText(good.getName());

                detailsWebView.loadDataWithBaseURL(null, good.getAlbumBriefHtml(), "text/html", "utf-8", null);
                detailsWebView.setWebChromeClient(new WebChromeClient());
                titleText.setText(good.getName());

                // 判断是否已经订阅
                SubscribeDao subscribeDao = new SubscribeDao(AlbumGoodsActivity.this);
                // Subscription state comes from the local database, not from the server response.
                subscribed = subscribeDao.isSubscribed(good.getAlbumId());
                setSubscribeState(subscribed);

                // The buy banner is hidden when the episode is already bought or the album price
                // is 0.
                if (good.isBuy() || good.getAlbumPrice() == 0) {
                    buyLayout.setVisibility(View.GONE);
                } else {
                    buyLayout.setVisibility(View.VISIBLE);
                    DecimalFormat df = new DecimalFormat("0.##");
                    // For example, a price of 20 with a discount of 0.75 gives 15. The "0.##"
                    // format shows it as "15", and 12.345 would show as "12.35".
                    albumPrice = good.getAlbumPrice() * good.getAlbumDiscount();
                    // A freeTime of 0 means no preview, and the price is highlighted in the
                    // prompt. A freeTime equal to the full length means the whole episode is free.
                    // Any other value is shown as a count of seconds.
                    if (good.getFreeTime() == 0) {
                        String moneyMark = getResources().getString(R.string.boutique_money);
                        String strPrice = df.format(albumPrice) + moneyMark;
                        String auditionText2 = "本集不支持试听，支付" + strPrice + "畅听整个专辑";

                        SpanHighlighter spanHighlighter = new SpanHighlighter(AlbumGoodsActivity.this, auditionText2, strPrice, R.color.colorAccent);
                        auditionText.setText(spanHighlighter.applyColorHighlight().getSpannable());
                    } else if (good.getFreeTime() == good.getTimeLenght()) {
                        auditionText.setText("本集免费试听，收听完整版请");
                    } else {
                        auditionText.setText("免费试听" + good.getFreeTime() + "秒，收听完整版请");
                    }
                }

                // Heights are read here rather than in onCreate, because views report 0 before
                // their first layout pass.
                coverHeight = coverImage.getHeight();
                titleBarHeight = titleLayout.getHeight();

                if (good.isBuy()) {
                    commentImage.setVisibility(View.GONE);
                } else {
                    commentImage.setVisibility(View.GONE);
                }
            } else if (msg.what == 1) {
                showShortToast("数据获取失败！");
            }

            // The subscribe and unsubscribe rejections return early. Each restores the button to
            // the state it had before the click and shows the server's error text.
            if (msg.what == 3) {
                String errMsg = (String) msg.obj;
                showShortToast(errMsg);

                subscribed = true;
                setSubscribeState(true);
                return false;
            } else if (msg.what == 4) {
                String errMsg = (String) msg.obj;
                showShortToast(errMsg);

                subscribed = false;
                setSubscribeState(false);
                return false;
            } else if (msg.what == 5) {
                showShortToast("订阅成功！");
                subscribed = true;

                Intent intent = new Intent();
                intent.putExtra("isSub", subscribed);
                intent.setAction("AlbumDetailsActivity.sub_change");
                sendBroadcast(intent);
            } else if (msg.what == 6) {
                showShortToast("订阅失败");
                subscribed = false;
                setSubscribeState(subscribed);
            }

            // After a successful unsubscription, the state is broadcast the same way. Message 8
            // rolls the button back to subscribed.
            if (msg.what == 7) {
                showShortToast("取消订阅成功！");
                subscribed = false;

                Intent intent = new Intent();
                intent.putExtra("isSub", subscribed);
                intent.setAction("AlbumDetailsActivity.sub_change");
                sendBroadcast(intent);
            } else if (msg.what == 8) {
                showShortToast("取消订阅失败");
                subscribed = true;
                setSubscribeState(subscribed);
            }
            return false;
        }
    });

    // 启动播放Server
    private void startPlayService() {
        // Sends the service a one-item play list holding the current episode at position 0,
        // together with the user token.
        Intent intent = new Intent(AlbumGoodsActivity.this, AudioServer.class);
        intent.setAction("ACTION_PLAY");
        Bundle extras = new Bundle();
        List<SdGood> goodList = new ArrayList<>();

        goodList.add(good);
        extras.putSerializable("goodList", (Serializable) goodList);
        extras.putInt("position", 0);
        extras.putString("token", token);
        intent.putExtras(extras);

        // MusicPlayer receives the surface only in video mode. Clearing it in audio mode keeps the
        // player from drawing into a surface left from an earlier screen.
        if (urlPath != null && urlPath.contains("_mp4_")) {
            MusicPlayer.getInstance().surfaceView = surfaceView;
        } else {
            MusicPlayer.getInstance().surfaceView = null;
        }

        startService(intent);
    }

    /**
     * In video mode the surface lifetime controls playback: playback starts when the surface is
     * created and is stopped when it is destroyed.
     */
    private SurfaceHolder.Callback surfaceCallback = new SurfaceHolder.Callback() {
        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            // Sends ACTION_STOP whenever the surface goes away, for example when the activity
            // leaves the screen.
            Intent intent = new Intent(AlbumGoodsActivity.this, AudioServer.class);
            intent.setAction("ACTION_STOP");
            startService(intent);
        }

        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            // Playback starts here rather than in onCreate for video, so that the surface already
            // exists when the player attaches to it.
            if (urlPath.contains("_mp4_")) {
                startPlayService();
            }
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        }
    };
}
