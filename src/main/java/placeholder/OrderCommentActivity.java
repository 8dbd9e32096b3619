package vip.shishuo.index.activity;

import android.support.v7.app.AppCompatActivity;

/** PLACEHOLDER (another area's OrderCommentActivity). */
public class OrderCommentActivity extends AppCompatActivity {
}
