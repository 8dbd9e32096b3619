/*
 * Hosts the app's four bottom-tab fragments and a mini player bar that mirrors the audio service.
 * onCreate picks up any fragments restored by tag, wires the views and fills the bar from the
 * "PlayHistory" preferences, shows the home tab, may check for a new version, and registers
 * PlaybackReceiver for the service's play, stop, change and progress broadcasts. Clicks on the bar
 * either send pause or play actions to AudioServer or open AlbumGoodsActivity with the stored
 * history; the isPlaying flag and MyApplication.firstPlay decide which action is sent. The version
 * check answers on a network callback and passes its result to the handler, which starts a forced
 * download or offers an update dialog.
 */
package vip.shishuo.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.scwang.smartrefresh.layout.util.DensityUtil;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.ApiClient;
import unnamed.ApkDownloadDialog;
import unnamed.CommonUtils;
import unnamed.NetworkUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.squareup.picasso.Picasso;

import vip.shishuo.MyApplication;
import vip.shishuo.R;
import vip.shishuo.base.BaseActivity;
import vip.shishuo.fragment.FindFragment;
import vip.shishuo.fragment.HomeFragment;
import vip.shishuo.fragment.LectureFragment;
import vip.shishuo.fragment.MyFragment;
import vip.shishuo.model.BaseObjectBean;
import vip.shishuo.model.SdGood;
import vip.shishuo.model.VersionBean;
import vip.shishuo.server.AudioServer;
import vip.shishuo.view.ImageViewPlus;

public class MainActivity extends BaseActivity {
    // 导航按钮
    private RadioButton homeRadio, lectureRadio, findRadio, myRadio;

    // 底部布局
    private RelativeLayout playLine;

    // 显示时间
    private TextView currentTimeText, totalTimeText, goodNameText;

    /**
     * Created and registered in onCreate and unregistered in onDestroy; the two calls must stay
     * paired, because onDestroy unregisters it unconditionally.
     */
    private BroadcastReceiver playbackReceiver; // 接收播放状态广播
    /**
     * Opened with MODE_MULTI_PROCESS and fetched again before each read in the click paths, so the
     * latest stored history values are used.
     */
    private SharedPreferences playHistoryPrefs; // 播放历史信息
    /**
     * Track name read from history once in initViews; null means nothing has been played yet, and
     * onResume then keeps the player bar hidden.
     */
    private String currentGoodName;
    // 播放按钮
    private ImageView closeButton, playButton;
    /**
     * Round album cover in the player bar, loaded as a 45dp square thumbnail and spun by
     * rotateAnimation while audio plays.
     */
    private ImageViewPlus albumCover;
    /**
     * Loaded once in initViews; started with a linear interpolator on play and change broadcasts
     * so the cover spins at constant speed, and cleared on play and stop broadcasts.
     */
    private Animation rotateAnimation;
    // 是否正在播放
    public boolean isPlaying = false;
    // 进度条进度
    private int seekPosition;

    /**
     * Tab fragments are created lazily on first selection, or taken back from the FragmentManager
     * by tag after recreation, so that a second copy is never added.
     */
    private HomeFragment homeFragment;
    private LectureFragment lectureFragment;
    private FindFragment findFragment;
    private MyFragment myFragment;

    /**
     * Time in milliseconds of the last back press that only showed the exit toast; 0 means there
     * has been none yet.
     */
    private long lastBackPressTime = 0;

    public static List<String> homeTopImages, discoverTopImages, discoverTopTitles, discoverTopUrls, listenTopImages, listenTopTitles, listenTopUrls;

