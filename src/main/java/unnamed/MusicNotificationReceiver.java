/*
 * Shows a custom notification for audio playback and receives the broadcasts fired by its pause,
 * play and next buttons, passing each one on to the AudioServer. start() builds the notification
 * from the MusicPlayer singleton's current item and play state, registers this receiver for the
 * four actions and puts the service in the foreground; stop() reverses these steps. A music-change
 * broadcast makes refreshNotification edit the RemoteViews already stored in
 * notification.contentView, so buildNotification must have run first. The fields currentGood,
 * controller, notification and remoteViews carry this state between calls.
 */
package unnamed;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

import com.squareup.picasso.Picasso;

import vip.shishuo.R;
import vip.shishuo.activity.AlbumGoodsActivity;
import vip.shishuo.activity.MainActivity;
import vip.shishuo.model.SdGood;
import vip.shishuo.server.AudioServer;

/**
 * 处理通知栏音乐播放控制
 */
public class MusicNotificationReceiver extends BroadcastReceiver {
    private static final String ACTION_MUSIC_CHANGE = "vip.shishuo.music_change";
    private static final String ACTION_PAUSE = "vip.shishuo.server.audioserver.pause";
    private static final String ACTION_PLAY = "vip.shishuo.server.audioserver.play";
    private static final String ACTION_NEXT = "vip.shishuo.server.audioserver.next";
    /**
     * The same id is used for notify, cancel, startForeground and the Picasso cover load, so every
     * update replaces the same notification entry.
     */
    final int NOTIFICATION_ID = 666;

    private AudioServer service;
    private Notification notification;
    private RemoteViews remoteViews;
    private NotificationCompat.Builder builder;
    private NotificationManager notificationManager;
    /**
     * True between a start() that posted a notification and the next stop(); it stops the receiver
     * from being registered twice or unregistered when it was never registered.
     */
    private boolean foreground = false;
    /**
     * When true, the dark_notification layout and dark drawables are used; the value is read once,
     * in the constructor, from ThemeUtil.isLightBackground.
     */
    private boolean darkTheme = false;
    /**
     * Null until buildNotification or refreshNotification assigns the MusicPlayer singleton;
     * onReceive and applyPlaybackState read it.
     */
    private MusicPlayer controller;
    private SdGood currentGood;
    private PendingIntent pausePendingIntent;
    private PendingIntent playPendingIntent;
    private PendingIntent nextPendingIntent;

    public MusicNotificationReceiver(AudioServer service) {
        this.service = service;
        notificationManager = (NotificationManager) this.service.getSystemService(Context.NOTIFICATION_SERVICE);
        // The three broadcasts share request code 100 but have different actions, so they stay
        // separate PendingIntents; FLAG_CANCEL_CURRENT replaces any earlier one with the same
        // action, and setPackage limits delivery to this app's package.
        pausePendingIntent = PendingIntent.getBroadcast(this.service, 100,
                new Intent(ACTION_PAUSE).setPackage(this.service.getPackageName()),
                PendingIntent.FLAG_CANCEL_CURRENT);
        playPendingIntent = PendingIntent.getBroadcast(this.service, 100,
                new Intent(ACTION_PLAY).setPackage(this.service.getPackageName()),
                PendingIntent.FLAG_CANCEL_CURRENT);
        nextPendingIntent = PendingIntent.getBroadcast(this.service, 100,
                new Intent(ACTION_NEXT).setPackage(this.service.getPackageName()),
                PendingIntent.FLAG_CANCEL_CURRENT);
        // Removes every notification this app has posted, so none is left over before the playback
        // notification is built.
        notificationManager.cancelAll();
        darkTheme = ThemeUtil.isLightBackground(this.service);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Registration in start() uses a filter with only these four actions, so the switch covers
        // every action this receiver is registered for.
        switch (intent.getAction()) {
            case ACTION_PAUSE:
                service.pause();
                break;
            case ACTION_PLAY:
                // A play state of 3 goes through play(); any other state goes through resume().
                if (controller.getPlayState() == 3) {
                    service.play();
                } else {
                    service.resume();
                }
                break;
            case ACTION_NEXT:
                service.playNext();
                break;
            case ACTION_MUSIC_CHANGE:
                // 音乐切换
                if (currentGood == null || controller == null)
                    break;

                // Reuses the built notification: text, buttons, body target and cover are updated
                // for the new current item, then the same object is posted again under
                // NOTIFICATION_ID.
                notification = refreshNotification();
                if (notification != null) {
                    notificationManager.notify(NOTIFICATION_ID, notification);
                }
                break;
        }
    }

    public void start() {
        // Runs only once while not in the foreground, so repeated calls do not register the
        // receiver again.
        if (!foreground) {
            notification = buildNotification();
            if (notification == null) return;
            // 注册广播
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(ACTION_NEXT);
            intentFilter.addAction(ACTION_PAUSE);
            intentFilter.addAction(ACTION_PLAY);
            intentFilter.addAction(ACTION_MUSIC_CHANGE);
            service.registerReceiver(this, intentFilter);
            // Shows the notification under NOTIFICATION_ID and keeps the service in the foreground
            // until stopForeground is called.
            service.startForeground(NOTIFICATION_ID, notification);
            foreground = true;
        }
    }

