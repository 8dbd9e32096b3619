/*
 * Shows the user's wallet balance and links to recharge records, consumption records and
 * recharging. loadWallet runs on every onResume, so the balance is fetched again whenever the user
 * comes back, for example after recharging. The response callback passes the parsed SdUserWallet
 * to handler in msg.obj, and the handler writes the formatted amount into balanceText. A 403 sends
 * the user to the login screen.
 */
package vip.shishuo.my.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Map;

import unnamed.CommonUtils;
import vip.shishuo.base.BaseActivity;
import com.google.gson.Gson;
import unnamed.ApiClient;
import com.google.gson.reflect.TypeToken;

import vip.shishuo.R;
import vip.shishuo.activity.LoginActivity;
import vip.shishuo.activity.AccountRechargeActivity;
import vip.shishuo.activity.ConsumeRecordActivity;
import vip.shishuo.model.BaseObjectBean;
import vip.shishuo.model.SdUserWallet;
import vip.shishuo.view.ActionBarView;

public class MyWalletActivity extends BaseActivity{
	private ActionBarView titleBar;
	private TextView rechargeRecordText,balanceText,consumptionText;
	private Button rechargeButton;
	private SharedPreferences prefs;
	private String token;
	private ApiClient requester;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_wallet);
		initViews();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Loading here rather than in onCreate refreshes the figure each time the page returns to
		// the foreground; onCreate has already set token and requester, which loadWallet needs.
		loadWallet();
	}

	private void loadWallet() {
        String url = "https://api.server.example:8080/project/api/getUserAccount";
        Map<String,String> params = null;
        Map<String,String> headers = new HashMap<>();
        // With no stored token the request goes out without the header.
        if (token != null) headers.put("API_KEY_ADL",token);
        /**使用ApiClient来进行网络请求**/
        requester.getWithHeaders(url, params, headers, new ApiClient.ResponseCallback() {

            @Override
            public void onSuccess(String result) {
                Gson parser = new Gson();
                BaseObjectBean<SdUserWallet> bean = parser.fromJson(result, new TypeToken<BaseObjectBean<SdUserWallet>>(){}.getType());
                if (bean != null && bean.getCode() == 1) {
                    /**网络请求成功返回的数据**/
                    /**更新UI**/
                    Message message = handler.obtainMessage();
                    message.what = 0;
                    // The wallet object travels in msg.obj instead of a field, so each message
                    // carries its own data.
                    message.obj = bean.getData();
                    handler.sendMessage(message);
                } else {
                    handler.sendEmptyMessage(1);
                }
            }

            @Override
            public void onError(int errorCode) {
			    // 403 means an expired login (2); other errors are sent as 1.
			    if(errorCode == 403)
			        handler.sendEmptyMessage(2);
			    else
				    handler.sendEmptyMessage(1);
            }

            @Override
            public void onFailure(Exception e) {
                handler.sendEmptyMessage(1);
            }
        });
	}
	
	private void initViews() {
		titleBar = (ActionBarView)findViewById(R.id.my_wallet_title);
		titleBar.configure(getResources().getString(R.string.my_wallets)
                ,null,0,-1,-1,clickListener);
		rechargeRecordText = (TextView)findViewById(R.id.txt_recharge_record);
		// One listener serves the title bar and these views; onViewClick tells them apart by view
		// id.
		rechargeRecordText.setOnClickListener(clickListener);
		balanceText = (TextView)findViewById(R.id.txt_my_balance);
		rechargeButton = (Button)findViewById(R.id.btn_recharge);
		rechargeButton.setOnClickListener(clickListener);
		consumptionText = (TextView)findViewById(R.id.txt_records_consumption);
		consumptionText.setOnClickListener(clickListener);

		requester = ApiClient.getInstance();
		prefs = getSharedPreferences("ShiShuoUserData", Context.MODE_PRIVATE);
		token = prefs.getString("token",null);
	}
	
	private void onViewClick(View view) {
		switch (view.getId()) {
			case R.id.img_back:
				finish();
				break;
			case R.id.txt_recharge_record:
				openActivity(RechargeRecordActivity.class);
				break;
			case R.id.txt_records_consumption:	// 消费记录
				openActivity(ConsumeRecordActivity.class);
				break;
			case R.id.btn_recharge:
				openActivity(AccountRechargeActivity.class);
				break;
			default:
				break;
		}
	}
	
	private View.OnClickListener clickListener = view -> onViewClick(view);

    /**
     * Built during construction on the main thread, so results are applied on the main looper.
     * Only codes 0 and 2 change anything; code 1 leaves the current text as it is.
     */
    private Handler handler = new Handler((msg)-> {
        if (msg.what == 0) {
			SdUserWallet wallet = (SdUserWallet) msg.obj;
			DecimalFormat format = new DecimalFormat("0.00");
			// The amount shown is getLockMoney, printed with two decimals, e.g. 8 becomes "8.00".
			balanceText.setText(format.format(wallet.getLockMoney()));
        } else if (msg.what == 2) {
			showShortToast("登录已过期");
			CommonUtils.clearUserData(MyWalletActivity.this);
			openActivity(LoginActivity.class);
			finish();
		}
        return false;
	});

}
