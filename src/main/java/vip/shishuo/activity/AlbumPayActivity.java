package vip.shishuo.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.text.DecimalFormat;

import vip.shishuo.R;
import vip.shishuo.base.BaseActivity;
import vip.shishuo.model.Constant;
import vip.shishuo.view.ActionBarView;

/**
 * 购买专辑: shows the album and its price and pays through WeChat. Started for a result with
 * albumId, albumName, albumGoodCount and albumPrice; answers resultCode 1001 with paySuccess.
 * No billing service answers here, so every payment ends unpaid: paySuccess is false and
 * nothing becomes bought.
 */
public class AlbumPayActivity extends BaseActivity {
    private PayReceiver payReceiver;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_album_pay);
        Bundle extras = getIntent().getExtras() == null ? new Bundle() : getIntent().getExtras();
        ActionBarView actionBar = (ActionBarView) findViewById(R.id.album_pay_actionbar);
        actionBar.configure("购买专辑", "", 0, -1, -1, v -> answerUnpaid());
        ((TextView) findViewById(R.id.album_pay_name)).setText(extras.getString("albumName"));
        ((TextView) findViewById(R.id.album_pay_count)).setText("共" + extras.getInt("albumGoodCount") + "集");
        ((TextView) findViewById(R.id.album_pay_price)).setText(new DecimalFormat("0.##").format(extras.getFloat("albumPrice")) + getString(R.string.boutique_money));
        findViewById(R.id.album_pay_submit).setOnClickListener(this::pay);
        payReceiver = new PayReceiver();
        registerReceiver(payReceiver, new IntentFilter("WXPayEntryActivity"));
    }

    private void pay(View view) {
        IWXAPI wxApi = WXAPIFactory.createWXAPI(this, Constant.APP_ID);
        PayReq req = new PayReq();
        req.appId = Constant.APP_ID;
        if (!wxApi.isWXAppInstalled() || !wxApi.sendReq(req)) {
            showShortToast("请先安装微信");
            answerUnpaid();
        }
    }

    private void answerUnpaid() {
        showShortToast("支付未完成");
        setResult(1001, new Intent().putExtra("paySuccess", false));
        finish();
    }

    @Override
    public void onBackPressed() {
        answerUnpaid();
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(payReceiver);
        super.onDestroy();
    }

    /** The WeChat pay result (WXPayEntryActivity); no order is confirmed here, so it stays unpaid. */
    class PayReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            answerUnpaid();
        }
    }
}