    /**
     * Builds a complete notification for the current item: the builder and channel are created
     * once, then a new RemoteViews is wired for the pause or play button, body, next and stop, and
     * the album cover is loaded asynchronously.
     */
    private Notification buildNotification() {

        // Both fields must be set before the builder and the layout code below read them.
        currentGood = MusicPlayer.getInstance().getCurrentGood();
        controller = MusicPlayer.getInstance();

        // The builder is created once and then reused, so applyPlaybackState sets the chronometer
        // and ongoing state only on that first build.
        if (builder == null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // The channel id matches the builder's channel id; low importance and no
                // vibration, lights or sound make track changes quiet.
                NotificationChannel notificationChannel = new NotificationChannel("vip.shishuo", "师说", NotificationManager.IMPORTANCE_LOW);
                notificationChannel.enableVibration(false);
                notificationChannel.enableLights(false);
                notificationChannel.setSound(null, null);
                if (notificationManager != null)
                    notificationManager.createNotificationChannel(notificationChannel);

                builder = new NotificationCompat.Builder(service, "vip.shishuo");
                applyPlaybackState(builder);
                builder.setPriority(NotificationCompat.PRIORITY_HIGH);
            } else {
                // Below Android O there is no channel, so silence is set on the builder itself.
                builder = new NotificationCompat.Builder(service, "vip.shishuo");
                builder.setVibrate(null);
                builder.setSound(null);
                builder.setLights(0, 0, 0);
                applyPlaybackState(builder);
                builder.setPriority(NotificationCompat.PRIORITY_HIGH);
            }
        }

        // 设置 smallIcon
        builder.setSmallIcon(R.mipmap.app_logo);

        // 加载 定制通知栏
        if (darkTheme) {
            // With play state 1 the button shows the pause drawable and sends ACTION_PAUSE, which
            // calls service.pause(); any other state shows the start drawable and sends
            // ACTION_PLAY.
            remoteViews = new RemoteViews(service.getPackageName(), R.layout.dark_notification);
            remoteViews.setImageViewResource(R.id.iv_pause,
                    controller.getPlayState() == 1 ? R.drawable.play_notify_dark_pause :
                            R.drawable.play_notify_dark_start);
            if (controller.getPlayState() == 1) {
                remoteViews.setOnClickPendingIntent(R.id.iv_pause, pausePendingIntent);
            } else {
                remoteViews.setOnClickPendingIntent(R.id.iv_pause, playPendingIntent);
            }
        } else {
            remoteViews = new RemoteViews(service.getPackageName(), R.layout.white_notification);
            remoteViews.setImageViewResource(R.id.iv_pause,
                    controller.getPlayState() == 1 ? R.drawable.play_notify_pause :
                            R.drawable.play_notify_start);
            if (controller.getPlayState() == 1) {
                remoteViews.setOnClickPendingIntent(R.id.iv_pause, pausePendingIntent);
            } else {
                remoteViews.setOnClickPendingIntent(R.id.iv_pause, playPendingIntent);
            }
        }

        // 点击主体内容进入逻辑
        Intent to = new Intent(service, AlbumGoodsActivity.class);
        // Each extra comes from the current item; seekMax is the length times 1000, so a length of
        // 240 gives 240000.
        to.putExtra("goodId", currentGood.getId());
        to.putExtra("seekMax", currentGood.getTimeLenght() * 1000);
        to.putExtra("albumId", currentGood.getAlbumId());
        to.putExtra("urlPath", currentGood.getUrlPath());
        to.putExtra("albumCover", currentGood.getAlbumCover());
        to.putExtra("goodName", currentGood.getName());
        // FLAG_UPDATE_CURRENT replaces the extras of the existing PendingIntent with the same
        // target, so a tap opens the current item; the MainActivity intent below also uses code
        // 100 but targets a different component, so the two do not collide.
        PendingIntent pi = PendingIntent.getActivity(service, 100, to, PendingIntent.FLAG_UPDATE_CURRENT);
        remoteViews.setOnClickPendingIntent(R.id.rl_notifiy, pi);

        // 设置下一首
        remoteViews.setOnClickPendingIntent(R.id.iv_next, nextPendingIntent);

        //设置专辑名，歌曲名
        remoteViews.setTextViewText(R.id.title, currentGood.getName());
        remoteViews.setTextViewText(R.id.text, currentGood.getAlbumName());

        Intent intentStop = new Intent(service, MainActivity.class);
        // Tapping the stop view opens MainActivity with the "exit" extra set to true.
        intentStop.putExtra("exit", true);
        PendingIntent pendingIntent = PendingIntent.getActivity(service, 100, intentStop, PendingIntent.FLAG_UPDATE_CURRENT);
        remoteViews.setOnClickPendingIntent(R.id.iv_stop, pendingIntent);

