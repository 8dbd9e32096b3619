/*
 * Plays a list of goods in a service: a play command stores the list and position, play asks the
 * server about the current good, load sets the data source and a listening limit, and onPrepared
 * starts playback, saves history and starts the ticker. Shared state lives in the MusicPlayer
 * singleton (list, position, prepared flag, playState: 0 while a server check is pending, 1
 * playing, 2 paused, 3 stopped) and in startAt, limit and albumLoaded. Network replies are posted
 * to the main-thread handler before touching that state, and load drops a reply whose good is no
 * longer current.
 */
package vip.shishuo.server;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.ApiClient;
import unnamed.MusicNotificationReceiver;
import unnamed.MusicPlayer;
import unnamed.PlayHistoryItem;
import unnamed.PlayHistoryStore;

import vip.shishuo.model.BaseObjectBean;
import vip.shishuo.model.SdGood;
import vip.shishuo.model.SdGoodAlbumDetails;

/**
 * 播放服务：播放给定的节目列表，发送播放状态广播，记录播放历史，驱动通知栏。
 * 上一集/下一集在整张专辑中移动：列表还不是专辑的全部节目时，先向服务器取专辑。
 * 未购买且专辑不免费的节目只能播放前 freeTime 秒（以服务器按用户 token 返回的数据为准）。
 */
public class AudioServer extends Service implements MediaPlayer.OnPreparedListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnBufferingUpdateListener {

    /**
     * Singleton whose list, position, prepared flag and playState this service writes on every
     * transition.
     */
    private MusicPlayer player = MusicPlayer.getInstance();
    private MediaPlayer mediaPlayer;
    private MusicNotificationReceiver notificationReceiver;
    /**
     * Main-looper handler: network replies are posted here so player state is only changed on the
     * main thread, and the ticker runs on it.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Sent as the API_KEY_ADL header on both server requests.
     */
    private String token;
    private int startAt;//准备好后跳到的位置（毫秒）
    private int limit = -1;//可播放到的位置（毫秒），-1 不限
    /**
     * Last buffering percent, 0 to 100, from the player; reset to 0 when a new good is prepared.
     */
    private int percent;
    private boolean albumLoaded;//goodList 已是当前专辑的全部节目

    /**
     * Broadcasts progress about once a second while playing; with a limit it shortens the wait to
     * land on it, e.g. pos 28500 and limit 30000 waits 1000, pos 29600 waits 400.
     */
    private Runnable ticker = new Runnable() {
        @Override
        public void run() {
            int pos = mediaPlayer.getCurrentPosition();
            // Trial end: pauses but reports state 3, not 2, so resume refuses it and a later
            // ACTIVITY_PLAY calls play instead; returning without reposting ends the ticker.
            if (limit >= 0 && pos >= limit) {
                // 试听结束
                mediaPlayer.pause();
                player.playState = 3;
                sendUpdate();
                sendBroadcast(new Intent("MainActivity.stop"));
                notifyChange();
                return;
            }
            sendUpdate();
            handler.postDelayed(this, limit < 0 ? 1000 : Math.min(1000, limit - pos));
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        // One MediaPlayer for the service's whole life; each new good reuses it after reset.
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnCompletionListener(this);
        mediaPlayer.setOnBufferingUpdateListener(this);
        // Published in the singleton and cleared again in onDestroy.
        player.mediaPlayer = mediaPlayer;
        player.prepared = false;
        player.playState = 3;
        notificationReceiver = new MusicNotificationReceiver(this);
    }

    @Override
    @SuppressWarnings("unchecked")
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent gives a null action, which matches no branch.
        String action = intent == null ? null : intent.getAction();
        if ("ACTION_PLAY".equals(action)) {
            List<SdGood> goodList = (List<SdGood>) intent.getSerializableExtra("goodList");
            // A missing or empty list is ignored and current playback continues.
            if (goodList != null && !goodList.isEmpty()) {
                // Copied into a new list, so replacing entries in load does not touch the sender's
                // list.
                player.goodList = new ArrayList<>(goodList);
                player.position = intent.getIntExtra("position", 0);
                // A new list is not yet known to be the whole album, so the next step forward or
                // back loads it first.
                albumLoaded = false;
                // Resume point in ms, applied once in onPrepared.
                startAt = intent.getIntExtra("currentPlayTime", 0);
                token = intent.getStringExtra("token");
                // Falls back to the token saved in the ShiShuoUserData preferences, or empty.
                if (token == null || token.isEmpty()) {
                    token = getSharedPreferences("ShiShuoUserData", MODE_MULTI_PROCESS).getString("token", "");
                }
                play();
            }
        } else if ("ACTIVITY_PLAY".equals(action)) {
            // State 3 means stopped or trial ended, so the good is checked and loaded again;
            // resume only acts from state 2.
            if (player.playState == 3) {
                play();
            } else {
                resume();
            }
        } else if ("ACTION_PAUSE".equals(action)) {
            pause();
        } else if ("ACTION_NEXT".equals(action)) {
            playNext();
        } else if ("ACTION_PREVIOUS".equals(action)) {
            playPrevious();
        } else if ("ACTION_TO".equals(action)) {
            seekTo(intent.getIntExtra("seekTo", 0));
        } else if ("ACTION_STOP".equals(action)) {
            stop();
        }
        // The system does not restart the service on its own if it is killed.
        return START_NOT_STICKY;
    }

