package vip.shishuo.activity;

import vip.shishuo.base.BaseActivity;

/** PLACEHOLDER (Launcher owns it). */
public class MainActivity extends BaseActivity {
}
