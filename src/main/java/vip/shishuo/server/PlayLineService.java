/*
 * Shows a floating playback bar above other apps and keeps it in step with audio playback.
 * onCreate inflates the bar, fills it from the stored current track and builds its window
 * parameters, but the bar reaches the screen only when a "showBottomLine" broadcast arrives.
 * Broadcasts then add or remove the bar and update its title, times, play icon and cover rotation.
 * Taps either send pause or play actions to AudioServer or open AlbumGoodsActivity. The `playing`
 * flag is shared by the receiver and the click handlers.
 */
package vip.shishuo.server;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import unnamed.CommonUtils;
import unnamed.PlayHistoryItem;
import unnamed.PlayHistoryStore;

import vip.shishuo.MyApplication;
import vip.shishuo.R;
import vip.shishuo.activity.AlbumGoodsActivity;
import vip.shishuo.model.SdGood;
import vip.shishuo.view.ImageViewPlus;

/**
 * Floating bottom play line shown above other windows.
 */
public class PlayLineService extends Service {

    private WindowManager windowManager;

    private WindowManager.LayoutParams layoutParams;

    private ImageViewPlus albumCover;

    private View contentView;

    private PlayLineReceiver receiver;

    private ImageView closeButton;

    /**
     * Source of the current track; the click handlers read it again on each tap, so they act on
     * the latest stored item rather than the one loaded at creation.
     */
    private PlayHistoryStore historyStore;

    private PlayHistoryItem currentMusic;

    private SharedPreferences playHistoryPrefs;

    private TextView goodNameText, currentTimeText, totalTimeText;

    private Animation rotateAnimation;

    private RelativeLayout playLineLayout;

    /**
     * screenWidth feeds the bar width in initLayoutParams; seekPosition holds the last position
     * reported by an "activity.goodsactivity.updata" broadcast.
     */
    private int screenWidth, screenHeight, seekPosition;

    /**
     * Decides whether a play-button tap pauses or plays, and whether the cover starts rotating
     * when the bar is shown.
     */
    private boolean playing = false;

    private ImageView playButton;

    private Handler handler;

    /**
     * Set only when the delayed registration has run, so onDestroy skips unregisterReceiver if the
     * service ends within its first second.
     */
    private boolean receiverRegistered = false;