    /** 从头（或 startAt）播放当前节目：先向服务器确认是否已购买及试听时长 */
    public void play() {
        final SdGood good = player.getCurrentGood();
        if (good == null) {
            return;
        }
        // Stops progress ticks before reset, so the ticker never reads a reset player.
        handler.removeCallbacks(ticker);
        mediaPlayer.reset();
        player.prepared = false;
        // Marks the pending server check; load proceeds only while the state is still 0.
        player.playState = 0;
        Map<String, String> params = new HashMap<>();
        params.put("id", String.valueOf(good.getId()));
        Map<String, String> headers = new HashMap<>();
        // The header is sent even when empty.
        headers.put("API_KEY_ADL", token == null ? "" : token);
        ApiClient.getInstance().getWithHeaders("https://app.example/project/api/getGoods", params, headers, new ApiClient.ResponseCallback() {
            @Override
            public void onSuccess(String result) {
                SdGood data = null;
                try {
                    // Parse errors are caught, so a bad reply takes the same path as a failed
                    // request: load gets null and nothing plays.
                    BaseObjectBean<SdGood> bean = new Gson().fromJson(result, new TypeToken<BaseObjectBean<SdGood>>() {
                    }.getType());
                    if (bean != null && bean.getCode() == 1) {
                        data = bean.getData();
                    }
                } catch (RuntimeException e) {
                    e.printStackTrace();
                }
                final SdGood checked = data;
                // Every outcome posts load to the main-thread handler.
                handler.post(() -> load(good, checked));
            }

            @Override
            public void onError(int httpCode) {
                handler.post(() -> load(good, null));
            }

            @Override
            public void onFailure(Exception e) {
                handler.post(() -> load(good, null));
            }
        });
    }

