/*
 * Shows the signed-in user's income summary and a paged list of income log entries, and lets the
 * user move the income balance into the wallet. onCreate fires two independent GET requests, one
 * for the summary and one for the first log page. Each ApiClient callback only stores its parsed
 * result in a field and posts a code to messageHandler, which makes every view change. onLoadmore
 * sets the paging state (page, loadMode) before each request, and the handler rolls page back on
 * failure. Withdrawing shows a confirm dialog and then sends a POST whose outcome comes back as
 * code 3 or 5.
 */
package vip.shishuo.my.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadmoreListener;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.CommonUtils;
import vip.shishuo.base.BaseActivity;
import android.support.v7.app.AlertDialog;
import vip.shishuo.utils.DividerItemDecoration;
import com.google.gson.Gson;
import unnamed.ApiClient;
import vip.shishuo.adapter.MyEarnAdapter;
import com.google.gson.reflect.TypeToken;

import vip.shishuo.R;
import vip.shishuo.activity.LoginActivity;
import vip.shishuo.model.BaseObjectBean;
import vip.shishuo.model.SdUserEarn;
import vip.shishuo.model.SdUserLog;
import vip.shishuo.model.UrlConstans;
import vip.shishuo.view.ActionBarView;

/**
 * 我的收益页面
 */
public class MyEarnActivity extends BaseActivity implements OnRefreshLoadmoreListener{
	private RecyclerView recyclerView;
	private RefreshLayout refreshLayout;

	/**
	 * Backing list shared with logAdapter; the handler clears and refills this same instance
	 * rather than replacing it, so the adapter keeps seeing the current data.
	 */
	List<SdUserLog> logs;
	private MyEarnAdapter logAdapter;
	/**
	 * page is the 1-based page number that loadEarnLogs asks for next. loadMode 0 marks the
	 * initial load from onCreate, otherwise it is modeRefresh or modeLoadMore and decides how the
	 * handler merges a page.
	 */
	private int page, loadMode = 0;
	private final int modeRefresh = 1,modeLoadMore = 2;

	private ApiClient requester;
	private String token;
	private SharedPreferences prefs;