    /**
     * Created as a field initializer on the main thread, so the handler runs on the main looper
     * and the version result posted from the network callback is turned into dialogs on the UI
     * thread.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Only what 0 carries a VersionBean; the what 1 messages sent on failure pass through
            // without action, and the isDestroyed check avoids showing a dialog for an activity
            // that is already gone.
            if (msg.what == 0 && !isDestroyed()) { // 检查新版本
                VersionBean versionBean = (VersionBean) msg.obj;
                if (versionBean.isHasUpgrade()) {
                    // A forced upgrade starts the download at once without asking; otherwise
                    // showUpdateDialog lets the user decline.
                    if (versionBean.isUpgradeConstraint()) {
                        new ApkDownloadDialog(MainActivity.this).download(versionBean.getFile());
                    } else {
                        showUpdateDialog(versionBean.getVersion(),
                                versionBean.getUpgradeContent(), versionBean.getFile());
                    }
                }
            }
        }
    };

    @Override
    public void setStatusBarView(View statusBarView) {
        statusBarView.setBackgroundColor(getResources().getColor(R.color.colorPrimaryDark));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        /* 权限判断 */
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestRequiredPermissions();
        }
        // 从屏幕旋转或后台恢复校验
        if (savedInstanceState != null) {
            // After recreation the FragmentManager re-adds the fragments it had; binding the
            // fields to those instances by tag lets switchFragment hide and show them instead of
            // stacking new copies in the same container.
            FragmentManager fm = getSupportFragmentManager();
            Fragment homeFragmentTemp = fm.findFragmentByTag("HOME_FRAGMENT");
            if (homeFragmentTemp != null) {
                homeFragment = (HomeFragment) homeFragmentTemp;
            }
            Fragment lectureFragmentTemp = fm.findFragmentByTag("STUDY_FRAGMENT");
            if (lectureFragmentTemp != null) {
                lectureFragment = (LectureFragment) lectureFragmentTemp;
            }
            Fragment findFragmentTemp = fm.findFragmentByTag("FIND_FRAGMENT");
            if (findFragmentTemp != null) {
                findFragment = (FindFragment) findFragmentTemp;
            }
            Fragment meFragmentTemp = fm.findFragmentByTag("MY_FRAGMENT");
            if (meFragmentTemp != null) {
                myFragment = (MyFragment) meFragmentTemp;
            }
        }
        // initViews must run before setupHomeFragment, which sets homeRadio's text color and would
        // otherwise touch an unassigned field.
        initViews(); // 初始化控件与播放信息
        setupHomeFragment();
        // 检查新版本
        if (CommonUtils.isRefreshDue())
            checkVersion();
        // 注册BroadcastReceiver
        playbackReceiver = new PlaybackReceiver();
        // Actions broadcast by the player side; the receiver updates the bar's icons, cover, title
        // and times.
        IntentFilter filter = new IntentFilter();
        filter.addAction("MainActivity.play");
        filter.addAction("MainActivity.stop");
        filter.addAction("MainActivity.change");
        filter.addAction("activity.goodsactivity.updata");
        registerReceiver(playbackReceiver, filter);

        // Only warns; the screen still loads without a network.
        if (!NetworkUtils.isNetworkAvailable(this)) {
            showLongToast("没有网络连接");
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // An intent with the extra exit=true, delivered to this running instance, closes it.
        if (intent != null) {
            if ((intent.getBooleanExtra("exit", false))) {
                finish();
            }
        }
    }

    /**
     * 初始化控件，并读取历史播放信息
     */
    private void initViews() {
        RadioGroup tab = (RadioGroup) findViewById(R.id.rgTools);
        homeRadio = (RadioButton) findViewById(R.id.rb_home);
        lectureRadio = (RadioButton) findViewById(R.id.rb_lecture);
        findRadio = (RadioButton) findViewById(R.id.rb_find);
        myRadio = (RadioButton) findViewById(R.id.rb_my);

        closeButton = (ImageView) findViewById(R.id.play_left_close);
        closeButton.setOnClickListener(playClickListener);
        playLine = (RelativeLayout) findViewById(R.id.playLine);
        playLine.setOnClickListener(playClickListener);

        // 设置监听
        tab.setOnCheckedChangeListener(tabCheckListener);

        albumCover = (ImageViewPlus) findViewById(R.id.img_main_album_cover);
        playButton = (ImageView) findViewById(R.id.img_main_album_play);
        playButton.setOnClickListener(playClickListener);

        rotateAnimation = AnimationUtils.loadAnimation(this, R.anim.set_main_rotate);

        currentTimeText = (TextView) findViewById(R.id.audio_time_current);
        totalTimeText = (TextView) findViewById(R.id.audio_time_total);
        goodNameText = (TextView) findViewById(R.id.current_play_good_name);

        // 拿到历史的播放信息
        playHistoryPrefs = getSharedPreferences("PlayHistory",
                MODE_MULTI_PROCESS);
        // These keys must match the spelling used where the history is written, including the
        // misspelled ones; the cover URL gets a thumbnail suffix sized to 45dp on each side.
        String pictureUrl = playHistoryPrefs.getString("DATA_HISTROY_PICTURE_URL", null);
        currentGoodName = playHistoryPrefs.getString("DATA_HISTROY_SDGOOD_NAME", null);
        if (pictureUrl != null) // 从sharedPreferences中取出封面图的URL
            Picasso.with(this)
                    .load(pictureUrl + CommonUtils
                            .buildThumbnailUrl(DensityUtil.dp2px(45), DensityUtil.dp2px(45)))
                    .into(albumCover);
        // No stored name means no track to resume, so the bar starts hidden.
        if (currentGoodName == null)
            playLine.setVisibility(View.GONE);
        // 设置播放信息
        goodNameText.setText(currentGoodName);
        // The total length is stored in seconds and multiplied by 1000 for formatTime, while the
        // current play time is passed unchanged and so is treated as milliseconds; a stored total
        // of 90 becomes 90000.
        int totalTime = playHistoryPrefs.getInt("TOATL_TIME_LENGTH", 0);
        seekPosition = playHistoryPrefs.getInt("DATA_HISTROY_CURRENT_PLAY_TIME", 0);
        totalTimeText.setText(CommonUtils.formatTime(totalTime * 1000));
        currentTimeText.setText(CommonUtils.formatTime(seekPosition));
    }

    /**
     * 定义Tab点击切换事件
     */
    private RadioGroup.OnCheckedChangeListener tabCheckListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup radioGroup, int i) {
            // Each case creates its fragment if needed, switches to it, highlights its own radio
            // and resets the other three; the non-home tabs hide the player bar, and selecting
            // home does not show it again here, only onResume does.
            switch (i) {
                case R.id.rb_home:
                    if (homeFragment == null) {
                        homeFragment = new HomeFragment();
                    }
                    // currentFragment is passed as the fragment to hide; switchFragment then moves
                    // currentFragment to the target.
                    switchFragment(currentFragment, homeFragment, "HOME_FRAGMENT");
                    homeRadio.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
                    lectureRadio.setTextColor(getResources().getColor(R.color.default_main_text));
                    findRadio.setTextColor(getResources().getColor(R.color.default_main_text));
                    myRadio.setTextColor(getResources().getColor(R.color.default_main_text));
                    break;
                case R.id.rb_lecture:
                    playLine.setVisibility(View.GONE);
                    if (lectureFragment == null) {
                        lectureFragment = new LectureFragment();
                    }
                    switchFragment(currentFragment, lectureFragment, "STUDY_FRAGMENT");
                    lectureRadio.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
                    homeRadio.setTextColor(getResources().getColor(R.color.default_main_text));
                    findRadio.setTextColor(getResources().getColor(R.color.default_main_text));
                    myRadio.setTextColor(getResources().getColor(R.color.default_main_text));
                    break;
                case R.id.rb_find:
                    playLine.setVisibility(View.GONE);
                    if (findFragment == null) {
                        findFragment = new FindFragment();
                    }
                    switchFragment(currentFragment, findFragment, "FIND_FRAGMENT");
                    findRadio.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
                    homeRadio.setTextColor(getResources().getColor(R.color.default_main_text));
                    lectureRadio.setTextColor(getResources().getColor(R.color.default_main_text));
                    myRadio.setTextColor(getResources().getColor(R.color.default_main_text));
                    break;
                case R.id.rb_my:
                    playLine.setVisibility(View.GONE);
                    if (myFragment == null) {
                        myFragment = new MyFragment();
                    }
                    switchFragment(currentFragment, myFragment, "MY_FRAGMENT");
                    myRadio.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
                    homeRadio.setTextColor(getResources().getColor(R.color.default_main_text));
                    lectureRadio.setTextColor(getResources().getColor(R.color.default_main_text));
                    findRadio.setTextColor(getResources().getColor(R.color.default_main_text));
                    break;
            }
        }
    };
    private View.OnClickListener playClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The close icon, the whole bar and the play button share this listener and are told
            // apart by view id.
            switch (v.getId()) {
                case R.id.play_left_close: // 关闭按钮
                    // Closing pauses the service, clears isPlaying and hides the bar; onResume
                    // shows the bar again while a track name is stored and home is the current
                    // tab.
                    playButton.setBackgroundResource(R.mipmap.stop_play);
                    Intent closeService = new Intent(MainActivity.this, AudioServer.class);
                    closeService.setAction("ACTION_PAUSE");
                    startService(closeService);
                    // 状态变化
                    isPlaying = false;
                    playLine.setVisibility(View.GONE);
                    break;
                case R.id.playLine: // 主页底部的那一栏跳转到主体播放界面
                    playFromHistory();
                    break;
                case R.id.img_main_album_play: // 主页底部的播放与暂停按钮
                    playHistoryPrefs = getSharedPreferences("PlayHistory",
                            MODE_MULTI_PROCESS);
                    String urlPath = playHistoryPrefs.getString("DATA_HISTROY_SDGOOD_URLPATH",
                            null);
                    // mp4则跳转
                    if (urlPath != null && urlPath.contains("_mp4_")) {
                        playFromHistory();
                    } else {
                        togglePlayback();
                    }
                    break;
            }
        }
    };

    /**
     * 从历史中播放
     */
    private void playFromHistory() {
        playHistoryPrefs = getSharedPreferences("PlayHistory",
                MODE_MULTI_PROCESS);
        // The -1 defaults mark missing values; with no album id there is nothing to open. The
        // stored total is in seconds, so 300 becomes a seekMax of 300000, and a missing total
        // becomes -1000.
        int albumId = playHistoryPrefs.getInt("DATA_HISTROY_ALBUM_ID", -1);
        int goodId = playHistoryPrefs.getInt("DATA_HISTROY_SDGOOD_ID", -1);
        int seekMax = playHistoryPrefs.getInt("TOATL_TIME_LENGTH", -1) * 1000;
        if (albumId == -1)
            return;
        String urlPath = playHistoryPrefs.getString("DATA_HISTROY_SDGOOD_URLPATH", null);
        String albumCover = playHistoryPrefs.getString("DATA_HISTROY_PICTURE_URL", null);
        String goodName = playHistoryPrefs.getString("DATA_HISTROY_SDGOOD_NAME", null);
        Intent playFromHistroyIntent = new Intent();
        playFromHistroyIntent.putExtra("albumId", albumId);
        playFromHistroyIntent.putExtra("goodId", goodId);
        playFromHistroyIntent.putExtra("seekMax", seekMax);
        playFromHistroyIntent.putExtra("urlPath", urlPath);
        playFromHistroyIntent.putExtra("albumCover", albumCover);
        playFromHistroyIntent.putExtra("goodName", goodName);
        Log.i("MainActivity取出的是：", "seekMax:" + seekMax + ",albumId:" + albumId + ",goodId:" + goodId);
        // Opens AlbumGoodsActivity with the stored history, sliding in from the bottom.
        openActivityWithIntent(AlbumGoodsActivity.class, playFromHistroyIntent, R.anim.push_bottom_in,
                R.anim.fake_anim);
    }

    /**
     * 播放与暂停Service服务
     */
    private void togglePlayback() {
        // isPlaying changes only through this method and the close click; PlaybackReceiver
        // switches the icons but does not touch the flag.
        if (isPlaying) { // 如果在播放，则点击时是暂停
            playButton.setBackgroundResource(R.mipmap.stop_play);
            Intent playIntent = new Intent(this, AudioServer.class);
            playIntent.setAction("ACTION_PAUSE");
            startService(playIntent);
            isPlaying = false;
            closeButton.setVisibility(View.VISIBLE);
        } else {
            playButton.setBackgroundResource(R.mipmap.ing_play);
            Intent playIntent = new Intent(this, AudioServer.class);
            // While firstPlay is set, the service gets ACTION_PLAY with the stored playlist,
            // position and resume time; the flag is cleared by the first progress broadcast with
            // state 1, after which ACTIVITY_PLAY is sent without extras.
            if (MyApplication.firstPlay) {
                playIntent.setAction("ACTION_PLAY");
                // 从Preference中要播放的数据
                String result = playHistoryPrefs.getString("DATA_HISTROY_SDGOOD_LIST", null);
                List<SdGood> sdGoodList = new Gson().fromJson(result, new TypeToken<List<SdGood>>() {
                }.getType());
                int position = playHistoryPrefs.getInt("DATA_HISTROY_SDGOOD_POSITION", 0);
                int currentPlayTime = playHistoryPrefs.getInt("DATA_HISTROY_CURRENT_PLAY_TIME", 0);
                Bundle bundle = new Bundle();
                // putSerializable needs a Serializable, so the cast relies on the list that Gson
                // built being serializable.
                bundle.putSerializable("goodList", (Serializable) sdGoodList);
                bundle.putInt("position", position);
                bundle.putInt("currentPlayTime", currentPlayTime);
                playIntent.putExtras(bundle);
            } else {
                playIntent.setAction("ACTIVITY_PLAY");
            }
            startService(playIntent);
            isPlaying = true;
            // The close icon is shown only while paused, so a playing track cannot be dismissed
            // from the bar.
            closeButton.setVisibility(View.GONE);
        }
    }

    /**
     * The visible tab; set to the home fragment in setupHomeFragment and changed afterwards only
     * in switchFragment.
     */
    private Fragment currentFragment;
    /**
     * Fragment切换
     *
     * @param from 要切换的当前Fragment
     * @param to 要切换的目标Fragment
     * @param tag 目标Fragment的tag标记
     */
    private void switchFragment(Fragment from, Fragment to, String tag) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        // Switching to the fragment already shown does nothing. Otherwise each fragment is added
        // once and later only hidden and shown, so its view state survives tab changes.
        if (currentFragment != to) {
            currentFragment = to;
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            if (!to.isAdded()) { // 如果to没有被添加过，先隐藏当前Fragment，添加下一个Fragment
                transaction.hide(from).add(R.id.fragment_container, to, tag).commit();
            } else { // 隐藏当前的Fragment，显示下一个Fragment
                transaction.hide(from).show(to).commit();
            }
        }
    }

    /**
     * Adds the home fragment under its tag unless the manager already restored it; in that case
     * the commit carries an empty transaction.
     */
    private void setupHomeFragment() {
        if (homeFragment == null) {
            homeFragment = new HomeFragment();
        }
        if (currentFragment == null) {
            currentFragment = homeFragment;
        }
        homeRadio.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        if (!homeFragment.isAdded()) {
            transaction.add(R.id.fragment_container, homeFragment, "HOME_FRAGMENT");
        }
        transaction.commit();
    }

    /**
     * 注销广播、结束服务
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        // Stopping the service when the main screen is destroyed ends playback; unregistering here
        // matches the registration in onCreate.
        stopService(new Intent(this, AudioServer.class));
        unregisterReceiver(playbackReceiver);
    }

    /**
     * 显示升级对话框
     */
    private void showUpdateDialog(String newVersion, String versionUpgradeContent, String apkPath) {
        View view = View.inflate(this, R.layout.dialog_version_update, null);
        TextView versionTitle = (TextView) view.findViewById(R.id.version_title);
        // The update_title format string receives the new version name.
        versionTitle.setText(String.format(getResources().getString(R.string.update_title), newVersion));
        TextView updateContext = (TextView) view.findViewById(R.id.updata_context_text);
        updateContext.setText(versionUpgradeContent);

        Button btn_yes = (Button) view.findViewById(R.id.commit);
        Button btn_no = (Button) view.findViewById(R.id.cancel_btn);

        final Dialog dialog = new Dialog(this, R.style.DialogTheme);
        dialog.setContentView(view);
        dialog.show();

        // Confirming closes the dialog and then starts the APK download from apkPath.
        btn_yes.setOnClickListener((View v) -> {
            dialog.dismiss();
            new ApkDownloadDialog(MainActivity.this).download(apkPath);
        });
        btn_no.setOnClickListener((View v) -> dialog.dismiss());
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A second back press within 2000 ms goes to the default handling; otherwise the time is
        // recorded, a toast shows and the event is consumed. Presses at 0 and 1500 ms exit, while
        // presses at 0 and 2500 ms only show the toast again.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            long pressTime = System.currentTimeMillis();
            if (pressTime - lastBackPressTime < 2000) {
                return super.onKeyDown(keyCode, event);
            }
            lastBackPressTime = pressTime;
            Toast.makeText(this, R.string.app_exit, Toast.LENGTH_SHORT).show();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 检查新版本
     */
    private void checkVersion() {
        // Sends the platform and the installed version code as query parameters.
        Map<String, String> params = new HashMap<>();
        params.put("dev", "android");
        params.put("version", String.valueOf(CommonUtils.getVersionCode(this)));
        ApiClient.getInstance().getWithParams("https://app.example/project/api/checkVersion", params,
                new ApiClient.ResponseCallback() {
                    @Override
                    public void onSuccess(String data) {
                        BaseObjectBean<VersionBean> baseObjectBean = new Gson().fromJson(data,
                                new TypeToken<BaseObjectBean<VersionBean>>() {
                                }.getType());
                        // Only a parsed body with code 1 reaches the handler with data; any other
                        // code, an error status or an exception sends what 1.
                        if (baseObjectBean != null && baseObjectBean.getCode() == 1) {
                            Message message = handler.obtainMessage();
                            message.what = 0;
                            message.obj = baseObjectBean.getData();
                            handler.sendMessage(message);
                        } else {
                            handler.sendEmptyMessage(1);
                        }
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
     * 播放Service服务接收器
     */
    class PlaybackReceiver extends BroadcastReceiver {

        /**
         * Private, so the receiver is only created inside MainActivity.
         */
        private PlaybackReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // The actions are tested with separate ifs, but an intent carries only one action, so
            // at most one branch runs.
            if ("MainActivity.play".equals(action)) { // 播放广播
                albumCover.clearAnimation();
                String albumCoverUrl = intent.getStringExtra("albumCover");
                String goodName = intent.getStringExtra("goodName");
                // The broadcast gives the length in seconds, the same unit as the stored history,
                // so it is multiplied by 1000 before formatting.
                int seekMax = intent.getIntExtra("TOATL_TIME_LENGTH", -1);
                totalTimeText.setText(CommonUtils.formatTime(seekMax * 1000));
                goodNameText.setText(goodName);
                closeButton.setVisibility(View.GONE);
                // The cover, the playing icon and the spin are updated only when the broadcast
                // carries a cover URL.
                if (albumCoverUrl != null) {
                    Picasso.with(MainActivity.this)
                            .load(albumCoverUrl
                                    + CommonUtils.buildThumbnailUrl(DensityUtil.dp2px(45), DensityUtil.dp2px(45)))
                            .into(albumCover);
                    playButton.setBackground(getResources().getDrawable(R.mipmap.ing_play));
                    LinearInterpolator lin = new LinearInterpolator();
                    rotateAnimation.setInterpolator(lin);
                    albumCover.startAnimation(rotateAnimation);
                }
            }

            if ("MainActivity.stop".equals(action)) { // 停止播放
                albumCover.clearAnimation();
                playButton.setBackground(getResources().getDrawable(R.mipmap.stop_play));
                closeButton.setVisibility(View.VISIBLE);
            }

            if ("MainActivity.change".equals(action)) { // 切歌
                LinearInterpolator lin = new LinearInterpolator();
                rotateAnimation.setInterpolator(lin);
                playButton.setBackground(getResources().getDrawable(R.mipmap.ing_play));
                albumCover.startAnimation(rotateAnimation);
            }

            if ("activity.goodsactivity.updata".equals(action)) { // 播放进度更新
                // 当前播放进度
                seekPosition = intent.getIntExtra("seekBarTo", 0);
                int state = intent.getIntExtra("state", 0);
                if (state == 1) {
                    // Clearing firstPlay here means later play clicks on the bar send
                    // ACTIVITY_PLAY instead of resending the whole playlist.
                    if (MyApplication.firstPlay)
                        MyApplication.firstPlay = false;
                    // 更新当前播放时间
                    currentTimeText.setText(CommonUtils.formatTime(seekPosition));
                } else if (state == 2) {
                    currentTimeText.setText(CommonUtils.formatTime(seekPosition));
                } else if (state == 3) {
                    currentTimeText.setText(CommonUtils.formatTime(seekPosition));
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // 处理待跳转的页面
        SharedPreferences spf = getSharedPreferences("loginBk", Context.MODE_PRIVATE);
        int imgtag = spf.getInt("loginBk", 0);
        String imgurl = spf.getString("loginUrl", "");
        if (imgtag == 1) {
            if (imgurl.length() < 4) {
                Bundle bundle = new Bundle();
                bundle.putInt("id", Integer.valueOf(imgurl));
                openActivityWithBundle(AlbumDetailsActivity.class, bundle);
            } else {
                Intent webIntent = new Intent(MainActivity.this, WebViewActivity.class);
                webIntent.putExtra("name", "人生导航");
                webIntent.putExtra("url", imgurl);
                startActivity(webIntent);
            }
            SharedPreferences.Editor spfE = spf.edit();
            spfE.putInt("loginBk", 0);
            spfE.apply();
        }

        // The bar is shown only when a track name is known and the home tab is current.
        if (currentGoodName == null) { // 如果没有此情景，则是空播放
            playLine.setVisibility(View.GONE);
        } else if (currentFragment != null) {
            if (currentFragment == homeFragment) {
                playLine.setVisibility(View.VISIBLE);
            }
        }
    }
}
