/*
 * Plays a local or network media file into a SurfaceView, using one MediaPlayer that is created in
 * onCreate and reused for every playback. The play button turns the typed name into a URL (any
 * text starting with "http") or into a file under external storage. It stores the result in
 * mediaPath and calls startPlayback, which resets the player, binds it to the surface holder and
 * prepares it. The other buttons pause, resume, stop or restart that same player. The surface
 * callback reattaches the display when the surface is recreated, and onDestroy releases the
 * player.
 */
package vip.shishuo.activity;

import android.app.Activity;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import java.io.File;

import vip.shishuo.R;

public class Demo_Media_ComeFrontActivity extends Activity

{

    /**
     * Created once in onCreate and reused. startPlayback resets it instead of building a new one,
     * and onDestroy releases it and sets it to null.
     */
    private MediaPlayer mediaPlayer;

    private SurfaceView surfaceView;

    private EditText fileNameInput;

    /**
     * Holds the absolute file path or URL of the current item. It becomes null after a missing
     * local file is looked up, which stops the reset button from restarting playback.
     */
    private String mediaPath;

    /**
     * Only the pause button sets this flag. isPlaying is false for both a paused player and one
     * that was stopped or never started, so the flag is how that button tells them apart.
     */
    private boolean paused;//是否处于暂停状态

    /**
     * Read in surfaceCreated on the first surface creation only. Playback starts there only when
     * this value is above 0 and mediaPath is not null, and the value then goes back to 0.
     */
    private int pendingSeekPosition;//准备播放时的起始位置

    private boolean firstSurfaceCreation = true;//是不是第一次创建SurfaceView的Holder

    public void onCreate(Bundle savedInstanceState)

    {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.demo_media_comefrontactivity);

        //播放按钮的事件监听

        ((Button) this.findViewById(R.id.playbutton)).

                setOnClickListener(clickListener);

        //暂停按钮的事件监听

        ((Button) this.findViewById(R.id.pausebutton)).

                setOnClickListener(clickListener);

        //停止按钮的事件监听

        ((Button) this.findViewById(R.id.stopbutton)).

                setOnClickListener(clickListener);

        ((Button) this.findViewById(R.id.resetbutton)).setOnClickListener(clickListener);

        this.mediaPlayer = new MediaPlayer();//创建MediaPlayer对象

        this.fileNameInput = (EditText) this.findViewById(R.id.filename);

        surfaceView = (SurfaceView) this.findViewById(R.id.surfaceView);

        //固定SurfaceView的分辨率

        surfaceView.getHolder().setFixedSize(176, 144);

        surfaceView.getHolder().setKeepScreenOn(true);

        //为SurfaceView添加一个状态监听

