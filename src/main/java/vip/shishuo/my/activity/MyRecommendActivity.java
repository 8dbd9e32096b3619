package vip.shishuo.my.activity;

import android.app.Activity;

/** PLACEHOLDER until the My tab's MyRecommendActivity lands. */
public class MyRecommendActivity extends Activity {
}
