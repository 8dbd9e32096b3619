/*
 * Shows a rotating banner above a paged list of recommended albums; no login is needed. Loading
 * follows a set pattern: page and loadMode are set first, then loadData serves the page from a
 * per-page SharedPreferences JSON cache or requests it from the server by page number. Results
 * reach the views only through uiHandler, which handles code 0 for success and code 1 for failure.
 * The banner turns only while the fragment is resumed and not hidden.
 */
package vip.shishuo.fragment.lecturefragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadmoreListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.ApiClient;
import unnamed.CommonUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import vip.shishuo.R;
import vip.shishuo.activity.MainActivity;
import vip.shishuo.adapter.FreeAndChargeListAdapter;
import vip.shishuo.base.BaseFragment;
import vip.shishuo.model.BaseObjectBean;
import vip.shishuo.model.SdGoodAlbum;
import vip.shishuo.model.SdGoodAlbums;
import vip.shishuo.view.ScrollBanner;

public class LectureRightFragment extends BaseFragment implements OnRefreshLoadmoreListener{
    private RefreshLayout refreshLayout;
    private ScrollBanner banner;
    private RecyclerView recyclerView;


    /**
     * Holds only the latest loaded page; the handler replaces or appends it in the adapter and
     * saveCache serializes it.
     */
    private List<SdGoodAlbum> albums;
    private FreeAndChargeListAdapter adapter;

    private ApiClient apiClient;//网络请求
    private int page;//加载页码
    private SharedPreferences recommendSp;//缓存推荐数据

    private int loadMode = 0;    //加载数据的方式：0 为正常加载
    private final int MODE_REFRESH = 1;     //加载数据的方式：刷新
    private final int MODE_LOAD_MORE = 2;   //加载数据的方式：加载更多数据
    private boolean isNeedSaveCache = true;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // 加载布局
        View view = inflater.inflate(R.layout.frame_lecture_right, container, false);

