/*
 * Shows a paged list of albums fetched from a URL and type passed in the intent. Each page is
 * cached as JSON in SharedPreferences under a key built from the url, the type and the page
 * number. loadMode marks a call as the first load (0), a pull-to-refresh (1) or a load-more (2).
 * loadData decides between the cache and requestAlbums, and both routes end in resultHandler,
 * which updates the adapter, the refresh layout and the cache.
 */
package vip.shishuo.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadmoreListener;
import com.scwang.smartrefresh.layout.util.DensityUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.CommonUtils;
import unnamed.ApiClient;

import vip.shishuo.R;
import vip.shishuo.adapter.HotAdapter;
import vip.shishuo.base.BaseActivity;
import vip.shishuo.model.BaseObjectBean;
import vip.shishuo.model.SdGoodAlbum;
import vip.shishuo.model.SdGoodAlbums;
import vip.shishuo.utils.DividerItemDecoration;
import vip.shishuo.view.ActionBarView;

public class HomeHotActivity extends BaseActivity implements OnRefreshLoadmoreListener {
	private ActionBarView actionBar;
	private RefreshLayout refreshLayout;
	private RecyclerView recyclerView;
	private HotAdapter adapter;
	private List<SdGoodAlbum> albums;
	private SharedPreferences prefs;
	private LinearLayout progressLayout;

	/**
	 * page is the 1-based page currently requested. onLoadmore advances it, onRefresh resets it,
	 * and a failed load-more steps it back.
	 */
	private int page;
	private int loadMode = 0;
	private final int refreshMode = 1;
	private final int loadMoreMode = 2;
	private String title;
	/**
	 * This is true only when albums came from the network, so a page read from the cache is not
	 * written back.
	 */
	private boolean saveToCache = true;

	private String url;
	private String type;
	private ArrayList<String> keywords;

	private ApiClient apiClient;
	private SdGoodAlbums goodAlbums;

