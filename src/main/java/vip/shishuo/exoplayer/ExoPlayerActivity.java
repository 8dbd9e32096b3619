/*
 * Plays one video from the intent's urlPath with an ExoPlayer instance, above a two-tab pager of
 * course intro and comment fragments, and offers fullscreen, comment and share actions. onCreate
 * reads the intent extras first because the action bar, the tab fragments and the player all
 * depend on them. It then builds the views and starts playback, and onDestroy releases the player.
 * Clicks from the action bar and the comment button go through one listener to handleClick. The
 * share button fetches share figures over the network and reports the outcome to a Handler, which
 * opens the share dialog only on success.
 */
package vip.shishuo.exoplayer;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;

import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import android.support.design.widget.TabLayout;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import unnamed.ApiClient;
import unnamed.CourseIntroFragment;
import unnamed.ShareDialog;
import vip.shishuo.model.Constant;
import vip.shishuo.base.BaseActivity;
import vip.shishuo.fragment.albumdetailsfragment.EvaFragment;

import vip.shishuo.R;
import vip.shishuo.index.activity.OrderCommentActivity;
import vip.shishuo.model.BaseObjectBean;
import vip.shishuo.model.BaseSdShareDataBean;
import vip.shishuo.model.SdShareData;
import vip.shishuo.model.UrlConstans;
import vip.shishuo.view.ActionBarView;

public class ExoPlayerActivity extends BaseActivity {
    private Context context;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private ExoPlayerPagerAdapter pagerAdapter;
    private List<Fragment> fragments;
    /**
     * Tab titles, in the same order as fragments; the pager adapter's getCount uses this array's
     * length, so both must keep the same number of entries.
     */
    private String[] titles = {"课程介绍", "精选评论"};

    private ActionBarView actionBar;
    private ImageView evaluateButton;

    private PlayerView playerView;
    private ImageButton fullscreenButton;
    /**
     * Boxed flag that starts false in the constructor and is read and flipped only by
     * toggleFullscreen; onConfigurationChanged never updates it, so a rotation alone leaves it
     * unchanged.
     */
    private Boolean fullscreen;

    private RelativeLayout playerViewParent;

    /**
     * Missing int extras fall back to 0; albumId and goodId are passed to both tab fragments and
     * to the comment screen.
     */
    private int albumId;
    private int goodId;
    private String urlPath;
    private String goodName;
    private String albumName;
    /**
     * Stays null when the intent carries no sdShareData; loadShareData and onShareMessage both
     * check it before using it.
     */
    private SdShareData shareData;

    /**
     * Building the listeners here makes them non-null by the time onCreate binds them to views.
     * The handler is tied to the looper of the thread that constructs the activity, so
     * onShareMessage runs there.
     */
    public ExoPlayerActivity() {
        context = this;
        fullscreen = false;
        fullscreenClickListener = (view) -> {
            toggleFullscreen(view);
        };
        clickListener = (view) -> {
            handleClick(view);
        };

        handler = new Handler((msg) -> {
            return onShareMessage(msg);
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, or the platform throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_exoplayer);

        Intent intent = getIntent();
        albumId = intent.getIntExtra("albumId", 0);
        goodId = intent.getIntExtra("goodId", 0);
        urlPath = intent.getStringExtra("urlPath");
        goodName = intent.getStringExtra("goodName");
        albumName = intent.getStringExtra("albumName");
        shareData = (SdShareData) intent.getSerializableExtra("sdShareData");

        // initActionBar also looks up playerViewParent, which onConfigurationChanged later
        // resizes, so it must run before any configuration change arrives.
        initActionBar();
        initTabs();

        fullscreenButton = findViewById(R.id.exo_fullscreen_button);
        fullscreenButton.setOnClickListener(fullscreenClickListener);

        playerView = findViewById(R.id.exo_player);
        initPlayer();
    }

    /**
     * Each tap asks for the opposite of the current state and then flips the flag. For example,
     * from false the first tap enters fullscreen landscape and stores true, and the next tap
     * returns to portrait. reverse is always false from here.
     */
    private void toggleFullscreen(View view) {
        if (fullscreen) {
            setFullscreen(false, false);
        } else {
            setFullscreen(true, false);
        }
        fullscreen = !fullscreen;
    }

    /**
     * 全屏切换
     */
    private void setFullscreen(boolean open, boolean reverse) {
        if (open) {
            fullscreenButton.setImageResource(R.mipmap.un_fullscreen);
            // FLAG_FULLSCREEN hides the status bar; the clearFlags call in the other branch shows
            // it again.
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            if (reverse) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
            } else {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }
        } else {
            fullscreenButton.setImageResource(R.mipmap.full_screen);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            if (reverse) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
            } else {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        }
    }


