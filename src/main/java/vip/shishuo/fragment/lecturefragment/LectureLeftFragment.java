/*
 * Shows the signed-in user's subscribed albums in a paged list with pull-to-refresh and load-more.
 * Each page of 10 subscriptions is read from the local SubscribeDao, the album ids are sent to the
 * server for album details, and the results are matched back to their subscription times and
 * cached per page as JSON in SharedPreferences. Callers set loadMode and page before calling
 * loadData, which picks cache or network. Results reach the views only through uiHandler message
 * codes. A stored token decides login state, and broadcasts for login, logout and subscription
 * changes trigger reloads.
 */
package vip.shishuo.fragment.lecturefragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadmoreListener;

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
import vip.shishuo.activity.LoginActivity;
import vip.shishuo.adapter.MySubscribeAdapter;
import vip.shishuo.base.BaseFragment;
import vip.shishuo.model.BaseObjectBean;
import vip.shishuo.model.SdGoodAlbum;
import vip.shishuo.model.SdGoodAlbums;
import vip.shishuo.model.SdUserSub;

/**
 * 讲座界面的订阅专辑列表
 */

public class LectureLeftFragment extends BaseFragment implements OnRefreshLoadmoreListener {
    private LinearLayout loginHintLayout;
    private RefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private Button loginButton;

    /**
     * Holds only the most recently loaded page, not the whole list; the handler passes it to the
     * adapter with setAlbums or addAlbums, and saveCache serializes it.
     */
    private List<SdGoodAlbum> albums;
    private MySubscribeAdapter subscribeAdapter;

    private ApiClient apiClient;//网络请求
    /**
     * 1-based page number; page n covers local subscriptions at offset (n-1)*10. The handler
     * decrements it on failure to undo the increment made before loading.
     */
    private int page;//加载页码
    private String token;//登录认证标志

    private SharedPreferences userSp;//保存用户数据
    private SharedPreferences subscribeSp;//缓存订阅数据

    private LoginStateReceiver receiver;
    /**
     * Set before every load and read again when the result arrives in uiHandler, so it decides
     * both how data is fetched and how the result is shown.
     */
    private int loadMode = 0;    //加载数据的方式：0 为正常加载
    private final int MODE_REFRESH = 1;     //加载数据的方式：刷新
    private final int MODE_LOAD_MORE = 2;   //加载数据的方式：加载更多数据
    /**
     * True when albums came from the network and false when they were read back from the cache, so
     * that an unchanged cached page is not written again.
     */
    private boolean isNeedSaveCache = true;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // 加载布局
        View view = inflater.inflate(R.layout.frame_lecture_left, container, false);

        // 初始化View控件
        initViews(view);

        // 注册广播接收器
        receiver = new LoginStateReceiver();
        // The receiver registered here is unregistered in onDestroy under the same getActivity()
        // check.
        IntentFilter filter = new IntentFilter();
        filter.addAction("LOGIN_SUCCESS");
        filter.addAction("LOGIN_EXIT");
        filter.addAction("AlbumDetailsActivity.sub_change");
        if (getActivity() != null) {
            getActivity().registerReceiver(receiver, filter);
        }

        // 获取用户数据
        subscribeSp = getContext().getSharedPreferences("spSubscribeData", Context.MODE_PRIVATE);
        userSp = getContext().getSharedPreferences("ShiShuoUserData", Context.MODE_PRIVATE);
        // Only a missing token counts as signed out here, while onRefresh and onLoadmore also
        // treat an empty token as signed out; when signed out, the login prompt is shown and
        // nothing is loaded.
        token = userSp.getString("token", null);

