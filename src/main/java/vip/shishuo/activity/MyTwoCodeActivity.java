package vip.shishuo.activity;

public class MyTwoCodeActivity extends vip.shishuo.base.BaseActivity {
}
