package vip.shishuo.activity;

import android.support.v7.app.AppCompatActivity;

import java.util.List;

/** PLACEHOLDER (the lead's MainActivity): only the static banner lists. */
public class MainActivity extends AppCompatActivity {
    public static List<String> homeTopImages, discoverTopImages, discoverTopTitles, discoverTopUrls, listenTopImages, listenTopTitles, listenTopUrls;
}
