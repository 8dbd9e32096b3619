package vip.shishuo.index.activity;

import vip.shishuo.base.BaseActivity;

/** PLACEHOLDER (owned by another area): an empty screen so the home tab can start it. */
public class SearchActivity extends BaseActivity {
}