        if (token == null) {
            loginHintLayout.setVisibility(View.VISIBLE);
            loginButton.setVisibility(View.VISIBLE);
        } else {
            loadData();
        }
        return view;
    }

    /**
     *  加载数据的方法 （正常加载，刷新，加载更多）
     */
    private void loadData() {
        // In normal mode the cached page is used unless it is absent or CommonUtils.isRefreshDue()
        // returns true.
        if (loadMode == 0) {
            String data = subscribeSp.getString("subscribe_" + page, null);
            if (data == null) {
                isNeedSaveCache = true;
                requestAlbums();
            } else {
                if (CommonUtils.isRefreshDue()) {
                    // clear() drops every cached page, not only the current one, so later
                    // load-more pages are fetched again too.
                    subscribeSp.edit().clear().apply();
                    isNeedSaveCache = true;
                    requestAlbums();
                } else {
                    Gson gson = new Gson();
                    // Cached JSON is parsed back into the list and delivered as handler code 0,
                    // the same way a network result is.
                    albums = gson.fromJson(data, new TypeToken<List<SdGoodAlbum>>() {}.getType());
                    isNeedSaveCache = false;
                    uiHandler.sendEmptyMessage(0);
                }
            }
        } else if (loadMode == MODE_REFRESH) {
            // Refresh always wipes all cached pages and goes to the network.
            subscribeSp.edit().clear().apply();
            isNeedSaveCache = true;
            requestAlbums();
        } else if (loadMode == MODE_LOAD_MORE) {
            // Load-more reads the cache without the refresh-due check.
            String data = subscribeSp.getString("subscribe_" + page, null);
            if (data == null) {
                isNeedSaveCache = true;
                requestAlbums();
            } else {
                Gson gson = new Gson();
                albums = gson.fromJson(data, new TypeToken<List<SdGoodAlbum>>() {}.getType());
                isNeedSaveCache = false;
                uiHandler.sendEmptyMessage(0);
            }
        }
    }

    /**
     * 初始化View控件
     * @param view
     */
    private void initViews(View view) {
        loginHintLayout = (LinearLayout) view.findViewById(R.id.ll_lecture_left);
        refreshLayout = (RefreshLayout) view.findViewById(R.id.lecture_left_refresh);
        refreshLayout.setOnRefreshLoadmoreListener(this);
        recyclerView = (RecyclerView) view.findViewById(R.id.lecture_left_recycler);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        loginButton = (Button) view.findViewById(R.id.btn_lecture_left);
        loginButton.setOnClickListener(loginClickListener);
        apiClient = ApiClient.getInstance();
        subscribeAdapter = new MySubscribeAdapter(getContext(), new ArrayList<SdGoodAlbum>());
        recyclerView.setAdapter(subscribeAdapter);
        page = 1;
        loadMode = 0;
    }

    /**
     * 请求专辑列表
     */
    private void requestAlbums() {
        Map<String, String> params = new HashMap<>();
        Map headersMap = new HashMap();
        // The token is read again on every request because login state may have changed since the
        // view was created; the header is added only for a non-empty token.
        token = userSp.getString("token", null);
        if (token != null && !token.isEmpty()) {
            headersMap.put("API_KEY_ADL", token);
        }

        //分段加载，每页10条
        final int offset = (page - 1) * 10;
        int limit = 10;
        SubscribeDao dao = new SubscribeDao(getContext());
        final List<SdUserSub> subs = dao.getDataByPage(offset, limit);
        //操作数据，拼接专辑id
        StringBuilder sb = new StringBuilder();
        for (SdUserSub sub : subs) {
            sb.append(sub.getAlbumId()).append(",");
            Log.i("订阅时间：", sub.getSubTime() + "");
        }
        // Ids are joined with commas and the trailing comma is cut off: ids 5 and 8 give "5,8".
        // With no subscriptions on this page, an empty string is sent.
        if (sb.length() == 0) {
            params.put("albumIds", "");
        } else {
            params.put("albumIds", sb.substring(0, sb.length() - 1));
        }

        apiClient.getWithHeaders("https://app.example/project/api/getAlbumByIds", params, headersMap, new ApiClient.ResponseCallback() {
            @Override
            public void onSuccess(String body) {
                Gson gson = new Gson();
                BaseObjectBean<SdGoodAlbums> baseBean = gson.fromJson(body, new TypeToken<BaseObjectBean<SdGoodAlbums>>() {
                }.getType());
                // Only a parsed body with code 1 counts as success; a null body or any other code
                // becomes the generic failure message.
                if (baseBean != null && baseBean.getCode() == 1) {
                    albums = baseBean.getData().getSdGoodAlbum();
                    // Replaces the server's list with one in local subscription order, keeping
                    // only albums that match a subscription.
                    albums = matchSubscribedAlbums(albums, subs);
                    uiHandler.sendEmptyMessage(0);
                } else {
                    uiHandler.sendEmptyMessage(1);
                }
            }

            @Override
            public void onError(int code) {
                // 403 is handled as signed out (message 2), which shows the login prompt; every
                // other error code is a generic failure.
                if (code == 403) {
                    uiHandler.sendEmptyMessage(2);
                } else {
                    uiHandler.sendEmptyMessage(1);
                }
            }

            @Override
            public void onFailure(Exception e) {
                uiHandler.sendEmptyMessage(1);
            }
        });
    }

    /**
     * 将本地保存的订阅时间与请求来的专辑列表进行匹配,SdUserSub和SdGoodAlbum用AlbumId关联
     * @param albumList
     * @param subList
     */
    public List<SdGoodAlbum> matchSubscribedAlbums(List<SdGoodAlbum> albumList, List<SdUserSub> subList) {
        // Builds the result in subList order: for each subscription it takes the first album whose
        // id equals the subscription's album id, writes the subscription time into that album's
        // createTime, and adds it. Subscriptions with no matching album are skipped, and if either
        // list is null the result is empty. Example: subscriptions [7, 3] and albums [3, 7, 9]
        // give [7, 3], and 9 is dropped. The album objects are changed in place.
        if (subList == null || albumList == null) {
            return new ArrayList<>();
        }

        List<SdGoodAlbum> list = new ArrayList<>();

        for (SdUserSub item : subList) {
            for (SdGoodAlbum album : albumList) {
                if (item.getAlbumId().intValue() == album.getId()) {
                    album.setCreateTime(item.getSubTime());
                    list.add(album);
                    break;
                }
            }
        }
        return list;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * 登录按钮点击动作
     */
    private View.OnClickListener loginClickListener = this::onLoginClick;

    /**
     * Only the login button uses this listener, so any other id does nothing.
     */
    private void onLoginClick(View v) {
        switch (v.getId()) {
            case R.id.btn_lecture_left:
                openActivity(LoginActivity.class);
                break;
            default:
                break;
        }
    }

    /**
     * 缓存当前页的数据
     */
    private void saveCache() {
        // Stored under "subscribe_" plus the page number, so each page is cached separately;
        // apply() writes asynchronously.
        SharedPreferences.Editor editor = subscribeSp.edit();
        Gson gson = new Gson();
        String jsonStr = gson.toJson(albums);
        editor.putString("subscribe_" + page, jsonStr);
        editor.apply();
    }

    class LoginStateReceiver extends BroadcastReceiver {
        public LoginStateReceiver() {
            super();
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Log.i("收到广播", action + "");
            // After login, the list restarts at page 1 in normal mode and goes straight to the
            // network, skipping loadData's cache lookup.
            if ("LOGIN_SUCCESS".equals(action)) {
                page = 1;
                loadMode = 0;
                requestAlbums();
            }
            // A subscription change reloads page 1 in refresh mode, so the handler always saves
            // the new first page over the cache.
            if ("AlbumDetailsActivity.sub_change".equals(action)) {
                page = 1;
                loadMode = MODE_REFRESH;
                requestAlbums();
            }
            if ("LOGIN_EXIT".equals(action)) {
                // On logout the list is emptied and the login prompt shown; the cached pages are
                // left as they are.
                subscribeAdapter.setAlbums(new ArrayList<SdGoodAlbum>());
                loginHintLayout.setVisibility(View.VISIBLE);
                loginButton.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (getActivity() != null) {
            getActivity().unregisterReceiver(receiver);
        }
    }

    /**
     *  加载更多数据的逻辑
     * @param refreshLayout
     */
    @Override
    public void onLoadmore(RefreshLayout refreshLayout) {
        token = userSp.getString("token", null);
        // When signed out, load-more stops its spinner, empties the list and shows the login
        // prompt instead of paging.
        if (token == null || token.isEmpty()) {
            showShortToast("请登录后操作");
            this.refreshLayout.finishLoadmore();
            if (albums != null) {
                albums.clear();
            }else{
                albums = new ArrayList<>();
            }
            subscribeAdapter.setAlbums(albums);
            loginHintLayout.setVisibility(View.VISIBLE);
            loginButton.setVisibility(View.VISIBLE);
        }else {
            // The page is incremented before loading; on failure the handler rolls it back so the
            // next attempt asks for the same page.
            page++;
            loadMode = MODE_LOAD_MORE;
            loadData();
        }
    }

    /**
     * 刷新的逻辑
     * @param refreshLayout
     */
    @Override
    public void onRefresh(RefreshLayout refreshLayout) {
        token = userSp.getString("token", null);
        if (token == null || token.isEmpty()) {
            showShortToast("请登录后操作");
            this.refreshLayout.finishRefresh();
            if (albums != null) {
                albums.clear();
            }else{
                albums = new ArrayList<>();
            }
            subscribeAdapter.setAlbums(albums);
            loginHintLayout.setVisibility(View.VISIBLE);
            loginButton.setVisibility(View.VISIBLE);
        }else {
            // Refresh always restarts from page 1.
            page = 1;
            loadMode = MODE_REFRESH;
            loadData();
        }
    }

    /**
     * 主线程的消息处理器
     */
    private Handler uiHandler = new Handler(new Handler.Callback() {
        public boolean handleMessage(Message msg) {
            // On success, normal and refresh modes replace the list, while load-more appends. An
            // empty result shows the hint layout without the login button, because the user is
            // signed in but has no subscriptions.
            if (msg.what == 0) {//成功
                if (loadMode == 0) {
                    if (albums.size() == 0) {
                        loginHintLayout.setVisibility(View.VISIBLE);
                        loginButton.setVisibility(View.GONE);
                        recyclerView.setVisibility(View.GONE);
                    } else {
                        loginHintLayout.setVisibility(View.GONE);
                        loginButton.setVisibility(View.GONE);
                        recyclerView.setVisibility(View.VISIBLE);
                        subscribeAdapter.setAlbums(albums);
                    }
                    if (isNeedSaveCache) {
                        saveCache();
                    }
                } else if (loadMode == MODE_REFRESH) {
                    refreshLayout.finishRefresh();
                    if (albums.size() == 0) {
                        loginHintLayout.setVisibility(View.VISIBLE);
                        loginButton.setVisibility(View.GONE);
                        recyclerView.setVisibility(View.GONE);
                    } else {
                        loginHintLayout.setVisibility(View.GONE);
                        loginButton.setVisibility(View.GONE);
                        recyclerView.setVisibility(View.VISIBLE);
                        subscribeAdapter.setAlbums(albums);
                    }
                    saveCache();
                } else if (loadMode == MODE_LOAD_MORE) {
                    refreshLayout.finishLoadmore();
                    subscribeAdapter.addAlbums(albums);
                    if (isNeedSaveCache) {
                        saveCache();
                    }
                }
                // Load-more is first re-enabled and then disabled again when this page has fewer
                // than 10 items (the page size), since no further page can follow. Example: 7
                // items ends paging, and 10 leaves it on.
                refreshLayout.setLoadmoreFinished(false);
                if (albums.size() < 10) {
                    refreshLayout.setLoadmoreFinished(true);
                }
            } else if (msg.what == 1) {//请求失败
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadmore();
                // On failure the page is rolled back unless in refresh mode, which always uses
                // page 1. Example: a load-more from page 2 to 3 that fails returns page to 2.
                if(loadMode != MODE_REFRESH){
                    page--;
                }
                showShortToast("数据获取失败");
            } else if (msg.what == 2) {//未登录或登录已失效（403）
                // On 403 the page is rolled back only in load-more mode. The list is hidden and
                // the login prompt shown.
                if(loadMode == MODE_LOAD_MORE){
                    page--;
                }
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadmore();
                loginHintLayout.setVisibility(View.VISIBLE);
                loginButton.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);
                showShortToast("请登录后操作");
            }
            return false;
        }
    });
}
