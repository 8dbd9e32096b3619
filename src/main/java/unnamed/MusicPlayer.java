/*
 * Process-wide holder of playback state. Its fields are public and are read and written directly,
 * with no locking.
 */
package unnamed;

import android.media.MediaPlayer;
import android.view.SurfaceView;

import java.util.List;

import vip.shishuo.model.SdGood;

/**
 * 播放器状态：AudioServer 写入，播放界面和通知栏读取
 * playState: 0 加载中, 1 播放中, 2 暂停, 3 停止或播放完
 */
public class MusicPlayer {
    /**
     * Created lazily in the synchronized getInstance, so all callers share one object.
     */
    private static MusicPlayer instance;
    public boolean videoEnabled;
    public SurfaceView surfaceView;
    public MediaPlayer mediaPlayer;
    public boolean prepared;
    public List<SdGood> goodList;
    public int position;
    /**
     * Starts at 3, so a fresh holder reads as stopped.
     */
    public int playState = 3;

    public static synchronized MusicPlayer getInstance() {
        if (instance == null) {
            instance = new MusicPlayer();
        }
        return instance;
    }

    public SdGood getCurrentGood() {
        // Returns null when there is no list or the position is outside it; for example, position
        // 3 in a 3-item list gives null.
        return goodList == null || position < 0 || position >= goodList.size() ? null : goodList.get(position);
    }

    public int getPlayState() {
        return playState;
    }

    /** 当前播放位置（毫秒） */
    public int getCurrentPosition() {
        // mediaPlayer is queried only once prepared is true; before that, the position reads 0.
        return prepared ? mediaPlayer.getCurrentPosition() : 0;
    }
}
