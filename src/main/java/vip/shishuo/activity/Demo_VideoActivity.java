/*
 * Plays the video described by an SdGood passed in the launching intent, starting at the
 * "currentPlayTime" millisecond offset if one is given. startPlayback builds a new MediaPlayer
 * each time and prepares it asynchronously. When preparation finishes, it attaches the player to
 * the SurfaceView, starts at the requested offset and launches a thread that copies the position
 * into the seek bar every 500 ms while playing is true. The buttons call startPlayback,
 * togglePause, replay and stopPlayback on the shared player field. The surface callback saves the
 * position when the surface goes away and restarts from it when the surface returns. The player is
 * released on completion, on stop while playing, on error and on destroy.
 */
package vip.shishuo.activity;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.webkit.URLUtil;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.Toast;

import java.io.File;

import vip.shishuo.R;
import vip.shishuo.base.BaseActivity;
import vip.shishuo.model.Constant;
import vip.shishuo.model.SdGood;
import vip.shishuo.view.ActionBarView;

public class Demo_VideoActivity extends BaseActivity {

    // 作为Log中用于区别信息的标志
    private final String TAG = "main";
    // 要播放的视频
    private SdGood good;

    /**
     * Start offset in milliseconds, read from the "currentPlayTime" extra; it is 0 when the extra
     * is absent.
     */
    private int resumePosition;

    // 拖动条实现视频的跳转等
    private SeekBar seekBar;

    // MediaPlayer的实例
    private MediaPlayer mediaPlayer;

    // 用于播放和暂停
    private Button playButton = null;
    private Button pauseButton = null;
    private Button replayButton = null;
    private Button stopButton = null;

    // 播放界面
    private SurfaceView surfaceView;

    // 在需要的时候使进度条自动前进
    private boolean playing = false;

    /**
     * Set in surfaceDestroyed only while playing. surfaceCreated restarts from it only when it is
     * above 0 and then clears it to 0, so a surface lost while paused or stopped resumes nothing.
     */
    private int savedPosition = 0;

    private ActionBarView titleBar;

    // basePath代表着要播放的视频的基本路径--绝对路径
    String basePath = Constant.DOWN_LOAD_ABSOLUTE_PATH;

    @Override
    public void setStatusBarView(View statusBarView) {
        statusBarView.setBackgroundColor(getResources().getColor(R.color.transparent));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video);

        // 获取界面组件
        initViews();