    /**
     * Init PlayerView
     */
    private SimpleExoPlayer player;

    /**
     * The player created here is the one onDestroy releases. onCreate always runs this, so
     * player is non-null there.
     */
    private void initPlayer() {
        player = new SimpleExoPlayer.Builder(context).build();
        playerView.setPlayer(player);

        // The user agent built from the context and the given name goes out with the HTTP requests
        // made by this factory's data sources.
        DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(context,
                Util.getUserAgent(context, "myExoPlayer"));

        // A progressive source reads the URL as one media file rather than as an adaptive stream
        // manifest.
        ProgressiveMediaSource videoSource =
                new ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(Uri.parse(urlPath));

        // Because playWhenReady is set before prepare, playback starts on its own once enough has
        // buffered.
        player.setPlayWhenReady(true);
        player.prepare(videoSource);
    }

    private void initActionBar() {
        actionBar = findViewById(R.id.mv_actionbar);
        // The album name is the title and the share selector is the right-hand icon; handleClick
        // tells the back and right-hand clicks apart by the ids img_back and img_right.
        actionBar.configure(albumName, "", 0, R.drawable.selector_share, -1, clickListener);
        playerViewParent = findViewById(R.id.exo_player_view_parent);
        evaluateButton = findViewById(R.id.mv_bottom_eva);
        evaluateButton.setOnClickListener(clickListener);
    }

    private void initTabs() {
        tabLayout = findViewById(R.id.mv_tablayout);
        viewPager = findViewById(R.id.mv_viewpager);
        pagerAdapter = new ExoPlayerPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        tabLayout.setupWithViewPager(viewPager);

        // The list is filled after the adapter is attached, and notifyDataSetChanged makes the
        // pager ask for items again. Index 0 must stay the intro and index 1 the comments, so that
        // they match titles.
        fragments = new ArrayList<>();
        fragments.clear();
        fragments.add(CourseIntroFragment.newInstance(albumId, goodId));
        fragments.add(EvaFragment.newInstance(String.valueOf(albumId), String.valueOf(goodId)));
        pagerAdapter.notifyDataSetChanged();
    }

