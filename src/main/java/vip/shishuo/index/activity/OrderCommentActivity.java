package vip.shishuo.index.activity;

import vip.shishuo.base.BaseActivity;

/** PLACEHOLDER (Album owns it). */
public class OrderCommentActivity extends BaseActivity {
}