	@Override
	public void setStatusBarView(View statusBarView) {
		statusBarView.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_album_hot);
		keywords = new ArrayList<>();
		initViews();
		// albums is still null at this point, and the data reaches the adapter later through
		// setAlbums or addAlbums.
		adapter = new HotAdapter(this, albums);
		recyclerView.setAdapter(adapter);
		prefs = getSharedPreferences("spLooKAllAndHotData", Context.MODE_PRIVATE);
		loadData();
	}

	private void initViews() {
		Bundle extras = getIntent().getExtras();
		title = extras.getString("titleName", null);
		url = extras.getString("url", null);
		// type defaults to "0", so it is part of every cache key and request even when the intent
		// does not supply it.
		type = extras.getString("type", "0");
		actionBar = (ActionBarView) findViewById(R.id.hot_head_title);
		actionBar.configure(title, null, 0, -1, -1, backClickListener);
		refreshLayout = (RefreshLayout) findViewById(R.id.hot_refresh);
		refreshLayout.setOnRefreshLoadmoreListener(this);
		recyclerView = (RecyclerView) findViewById(R.id.hot_recycler);

		LinearLayoutManager layout = new LinearLayoutManager(this);
		recyclerView.setLayoutManager(layout);
		recyclerView.setHasFixedSize(true);
		recyclerView.addItemDecoration(new DividerItemDecoration(this, LinearLayoutManager.VERTICAL, DensityUtil.dp2px(0.5f),
				R.color.home_view_line));
		progressLayout = (LinearLayout) findViewById(R.id.ll_progressbar);
		progressLayout.setVisibility(View.VISIBLE);
		apiClient = ApiClient.getInstance();
		page = 1;
		loadMode = 0;
	}

	private void loadData() {
		if (loadMode == 0) {
			// For url "u", type "0" and page 1, the key is "spLooKAllAndHotData_u_0_1".
			String lookAllAndHotCache = prefs.getString("spLooKAllAndHotData" + "_" + url + "_" + type + "_" + page, null);
			if (lookAllAndHotCache == null) {
				saveToCache = true;
				requestAlbums();
			} else {
				// When a cached page exists but a refresh is due, every cached page for this url
				// and type is removed before fetching, so later load-more calls do not get stale
				// pages.
				if (CommonUtils.isRefreshDue()) {
					SharedPreferences.Editor editor = prefs.edit();
					Map<String,?> keys = prefs.getAll();
					for(Map.Entry<String,?> entry : keys.entrySet()){
						String key = entry.getKey();
						String prefixKey = "spLooKAllAndHotData" + "_" + url + "_" + type + "_";
						if (key.startsWith(prefixKey)) {
							editor.remove(key);
						}
					}
					editor.apply();
					saveToCache = true;
					requestAlbums();
				} else {
					Gson gson = new Gson();
					albums = gson.fromJson(lookAllAndHotCache, new TypeToken<List<SdGoodAlbum>>() {
					}.getType());
					saveToCache = false;
					resultHandler.sendEmptyMessage(0);
				}
			}
		} else if (loadMode == refreshMode) {
			// A pull-to-refresh always clears every cached page for this url and type and then
			// fetches page 1.
			SharedPreferences.Editor editor = prefs.edit();
			Map<String,?> prefsMap = prefs.getAll();
			for(Map.Entry<String,?> entry : prefsMap.entrySet()){
				String key = entry.getKey();
				String prefixKey = "spLooKAllAndHotData" + "_" + url + "_" + type + "_";
				if (key.startsWith(prefixKey)) {
					editor.remove(key);
				}
			}
			editor.apply();
			saveToCache = true;
			requestAlbums();
		} else if (loadMode == loadMoreMode) {
			// Load-more uses a cached page when there is one, without the refresh-due check made
			// on the first load.
			String lookAllAndHotCache = prefs.getString("spLooKAllAndHotData" + "_" + url + "_" + type + "_" + page, null);
			if (lookAllAndHotCache == null) {
				saveToCache = true;
				requestAlbums();
			} else {
				Gson gson = new Gson();
				albums = gson.fromJson(lookAllAndHotCache, new TypeToken<List<SdGoodAlbum>>() {
				}.getType());
				saveToCache = false;
				resultHandler.sendEmptyMessage(0);
			}
		}
	}

	private void requestAlbums() {
		Map<String, String> map = new HashMap<String, String>();

    map.put("page", String.valueOf(page));
    if (type != null) {
      map.put("type", type);
    }
		apiClient.getWithParams(url, map, new ApiClient.ResponseCallback() {
			@Override
			public void onSuccess(String responseStr) {
				Gson gson = new Gson();
				BaseObjectBean<SdGoodAlbums> response = gson.fromJson(responseStr, new TypeToken<BaseObjectBean<SdGoodAlbums>>() {
				}.getType());
				// Only a non-null response with code 1 counts as success. Anything else goes to
				// message 1, the same as a network error.
				if (response != null && response.getCode() == 1) {
					goodAlbums = response.getData();
					albums = goodAlbums.getSdGoodAlbum();
					resultHandler.sendEmptyMessage(0);
				} else {
					resultHandler.sendEmptyMessage(1);
				}
			}

			@Override
			public void onError(int error) {
				resultHandler.sendEmptyMessage(1);
			}

			@Override
			public void onFailure(Exception exception) {
				resultHandler.sendEmptyMessage(1);
			}
		});
	}

	/**
	 * The Handler is built during construction on the main thread, so network callbacks from any
	 * thread reach the views through this looper.
	 */
	private Handler resultHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			// Both indicators are stopped and the no-more flag is cleared each time, so a single
			// handler serves every mode.
			refreshLayout.finishRefresh();
			refreshLayout.finishLoadmore();
			refreshLayout.setLoadmoreFinished(false);
			if (msg.what == 0) {
				if (loadMode == 0) {
					progressLayout.setVisibility(View.GONE);
					adapter.setAlbums(albums);
				} else if (loadMode == refreshMode) {
					adapter.setAlbums(albums);
				} else if (loadMode == loadMoreMode) {
					adapter.addAlbums(albums);
				}
				// A page with fewer than 10 albums, for example 7, marks the list as finished and
				// stops further load-more calls.
				if (albums.size() < 10) {
					refreshLayout.setLoadmoreFinished(true);
				}
				if (saveToCache) {
					saveCache();
				}
			} else if (msg.what == 1) {
				progressLayout.setVisibility(View.GONE);
				// Stepping back after a failed load-more means the next load-more asks again for
				// the same page. For example, a failure on page 3 returns page to 2, and the next
				// call requests 3.
				if (loadMode == loadMoreMode) page--;
				showShortToast("网络连接错误!");
			}
			return false;
		}
	});

	private View.OnClickListener backClickListener = this::onBackClick;

	private void onBackClick(View v) {
		switch (v.getId()) {
			case R.id.img_back:
				finish();
				break;
			default:
				break;
		}
	}

	//使用SharedPreferences缓存专辑列表数据
	private void saveCache() {
		// albums holds only the most recent page, and it is stored under the current page's key,
		// so each page is cached separately.
		SharedPreferences.Editor editor = prefs.edit();
		Gson gson = new Gson();
		String lookAllAndHotData = gson.toJson(albums);
		editor.putString("spLooKAllAndHotData" + "_" + url + "_" + type + "_" + page, lookAllAndHotData);
		editor.apply();
	}

	@Override
	public void onLoadmore(RefreshLayout refreshlayout) {
		// page is advanced before loadData so that the cache key and the request both use the new
		// page.
		page++;
		loadMode = loadMoreMode;
		loadData();
	}

	@Override
	public void onRefresh(RefreshLayout refreshlayout) {
		page = 1;
		loadMode = refreshMode;
		loadData();
	}
}
