/*
 * Lists the user's recharge records from a paged server endpoint, with pull-to-refresh and
 * load-more. Each request sends the page number and, when present, the stored token as a header.
 * The response callback parses JSON into BaseObjectBean<SdUserLogs>, keeps that page in recordList
 * and posts a result code to a Handler. The handler uses loadMode (1 for refresh, 2 for load-more)
 * to decide whether to replace or append rows and how to end the refresh layout's animation. A
 * page with fewer than 10 records means no more data, and a 403 code clears the user data and
 * sends the user to login.
 */
package vip.shishuo.my.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.RelativeLayout;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadmoreListener;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import vip.shishuo.adapter.RechargeRecordAdapter;
import vip.shishuo.base.BaseActivity;
import unnamed.CommonUtils;
import vip.shishuo.utils.DividerItemDecoration;
import unnamed.ApiClient;

import vip.shishuo.R;
import vip.shishuo.activity.LoginActivity;
import vip.shishuo.model.BaseObjectBean;
import vip.shishuo.model.SdUserLog;
import vip.shishuo.model.SdUserLogs;
import vip.shishuo.view.ActionBarView;

public class RechargeRecordActivity extends BaseActivity
        implements OnRefreshLoadmoreListener {

    private RefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private RelativeLayout emptyView;

    private RechargeRecordAdapter adapter;
    private ApiClient httpHelper;
    private SharedPreferences prefs;

    private String token;
    /**
     * One-based page index: set to 1 in initViews and by refresh, raised before each load-more and
     * lowered again if that load fails.
     */
    private int page;
    private int loadMode = 1;
    /**
     * Holds only the latest page; the callback writes it and the handler reads it.
     */
    private List<SdUserLog> recordList;

    /**
     * Message codes for the handler; 0, used literally, means success.
     */
    private final int messageError = 1;
    private final int messageExpired = 2;

    /**
     * The no-argument Handler binds to the looper of the thread building the activity, the main
     * thread, so UI updates happen there whatever thread the callback uses.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            // Every result ends the loading dialog, which only the first request shows.
            dismissLoading();
            if (message.what == 0) {
                if (loadMode == 1) {
                    // Re-enables load-more after an earlier no-more-data state.
                    refreshLayout.resetNoMoreData();
                    // A full page of 10 keeps load-more open; 7 records finishes the refresh and
                    // marks no more data.
                    if (recordList != null && recordList.size() >= 10) {
                        refreshLayout.finishRefresh();
                    } else {
                        refreshLayout.finishRefresh();
                        refreshLayout.finishLoadmoreWithNoMoreData();
                    }

                    if (recordList == null || recordList.size() == 0) {
                        emptyView.setVisibility(View.VISIBLE);
                        recyclerView.setVisibility(View.GONE);
                    } else {
                        emptyView.setVisibility(View.GONE);
                        recyclerView.setVisibility(View.VISIBLE);
                    }
                    adapter.setRecords(recordList);
                } else if (loadMode == 2) {
                    // Appends the page; with exactly 10 rows load-more stays available, with fewer
                    // it is closed.
                    adapter.addRecords(recordList);
                    if (recordList != null && recordList.size() >= 10) {
                        refreshLayout.finishLoadmore();
                    } else {
                        refreshLayout.finishLoadmoreWithNoMoreData();
                    }
                }
            } else if (message.what == messageError) {
                // Undoes the increment so a retry fetches the same page: page 2 becomes 3, fails,
                // returns to 2, and the next load-more asks for 3 again.
                if (loadMode == 2) page--;
                // Both animations are ended because either kind of request may be running.
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadmore();
                showShortToast("数据请求失败");
            } else if (message.what == messageExpired) {
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadmore();
                showShortToast("登录已过期");
                // An expired login wipes the stored user data before going to the login screen.
                CommonUtils.clearUserData(RechargeRecordActivity.this);
                openActivity(LoginActivity.class);
                finish();
            }
            // Returning false lets the Handler's own handleMessage run as well.
            return false;
        }
    });

    private View.OnClickListener clickListener = (view) -> onBackClick(view);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recharge_record);
        initViews();
        // Created after initViews because recyclerView is assigned there.
        adapter = new RechargeRecordAdapter(this);
        recyclerView.setAdapter(adapter);
        showLoading(this, false);
        // The first load uses the default loadMode 1 and page 1.
        requestRecords();
    }

    private void requestRecords() {
        Map<String, String> params = new HashMap<>();
        params.put("type", "1,11");
        params.put("page", String.valueOf(page));
        Map<String, String> headers = new HashMap<>();
        if (token != null) headers.put("API_KEY_ADL", token);
        String url = "https://api.example:8080/project/api/getUserLog";
        httpHelper.getWithHeaders(url, params, headers, new ApiClient.ResponseCallback() {
            @Override
            public void onSuccess(String result) {
                Gson parser = new Gson();
                BaseObjectBean<SdUserLogs> baseBean = parser.fromJson(result,
                        new TypeToken<BaseObjectBean<SdUserLogs>>() { }.getType());
                // A null bean, which Gson gives for empty input, counts as an error.
                if (baseBean == null) {
                    handler.sendEmptyMessage(messageError);
                } else {
                    if (baseBean.getCode() == 1) {
                        recordList = baseBean.getData().getSdUserLog();
                        handler.sendEmptyMessage(0);
                    } else if (baseBean.getCode() == 403) {
                        handler.sendEmptyMessage(messageExpired);
                    } else {
                        handler.sendEmptyMessage(messageError);
                    }
                }
            }

            @Override
            public void onError(int responseCode) {
                // An HTTP error code and a thrown exception are handled the same way.
                handler.sendEmptyMessage(messageError);
            }

            @Override
            public void onFailure(Exception e) {
                handler.sendEmptyMessage(messageError);
            }
        });
    }


    private void initViews() {
        ActionBarView recharge_record_title = (ActionBarView)findViewById(R.id.my_recharge_record_title);
        recharge_record_title.configure(getResources().getString(R.string.recharge_record),
                null, 0, -1, -1, clickListener);

        emptyView = (RelativeLayout)findViewById(R.id.include_no_data_view);

        recyclerView = (RecyclerView)findViewById(R.id.recharge_record_recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setHasFixedSize(true);
        recyclerView.setNestedScrollingEnabled(false);
        // Converts a 10dp divider height to pixels.
        int decoration = CommonUtils.dpToPx(10.0F);
        recyclerView.addItemDecoration(new DividerItemDecoration(this,
                LinearLayoutManager.VERTICAL, decoration, R.color.home_view_line));

        refreshLayout = (RefreshLayout)findViewById(R.id.recharge_record_refresh);
        refreshLayout.setOnRefreshLoadmoreListener(this);
        httpHelper = ApiClient.getInstance();
        prefs = getSharedPreferences("ShiShuoUserData", MODE_PRIVATE);
        // The token is read once; it is null when no token is saved.
        token = prefs.getString("token", null);
        page = 1;
    }

    private void onBackClick(View view) {
        if (view.getId() == R.id.img_back) {
            finish();
        }
    }

    @Override
    public void onLoadmore(RefreshLayout refreshLayout) {
        // Switches to append mode and requests the next page.
        loadMode = 2;
        ++page;
        requestRecords();
    }

    @Override
    public void onRefresh(RefreshLayout refreshLayout) {
        // Switches to replace mode and restarts from page 1.
        loadMode = 1;
        page = 1;
        requestRecords();
    }
}
