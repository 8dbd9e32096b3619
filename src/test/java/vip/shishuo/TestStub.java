package vip.shishuo;

import android.content.Context;

import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.Callable;

import stubserver.StubServer;

/** Starts the stand-in backend for a test, points the app at it, waits for async answers, logs a user in. */
public final class TestStub {
    public static StubServer server;

    private TestStub() {
    }

    /** A fresh server (fresh data) for each call; the app's ApiClient sends everything to it. */
    public static StubServer start() throws Exception {
        stop();
        // each test has fresh app files: the app's single database helpers must not keep the last test's
        for (Class<?> helper : new Class<?>[]{unnamed.SubscribeDbHelper.class, unnamed.DownloadDbHelper.class}) {
            java.lang.reflect.Field instance = helper.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        server = StubServer.start(0);
        System.setProperty("shishuo.server", server.url());
        return server;
    }

    public static void stop() {
        if (server != null) {
            server.stop();
            server = null;
        }
        System.clearProperty("shishuo.server");
    }

    /** Idles the main looper until the condition holds (OkHttp answers on its own threads); false after 15 s. */
    public static boolean await(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            ShadowLooper.idleMainLooper();
            if (condition.call()) {
                return true;
            }
            if (System.currentTimeMillis() > end) {
                return false;
            }
            Thread.sleep(20);
        }
    }

    /** Lets async work run for a while, idling the main looper (for answers that change nothing visible). */
    public static void settle(long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        ShadowLooper.idleMainLooper();
    }

    /** Stores a signed-in user as the WeChat login does (prefs ShiShuoUserData). */
    public static void login(Context context, String token, int uid, String userName) {
        context.getSharedPreferences("ShiShuoUserData", Context.MODE_PRIVATE).edit()
                .putString("token", token).putInt("uid", uid).putString("userName", userName)
                .putString("avatar", server != null ? server.url() + "/files/cover.png" : "").apply();
    }
}
