package vip.shishuo.wxapi;

import android.app.Activity;

/** PLACEHOLDER until the Sign-in area's WXEntryActivity lands: only the share callback tag. */
public class WXEntryActivity extends Activity {
    public static String authCode;
}
