/*
 * Shows pages of free albums, requested with isFree set to 1, under a banner, with pull-to-refresh
 * and load-more. Each page's JSON is cached in shared preferences under a key ending in the page
 * number. loadMode records what started the current load: 0 for the first load, refreshMode or
 * loadMoreMode afterwards. loadAlbums uses it to choose between the cache and fetchAlbums. Both
 * paths report through the handler, which replaces or appends the adapter's albums, saves the page
 * when needed and ends the refresh or load-more animation.
 */
package vip.shishuo.fragment.findfragment;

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
import vip.shishuo.adapter.FindRightAdapter;
import vip.shishuo.base.BaseFragment;
import vip.shishuo.model.BaseObjectBean;
import vip.shishuo.model.SdGoodAlbum;
import vip.shishuo.model.SdGoodAlbums;
import vip.shishuo.view.ScrollBanner;

public class FindFreeFragment extends BaseFragment implements OnRefreshLoadmoreListener
{

  private ScrollBanner         banner;
  private RecyclerView         recyclerView;
  private List<SdGoodAlbum>    albums;
  private ApiClient            httpClient;
  private FindRightAdapter     adapter;
  private RefreshLayout        refreshLayout;
  /**
   * The page being loaded, starting at 1. onLoadmore advances it before loading, and a failed
   * load-more steps it back.
   */
  private int                  page;
  private int                  loadMode    = 0;
  private final int            refreshMode = 1;
  private final int            loadMoreMode = 2;
  private SharedPreferences    prefs;
  private boolean              saveToCache = true;

  private Handler              handler = new Handler(new Handler.Callback()
  {
    @Override public boolean handleMessage(Message msg)
    {
      if (msg.what == 0)
      {
        // First-load and load-more results are cached only when they came from the network. A
        // refresh always rewrites its page, because the cache was just cleared.
        if (loadMode == 0)
        {
          adapter.setAlbums(albums);
          if (saveToCache) saveAlbums();
        }
        else if (loadMode == refreshMode)
        {
          refreshLayout.finishRefresh();
          adapter.setAlbums(albums);
          saveAlbums();
        }
        else if (loadMode == loadMoreMode)
        {
          refreshLayout.finishLoadmore();
          adapter.addAlbums(albums);
          if (saveToCache) saveAlbums();
        }

        refreshLayout.setLoadmoreFinished(false);
        // A page with fewer than 10 albums is taken as the last one. With 7 albums, load-more is
        // turned off until a later success with 10 or more turns it back on.
        if (albums.size() < 10)
        {
          refreshLayout.setLoadmoreFinished(true);
        }
      }
      else if(msg.what == 1)
      {
        refreshLayout.finishRefresh();
        refreshLayout.finishLoadmore();
        // Undoes the step taken by onLoadmore, so after page 3 fails the next load-more asks for
        // page 3 again. A refresh keeps page 1.
        if (loadMode != refreshMode) page--;
        showShortToast("数据获取失败!");
      }
      return false;
    }
  });

  @Nullable @Override
  public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
  {
    View view = inflater.inflate(R.layout.frame_find_right, container, false);
    initViews(view);
    adapter = new FindRightAdapter(getContext(), new ArrayList<SdGoodAlbum>());
    recyclerView.setAdapter(adapter);
    prefs = getContext().getSharedPreferences("spFreeData", Context.MODE_PRIVATE);
    loadAlbums();
    return view;
  }
  private void initViews(View view)
  {
    refreshLayout = (RefreshLayout) view.findViewById(R.id.find_right_refresh);
    refreshLayout.setOnRefreshLoadmoreListener(this);
    banner = (ScrollBanner) view.findViewById(R.id.find_right_banner);
    // The banner takes the static discover lists from MainActivity as they are when the view is
    // built.
    banner.setNetworkImages(MainActivity.discoverTopImages);
    banner.setNetworkImagesTitles(MainActivity.discoverTopTitles);
    banner.setNetworkImagesUrls(MainActivity.discoverTopUrls);
    banner.setupBanner(getContext());
    recyclerView = (RecyclerView) view.findViewById(R.id.find_right_recycler);
    recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
    recyclerView.setHasFixedSize(true);
    recyclerView.setNestedScrollingEnabled(false);
    refreshLayout.setEnableLoadmore(true);
    httpClient = ApiClient.getInstance();
    page = 1;
  }
  @Override public void onResume()
  {
    super.onResume();
    banner.startTurning();
  }

