package vip.shishuo.activity;

import vip.shishuo.base.BaseActivity;

/** PLACEHOLDER (Sign-in owns it). */
public class LoginActivity extends BaseActivity {
}