    @Override
    public void onCreate() {
        Log.i("", "service create" + "执行");
        super.onCreate();
        windowManager = (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        receiver = new PlayLineReceiver();
        // The filter is captured by the delayed runnable below, which registers the receiver for
        // these six actions.
        IntentFilter filter = new IntentFilter();
        filter.addAction("showBottomLine");
        filter.addAction("hideBottomLine");
        filter.addAction("MainActivity.play");
        filter.addAction("MainActivity.stop");
        filter.addAction("MainActivity.change");
        filter.addAction("activity.goodsactivity.updata");
        // The handler is kept so onDestroy can cancel the pending registration; any broadcast sent
        // during the one-second delay is not received.
        handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                PlayLineService.this.registerReceiver(receiver, filter);
                receiverRegistered = true;
            }
        }, 1000);
        // initViews must run first, because initLayoutParams computes the width from screenWidth,
        // which stays 0 until initViews sets it.
        initViews();
        initLayoutParams();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }

    private void initLayoutParams() {
        layoutParams = new WindowManager.LayoutParams();
        // Overlay window type: TYPE_APPLICATION_OVERLAY from Android O on, TYPE_SYSTEM_DIALOG on
        // older versions.
        layoutParams.type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_SYSTEM_DIALOG;
        layoutParams.format = PixelFormat.RGBA_8888;
        // The window is not focusable and not touch-modal, so key events and touches outside the
        // bar go to the windows below, while taps inside still reach the bar's buttons.
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        layoutParams.gravity = Gravity.TOP;
        // Bar width is the screen width minus dpToPx(20); for example, a 1080 px screen with a 60
        // px result gives 1020.
        layoutParams.width = screenWidth - CommonUtils.dpToPx(20.0F);
        layoutParams.height = CommonUtils.dpToPx(50.0F);
        layoutParams.x = 0;
        DisplayMetrics dm = getApplicationContext().getResources().getDisplayMetrics();
        int screenHeight = dm.heightPixels;
        // With TOP gravity, y counts from the top edge, so this places the bar dpToPx(150) above
        // the bottom of the display.
        layoutParams.y = screenHeight - CommonUtils.dpToPx(150.0F);
        layoutParams.windowAnimations = R.style.bottom_play_line_anim_bottom2top;
    }

    private void initViews() {
        DisplayMetrics dm = getApplicationContext().getResources().getDisplayMetrics();
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
        playHistoryPrefs = getSharedPreferences("PlayHistory", MODE_MULTI_PROCESS);
        // Inflated with no parent; the view gets one only through windowManager.addView, and every
        // add or remove check uses getParent() to tell whether the bar is on screen.
        contentView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.bottom_play_line, null);
        closeButton = contentView.findViewById(R.id.play_left_close);
        closeButton.setOnClickListener(clickListener);


        albumCover = contentView.findViewById(R.id.img_main_album_cover);
        goodNameText = contentView.findViewById(R.id.current_play_good_name);
        currentTimeText = contentView.findViewById(R.id.audio_time_current);
        totalTimeText = contentView.findViewById(R.id.audio_time_total);
        rotateAnimation = AnimationUtils.loadAnimation(this, R.anim.set_main_rotate);

        playButton = contentView.findViewById(R.id.img_main_album_play);
        playButton.setOnClickListener(clickListener);

        playLineLayout = contentView.findViewById(R.id.playLine);
        playLineLayout.setOnClickListener(clickListener);
        historyStore = new PlayHistoryStore(this);
        // Pre-fills the bar from the stored current track; with none, the texts keep their layout
        // defaults until a play broadcast arrives.
        currentMusic = historyStore.getCurrentMusic();
        if (currentMusic != null) {
            String albumCoverUrl = currentMusic.getAlbumCover();
            if (albumCoverUrl != null) {
                // The thumbnail URL is the cover URL followed by the suffix buildThumbnailUrl
                // gives for a 45dp square.
                Picasso.with(this).load(albumCoverUrl +
                        CommonUtils.buildThumbnailUrl(CommonUtils.dpToPx(45.0F), CommonUtils.dpToPx(45.0F))).into(albumCover);
            }
            goodNameText.setText(currentMusic.getName());
            int timeLength = currentMusic.getTimeLength();
            seekPosition = 0;
            // The stored length is scaled by 1000 before formatting, matching the scaling used for
            // the seekMax and total-time values elsewhere here.
            totalTimeText.setText(CommonUtils.formatTime(timeLength * 1000));
            currentTimeText.setText(CommonUtils.formatTime(seekPosition));
        } else {
            Log.i("current", "current music is null");
        }
    }

    @Override
    public void onDestroy() {
        // Also drops the pending registration runnable, so it cannot register a receiver after the
        // service is destroyed.
        handler.removeCallbacksAndMessages(null);
        if (receiverRegistered) {
            unregisterReceiver(receiver);
        }
        // Removing a view that is not attached to the window manager throws, so removal is done
        // only while the bar is attached.
        if (windowManager != null && contentView != null && contentView.getParent() != null) {
            windowManager.removeViewImmediate(contentView);
        }
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; the service is used only through start commands.
        return null;
    }

    class PlayLineReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action == null) {
                return;
            }
            switch (action) {
                case "showBottomLine":
                    if (windowManager != null && contentView != null && layoutParams != null) {
                        // Adds only when detached, so repeated show broadcasts do not add the same
                        // view twice, which would throw.
                        if (contentView.getParent() == null) {
                            windowManager.addView(contentView, layoutParams);
                        }
                        // Rotation is restarted on show only while playback is marked as running.
                        if (playing) {
                            LinearInterpolator lin = new LinearInterpolator();
                            rotateAnimation.setInterpolator(lin);
                            albumCover.startAnimation(rotateAnimation);
                        }
                    }
                    break;
                case "hideBottomLine":
                    if (windowManager != null && contentView != null && layoutParams != null && contentView.getParent() != null) {
                        windowManager.removeViewImmediate(contentView);
                    }
                    break;
                case "MainActivity.play": {
                    // The old rotation is cleared first, so the new track's cover starts its
                    // rotation fresh.
                    albumCover.clearAnimation();
                    String albumCoverUrlReceive = intent.getStringExtra("albumCover");
                    String goodName = intent.getStringExtra("goodName");
                    // A missing extra yields -1, which becomes -1000 before formatting.
                    int totalTime = intent.getIntExtra("TOATL_TIME_LENGTH", -1) * 1000;
                    totalTimeText.setText(CommonUtils.formatTime(totalTime));
                    goodNameText.setText(goodName);
                    // The close button is hidden while playing and shown again on stop;
                    // togglePlayback follows the same rule.
                    closeButton.setVisibility(View.GONE);
                    // Cover, play icon and rotation change only when a cover URL came with the
                    // broadcast; playing becomes true in both cases.
                    if (albumCoverUrlReceive != null) {
                        Picasso.with(PlayLineService.this)
                                .load(albumCoverUrlReceive + CommonUtils.buildThumbnailUrl(CommonUtils.dpToPx(45.0F), CommonUtils.dpToPx(45.0F)))
                                .into(albumCover);
                        playButton.setBackground(getResources().getDrawable(R.mipmap.ing_play));
                        LinearInterpolator lin = new LinearInterpolator();
                        rotateAnimation.setInterpolator(lin);
                        albumCover.startAnimation(rotateAnimation);
                    }
                    playing = true;
                }
                break;
                case "MainActivity.stop": {
                    albumCover.clearAnimation();
                    playButton.setBackground(getResources().getDrawable(R.mipmap.stop_play));
                    closeButton.setVisibility(View.VISIBLE);
                    playing = false;
                }
                break;
                // Restarts the rotation and shows the playing icon without changing the playing
                // flag.
                case "MainActivity.change": {
                    LinearInterpolator lin = new LinearInterpolator();
                    rotateAnimation.setInterpolator(lin);
                    playButton.setBackground(getResources().getDrawable(R.mipmap.ing_play));
                    albumCover.startAnimation(rotateAnimation);
                }
                break;
                // State 1 marks playback running and clears MyApplication.firstPlay, so the next
                // play tap sends ACTIVITY_PLAY; states 2 and 3 mark it stopped; any other state
                // only stores seekPosition without showing it.
                case "activity.goodsactivity.updata": {
                    seekPosition = intent.getIntExtra("seekBarTo", 0);
                    int state = intent.getIntExtra("state", 0);
                    if (state == 1) {
                        if (MyApplication.firstPlay) {
                            MyApplication.firstPlay = false;
                        }
                        if (!playing) {
                            playing = true;
                        }
                        currentTimeText.setText(CommonUtils.formatTime(seekPosition));
                    } else if (state == 2) {
                        currentTimeText.setText(CommonUtils.formatTime(seekPosition));
                        playing = false;
                    } else if (state == 3) {
                        currentTimeText.setText(CommonUtils.formatTime(seekPosition));
                        playing = false;
                    }
                }
                break;
                default:
                    break;
            }
        }
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                // Pauses through AudioServer and takes the bar off screen; it comes back only with
                // another "showBottomLine" broadcast.
                case R.id.play_left_close:
                    playButton.setBackgroundResource(R.mipmap.stop_play);
                    Intent intent = new Intent(PlayLineService.this, AudioServer.class);
                    intent.setAction("ACTION_PAUSE");
                    startService(intent);
                    playing = false;
                    if (windowManager != null && contentView != null && layoutParams != null && contentView.getParent() != null) {
                        windowManager.removeViewImmediate(contentView);
                    }
                    break;
                case R.id.playLine:
                    onPlayLineClick();
                    break;
                case R.id.img_main_album_play:
                    onPlayButtonClick();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Builds the detail screen request from the history item; "_mp4_" in the URL path sets isMv,
     * and seekMax is timeLength × 1000. FLAG_ACTIVITY_NEW_TASK is needed because the activity is
     * started from a Service context.
     */
    private void openAlbumGoods(PlayHistoryItem musicInfo) {
        int albumId = musicInfo.getAlbumId(), goodId = musicInfo.getGoodId();
        Intent intent = new Intent(this, AlbumGoodsActivity.class);
        intent.putExtra("albumId", albumId);
        intent.putExtra("goodId", goodId);
        intent.putExtra("isMv", musicInfo.getUrlPath().contains("_mp4_"));
        intent.putExtra("seekMax", musicInfo.getTimeLength() * 1000);
        intent.putExtra("urlPath", musicInfo.getUrlPath());
        intent.putExtra("albumCover", musicInfo.getAlbumCover());
        intent.putExtra("goodName", musicInfo.getName());
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    private void togglePlayback(PlayHistoryItem musicInfo) {
        // The playing flag, not the real player state, decides between pause and play.
        if (playing) {
            playButton.setBackgroundResource(R.mipmap.stop_play);
            Intent intent = new Intent(PlayLineService.this, AudioServer.class);
            intent.setAction("ACTION_PAUSE");
            startService(intent);
            playing = false;
            closeButton.setVisibility(View.VISIBLE);
        } else {
            playButton.setBackgroundResource(R.mipmap.ing_play);
            Intent intent = new Intent(PlayLineService.this, AudioServer.class);
            // On the first play, AudioServer gets a one-item list built from the history item with
            // position 0 and currentPlayTime 0; after that only ACTIVITY_PLAY is sent, with no
            // extras.
            if (MyApplication.firstPlay) {
                MyApplication.firstPlay = false;
                List<SdGood> goodList = new ArrayList<>();
                SdGood good = new SdGood();
                good.setAlbumId(musicInfo.getAlbumId());
                good.setId(musicInfo.getGoodId());
                good.setUrlPath(musicInfo.getUrlPath());
                good.setAlbumCover(musicInfo.getAlbumCover());
                good.setAlbumName(musicInfo.getAlbumName());
                good.setTimeLenght(musicInfo.getTimeLength());
                good.setName(musicInfo.getName());
                good.setBuy(true);
                goodList.add(good);
                Bundle bundle = new Bundle();
                bundle.putSerializable("goodList", (Serializable) goodList);
                bundle.putInt("position", 0);
                bundle.putInt("currentPlayTime", 0);
                intent.setAction("ACTION_PLAY");
                intent.putExtras(bundle);
            } else {
                intent.setAction("ACTIVITY_PLAY");
            }
            startService(intent);
            playing = true;
            closeButton.setVisibility(View.GONE);
        }
    }


    /**
     * Does nothing without a current track; tracks whose URL path contains "_mp4_" open the detail
     * screen instead of toggling playback.
     */
    private void onPlayButtonClick() {
        currentMusic = historyStore.getCurrentMusic();
        if (currentMusic == null) {
            return;
        }
        if (currentMusic.getUrlPath().contains("_mp4_")) {
            openAlbumGoods(currentMusic);
        } else {
            togglePlayback(currentMusic);
        }
    }

    /**
     * Tapping the bar body opens the detail screen for whatever track the store currently holds.
     */
    private void onPlayLineClick() {
        currentMusic = historyStore.getCurrentMusic();
        if (currentMusic == null) {
            return;
        }
        openAlbumGoods(currentMusic);
    }
}
