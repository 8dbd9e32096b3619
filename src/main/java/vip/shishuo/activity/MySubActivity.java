/*
 * Shows the user's subscribed albums, built from subscriptions stored on the device and album
 * details from the server. fetchAlbumsFromServer reads a page of 10 subscriptions from
 * SubscribeDao, sends their album ids, and matchSubscribedAlbums keeps the returned albums in
 * subscription order. Each page's result is cached as JSON in "spSubscribeData" under "subscribe_"
 * plus the page number; loadAlbums picks cache or server from loadMode. A broadcast receiver
 * reloads or empties the list on login, logout and subscription changes. Results reach the views
 * through the handler with codes 0 success, 1 failure, 2 a 403 answer.
 */
package vip.shishuo.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadmoreListener;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.ApiClient;
import unnamed.CommonUtils;
import com.google.gson.Gson;
import unnamed.SubscribeDao;
import com.google.gson.reflect.TypeToken;

import vip.shishuo.R;
import vip.shishuo.adapter.MySubscribeAdapter;
import vip.shishuo.base.BaseActivity;
import vip.shishuo.model.BaseObjectBean;
import vip.shishuo.model.SdGoodAlbum;
import vip.shishuo.model.SdGoodAlbums;
import vip.shishuo.model.SdUserSub;
import vip.shishuo.view.ActionBarView;

/**
 * 我的订阅
 */