        // 初始化View控件
        initViews(view);
        // The adapter and recommendSp are set up before loadData, because cached data can go to
        // the handler straight away and the handler uses the adapter.
        adapter = new FreeAndChargeListAdapter(getContext(), new ArrayList<SdGoodAlbum>());
        recyclerView.setAdapter(adapter);
        recommendSp = getContext().getSharedPreferences("spRecommendSubscribeData", Context.MODE_PRIVATE);
        loadData();
        return view;
    }

    /**
     *  加载数据的方法 （正常加载，刷新，加载更多）
     */
    private void loadData() {
        // Normal mode uses the cached page unless it is missing or CommonUtils.isRefreshDue()
        // returns true, in which case every cached page is cleared and this page is requested
        // again.
        if (loadMode == 0) {
            String data = recommendSp.getString("recommendData_" + page, null);
            if (data == null) {
                isNeedSaveCache = true;
                requestRecommend();
            } else {
                if (CommonUtils.isRefreshDue()) {
                    recommendSp.edit().clear().apply();
                    isNeedSaveCache = true;
                    requestRecommend();
                } else {
                    Gson gson = new Gson();
                    albums = gson.fromJson(data, new TypeToken<List<SdGoodAlbum>>() {}.getType());
                    isNeedSaveCache = false;
                    uiHandler.sendEmptyMessage(0);
                }
            }
        } else if (loadMode == MODE_REFRESH) {
            // Refresh always clears all cached pages and requests again.
            recommendSp.edit().clear().apply();
            isNeedSaveCache = true;
            requestRecommend();
        } else if (loadMode == MODE_LOAD_MORE) {
            // Load-more uses a cached page if one exists, with no refresh-due check.
            String data = recommendSp.getString("recommendData_" + page, null);
            if (data == null) {
                isNeedSaveCache = true;
                requestRecommend();
            } else {
                Gson gson = new Gson();
                albums = gson.fromJson(data, new TypeToken<List<SdGoodAlbum>>() {}.getType());
                isNeedSaveCache = false;
                uiHandler.sendEmptyMessage(0);
            }
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Show and hide transactions call onHiddenChanged without onPause or onResume, so the
        // banner is also stopped and started here.
        if (hidden) {
            banner.stopTurning();
        } else {
            banner.startTurning();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        banner.startTurning();
    }


    @Override
    public void onPause() {
        super.onPause();
        banner.stopTurning();
    }

    private void requestRecommend() {
        Map<String, String> params = new HashMap<>();
        // The server pages by page number, so only the page is sent.
        params.put("page", String.valueOf(page));
        apiClient.getWithParams("http://app.example/project/api/getRecommendAlbum", params, new ApiClient.ResponseCallback() {
            @Override
            public void onSuccess(String body) {
                Gson gson = new Gson();
                BaseObjectBean<SdGoodAlbums> baseBean = gson.fromJson(body, new TypeToken<BaseObjectBean<SdGoodAlbums>>() {
                }.getType());
                if (baseBean != null && baseBean.getCode() == 1) {
                    albums = baseBean.getData().getSdGoodAlbum();
                    uiHandler.sendEmptyMessage(0);
                } else {
                    uiHandler.sendEmptyMessage(1);
                }
            }

            @Override
            public void onError(int code) {
                // Every error status and failure becomes the generic failure message; there is no
                // login handling here.
                uiHandler.sendEmptyMessage(1);
            }

            @Override
            public void onFailure(Exception e) {
                uiHandler.sendEmptyMessage(1);
            }
        });
    }

    /**
     * 初始化View控件
     * @param view
     */
    private void initViews(View view) {
        refreshLayout = (RefreshLayout) view.findViewById(R.id.lecture_right_refresh);
        banner = (ScrollBanner) view.findViewById(R.id.lecture_right_banner);
        // The banner takes its images, titles and link URLs from static lists on MainActivity, and
        // setupBanner runs only after all three are set.
        banner.setNetworkImages(MainActivity.listenTopImages);
        banner.setNetworkImagesTitles(MainActivity.listenTopTitles);
        banner.setNetworkImagesUrls(MainActivity.listenTopUrls);
        banner.setupBanner(getContext());
        recyclerView = (RecyclerView) view.findViewById(R.id.lecture_right_recycler);

        refreshLayout.setOnRefreshLoadmoreListener(this);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        recyclerView.setNestedScrollingEnabled(false);

        refreshLayout.setEnableLoadmore(true);
        apiClient = ApiClient.getInstance();
        page = 1;
        loadMode = 0;
    }

    /**
     * 缓存当前页的数据
     */
    private void saveCache() {
        SharedPreferences.Editor editor = recommendSp.edit();
        Gson gson = new Gson();
        String jsonStr = gson.toJson(albums);
        // Each page is stored under "recommendData_" plus its page number; apply() writes
        // asynchronously.
        editor.putString("recommendData_" + page, jsonStr);
        editor.apply();
    }

    /**
     * 消息处理器
     */
    private Handler uiHandler = new Handler(new Handler.Callback() {
        public boolean handleMessage(Message message) {
            // Normal and refresh modes replace the adapter's list and load-more appends to it.
            // Refresh always saves, while the other modes save only data that came from the
            // network.
            if (message.what == 0) {
                if (loadMode == 0) {
                    adapter.setAlbums(albums);
                    if (isNeedSaveCache) {
                        saveCache();
                    }
                } else if (loadMode == MODE_REFRESH) {
                    refreshLayout.finishRefresh();
                    adapter.setAlbums(albums);
                    saveCache();
                } else if (loadMode == MODE_LOAD_MORE) {
                    refreshLayout.finishLoadmore();
                    adapter.addAlbums(albums);
                    if (isNeedSaveCache) {
                        saveCache();
                    }
                }

                // Paging is first re-enabled, then turned off when a page holds fewer than 10
                // albums, because no further page can follow.
                refreshLayout.setLoadmoreFinished(false);
                if (albums.size() < 10) {
                    refreshLayout.setLoadmoreFinished(true);
                }
            } else if (message.what == 1) {
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadmore();
                // On failure the page is rolled back except in refresh mode, so the next load-more
                // asks for the same page again.
                if (loadMode != MODE_REFRESH) {
                    page--;
                }
                showShortToast("数据获取失败!");
            }
            return false;
        }
    });

    @Override
    public void onLoadmore(RefreshLayout refreshLayout) {
        // The page is incremented before loading and rolled back by the handler if the request
        // fails.
        page ++;
        loadMode = MODE_LOAD_MORE;
        loadData();
    }

    @Override
    public void onRefresh(RefreshLayout refreshLayout) {
        // Refresh restarts from page 1, and the handler overwrites that page's cache with the new
        // result.
        page = 1;
        loadMode = MODE_REFRESH;
        loadData();
    }
}
