/*
 * Lists the user's consumption records page by page in a pull-to-refresh list. loadRecords sends
 * the current page with record types 2 and 12 and the saved token. showRecords receives every
 * outcome, with null for errors and failures, and either replaces the list (loadMode 1, refresh)
 * or appends to it (loadMode 2, load more). page and loadMode are shared between the listener
 * callbacks and showRecords, so each callback sets both before loading. A 403 from the server
 * clears user data and opens login, whether it comes as an HTTP error or as a code inside a
 * successful reply.
 */
package vip.shishuo.activity;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadmoreListener;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.ApiClient;
import unnamed.CommonUtils;

import vip.shishuo.R;
import vip.shishuo.adapter.ConsumeRecordAdapter;
import vip.shishuo.base.BaseActivity;
import vip.shishuo.model.BaseObjectBean;
import vip.shishuo.model.SdUserLog;
import vip.shishuo.model.SdUserLogs;
import vip.shishuo.view.ActionBarView;

/**
 * 消费记录
 */
public class ConsumeRecordActivity extends BaseActivity implements OnRefreshLoadmoreListener {
    private RefreshLayout refreshLayout;
    private View emptyView;
    private ConsumeRecordAdapter adapter;
    /**
     * Read once in onCreate, so a login made while this screen is open is not picked up.
     */
    private String token;
    /**
     * 1-based page number sent to the server.
     */
    private int page = 1;
    /**
     * 1 means the next result replaces the list; 2 means it is appended.
     */
    private int loadMode = 1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recharge_record);
        ActionBarView titleBar = findViewById(R.id.my_recharge_record_title);
        titleBar.configure("消费记录", null, 0, -1, -1, v -> finish());
        emptyView = findViewById(R.id.include_no_data_view);
        RecyclerView recyclerView = findViewById(R.id.recharge_record_recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new ConsumeRecordAdapter(this);
        recyclerView.setAdapter(adapter);
        refreshLayout = findViewById(R.id.recharge_record_refresh);
        refreshLayout.setOnRefreshLoadmoreListener(this);
        token = getSharedPreferences("ShiShuoUserData", MODE_PRIVATE).getString("token", null);
        loadRecords();
    }

    private void loadRecords() {
        Map<String, String> params = new HashMap<>();
        // Asks for records of types 2 and 12 together, as one comma-separated value.
        params.put("type", "2,12");
        params.put("page", String.valueOf(page));
        Map<String, String> headers = new HashMap<>();
        if (token != null) headers.put("API_KEY_ADL", token);
        ApiClient.getInstance().getWithHeaders("https://app.example/project/api/getUserLog", params, headers,
                new ApiClient.ResponseCallback() {
                    @Override
                    public void onSuccess(String response) {
                        BaseObjectBean<SdUserLogs> res = new Gson().fromJson(response,
                                new TypeToken<BaseObjectBean<SdUserLogs>>() {}.getType());
                        // A reply whose body code is 403 is handled exactly like an HTTP 403
                        // error.
                        if (res != null && res.getCode() == 403) onError(403);
                        else runOnUiThread(() -> showRecords(res));
                    }

                    @Override
                    public void onError(int code) {
                        runOnUiThread(() -> {
                            if (code == 403) {//token过期
                                showShortToast("登录已过期请重新登录！");
                                CommonUtils.clearUserData(ConsumeRecordActivity.this);
                                openActivity(LoginActivity.class);
                                finish();
                            } else {
                                showRecords(null);
                            }
                        });
                    }

                    @Override
                    public void onFailure(Exception e) {
                        runOnUiThread(() -> showRecords(null));
                    }
                });
    }

    private void showRecords(BaseObjectBean<SdUserLogs> res) {
        // Both spinners are stopped whichever action started the request, so neither is left
        // running after a failure.
        refreshLayout.finishRefresh();
        refreshLayout.finishLoadmore();
        if (res == null || res.getCode() != 1) {
            // A failed load-more undoes its page++ so the next attempt asks for the same page;
            // e.g. loading page 3 fails, page goes back to 2, and the next pull asks for 3 again.
            if (loadMode == 2) page--;
            showShortToast("数据请求失败");
            return;
        }
        List<SdUserLog> logs = res.getData().getSdUserLog();
        if (loadMode == 1) adapter.setRecords(logs);
        else adapter.addRecords(logs);
        // A page with fewer than 10 records is taken as the last one. For example, 7 records turn
        // load-more off, while exactly 10 leave it on and the next, possibly empty, page is
        // requested.
        refreshLayout.setLoadmoreFinished(logs == null || logs.size() < 10);
        // Decided from the adapter's total, so an empty appended page keeps the earlier records
        // visible.
        emptyView.setVisibility(adapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onLoadmore(RefreshLayout refreshLayout) {
        loadMode = 2;
        page++;
        loadRecords();
    }

    @Override
    public void onRefresh(RefreshLayout refreshLayout) {
        loadMode = 1;
        page = 1;
        loadRecords();
    }
}
