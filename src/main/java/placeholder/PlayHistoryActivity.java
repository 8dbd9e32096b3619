package vip.shishuo.my.activity;

import android.support.v7.app.AppCompatActivity;

/** PLACEHOLDER (another area's PlayHistoryActivity). */
public class PlayHistoryActivity extends AppCompatActivity {
}
