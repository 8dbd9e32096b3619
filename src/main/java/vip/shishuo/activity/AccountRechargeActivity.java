/*
 * Reads an amount the user types, posts it with the saved login token to the recharge endpoint,
 * and turns the returned order into a WeChat pay request. The ApiClient callbacks may arrive off
 * the UI thread, so each one moves its toasts and navigation onto it with runOnUiThread. A 403
 * error clears the stored user data and sends the user to login; any other error or failure only
 * shows a toast. wxApi is created in onCreate and must exist before pay runs.
 */
package vip.shishuo.activity;

import android.os.Bundle;
import android.widget.EditText;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.HashMap;
import java.util.Map;

import unnamed.ApiClient;
import unnamed.CommonUtils;

import vip.shishuo.R;
import vip.shishuo.base.BaseActivity;
import vip.shishuo.model.BaseObjectBean;
import vip.shishuo.model.Constant;
import vip.shishuo.model.SdPaySn;
import vip.shishuo.view.ActionBarView;

/**
 * 账户充值: the server opens a pay order for the amount, WeChat pays it. The balance shown in the
 * wallet only ever comes from the server.
 */
public class AccountRechargeActivity extends BaseActivity {
    /**
     * Holds the amount typed; it is read and trimmed only when the pay button is pressed.
     */
    private EditText moneyEdit;
    private IWXAPI wxApi;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_recharge);
        ActionBarView titleBar = findViewById(R.id.head_title);
        titleBar.configure("账户充值", null, 0, -1, -1, v -> finish());
        moneyEdit = findViewById(R.id.edt_recharge_money);
        findViewById(R.id.btn_wechat_pay).setOnClickListener(v -> recharge());
        // Created once per screen with the app id; pay reuses this instance for every request.
        wxApi = WXAPIFactory.createWXAPI(this, Constant.APP_ID);
    }

    private void recharge() {
        // Only emptiness is checked here; the text goes to the server as typed, e.g. "10.5", and
        // the server decides whether it is a valid amount.
        String money = moneyEdit.getText().toString().trim();
        if (money.isEmpty()) {
            showShortToast("请输入充值金额");
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("money", money);
        Map<String, String> headers = new HashMap<>();
        String token = getSharedPreferences("ShiShuoUserData", MODE_PRIVATE).getString("token", null);
        // With no saved token the header is left out and the request goes without it.
        if (token != null) headers.put("API_KEY_ADL", token);
        ApiClient.getInstance().postFormWithHeaders("https://app.example/project/api/recharge", params, headers,
                new ApiClient.ResponseCallback() {
                    @Override
                    public void onSuccess(String response) {
                        BaseObjectBean<SdPaySn> res = new Gson().fromJson(response,
                                new TypeToken<BaseObjectBean<SdPaySn>>() {}.getType());
                        runOnUiThread(() -> {
                            // Code 1 is the only success; for any other code the server's own
                            // error text is shown.
                            if (res == null || res.getCode() != 1) {
                                showShortToast(res == null ? "充值失败" : res.getError());
                            } else if (!pay(res.getData())) {
                                showShortToast("微信支付失败");
                            }
                        });
                    }

                    @Override
                    public void onError(int code) {
                        runOnUiThread(() -> {
                            if (code == 403) {//token过期
                                showShortToast("登录已过期请重新登录！");
                                CommonUtils.clearUserData(AccountRechargeActivity.this);
                                openActivity(LoginActivity.class);
                                finish();
                            } else {
                                showShortToast("充值失败");
                            }
                        });
                    }

                    @Override
                    public void onFailure(Exception e) {
                        runOnUiThread(() -> showShortToast("充值失败"));
                    }
                });
    }

    /** Hands the order to WeChat; its answer comes back through WXPayEntryActivity. */
    private boolean pay(SdPaySn order) {
        PayReq req = new PayReq();
        req.appId = Constant.APP_ID;
        // The server's pay serial number becomes the prepay id WeChat is asked to pay.
        req.prepayId = order.getPaySn();
        req.packageValue = "Sign=WXPay";
        return wxApi.sendReq(req);
    }
}
