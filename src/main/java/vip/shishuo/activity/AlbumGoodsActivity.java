package vip.shishuo.activity;

import vip.shishuo.base.BaseActivity;

/** PLACEHOLDER (Playback owns it). */
public class AlbumGoodsActivity extends BaseActivity {
}
