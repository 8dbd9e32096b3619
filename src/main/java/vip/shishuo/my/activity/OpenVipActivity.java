package vip.shishuo.my.activity;

import vip.shishuo.base.BaseActivity;

/** PLACEHOLDER (Album owns it). */
public class OpenVipActivity extends BaseActivity {
}