        Bundle bundle = this.getIntent().getExtras();
        good = (SdGood) bundle.getSerializable("sdGood");
        // The extras must be present and hold "sdGood".
        resumePosition = bundle.getInt("currentPlayTime",0);
        // initViews must bind the views first, because the playback listeners use the seek
        // bar, the surface and the play button.
        startPlayback(resumePosition);
    }

    public void initViews() {
        titleBar = findViewById(R.id.video_title);
        titleBar.configure("视频播放", null, 0, -1, -1, clickListener);

        seekBar = (SeekBar) this.findViewById(R.id.seekBar);
        // 获得播放界面
        surfaceView = (SurfaceView) this.findViewById(R.id.sv);

        // 设置播放，暂停，继续，停止按钮事件侦听
        playButton = (Button) this.findViewById(R.id.btn_play);
        pauseButton = (Button) this.findViewById(R.id.btn_pause);
        replayButton = (Button) this.findViewById(R.id.btn_replay);
        stopButton = (Button) this.findViewById(R.id.btn_stop);

        playButton.setOnClickListener(clickListener);
        pauseButton.setOnClickListener(clickListener);
        replayButton.setOnClickListener(clickListener);
        stopButton.setOnClickListener(clickListener);

        // 为surfaceView添加一个状态监听
        surfaceView.getHolder().addCallback(surfaceCallback);

        // 为进度条添加拖动监听事件
        seekBar.setOnSeekBarChangeListener(seekListener);
        surfaceView.getHolder().setKeepScreenOn(true);
    }

    // 监听surface的改变，并把状态写入日志
    private SurfaceHolder.Callback surfaceCallback = new SurfaceHolder.Callback() {
        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            Log.i(TAG, "SurfaceHolder 被销毁");
            // surface销毁时记录播放位置并停止播放
            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                // Saved before stop, because a stopped player has to be prepared again;
                // surfaceCreated later restarts from this value.
                savedPosition = mediaPlayer.getCurrentPosition();
                mediaPlayer.stop();
            }
        }

        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            Log.i(TAG, "SurfaceHolder 被创建");
            // On the first creation savedPosition is still 0, so nothing starts here; onCreate has
            // already called startPlayback.
            if (savedPosition > 0) {
                startPlayback(savedPosition);
                savedPosition = 0;
            }
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width,
                                   int height) {
            Log.i(TAG, "SurfaceHolder 大小被改变");
        }
    };

    // 播放
    protected void startPlayback(int seekTo) {
        // The existence check and setDataSource both use this path, while basePath is only written
        // to the log.
        String path = good.getUrlPath();
        Log.i("路径是->", basePath + ",path->" + path);
        File file = new File(path);
        // A local item's file must exist; a network URL is left to the player.
        if (!URLUtil.isNetworkUrl(path) && !file.exists()) {
            Toast.makeText(Demo_VideoActivity.this, "视频文件路径错误", Toast.LENGTH_SHORT).show();
            return;
        }
        try {
            if (mediaPlayer != null) mediaPlayer.release(); // the previous player is replaced
            // 实例化mediaPlayer对象
            mediaPlayer = new MediaPlayer();
            // 设置流的类型，音乐
            mediaPlayer.setAudioStreamType(android.media.AudioManager.STREAM_MUSIC);
            // 设置要播放的文件
            mediaPlayer.setDataSource(good.getUrlPath());
            Log.i(TAG, "开始装载");
            // 准备播放
            mediaPlayer.prepareAsync();
            // 为mp设置异步加载事件侦听
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

                public void onPrepared(MediaPlayer mp) {
                    Log.i(TAG, "装载完成");
                    // 把要播放的视频画面输出到surfaceView的holder
                    mediaPlayer.setDisplay(surfaceView.getHolder());
                    // 开始播放
                    mediaPlayer.start();
                    // seekTo runs after start. With 0 it jumps to the beginning; with 120000 it
                    // resumes two minutes in.
                    mediaPlayer.seekTo(seekTo);

                    // 设置进度条的最大长度
                    seekBar.setMax(mediaPlayer.getDuration());
                    // 开启一个线程让进度条前进
                    /*
                     * 这里要说一下，进度条的最大长度和当前的进度是以毫秒为单位的 而设置时间我们通常都用多少秒多少分，所以这个地方要注意
                     */
                    new Thread() {
                        @Override
                        public void run() {
                            int current;
                            try {
                                // The flag is set inside the thread, so each prepared playback
                                // starts its own updater. stopPlayback, replay, onError and
                                // onDestroy clear the flag, which ends every running loop.
                                playing = true;
                                while (playing) {
                                    // Both the seek bar max and the position are in milliseconds,
                                    // so the position is used as progress directly. For example,
                                    // 30000 out of a max of 60000 shows the bar half full.
                                    current = mediaPlayer.getCurrentPosition();
                                    seekBar.setProgress(current);
                                    sleep(500L);
                                }
                            } catch (Exception e) {
                                // Any exception, including one thrown by the player, ends the loop
                                // and is only printed.
                                e.printStackTrace();
                            }
                        }
                    }.start();
                    // 播放开始后播放按钮不可用
                    playButton.setEnabled(false);
                }
            });
            // 播放完毕的事件处理
            mediaPlayer
                    .setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        public void onCompletion(MediaPlayer mp) {
                            // Re-enabled so the user can start the same item again. The finished
                            // player is then released and the field set to null, so later handlers
                            // see null.
                            playButton.setEnabled(true);
                            if (mediaPlayer != null) {
                                mediaPlayer.release();
                                mediaPlayer = null;
                            }
                        }
                    });
            // 发生错误时，重新播放
            mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    // The failed player is released here and the error reported as handled, so
                    // the completion listener does not release the new player.
                    mp.release();
                    // startPlayback checks the path again and builds a new player that starts from
                    // position 0.
                    startPlayback(0);
                    playing = false;// 让进度条停下来
                    return true;
                }
            });
        } catch (Exception e) {
            // Setup failures are only printed; the newly created player stays in the field.
            e.printStackTrace();
        }
    }

    // 重播
    protected void replay() {
        // A replay without reloading works only while playing. In any other state, the progress
        // flag is cleared and a new player starts from 0.
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            // 如果正在播放，从头开始播放
            mediaPlayer.seekTo(0);
            Toast.makeText(this, "重新播放", Toast.LENGTH_SHORT).show();
            pauseButton.setText("暂停");
            return;
        }
        playing = false;// 让进度条停下来
        startPlayback(0);
    }

    // 设置进度条的拖动监听
    private SeekBar.OnSeekBarChangeListener seekListener = new SeekBar.OnSeekBarChangeListener() {

        public void onStopTrackingTouch(SeekBar seekBar) {
            // 当拖动停止后，播放也前进到指定位置
            int dest = seekBar.getProgress();
            // Seeks only while playing. A drag while paused or with no player moves the bar but
            // not the playback, and while paused the updater thread moves the bar back to the real
            // position.
            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                // 如果正在播放并且播放视频不为空
                mediaPlayer.seekTo(dest);
            }
        }

        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        public void onProgressChanged(SeekBar seekBar, int progress,
                                      boolean fromUser) {
        }
    };

    // 暂停和继续
    protected void togglePause() {
        // 已暂停就继续播放，之后修改为暂停
        if (pauseButton.getText().toString().trim().equals("继续")) {
            // The button label doubles as the paused state: 继续 means paused, and 暂停 means playing
            // or idle.
            pauseButton.setText("暂停");
            // 继续播放
            mediaPlayer.start();
            Toast.makeText(this, "继续播放", Toast.LENGTH_SHORT).show();
            return;
        }
        // 如果正在播放就暂停，然后可以点击继续
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            pauseButton.setText("继续");
            Toast.makeText(this, "暂停播放", Toast.LENGTH_SHORT).show();
        }
    }

    // 实现按钮的事件监听
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_play: {
                    // 开始播放
                    Demo_VideoActivity.this.startPlayback(0);
                    break;
                }
                case R.id.btn_pause: {
                    // 暂停
                    Demo_VideoActivity.this.togglePause();
                    break;
                }
                case R.id.btn_replay: {
                    // 重播
                    Demo_VideoActivity.this.replay();
                    break;
                }
                case R.id.btn_stop: {
                    // 停止播放
                    Demo_VideoActivity.this.stopPlayback();
                    break;
                }
                // img_back belongs to the title bar, which initViews configures with this same
                // listener; pressing it closes the activity.
                case R.id.img_back:
                    finish();
                    break;
            }
        }
    };

    @Override
    public void onDestroy() {
        // Clearing the flag first ends the progress thread's loop before the player is released.
        playing = false;// 让进度条停下来
        if (mediaPlayer != null) mediaPlayer.release();
        mediaPlayer = null;
        super.onDestroy();
    }

    /**
     * Does nothing unless the video is playing, so a paused video is neither stopped nor released
     * here.
     */
    protected void stopPlayback() {
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            // 正在播放就停止播放
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
            // Re-enabled because onPrepared disabled it. A later start builds a fresh player,
            // since this one has been released.
            playButton.setEnabled(true);
            playing = false;// 让进度条停下来
        }
    }

}
