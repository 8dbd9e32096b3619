/*
 * Registers the app with WeChat, checks that the WeChat client is installed and sends an
 * authorisation request for the user's info. The receiver for LOGIN_SUCCESS is registered in
 * onCreate and removed in onDestroy, so it can close the screen only while the screen exists.
 */
package vip.shishuo.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import vip.shishuo.R;
import vip.shishuo.base.BaseActivity;
import vip.shishuo.model.BroadCastConstants;
import vip.shishuo.model.Constant;
import vip.shishuo.view.ActionBarView;

/**
 * 登录: 微信授权登录. WXEntryActivity 收到授权码后登录并保存用户, 发出 LOGIN_SUCCESS, 本页随之关闭.
 */
public class LoginActivity extends BaseActivity {
    private IWXAPI wxApi;

    private BroadcastReceiver loginReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        ((ActionBarView) findViewById(R.id.login_title)).configure("登录", null, 0, -1, -1, view -> finish());
        wxApi = WXAPIFactory.createWXAPI(this, Constant.APP_ID, false);
        // The app is registered with WeChat before any sendReq on this instance.
        wxApi.registerApp(Constant.APP_ID);
        registerReceiver(loginReceiver, new IntentFilter(BroadCastConstants.LOGIN_SUCCESS));
        findViewById(R.id.login_wechat).setOnClickListener(view -> {
            // Without the client the request cannot be sent, so the user is only told.
            if (!wxApi.isWXAppInstalled()) {
                showShortToast("您还未安装微信客户端");
                return;
            }
            SendAuth.Req req = new SendAuth.Req();
            // snsapi_userinfo asks for the user's profile, not just an id.
            req.scope = "snsapi_userinfo";
            // WeChat returns state unchanged with the authorisation reply.
            req.state = "shishuo_login";
            wxApi.sendReq(req);
        });
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(loginReceiver);
        super.onDestroy();
    }
}
