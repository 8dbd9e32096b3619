/*
 * Shows the membership screen, sends a pay request to the WeChat app when submit is tapped, and
 * listens for the result broadcast named WXPayEntryActivity. The receiver is registered in
 * onCreate and removed in onDestroy, so the two must stay paired.
 */
package vip.shishuo.my.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;

import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import vip.shishuo.R;
import vip.shishuo.base.BaseActivity;
import vip.shishuo.model.Constant;
import vip.shishuo.view.ActionBarView;

/**
 * 开通会员: pays for membership through WeChat. No billing service answers here, so every payment
 * ends unpaid and nothing changes.
 */
public class OpenVipActivity extends BaseActivity {
    private PayReceiver payReceiver;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_open_vip);
        ActionBarView actionBar = (ActionBarView) findViewById(R.id.open_vip_actionbar);
        actionBar.configure("开通会员", "", 0, -1, -1, v -> finish());
        findViewById(R.id.open_vip_submit).setOnClickListener(this::pay);
        payReceiver = new PayReceiver();
        // The filter's action must equal the one the sender broadcasts, or onReceive is never
        // called.
        registerReceiver(payReceiver, new IntentFilter("WXPayEntryActivity"));
    }

    private void pay(View view) {
        // A new API object per tap, bound to the app id.
        IWXAPI wxApi = WXAPIFactory.createWXAPI(this, Constant.APP_ID);
        PayReq req = new PayReq();
        req.appId = Constant.APP_ID;
        // sendReq is only tried when the app is installed; if either check fails the same install
        // prompt shows.
        if (!wxApi.isWXAppInstalled() || !wxApi.sendReq(req)) {
            showShortToast("请先安装微信");
        }
    }

    @Override
    public void onDestroy() {
        // Pairs with the register in onCreate; unregistering a receiver that was never registered
        // throws IllegalArgumentException.
        unregisterReceiver(payReceiver);
        super.onDestroy();
    }

    /** The WeChat pay result (WXPayEntryActivity); no order is confirmed here, so it stays unpaid. */
    class PayReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            showShortToast("支付未完成");
        }
    }
}
