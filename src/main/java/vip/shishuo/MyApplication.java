package vip.shishuo;

import android.app.Application;
import android.content.Context;
import android.net.Uri;

import com.squareup.picasso.Picasso;

import okhttp3.HttpUrl;

public class MyApplication extends Application {
    /** True until the first play after launch: that play must hand the history list to AudioServer. */
    public static boolean firstPlay = true;
    private static Context appContext;

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = getApplicationContext();
        try {
            // Setting shishuo.server sends the image loader's web requests to that host too, as ApiClient's.
            Picasso.setSingletonInstance(new Picasso.Builder(this).requestTransformer(request -> {
                HttpUrl server = HttpUrl.parse(System.getProperty("shishuo.server", ""));
                HttpUrl url = HttpUrl.parse(String.valueOf(request.uri));
                return server == null || url == null ? request : request.buildUpon().setUri(Uri.parse(url.newBuilder()
                        .scheme(server.scheme()).host(server.host()).port(server.port()).build().toString())).build();
            }).build());
        } catch (IllegalStateException e) {
            // Picasso keeps one instance per process: a later Application (one per Robolectric test) keeps it
        }
    }

    public static Context getAppContext() {
        return appContext;
    }
}
