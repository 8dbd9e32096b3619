/*
 * Receives WeChat Pay results. Intents that arrive at creation or on reuse go through
 * handleIntent, which calls onReq or onResp. A pay response is rebroadcast with action
 * "WXPayEntryActivity", carrying its errCode under "wechatPayResult", and then the activity
 * closes.
 */
package vip.shishuo.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import unnamed.DebugLog;

import vip.shishuo.R;
import vip.shishuo.model.Constant;

/**
 * 微信支付 Activity
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {
	private IWXAPI wxApi;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pay_result);

		// No signature flag is passed here, so the SDK's two-argument default applies.
		wxApi = WXAPIFactory.createWXAPI(this, Constant.APP_ID);
		wxApi.handleIntent(getIntent(), this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		wxApi.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
		// Requests are only logged.
		DebugLog.log("onPayFinish,Type = " + req.getType());
	}

	@Override
	public void onResp(BaseResp resp) {
		DebugLog.log("onPayFinish,Type = " + resp.getType());
		// Responses of any other type are only logged and leave the activity open.
		if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
			Intent intent = new Intent();
			intent.setAction("WXPayEntryActivity");
			intent.putExtra("wechatPayResult", resp.errCode);
			sendBroadcast(intent);
			finish();
		}
	}
}
