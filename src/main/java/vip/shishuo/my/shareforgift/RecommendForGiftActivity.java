package vip.shishuo.my.shareforgift;

public class RecommendForGiftActivity extends vip.shishuo.base.BaseActivity {
}
