package vip.shishuo.activity;

import android.support.v7.app.AppCompatActivity;

/** PLACEHOLDER (another area's MyDownloadActivity). */
public class MyDownloadActivity extends AppCompatActivity {
}