        surfaceView.getHolder().addCallback(new SurfaceCallback());

    }

    //各按钮被按下的事件侦听函数

    View.OnClickListener clickListener = new View.OnClickListener() {

        public void onClick(View v)

        {

            switch (v.getId()) {

                case R.id.playbutton://播放按钮

                    //输入的文件名

                    String filenameString = fileNameInput.getText().toString();

                    //网络文件

                    if (filenameString.startsWith("http")) {

                        // Input starting with "http" goes to the player unchanged, with no
                        // existence check. A name such as "http_clip.mp4" is also treated as a
                        // network path.
                        mediaPath = filenameString;

                        startPlayback(0);

                    } else {

                        //获得sd卡指定文件

                        File file = new File(Environment.getExternalStorageDirectory(), filenameString);

                        //存在就播放

                        if (file.exists()) {

                            //本地文件

                            mediaPath = file.getAbsolutePath();

                            // A relative name such as "movie.mp4" becomes the absolute path of
                            // that file in the external storage root.
                            startPlayback(0);

                        } else {

                            // Cleared so that a later press of the reset button does not replay an
                            // older file.
                            mediaPath = null;

                            //显示文件不存在

                            Toast.makeText(Demo_Media_ComeFrontActivity.this, "文件不存在",

                                    Toast.LENGTH_SHORT).show();

                        }

                    }

                    break;

                case R.id.pausebutton://暂停按钮

                    //正在播放就暂停

                    if (mediaPlayer.isPlaying()) {

                        mediaPlayer.pause();//暂停保留已经播放的位置

                        paused = true;

                    }

                    //暂停中就继续播放

                    else if (paused) {

                        // start continues from the position that pause kept.
                        mediaPlayer.start();

                        paused = false;

                    }

                    break;

                case R.id.stopbutton://停止播放按钮

                    if (mediaPlayer.isPlaying()) {

                        // Stop applies only while playing. After stop, the player can play again
                        // only once startPlayback has reset and prepared it.
                        mediaPlayer.stop();

                    }

                    break;

                case R.id.resetbutton:

                    //正在播放就跳转到最开始播放

                    if (mediaPlayer.isPlaying()) {

                        // While playing, reset only seeks to 0 and leaves, without reloading the
                        // source.
                        mediaPlayer.seekTo(0);

                        break;

                    }

                    //之前播放过的就重新播放

                    if (mediaPath != null) {

                        // Otherwise a known mediaPath is loaded again from the start, which also
                        // covers a stopped player.
                        startPlayback(0);

                    }

                    break;

            }

        }

    };

    @Override

    protected void onDestroy()

    {

        // Releases the native player before the activity is torn down; the field is set to null
        // afterwards.
        mediaPlayer.release();

        mediaPlayer = null;//释放后置null

        super.onDestroy();

    }

    //播放

    private void startPlayback(int seekTo)

    {

        try {

            // reset puts the reused player back in its idle state, whatever the last playback left
            // it in, because setDataSource requires that state.
            mediaPlayer.reset();//立即重置

            //设置要播放文件的路径

            mediaPlayer.setDataSource(mediaPath);

            //把要播放的视频图像绑定到SurfaceView的holder

            this.mediaPlayer.setDisplay(surfaceView.getHolder());

            //准备播放

            mediaPlayer.prepare();

            //准备完成后开始播放并跳转到指定位置

            mediaPlayer.setOnPreparedListener(new PreparedListener(seekTo));

        } catch (Exception e) {

            // A failure to set the source or to prepare is only printed. mediaPath stays set, so
            // the reset button can try again.
            e.printStackTrace();

        }

    }

    /**
     * Surface lifecycle hooks. The first creation may resume a pending position, and later
     * creations attach the player to the new holder.
     */
    final class SurfaceCallback implements SurfaceHolder.Callback

    {

        @Override

        public void surfaceChanged(SurfaceHolder holder, int format, int width,

                                   int height) {

        }

        @Override

        public void surfaceCreated(SurfaceHolder holder)

        {

            //第一次创建时，如果有待恢复的播放位置就从该位置开始播放

            if (firstSurfaceCreation) {

                firstSurfaceCreation = false;//第一次创建处理完毕以后就不是第一次创建了

                if (pendingSeekPosition > 0 && mediaPath != null) {//从之前的位置继续播放

                    startPlayback(pendingSeekPosition);

                    pendingSeekPosition = 0;

                }

            } else {

                //再次创建时更新holder的引用，否则之前的holder的引用已经失效了

                try {

                    mediaPlayer.setDisplay(surfaceView.getHolder());

                } catch (Exception ex) {

                    // A failure to attach the display is only logged; playback state is not
                    // changed.
                    Log.i("----", "e" + ex.getMessage());

                }

            }

        }

        @Override

        public void surfaceDestroyed(SurfaceHolder holder)

        {

        }

    }

    /**
     * Carries the start offset into the prepared callback. startPlayback registers it after
     * calling prepare.
     */
    final class PreparedListener implements MediaPlayer.OnPreparedListener

    {

        private int seekPosition;

        public PreparedListener(int seekPosition)

        {

            this.seekPosition = seekPosition;

        }

        public void onPrepared(MediaPlayer mp)

        {

            //当资源准备以后就开始播放

            mediaPlayer.start();

            // A position of 0 leaves playback at the beginning with no seek. For example, 5000
            // starts playback and then jumps to the 5-second mark.
            if (seekPosition > 0) {

                //直接跳转到之前的播放位置

                mediaPlayer.seekTo(seekPosition);

            }

        }

    }

}