public class MySubActivity extends BaseActivity implements
        OnRefreshLoadmoreListener {
    private RefreshLayout refreshLayout;
    private LinearLayout emptyLayout;

    private RecyclerView recyclerView;
    private Button loginButton;

    private MySubscribeAdapter adapter;
    /**
     * Holds only the last page loaded, not the whole list; the handler and saveAlbumsToCache both
     * read it.
     */
    private List<SdGoodAlbum> albums;
    private ApiClient httpClient;
    /**
     * Set to 1 in initViews, not in the constructor.
     */
    private int page;
    private SharedPreferences userPrefs;
    private String token;
    private SharedPreferences subscribePrefs;
    /**
     * 0 for the first load and after login, 1 for a refresh or subscription change, 2 for
     * load-more.
     */
    private int loadMode;
    private final int refreshMode;
    private final int loadMoreMode;
    private SubscriptionReceiver receiver;
    /**
     * True when albums came from the server and false when read from the cache, so a cached page
     * is not written back unchanged.
     */
    private boolean shouldCache;
    private View.OnClickListener clickListener;
    private Handler handler;

    public MySubActivity() {
        this.loadMode = 0;
        this.refreshMode = 1;
        this.loadMoreMode = 2;
        this.shouldCache = true;
        this.clickListener = (v) -> this.onViewClick(v);
        // Created in the constructor, so the handler runs on the main thread's looper.
        this.handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                if (msg.what == 0) {
                    // The first load has no spinner running, so only refresh and load-more below
                    // call finish on the refresh layout.
                    if (loadMode == 0) {
                        if (albums.size() == 0) {
                            emptyLayout.setVisibility(View.VISIBLE);
                            loginButton.setVisibility(View.GONE);
                            recyclerView.setVisibility(View.GONE);
                        } else {
                            emptyLayout.setVisibility(View.GONE);
                            loginButton.setVisibility(View.GONE);
                            recyclerView.setVisibility(View.VISIBLE);

                            // An empty result hides the list instead of passing it to the adapter.
                            adapter.setAlbums(albums);
                        }
                        if (shouldCache) {
                            saveAlbumsToCache();
                        }
                    } else if (loadMode == 1) {
                        // 刷新
                        refreshLayout.finishRefresh();
                        if (albums.size() == 0) {
                            emptyLayout.setVisibility(View.VISIBLE);
                            loginButton.setVisibility(View.GONE);
                            recyclerView.setVisibility(View.GONE);
                        } else {
                            emptyLayout.setVisibility(View.GONE);
                            loginButton.setVisibility(View.GONE);
                            recyclerView.setVisibility(View.VISIBLE);
                            adapter.setAlbums(albums);
                        }
                        // Saved without checking shouldCache, because loadAlbums cleared the whole
                        // cache just before this fetch.
                        saveAlbumsToCache();
                    } else if (loadMode == 2) {
                        // 加载更多
                        refreshLayout.finishLoadmore();
                        // Load-more appends the new page to what the adapter already shows.
                        adapter.addAlbums(albums);
                        if (shouldCache) {
                            saveAlbumsToCache();
                        }
                    }
                    // Load-more is re-enabled and then closed for a page under 10, the size
                    // SubscribeDao is asked for; 4 albums ends paging, 10 keeps it on.
                    refreshLayout.setLoadmoreFinished(false);
                    if (albums.size() < 10) {
                        refreshLayout.setLoadmoreFinished(true);
                    }
                } else if (msg.what == 1) {
                    refreshLayout.finishRefresh();
                    refreshLayout.finishLoadmore();
                    // 加载更多时请求失败则需要退回上一page
                    if (loadMode == loadMoreMode) {
                        // Failed load-more of page 4 drops page back to 3, so the next pull asks
                        // for page 4 again.
                        page = page - 1;
                    }
                    showShortToast("数据获取失败");
                } else if (msg.what == 2) {
                    // A 403 also rolls back a load-more page, then shows the empty view with the
                    // login button.
                    if (loadMode == loadMoreMode) {
                        page = page - 1;
                    }
                    refreshLayout.finishRefresh();
                    refreshLayout.finishLoadmore();
                    emptyLayout.setVisibility(View.VISIBLE);
                    loginButton.setVisibility(View.VISIBLE);
                    recyclerView.setVisibility(View.GONE);
                    showShortToast("请登录后操作");
                }
                return false;
            }
        });
    }

    @Override
    public void setStatusBarView(View statusBarView) {
        statusBarView.setBackgroundColor(getResources().getColor(
                R.color.colorPrimary));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.frame_lecture_left);
        initViews();
        receiver = new SubscriptionReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("LOGIN_SUCCESS");
        filter.addAction("LOGIN_EXIT");
        filter.addAction("AlbumDetailsActivity.sub_change");
        // The receiver is unregistered in onDestroy.
        registerReceiver(receiver, filter);
        // 初始化订阅信息缓存
        this.subscribePrefs = getSharedPreferences("spSubscribeData", Activity.MODE_PRIVATE);
        // Both preference files must be open before loadAlbums runs, and it runs below.
        this.userPrefs = getSharedPreferences("ShiShuoUserData",
                Activity.MODE_PRIVATE);
        token = userPrefs.getString("token", null);
        // With no saved token, no request is made and the login prompt is shown at once.
        if (token == null) {
            emptyLayout.setVisibility(View.VISIBLE);
            loginButton.setVisibility(View.VISIBLE);
        } else {
            loadAlbums();
        }
    }

    /**
     * Mode 1 always clears the cache and fetches; mode 2 uses a cached page if one exists, with no
     * freshness check; mode 0 follows the rule described below.
     */
    private void loadAlbums() {
        if (loadMode == 0) {
            // A cached page is used unless CommonUtils.isRefreshDue() returns true. In that
            // case every cached page is dropped and the server is asked.
            String cacheJsonString = subscribePrefs.getString("subscribe_" + page, null);
            if (cacheJsonString == null) {
                shouldCache = true;
                fetchAlbumsFromServer();
            } else {
                if (CommonUtils.isRefreshDue()) {
                    // 清除缓存
                    subscribePrefs.edit().clear().apply();
                    shouldCache = true;
                    fetchAlbumsFromServer();
                } else {
                    Gson parser = new Gson();
                    Type type1 = new TypeToken<List<SdGoodAlbum>>() {
                    }.getType();
                    // The cached JSON is the album list written by saveAlbumsToCache, so it is
                    // read back as a plain list.
                    albums = parser.fromJson(cacheJsonString, type1);
                    shouldCache = false;
                    handler.sendEmptyMessage(0);
                }
            }
        } else if (loadMode == 1){
            // 清除缓存
            subscribePrefs.edit().clear().apply();
            shouldCache = true;
            fetchAlbumsFromServer();
        } else if (loadMode == 2) {
            String cacheJsonString = subscribePrefs.getString("subscribe_" + page, null);
            if (cacheJsonString == null) {
                shouldCache = true;
                fetchAlbumsFromServer();
            } else {
                Gson parser = new Gson();
                Type type1 = new TypeToken<List<SdGoodAlbum>>() {
                }.getType();
                albums = parser.fromJson(cacheJsonString, type1);
                shouldCache = false;
                handler.sendEmptyMessage(0);
            }
        }
    }

    /**
     * Also sets page to 1 and loadMode to 0, which onCreate relies on before its first load.
     */
    private void initViews() {
        ActionBarView titleView = findViewById(R.id.my_sub_title);
        titleView.configure(getResources().getString(R.string.my_subscriptions), null, 0, -1, -1, clickListener);
        titleView.setVisibility(View.VISIBLE);
        emptyLayout = findViewById(R.id.ll_lecture_left);
        refreshLayout = findViewById(R.id.lecture_left_refresh);
        refreshLayout.setOnRefreshLoadmoreListener(this);
        recyclerView = findViewById(R.id.lecture_left_recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setHasFixedSize(true);
        loginButton = findViewById(R.id.btn_lecture_left);
        loginButton.setOnClickListener(clickListener);
        this.httpClient = ApiClient.getInstance();
        // The adapter is built while albums is still unset; data reaches it later through
        // setAlbums and addAlbums.
        this.adapter = new MySubscribeAdapter(this, albums);
        recyclerView.setAdapter(adapter);
        this.page = 1;
        this.loadMode = 0;
    }

    private void fetchAlbumsFromServer() {
        // Final so the request callback can pass the same subscriptions to matchSubscribedAlbums.
        final List<SdUserSub> subs;
        Map<String, String> params = new HashMap<>();
        Map<String, String> headers = new HashMap<>();
        // The token is read again on each call, so a login after this screen opened is picked up.
        token = userPrefs.getString("token", null);
        if (token != null && !token.isEmpty()) {
            headers.put("API_KEY_ADL", token);
        }
        // Page 3 gives offset 20, so rows 21 to 30 are read from the local store.
        int offset = (page - 1) * 10;
        subs = new SubscribeDao(this).getDataByPage(offset, 10);
        StringBuilder ids = new StringBuilder();
        for (SdUserSub sub : subs) {
            ids.append(sub.getAlbumId());
            ids.append(",");
            Log.i("订阅时间：", "" + sub.getSubTime());
        }
        // Ids are joined with commas and the trailing one is cut: ids 5 and 8 give "5,8"; with no
        // subscriptions an empty string is still sent.
        params.put("albumIds", ids.length() == 0 ? ""
                : ids.substring(0, ids.length() - 1));
        httpClient.getWithHeaders("https://app.example/project/api/getAlbumByIds", params, headers,
                new ApiClient.ResponseCallback() {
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
                        Type type = new TypeToken<BaseObjectBean<SdGoodAlbums>>() {
                        }.getType();
                        BaseObjectBean<SdGoodAlbums> baseObject = parser.fromJson(response, type);
                        if (baseObject != null && baseObject.getCode() == 1) {
                            // The server list is narrowed to the albums in this page's
                            // subscriptions before the handler sees it.
                            albums = baseObject.getData().getSdGoodAlbum();
                            albums = matchSubscribedAlbums(albums, subs);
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
    // 匹配出已经订阅的专辑集合
    public List<SdGoodAlbum> matchSubscribedAlbums(List<SdGoodAlbum> allAlbum,List<SdUserSub> sub){
        // Either list null gives an empty result, which the handler shows as the empty view.
        if (sub==null || allAlbum ==null) {
            return new ArrayList<>();
        }
        List<SdGoodAlbum> subscribedAlbums = new ArrayList<>();
        // The outer loop over subscriptions sets the result order, and break takes the first album
        // with a matching id. For subscriptions [8, 5] and server albums [5, 8] the result is [8,
        // 5]; albums with no subscription are dropped. Each kept album's create time is
        // overwritten with its subscription time.
        for (SdUserSub s : sub) {
            for (SdGoodAlbum al : allAlbum) {
                if (s.getAlbumId().intValue() == al.getId()) {
                    al.setCreateTime(s.getSubTime());
                    subscribedAlbums.add(al);
                    break;
                }
            }
        }
        return subscribedAlbums;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void onViewClick(View v) {
        // The login button opens the login screen; the back icon closes this one.
        switch (v.getId()) {
            case R.id.btn_lecture_left:
                openActivity(LoginActivity.class);
                break;
            case R.id.img_back:
                finish();
            default:
                break;
        }
    }

    // 保存查询结果
    private void saveAlbumsToCache() {
        // Writes the current albums under the current page key, replacing any earlier entry; apply
        // saves in the background.
        SharedPreferences.Editor editor = subscribePrefs.edit();
        Gson parser = new Gson();
        String jsonString = parser.toJson(albums);
        editor.putString("subscribe_" + page,
                jsonString);
        editor.apply();
    }

    // 接收订阅广播
    class SubscriptionReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            Log.i("收到广播", "" + action);
            // Calls fetchAlbumsFromServer directly, skipping any cached page 1, and with loadMode
            // 0 the handler replaces the list.
            if ("LOGIN_SUCCESS".equals(action)) {
                // 登录成功重新加载订阅信息
                page = 1;
                loadMode = 0;
                fetchAlbumsFromServer();
            }
            if ("AlbumDetailsActivity.sub_change".equals(action)) {
                page = 1;
                // Refresh mode replaces the list and saves page 1. loadAlbums drops the other
                // cached pages first, as in onRefresh, because they shift with the change.
                loadMode = 1;
                loadAlbums();
            }
            if ("LOGIN_EXIT".equals(action)) {
                // Only the adapter and views change here; page and loadMode stay as they were.
                adapter.setAlbums(new ArrayList<>());
                emptyLayout.setVisibility(View.VISIBLE);
                loginButton.setVisibility(View.VISIBLE);
            }
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Guards the case where onCreate did not reach the point of creating the receiver.
        if (receiver != null)
            unregisterReceiver(receiver);
    }

    @Override
    public void onLoadmore(RefreshLayout refreshLayout) {
        // Logged out: the spinner is stopped, the list is emptied in place or replaced by an empty
        // one, and page is not advanced.
        token = userPrefs.getString("token", null);
        if (token == null || token.isEmpty()) {
            showShortToast("请登录后操作");
            this.refreshLayout.finishLoadmore();
            if (albums != null) {
                albums.clear();
            } else
                albums = new ArrayList<>();
            adapter.setAlbums(albums);
            emptyLayout.setVisibility(View.VISIBLE);
            loginButton.setVisibility(View.VISIBLE);
        } else {
            // Page is raised before loadAlbums; the handler lowers it again on failure or a 403.
            page = page+1;
            loadMode = loadMoreMode;
            loadAlbums();
        }
    }

    @Override
    public void onRefresh(RefreshLayout refreshLayout) {
        token = userPrefs.getString("token", null);
        if (token == null || token.isEmpty()) {
            showShortToast("请登录后操作");
            this.refreshLayout.finishRefresh();
            if (albums != null) {
                albums.clear();
            } else
                albums = new ArrayList<>();
            adapter.setAlbums(albums);
            emptyLayout.setVisibility(View.VISIBLE);
            loginButton.setVisibility(View.VISIBLE);
        } else {
            // Refresh goes through loadAlbums, which clears the cache before fetching.
            page = 1;
            loadMode = refreshMode;
            loadAlbums();
        }
    }
}
