package vip.shishuo.activity;

import android.support.v7.app.AppCompatActivity;

/** PLACEHOLDER (another area's AlbumDetailsActivity). */
public class AlbumDetailsActivity extends AppCompatActivity {
}
