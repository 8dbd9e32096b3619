package vip.shishuo.activity;

import vip.shishuo.base.BaseActivity;

/** PLACEHOLDER (Album owns it). */
public class AlbumPayActivity extends BaseActivity {
}
