package vip.shishuo.server;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/** PLACEHOLDER (Playback owns it). */
public class AudioServer extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
