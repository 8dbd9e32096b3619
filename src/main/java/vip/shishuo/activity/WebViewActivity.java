package vip.shishuo.activity;

import vip.shishuo.base.BaseActivity;

/** PLACEHOLDER (owned by another area): an empty screen so the home tab can start it. */
public class WebViewActivity extends BaseActivity {
}
