package vip.shishuo.activity;

import java.util.List;

import vip.shishuo.base.BaseActivity;

/** PLACEHOLDER (the lead's launcher): only the static banner lists HomeContentFragment writes. */
public class MainActivity extends BaseActivity {
    public static List<String> homeTopImages, discoverTopImages, discoverTopTitles, discoverTopUrls, listenTopImages, listenTopTitles, listenTopUrls;
}