	/**
	 * Latest summary from loadEarnInfo; it stays null until code 4 arrives, and withdraw refuses
	 * to go on while it is null.
	 */
	private SdUserEarn earn;
	private TextView yesterdayEarnText,countEarnText,weekEarnText,monthEarnText;
	private RelativeLayout noDataView;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_earn);
		initViews();
		// The two requests are independent and may finish in either order; each posts its own
		// message code.
		loadEarnInfo();
		loadEarnLogs();
	}

	private void initViews() {
		ActionBarView bar = (ActionBarView)findViewById(R.id.my_earn_title);
		// clickListener is a field initialized when the object is constructed, so it is already
		// set here even though it is declared further down.
		bar.configure(
				getResources().getString(R.string.my_earn),
				getResources().getString(R.string.move_to_wallet),
				0,
				-1,
				0, clickListener);
		/**初始化RecyclerView的相关属性
		 * RecyclerView本身不带分隔线和适配器**/
		refreshLayout = findViewById(R.id.my_earn_refresh);
		recyclerView = findViewById(R.id.my_earn_recycler);
		recyclerView.setLayoutManager(new LinearLayoutManager(this));
		recyclerView.setHasFixedSize(true);
		recyclerView.setNestedScrollingEnabled(false);
		/**给RecyclerView添加分隔线**/
		recyclerView.addItemDecoration(new DividerItemDecoration(this,LinearLayout.VERTICAL));
		// Only load-more is wired, and pull-to-refresh is switched off below, so pages are only
		// appended by scrolling.
		refreshLayout.setOnLoadmoreListener(this);
		/**初始化Data*和Adapter**/
		logs = new ArrayList<>();
		logAdapter = new MyEarnAdapter(this,logs);
		recyclerView.setAdapter(logAdapter);
		/**禁用下拉刷新功能**/
		refreshLayout.setEnableRefresh(false);

		noDataView = findViewById(R.id.include_no_data_view);
		yesterdayEarnText = findViewById(R.id.txt_yesterday_earn);
		countEarnText = findViewById(R.id.txt_count_earn);
		weekEarnText = findViewById(R.id.txt_week_earn);
		monthEarnText = findViewById(R.id.txt_one_month_earn);

		requester = ApiClient.getInstance();
		prefs = getSharedPreferences("ShiShuoUserData", Context.MODE_PRIVATE);
		// The token may be null when none is stored; requests then go out without the API_KEY_ADL
		// header.
		token = prefs.getString("token",null);
		page = 1;
	}
	
	private void loadEarnInfo() {
		String url = "https://api.server.example:8080/project/api/getUserIncomeByDate";
		Map<String,String> params = null;
		Map<String,String> headers = new HashMap<>();
		if (token != null) headers.put("API_KEY_ADL",token);
		/**使用ApiClient来进行网络请求**/
		requester.getWithHeaders(url, params, headers, new ApiClient.ResponseCallback() {
			
			@Override
			public void onSuccess(String result) {
				Gson parser = new Gson();
				// The response is parsed into a generic wrapper where code 1 means success; any
				// other code, or a null result from an empty body, is reported as load failure
				// code 1.
				BaseObjectBean<SdUserEarn> bean = parser.fromJson(result, new TypeToken<BaseObjectBean<SdUserEarn>>(){}.getType());
				if (bean != null && bean.getCode() == 1) {
					earn = bean.getData();
					// View work is deferred to the handler, which fills the four summary texts.
					messageHandler.sendEmptyMessage(4);
				} else {
					messageHandler.sendEmptyMessage(1);
				}
			}
			
			@Override
			public void onError(int errorCode) {
				// HTTP 403 is treated as an expired login (code 2); every other error is a generic
				// failure.
				if(errorCode == 403)
					messageHandler.sendEmptyMessage(2);
				else
					messageHandler.sendEmptyMessage(1);
			}
			
			@Override
			public void onFailure(Exception e) {
				messageHandler.sendEmptyMessage(1);
			}
		});
	}

	private void loadEarnLogs() {
		String url = "https://api.server.example:8080/project/api/getUserIncome";
		Map<String, String> params = new HashMap<>();
		params.put("page", page + "");
		Map<String,String> headers = new HashMap<>();
		if (token != null) headers.put("API_KEY_ADL",token);
		/**使用ApiClient来进行网络请求**/
		requester.getWithHeaders(url, params, headers, new ApiClient.ResponseCallback() {

			@Override
			public void onSuccess(String result) {
				Gson parser = new Gson();
				// Uses the same wrapper type as the summary, because the log list sits inside
				// SdUserEarn. On success the page goes into newLogs for the handler to merge.
				BaseObjectBean<SdUserEarn> bean = parser.fromJson(result, new TypeToken<BaseObjectBean<SdUserEarn>>(){}.getType());
                if (bean != null && bean.getCode() == 1) {
                	/**网络请求成功返回的数据**/
                	newLogs = bean.getData().getSdUserLog();
                	messageHandler.sendEmptyMessage(0);
                } else {
                	messageHandler.sendEmptyMessage(1);
                }
			}

			@Override
			public void onError(int errorCode) {
				if(errorCode == 403)
					messageHandler.sendEmptyMessage(2);
				else
					messageHandler.sendEmptyMessage(1);
			}

			@Override
			public void onFailure(Exception e) {
				messageHandler.sendEmptyMessage(1);
			}
		});
	}
	
	/**
	 * Routes action-bar clicks: img_back closes the page and txt_right, the bar's right-hand text,
	 * starts a withdrawal.
	 */
	private void onViewClick(View view) {
		switch (view.getId()) {
			case R.id.img_back:
				finish();
				break;
			case R.id.txt_right:
				withdraw();
				break;
		}
	}

	/**
	 * Built during construction on the main thread, so its callback runs on the main looper and is
	 * the one place that touches the views. Codes: 0 log page ready, 1 load failure, 2 login
	 * expired, 3 withdraw done, 4 summary ready, 5 withdraw failed.
	 */
	private Handler messageHandler = new Handler(new Handler.Callback() {
		
		@Override
		public boolean handleMessage(Message message) {
			if (message.what == 0) {
				// The initial load and a refresh both replace the list; only a refresh has a
				// refresh animation to finish.
				if (loadMode == 0) {
					refreshLayout.resetNoMoreData();
					logs.clear();
					logs.addAll(newLogs);
					logAdapter.notifyDataSetChanged();
				} else if (loadMode == modeRefresh) {
					refreshLayout.resetNoMoreData();
					refreshLayout.finishRefresh();
					logs.clear();
					logs.addAll(newLogs);
					logAdapter.notifyDataSetChanged();
				}else if (loadMode == modeLoadMore) {
					refreshLayout.finishLoadmore();
					logs.addAll(newLogs);
					logAdapter.notifyDataSetChanged();
				}
				// A full page holds 10 entries. A short page, e.g. 7 entries, means the server has
				// nothing further, so load-more is switched to no-more-data.
				if (newLogs.size() < 10) {
					refreshLayout.finishLoadmoreWithNoMoreData();
				}
			} else if (message.what == 1 || message.what == 5){ // 5: 提取失败，与分页无关
				// onLoadmore already advanced page, so a failed load-more steps it back, e.g. 3
				// back to 2, and the next scroll asks for page 3 again. Withdraw failures (5)
				// leave page alone.
				if (message.what == 1 && loadMode == modeLoadMore) page--;
				refreshLayout.finishLoadmore();
				showShortToast("数据获取失败");
			} else if (message.what == 2) {
				showShortToast("登录已过期");
				CommonUtils.clearUserData(MyEarnActivity.this);
				openActivity(LoginActivity.class);
				finish();
			} else if (message.what == 3) {
				showShortToast("提取成功");
			} else if (message.what == 4) {
				// "0.00" always prints two decimals, e.g. 12.5 becomes "12.50", before the value
				// is inserted into the count_earn string.
				DecimalFormat format = new DecimalFormat("0.00");
				if (earn != null) {
					yesterdayEarnText.setText(earn.getIncomeByYesterday());
					monthEarnText.setText(earn.getIncomeByMonth());
					weekEarnText.setText(earn.getIncomeByWeek());
					countEarnText.setText(String.format(MyEarnActivity.this.getResources().getString(R.string.count_earn), format.format(earn.getMoney())));
				}
			}
			// Runs after every code, so the empty view follows the list even after summary or
			// withdraw messages.
			if (logs.size() == 0) {
				noDataView.setVisibility(View.VISIBLE);
			} else {
				noDataView.setVisibility(View.GONE);
			}
			// Returning false lets the Handler also call its own handleMessage, which does nothing
			// by default.
			return false;
		}
	});

	/**
	 * Latest page from loadEarnLogs; written in the network callback, read when code 0 is handled.
	 */
	List<SdUserLog> newLogs;
	private View.OnClickListener clickListener = (view) -> onViewClick(view);

	@Override
	public void onLoadmore(RefreshLayout refreshLayout) {
		// modeLoadMore makes code 0 append and makes a failure roll page back.
		loadMode = modeLoadMore;
		page++;
		loadEarnLogs();
	}

	@Override
	public void onRefresh(RefreshLayout refreshLayout) {
		// A refresh restarts from page 1 and replaces the list.
		loadMode = modeRefresh;
		page = 1;
		loadEarnLogs();
	}


	/**
	 * Guards run before the dialog: with no summary yet, or a balance of zero or less, a toast is
	 * shown and nothing is sent.
	 */
	public void withdraw() {
		if (earn == null) {
			showShortToast("未检测到数据");
			return;
		}
		if (earn.getMoney() <= 0.00f) {
			Toast.makeText(this, "收益为0，不能提取", Toast.LENGTH_SHORT).show();
			return;
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("提示：");
		builder.setMessage("确定要提到钱包吗?");
		builder.setNegativeButton("取消", (dialogInterface, i) -> {});
		// Only the positive button sends the request; cancel just closes the dialog.
		builder.setPositiveButton("确定", (dialogInterface, i) -> confirmWithdraw(dialogInterface,i));
		builder.show();
	}

	private void confirmWithdraw(DialogInterface dialog, int id) {
		Toast.makeText(this, "正在提取", Toast.LENGTH_SHORT).show();
		requestWithdraw();
	}

	public void requestWithdraw() {
		String url = UrlConstans.MOVE_EARN_TO_WALLET;
		// The POST carries no form fields; the token header alone identifies the user.
		Map<String,String> params = null;
		Map<String,String> headers = new HashMap<>();
		if (token != null) headers.put("API_KEY_ADL",token);
		/**使用ApiClient来进行网络请求**/
		requester.postFormWithHeaders(url, params, headers, new ApiClient.ResponseCallback() {

			@Override
			public void onSuccess(String result) {
				Gson parser = new Gson();
				BaseObjectBean<String> bean = parser.fromJson(result, new TypeToken<BaseObjectBean<String>>(){}.getType());
                if (bean != null && bean.getCode() == 1) {
					messageHandler.sendEmptyMessage(3);
                } else {
                	// Failures use code 5 rather than 1, so the handler reports them without
                	// touching paging.
                	messageHandler.sendEmptyMessage(5);
                }
			}

			@Override
			public void onError(int errorCode) {
				if(errorCode == 403)
					messageHandler.sendEmptyMessage(2);
				else
					messageHandler.sendEmptyMessage(5);
			}

			@Override
			public void onFailure(Exception e) {
				messageHandler.sendEmptyMessage(5);
			}
		});

	}
}