    /** data 为服务器数据；取不到时不播放 */
    private void load(SdGood good, SdGood data) {
        // Drops a stale reply when another good became current, or the state changed, while the
        // request was in flight.
        if (good != player.getCurrentGood() || player.playState != 0) {
            return;
        }
        if (data != null) {
            // Keeps the list item's url over the server's when the item has one.
            if (good.getUrlPath() != null) {
                data.setUrlPath(good.getUrlPath());
            }
            // The server copy replaces the list entry, so history and later plays use its fields.
            player.goodList.set(player.position, data);
            // Limit in ms: none when bought or the album price is 0, else freeTime seconds times
            // 1000, e.g. 30 gives 30000; freeTime 0 gives 0, which counts as no trial.
            limit = data.isBuy() || data.getAlbumPrice() == 0 ? -1 : data.getFreeTime() * 1000;
        } else {
            // No server data means no playback: 0 takes the no-trial branch below.
            limit = 0;
        }
        // Returning here also guarantees data is non-null in the try below.
        if (limit == 0) {
            // 本集不支持试听
            player.playState = 3;
            sendUpdate();
            sendBroadcast(new Intent("MainActivity.stop"));
            return;
        }
        try {
            mediaPlayer.setDataSource(data.getUrlPath());
            // When the singleton has video on and a surface, frames are drawn to that surface's
            // holder.
            if (player.videoEnabled && player.surfaceView != null) {
                mediaPlayer.setDisplay(player.surfaceView.getHolder());
            }
            // Prepares asynchronously; onPrepared continues when it succeeds.
            mediaPlayer.prepareAsync();
        } catch (IOException | RuntimeException e) {
            // A bad url or a player in the wrong state ends stopped, reported only through the
            // progress broadcast.
            e.printStackTrace();
            player.playState = 3;
            sendUpdate();
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        player.prepared = true;
        // New source, so the buffered share starts from 0.
        percent = 0;
        // Applies the resume point once, then clears it so the next good starts at 0.
        if (startAt > 0) {
            mp.seekTo(startAt);
            startAt = 0;
        }
        mp.start();
        player.playState = 1;
        SdGood good = player.getCurrentGood();
        // Saves the current good, its position in the list and the whole list as JSON to the
        // PlayHistory preferences.
        getSharedPreferences("PlayHistory", MODE_MULTI_PROCESS).edit()
                .putString("DATA_HISTROY_PICTURE_URL", good.getAlbumCover())
                .putString("DATA_HISTROY_SDGOOD_NAME", good.getName())
                .putString("DATA_HISTROY_SDGOOD_URLPATH", good.getUrlPath())
                .putInt("TOATL_TIME_LENGTH", good.getTimeLenght())
                .putInt("DATA_HISTROY_ALBUM_ID", good.getAlbumId())
                .putInt("DATA_HISTROY_SDGOOD_ID", good.getId())
                .putInt("DATA_HISTROY_SDGOOD_POSITION", player.position)
                .putString("DATA_HISTROY_SDGOOD_LIST", new Gson().toJson(player.goodList))
                .apply();
        // Adds a history entry each time a good starts playing.
        new PlayHistoryStore(this).add(new PlayHistoryItem(good));

        Intent intent = new Intent("MainActivity.play");
        intent.putExtra("albumCover", good.getAlbumCover());
        intent.putExtra("goodName", good.getName());
        intent.putExtra("TOATL_TIME_LENGTH", good.getTimeLenght());
        sendBroadcast(intent);
        sendBroadcast(new Intent("PROGRESSBAR_HIDDEN"));
        notifyChange();
        // Progress ticks start only once playback runs.
        handler.post(ticker);
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // Natural end: stops ticks and reports stopped; it does not advance to the next good.
        handler.removeCallbacks(ticker);
        player.playState = 3;
        sendUpdate();
        sendBroadcast(new Intent("MainActivity.stop"));
        notifyChange();
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        this.percent = percent;
    }

    public void pause() {
        // Only acts while playing; a pause during a pending server check (state 0) is ignored.
        if (player.playState != 1) {
            return;
        }
        handler.removeCallbacks(ticker);
        mediaPlayer.pause();
        player.playState = 2;
        sendUpdate();
        sendBroadcast(new Intent("MainActivity.stop"));
        notifyChange();
    }

    public void resume() {
        // Only from state 2, so a good stopped at its trial limit cannot be resumed past it.
        if (player.playState != 2) {
            return;
        }
        mediaPlayer.start();
        player.playState = 1;
        sendBroadcast(new Intent("MainActivity.change"));
        notifyChange();
        // Restarts the ticker, which applies the trial limit again.
        handler.post(ticker);
    }

    public void playNext() {
        // The first step on a fresh list fetches the album and reruns this method once albumLoaded
        // is set.
        if (player.goodList == null) {
            return;
        }
        // If the fetch fails, albumLoaded stays false and a later tap tries again.
        if (!albumLoaded) {
            loadAlbum(this::playNext);
            return;
        }
        // At the last item it only broadcasts nextover; there is no wrap-around.
        if (player.position + 1 >= player.goodList.size()) {
            sendBroadcast(new Intent("activity.goodsactivity.nextover"));
            return;
        }
        player.position++;
        changeTo("activity.goodsactivity.next");
    }

    private void playPrevious() {
        if (player.goodList == null) {
            return;
        }
        if (!albumLoaded) {
            loadAlbum(this::playPrevious);
            return;
        }
        // At the first item it only broadcasts prevover; there is no wrap-around.
        if (player.position <= 0) {
            sendBroadcast(new Intent("activity.goodsactivity.prevover"));
            return;
        }
        player.position--;
        changeTo("activity.goodsactivity.prev");
    }

    /** 取当前节目所在专辑的全部节目（专辑页节目列表的请求），换成专辑列表和专辑中的位置后执行 then；取不到时不换集 */
    private void loadAlbum(final Runnable then) {
        final SdGood good = player.getCurrentGood();
        Map<String, String> params = new HashMap<>();
        params.put("albumId", String.valueOf(good.getAlbumId()));
        // Only page 0 is requested, so the album list is the goods that page returns.
        params.put("page", "0");
        Map<String, String> headers = new HashMap<>();
        headers.put("API_KEY_ADL", token == null ? "" : token);
        ApiClient.getInstance().getWithHeaders("https://api.example:8080/project/api/getAlbumById", params, headers, new ApiClient.ResponseCallback() {
            @Override
            public void onSuccess(String result) {
                BaseObjectBean<SdGoodAlbumDetails> bean = new Gson().fromJson(result, new TypeToken<BaseObjectBean<SdGoodAlbumDetails>>() {
                }.getType());
                // Null when the reply code is not 1; the list is then left unchanged.
                final List<SdGood> album = bean != null && bean.getCode() == 1 ? bean.getData().getSdGoodAlbum().getGoods() : null;
                handler.post(() -> {
                    SdGood current = player.getCurrentGood();
                    // Runs only if the album arrived and the same good is still current; it finds
                    // that good in the album, keeps the checked copy in its slot and takes over
                    // the album list and index, e.g. a 3-item list at position 1 whose good sits
                    // at index 7 of a 20-item album becomes position 7, so next plays index 8.
                    for (int i = 0; album != null && current != null && current.getId() == good.getId() && i < album.size(); i++) {
                        if (album.get(i).getId() == current.getId()) {
                            album.set(i, current);
                            player.goodList = album;
                            player.position = i;
                            albumLoaded = true;
                            // With albumLoaded now true, the rerun steps instead of loading again.
                            then.run();
                            return;
                        }
                    }
                });
            }

            // On error or failure no step happens.
            @Override
            public void onError(int httpCode) {
            }

            @Override
            public void onFailure(Exception e) {
            }
        });
    }

    /**
     * Broadcasts the new good's id, its length in ms and its index, then plays it from the start.
     */
    private void changeTo(String action) {
        SdGood good = player.getCurrentGood();
        Intent intent = new Intent(action);
        intent.putExtra("goodId", good.getId());
        // Length in seconds times 1000, e.g. 300 gives 300000.
        intent.putExtra("seekMax", good.getTimeLenght() * 1000);
        intent.putExtra("mPosition", player.position);
        sendBroadcast(intent);
        // Clears any resume point left by an earlier seek.
        startAt = 0;
        play();
    }

    private void seekTo(int ms) {
        if (player.prepared) {
            mediaPlayer.seekTo(ms);
        } else {
            // Before prepare the seek is kept and applied in onPrepared.
            startAt = ms;
        }
    }

    private void stop() {
        handler.removeCallbacks(ticker);
        // Reset drops the source, so a later ACTIVITY_PLAY calls play again.
        mediaPlayer.reset();
        player.prepared = false;
        player.playState = 3;
        sendBroadcast(new Intent("MainActivity.stop"));
    }

    /** 广播播放进度：seekBarTo、seekMax、percent 为毫秒；state 1 播放 2 暂停 3 停止 */
    private void sendUpdate() {
        // Duration is only valid once prepared, else 0.
        int max = player.prepared ? mediaPlayer.getDuration() : 0;
        int pos = player.getCurrentPosition();
        Intent intent = new Intent("activity.goodsactivity.updata");
        intent.putExtra("seekBarTo", pos);
        intent.putExtra("seekMax", max);
        intent.putExtra("state", player.playState);
        // Buffered ms from the percent, e.g. 200000 ms at 45 gives 200000 / 100 * 45 = 90000;
        // dividing first keeps the product within int range.
        intent.putExtra("percent", max / 100 * percent);
        sendBroadcast(intent);
        // Saves the position on every update, so the preferences hold the last ms reached.
        getSharedPreferences("PlayHistory", MODE_MULTI_PROCESS).edit()
                .putInt("DATA_HISTROY_CURRENT_PLAY_TIME", pos).apply();
    }

    private void notifyChange() {
        notificationReceiver.start();
        sendBroadcast(new Intent("vip.shishuo.music_change"));
    }

    @Override
    public void onDestroy() {
        handler.removeCallbacks(ticker);
        notificationReceiver.stop();
        // Releases the player; the singleton's reference is cleared right after so the released
        // player is not used.
        mediaPlayer.release();
        player.mediaPlayer = null;
        player.prepared = false;
        player.playState = 3;
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Used as a started service only; binding returns null.
        return null;
    }
}
