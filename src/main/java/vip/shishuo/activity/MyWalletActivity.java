/*
 * Shows the user's account balance and links to the recharge and record screens. initViews reads
 * the saved token once, and every onResume requests the account data. On return from a recharge
 * screen the figure is therefore fetched again. The callback passes the parsed wallet object to
 * the handler inside the message, and the handler formats it into the balance text. A 403 answer
 * clears the user data and sends the user to login.
 */
package vip.shishuo.activity;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.lang.reflect.Type;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Map;

import unnamed.ApiClient;
import unnamed.CommonUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import vip.shishuo.R;
import vip.shishuo.base.BaseActivity;
import vip.shishuo.model.BaseObjectBean;
import vip.shishuo.model.SdUserWallet;
import vip.shishuo.my.activity.RechargeRecordActivity;
import vip.shishuo.view.ActionBarView;

/**
 * 我的钱包
 */
public class MyWalletActivity extends BaseActivity {
    private ActionBarView actionBar;
    private TextView rechargeRecordText;
    private TextView balanceText;
    private Button rechargeButton;
    private TextView consumptionText;
    private ApiClient httpClient;
    private SharedPreferences userPrefs;
    private String token;
    private Handler handler;
    private View.OnClickListener clickListener;

    public MyWalletActivity() {
        // Built in the constructor, so the handler runs on the main thread's looper and may touch
        // views.
        this.handler = new Handler((msg) -> this.handleWalletMessage(msg));
        this.clickListener = (view) -> this.onViewClick(view);
    }


    @Override
    public void setStatusBarView(View statusBarView) {
        statusBarView.setBackgroundColor(getResources().getColor(
                R.color.colorAccent));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_wallet);
        initViews();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Loading on resume rather than in onCreate covers the first display and every return to
        // this screen.
        loadBalance();
    }

    private void loadBalance() {

        Map<String, String> headers = new HashMap<>();
        // The token was read once in initViews and may be null; the header is left out then.
        if (token != null) headers.put("API_KEY_ADL", token);
        // No query parameters; the account is identified only by the token header.
        httpClient.getWithHeaders("https://app.example/project/api/getUserAccount", null, headers,
                new ApiClient.ResponseCallback() {
                    // A 403 maps to code 2 (session over); other statuses map to code 1.
                    @Override
                    public void onError(int statusCode) {
                        if (statusCode == 403) {
                            handler.sendEmptyMessage(2);
                        } else {
                            handler.sendEmptyMessage(1);
                        }
                    }

                    @Override
                    public void onSuccess(String response) {
                        Gson parser = new Gson();
                        Type type = new TypeToken<BaseObjectBean<SdUserWallet>>(){}.getType();
                        BaseObjectBean<SdUserWallet> baseObject = parser.fromJson(response, type);
                        if (baseObject != null && baseObject.getCode() == 1) {
                            // The wallet object rides in msg.obj, so code 0 is the only message
                            // that carries data.
                            Message msg = handler.obtainMessage();
                            msg.what = 0;
                            msg.obj = baseObject.getData();
                            handler.sendMessage(msg);
                        } else {
                            handler.sendEmptyMessage(1);
                        }
                    }

                    @Override
                    public void onFailure(Exception e) {
                        handler.sendEmptyMessage(1);
                    }
                });
    }

    private void initViews() {
        actionBar = findViewById(R.id.my_wallet_title);
        actionBar.configure(getResources().getString(R.string.my_wallets), null, 0, -1, -1, clickListener);
        rechargeRecordText = findViewById(R.id.txt_recharge_record);
        rechargeRecordText.setOnClickListener(clickListener);
        balanceText = findViewById(R.id.txt_my_balance);
        rechargeButton = findViewById(R.id.btn_recharge);
        rechargeButton.setOnClickListener(clickListener);
        consumptionText = findViewById(R.id.txt_records_consumption);
        consumptionText.setOnClickListener(clickListener);
        this.httpClient = ApiClient.getInstance();
        this.userPrefs = getSharedPreferences("ShiShuoUserData",
                Activity.MODE_PRIVATE);
        token = userPrefs.getString("token", null);
    }

    private boolean handleWalletMessage(Message msg) {
        if (msg.what == 0) {
            // Safe to cast because only onSuccess sends code 0, always with an SdUserWallet in
            // obj.
            SdUserWallet user = (SdUserWallet) msg.obj;
            // Pattern "0.00" always shows two decimals: 12.5 becomes "12.50" and 3 becomes "3.00".
            DecimalFormat df = new DecimalFormat("0.00");
            balanceText.setText(df.format(user.getLockMoney() ));
        } else if (msg.what == 2) {
            showShortToast("登录已过期请重新登录！");
            CommonUtils.clearUserData(this);
            openActivity(LoginActivity.class);
            finish();
        }
        // Returning false lets the Handler's own handleMessage run too, which does nothing here.
        return false;
    }

    private void onViewClick(View v) {
        // One listener serves the title bar and all three links, told apart by view id.
        switch (v.getId()) {
            case R.id.txt_recharge_record:
                openActivity(RechargeRecordActivity.class);
                break;
            case R.id.btn_recharge:
                openActivity(AccountRechargeActivity.class);
                break;
            case R.id.txt_records_consumption:
                openActivity(ConsumeRecordActivity.class);
                break;
            case R.id.img_back:
                finish();
                break;
            default:
                break;
        }
    }
}