    @Override
    public void onConfigurationChanged(Configuration config) {
        super.onConfigurationChanged(config);
        Configuration newConfig = getResources().getConfiguration();
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            actionBar.setVisibility(View.GONE);
            ViewGroup.LayoutParams playerLayoutParams = playerViewParent.getLayoutParams();
            playerLayoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            playerLayoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
        }
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            actionBar.setVisibility(View.VISIBLE);
            ViewGroup.LayoutParams playerLayoutParams = playerViewParent.getLayoutParams();
            playerLayoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            playerLayoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Frees the decoder and network resources of the player built in initPlayer.
        player.release();
    }


    /**
     * 按钮点击事件监听器
     */
    private View.OnClickListener fullscreenClickListener;
    private View.OnClickListener clickListener;
    /**
     * Built in the constructor with onShareMessage as its callback; loadShareData's callbacks post
     * to it.
     */
    private Handler handler;

    /**
     * A token header is sent only when a non-empty token is stored; otherwise header stays null.
     * The toast is cancelled on every outcome. Only a response with code 1, with share data from
     * the intent, sends message 10;
     * anything else, including an unparsable body, sends 1, which onShareMessage ignores.
     */
    private void loadShareData() {
        Toast toast = Toast.makeText(this, "正在加载...", Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();

        // An empty string stands for no stored token, which the line below checks.
        String userToken = getSharedPreferences("ShiShuoUserData", MODE_PRIVATE).getString("token", "");
        Map<String, String> params = new HashMap<>();
        params.put("type", "1");
        Map<String, String> header = "".equals(userToken) ? null : new HashMap<>();
        if (header != null) {
            header.put("API_KEY_ADL", userToken);
        }
        ApiClient.getInstance().getWithHeaders(UrlConstans.GET_SHARE_MODEL, params, header,
                new ApiClient.ResponseCallback() {
                    @Override
                    public void onSuccess(String response) {
                        toast.cancel();
                        Log.i("----share response", response);
                        Gson jsonParser = new Gson();
                        // Gson needs the TypeToken subclass to keep the nested generic type; a
                        // plain class literal would lose BaseSdShareDataBean.
                        BaseObjectBean<BaseSdShareDataBean> data = jsonParser.fromJson(response,
                                new TypeToken<BaseObjectBean<BaseSdShareDataBean>>() {
                                }.getType());
                        if (data != null && data.getCode() == 1 && ExoPlayerActivity.this.shareData != null) {
                            BaseSdShareDataBean sdShareData = data.getData();
                            SdShareData shareData = sdShareData.getShareModel();
                            // Only the invite rate and gain money are copied into the share object
                            // from the intent; its other fields keep the values the caller passed
                            // in.
                            ExoPlayerActivity.this.shareData.setShareInviteRate(shareData.getShareInviteRate());
                            ExoPlayerActivity.this.shareData.setShareGainMoney(shareData.getShareGainMoney());
                            // Posting a message, rather than opening the dialog here, leaves the
                            // dialog to be shown by onShareMessage on the handler's looper thread.
                            handler.sendEmptyMessage(10);
                        } else {
                            handler.sendEmptyMessage(1);
                        }
                    }

                    @Override
                    public void onError(int code) {
                        toast.cancel();
                        handler.sendEmptyMessage(1);
                    }

                    @Override
                    public void onFailure(Exception e) {
                        toast.cancel();
                        handler.sendEmptyMessage(1);
                    }
                });
    }


    /**
     * Dispatches by view id. Back closes the screen, the right-hand action bar view loads the
     * share data, and the bottom comment button opens the comment screen with type 2 plus the
     * album and good ids. Other ids are ignored.
     */
    private void handleClick(View view) {
        switch (view.getId()) {
            case R.id.img_back:
                finish();
                break;

            case R.id.img_right:
                loadShareData();
                break;
            case R.id.mv_bottom_eva:
                Intent evaIntent = new Intent(context, OrderCommentActivity.class);
                evaIntent.putExtra("type", 2);
                evaIntent.putExtra("albumId", albumId);
                evaIntent.putExtra("goodId", goodId);
                startActivity(evaIntent);
                break;
            default:
                break;
        }
    }

    /**
     * Only message 10 with non-null share data opens the dialog; it uses a fresh API object
     * created for Constant.APP_ID. Every path returns false.
     */
    private boolean onShareMessage(Message msg) {
        switch (msg.what) {
            case 10:
                if (shareData == null) return false;
                IWXAPI wxapi = WXAPIFactory.createWXAPI(this, Constant.APP_ID);

                ShareDialog shareHelper = new ShareDialog(this, shareData, wxapi);
                shareHelper.show("ExoPlayActivity", "", 1);
                break;

            default:
                return false;
        }
        return false;
    }

    /**
     * Pages come from the outer fragments list and titles array. Because getCount uses
     * titles.length, the list must hold at least that many fragments by the time the pager asks
     * for items.
     */
    class ExoPlayerPagerAdapter extends FragmentPagerAdapter {

        private ExoPlayerPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int i) {
            return fragments.get(i);
        }

        @Override
        public int getCount() {
            return titles.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }
    }
}