  @Override public void onPause()
  {
    super.onPause();
    banner.stopTurning();
  }

  private void loadAlbums()
  {
    if(loadMode == 0)
    {
      // On the first load, a cached page is used unless CommonUtils says a refresh is due. In that
      // case every cached page is dropped before fetching.
      String savedData = prefs.getString("spFreeData_" + page, null);
      if (savedData == null)
      {
        saveToCache = true;
        fetchAlbums();
      }
      else if (CommonUtils.isRefreshDue())
      {
        prefs.edit().clear().apply();
        saveToCache = true;
        fetchAlbums();
      }
      else
      {
        albums = new Gson().fromJson(savedData, new TypeToken<List<SdGoodAlbum>>(){}.getType());
        // Turning caching off here keeps the handler from writing back JSON it has just read.
        saveToCache = false;
        handler.sendEmptyMessage(0);
      }
    }
    else if(loadMode == refreshMode)
    {
      prefs.edit().clear().apply();
      saveToCache = true;
      fetchAlbums();
    }
    else if(loadMode == loadMoreMode)
    {
      // Load-more reads the cached page without the refresh check, so a page stays cached until a
      // refresh or a due first load clears it.
      String savedData = prefs.getString("spFreeData_" + page, null);
      if(savedData == null)
      {
        saveToCache = true;
        fetchAlbums();
      }
      else
      {
        albums = new Gson().fromJson(savedData, new TypeToken<List<SdGoodAlbum>>(){}.getType());
        saveToCache = false;
        handler.sendEmptyMessage(0);
      }
    }
  }

  private void fetchAlbums()
  {
    Map<String, String> params = new HashMap<>();
    params.put("isFree", "1");
    params.put("page", String.valueOf(page));
    httpClient.getWithParams("http://media.example/project/api/getBestAlbum", params, new ApiClient.ResponseCallback()
    {
      @Override public void onSuccess(String json)
      {
        Gson parser = new Gson();
        BaseObjectBean<SdGoodAlbums> data = parser.fromJson(json, new TypeToken<BaseObjectBean<SdGoodAlbums>>(){}.getType());
        if(data != null && data.getCode()== 1)
        {
          // albums holds only the page just received; on load-more the handler appends it instead
          // of replacing the list.
          albums = data.getData().getSdGoodAlbum();
          handler.sendEmptyMessage(0);
        }
        else
        {
          handler.sendEmptyMessage(1);
        }
      }

      @Override public void onError(int code)
      {
        handler.sendEmptyMessage(1);
      }

      @Override public void onFailure(Exception exception)
      {
        handler.sendEmptyMessage(1);
      }
    });
  }
  /**
   * Writes albums under the current page number, so it must run before page changes again.
   */
  private void saveAlbums()
  {
    // 缓存当前页的专辑数据
    SharedPreferences.Editor editor = prefs.edit();
    String jsonStr = new Gson().toJson(albums);
    editor.putString("spFreeData_" + page, jsonStr);
    editor.apply();
  }
  @Override public void onLoadmore(RefreshLayout refreshLayout)
  {
    page ++;
    loadMode = loadMoreMode;
    loadAlbums();
  }

  @Override public void onRefresh(RefreshLayout refreshLayout)
  {
    page = 1;
    loadMode = refreshMode;
    loadAlbums();
  }
}