        // Posts a build of the builder straight away under the same id; the separate build below
        // is the one that gets the flags and custom layout and is returned.
        notificationManager.notify(NOTIFICATION_ID, builder.build());

        notification = builder.build();
        // 加载 专辑图片
        Picasso.with(service).load(currentGood.getAlbumCover()).into(remoteViews, R.id.image, NOTIFICATION_ID, notification);

        // FLAG_NO_CLEAR keeps the notification in place when the user clears notifications, and
        // FLAG_FOREGROUND_SERVICE marks it as the service's foreground notification.
        notification.flags = Notification.FLAG_NO_CLEAR | Notification.FLAG_FOREGROUND_SERVICE;
        // Storing the layout in contentView is what lets refreshNotification later edit the same
        // RemoteViews in place.
        notification.contentView = remoteViews;
        return notification;
    }

    /**
     * Needs notification from an earlier buildNotification, because it changes
     * notification.contentView instead of creating a new layout.
     */
    private Notification refreshNotification() {
        currentGood = MusicPlayer.getInstance().getCurrentGood();
        controller = MusicPlayer.getInstance();
        // 点击主体内容进入逻辑
        Intent to = new Intent(service, AlbumGoodsActivity.class);
        to.putExtra("goodId", currentGood.getId());
        to.putExtra("seekMax", currentGood.getTimeLenght() * 1000);
        to.putExtra("albumId", currentGood.getAlbumId());
        to.putExtra("urlPath", currentGood.getUrlPath());
        to.putExtra("albumCover", currentGood.getAlbumCover());
        to.putExtra("goodName", currentGood.getName());
        PendingIntent pi = PendingIntent.getActivity(service, 100, to, PendingIntent.FLAG_UPDATE_CURRENT);
        // The body's PendingIntent is replaced with one that carries the new item's extras.
        notification.contentView.setOnClickPendingIntent(R.id.rl_notifiy, pi);

        // 加载 定制通知栏
        if (darkTheme) {
            notification.contentView.setImageViewResource(R.id.iv_pause,
                    controller.getPlayState() == 1 ? R.drawable.play_notify_dark_pause :
                            R.drawable.play_notify_dark_start);
            if (controller.getPlayState() == 1) {
                notification.contentView.setOnClickPendingIntent(R.id.iv_pause, pausePendingIntent);
            } else {
                notification.contentView.setOnClickPendingIntent(R.id.iv_pause, playPendingIntent);
            }
        } else {
            notification.contentView.setImageViewResource(R.id.iv_pause,
                    controller.getPlayState() == 1 ? R.drawable.play_notify_pause :
                            R.drawable.play_notify_start);
            if (controller.getPlayState() == 1) {
                notification.contentView.setOnClickPendingIntent(R.id.iv_pause, pausePendingIntent);
            } else {
                notification.contentView.setOnClickPendingIntent(R.id.iv_pause, playPendingIntent);
            }
        }

        // 设置内容
        notification.contentView.setTextViewText(R.id.title, currentGood.getName());
        notification.contentView.setTextViewText(R.id.text, currentGood.getAlbumName());

        // remoteViews is the object stored in notification.contentView by buildNotification, so
        // the cover lands in the notification that is reposted under NOTIFICATION_ID once the
        // image is ready.
        Picasso.with(service).load(currentGood.getAlbumCover()).into(remoteViews, R.id.image, NOTIFICATION_ID, notification);
        return notification;
    }

    /**
     * Acts only with a controller. Otherwise it leaves the foreground state, removing that
     * notification.
     */
    private void applyPlaybackState(NotificationCompat.Builder builder) {
        // Passing true to stopForeground also removes the notification.
        if (controller == null) {
            service.stopForeground(true);
            return;
        }

        if (controller.getPlayState() == 1
                && controller.getCurrentPosition() >= 0) {
            // The chronometer counts from now minus getCurrentPosition() milliseconds, e.g. a position
            // of 30000 makes it start at 0:30.
            builder.setWhen(System.currentTimeMillis() - controller.getCurrentPosition())
                    .setShowWhen(true)
                    .setUsesChronometer(true);
        } else {
            // When not playing, or when the position is negative, the time is hidden and the
            // chronometer stops.
            builder.setWhen(0)
                    .setShowWhen(false)
                    .setUsesChronometer(false);
        }

        // Make sure that the notification can be dismissed by the user when we are not playing
        builder.setOngoing(controller.getPlayState() == 1);
    }

    /**
     * Undoes start(): the notification is cancelled, the receiver unregistered and the service
     * taken out of the foreground.
     */
    public void stop() {
        if (foreground) {
            // The flag is cleared before the calls that can throw, so a second stop() does
            // nothing.
            foreground = false;
            try {
                notificationManager.cancel(NOTIFICATION_ID);
                service.unregisterReceiver(this);
            } catch (IllegalArgumentException ex) {
                // ignore if the receiver is not registered.
                ex.printStackTrace();
            }
            // Runs even after an IllegalArgumentException, so the service always leaves the
            // foreground.
            service.stopForeground(true);
        }
    }
}
