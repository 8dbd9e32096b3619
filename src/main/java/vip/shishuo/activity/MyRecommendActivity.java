/*
 * Shows a paged list of users fetched from the recommend endpoint, with pull-to-refresh and
 * load-more. onCreate builds the views and reads the saved token, then loadUsers asks for the
 * current page. The request callbacks only store the parsed list in the shared users field and
 * post a code to the handler: 0 success, 1 failure, 2 a 403 answer. The handler does all view
 * work, and loadMode tells it whether to replace or append the list.
 */
package vip.shishuo.activity;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadmoreListener;
import com.scwang.smartrefresh.layout.util.DensityUtil;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.ApiClient;
import unnamed.CommonUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import vip.shishuo.R;
import vip.shishuo.adapter.MyRecommendAdapter;
import vip.shishuo.base.BaseActivity;
import vip.shishuo.model.BaseObjectBean;
import vip.shishuo.model.SdUser;
import vip.shishuo.model.UrlConstans;
import vip.shishuo.utils.DividerItemDecoration;
import vip.shishuo.view.ActionBarView;

public class MyRecommendActivity extends BaseActivity implements
        OnRefreshLoadmoreListener {
    private ApiClient client;
    private SharedPreferences userPrefs;
    private String token;

    /**
     * 1-based page number sent as the "page" parameter; refresh resets it to 1.
     */
    private int page;
    private RefreshLayout refreshLayout;
    /**
     * 0 for the first load from onCreate, 1 after a refresh, 2 after a load-more; nothing sets it
     * back to 0.
     */
    private int loadMode;
    private final int refreshMode;
    private final int loadMoreMode;
    private MyRecommendAdapter adapter;
    /**
     * Holds only the last page parsed by the callback, not the whole list; it is written before
     * message 0 is sent and read by the handler.
     */
    private List<SdUser> users;
    private LinearLayout progressLayout;
    private LinearLayout emptyLayout;
    private View.OnClickListener clickListener;
    private Handler handler;

    public MyRecommendActivity() {
        this.page = 1;
        this.loadMode = 0;
        this.refreshMode = 1;
        this.loadMoreMode = 2;
        this.clickListener = (v) -> this.onViewClick(v);
        // Created in the constructor, so the handler is bound to the main thread's looper, where
        // the activity is built.
        this.handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                // Every result, success or not, stops both spinners and hides the progress bar;
                // load-more is switched back on here and may be switched off again below.
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadmore();
                progressLayout.setVisibility(View.GONE);
                refreshLayout.setLoadmoreFinished(false);
                if (msg.what == 0) {
                    if (loadMode == 0) {
                        progressLayout.setVisibility(View.GONE);
                        if (users == null || users.size() == 0) {
                            emptyLayout.setVisibility(View.VISIBLE);
                        } else {
                            emptyLayout.setVisibility(View.GONE);
                        }
                        adapter.setUsers(users);
                    } else if (loadMode == 1) {
                        if (users == null || users.size() == 0) {
                            emptyLayout.setVisibility(View.VISIBLE);
                        } else {
                            emptyLayout.setVisibility(View.GONE);
                        }
                        adapter.setUsers(users);
                    } else if (loadMode == 2) {
                        adapter.addUsers(users);
                    }
                    // A page with fewer than 10 rows, or with no data, is taken as the last one: a
                    // page of 7 stops load-more, while a full page of 10 leaves it on.
                    if (users == null || users.size() < 10) {
                        refreshLayout.setLoadmoreFinished(true);

                    }
                } else if (msg.what == 1) {
                    // A failed load-more of page 3 sets page back to 2, so the next pull asks for
                    // page 3 again.
                    if (loadMode == 2) page--;
                    showShortToast("数据请求失败！");
                } else if (msg.what == 2) {
                    // Code 2 comes from a 403 status: saved user data is cleared, login is opened
                    // and this screen closes.
                    showShortToast("登录已过期请重新登录！");
                    CommonUtils.clearUserData(MyRecommendActivity.this);
                    openActivity(LoginActivity.class);
                    finish();
                }
                // Returning false lets the Handler's own handleMessage run as well, which does
                // nothing here.
                return false;
            }
        });
    }

    @Override
    public void setStatusBarView(View statusBarView) {
        statusBarView.setBackgroundColor(getResources().getColor(
                R.color.colorPrimaryDark));
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_recommend);
        initViews();
        // Runs after initViews because it needs the client and token set there.
        loadUsers();
    }

    private void initViews() {
        RecyclerView recycler = findViewById(R.id.my_recommend_recycler);
        recycler.setLayoutManager(new LinearLayoutManager(this));
        recycler.setHasFixedSize(true);
        recycler.setNestedScrollingEnabled(false);
        recycler.addItemDecoration(
                new DividerItemDecoration(this, LinearLayoutManager.VERTICAL, DensityUtil.dp2px(10),R.color.home_view_line));
        adapter = new MyRecommendAdapter(this);
        recycler.setAdapter(adapter);
        refreshLayout = findViewById(R.id.my_recommend_refresh);
        refreshLayout.setOnRefreshLoadmoreListener(this);
        this.client = ApiClient.getInstance();
        progressLayout = findViewById(R.id.ll_progressbar);
        emptyLayout = findViewById(R.id.ll_no_recommend);
        ActionBarView titleView = findViewById(R.id.head_title);
        titleView.configure("我的推广", null, 0, -1, -1, clickListener);

        this.userPrefs = getSharedPreferences("ShiShuoUserData",
                Activity.MODE_PRIVATE);
        // Read once here and may be null; the header is left out then.
        token = userPrefs.getString("token", null);
    }

    /**
     * Sends the page number and, when present, the token header; the adapter is not touched until
     * the handler runs.
     */
    public void loadUsers() {
        Map<String, String> params = new HashMap<>();
        params.put("page", String.valueOf(page));
        Map<String, String> headers = new HashMap<>();
        if (token != null) headers.put("API_KEY_ADL", token);
        client.getWithHeaders(UrlConstans.MY_RECOMMEND, params, headers, new ApiClient.ResponseCallback() {
            @Override
            public void onError(int statusCode) {
                // A 403 maps to code 2 (session over); every other error status maps to code 1.
                if (statusCode == 403) {
                    handler.sendEmptyMessage(2);
                } else {
                    handler.sendEmptyMessage(1);
                }
            }

            @Override
            public void onSuccess(String response) {
                Gson parser = new Gson();
                Type type = new TypeToken<BaseObjectBean<List<SdUser>>>(){}.getType();
                BaseObjectBean<List<SdUser>> baseObject = parser.fromJson(response, type);
                // Gson returns null for an empty body, so an empty body or any code other than 1
                // is treated as a failure.
                if (baseObject != null && baseObject.getCode() == 1) {
                    users = baseObject.getData();
                    handler.sendEmptyMessage(0);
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

    private void onViewClick(View v) {
        // Only the title bar's back icon is handled.
        if(v.getId() == R.id.img_back) {
            finish();
        }
    }

    @Override
    public void onLoadmore(RefreshLayout refreshLayout) {
        this.loadMode = loadMoreMode;
        // Raised before the request, lowered again on failure.
        page++;
        loadUsers();
    }

    @Override
    public void onRefresh(RefreshLayout refreshLayout) {
        // Refresh always restarts from page 1 and replaces the list in the handler.
        this.loadMode = refreshMode;
        page = 1;
        loadUsers();
    }

}
