/*
 * Runs a search screen that shows hot and history keyword tags, then runs a paged album search and
 * shows the results in a refreshable list. onCreate builds the views, fetches hot keywords and
 * loads the stored history. Network callbacks parse the response and post a message code to
 * uiHandler, which updates the views: 0 shows hot tags, 1 falls back to hot tags cached in
 * SharedPreferences, 5 shows a page of results, and 6 handles a failed search. performSearch,
 * onRefresh and onLoadmore all go through getAlbumResponse and share the page, keyword, loadMode
 * and albums fields, which the handler reads to decide whether to replace or append.
 */
package vip.shishuo.index.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadmoreListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import vip.shishuo.adapter.HotAdapter;
import unnamed.CommonUtils;
import vip.shishuo.base.BaseActivity;
import unnamed.ApiClient;
import unnamed.SearchHistory;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import android.support.v7.app.AlertDialog;

import vip.shishuo.R;
import vip.shishuo.model.BaseKeywordBean;
import vip.shishuo.model.BaseObjectBean;
import vip.shishuo.model.SdGoodAlbum;
import vip.shishuo.model.SdGoodAlbums;
import vip.shishuo.view.TagGroup;

/**
 * 搜索界面
 *
 */
public class SearchActivity extends BaseActivity implements OnRefreshLoadmoreListener {
    /**
     * Preferences file that caches the last hot keyword list as JSON under "spKeyWordData";
     * saveHotKeywords writes it and message 1 reads it back.
     */
    private SharedPreferences sp;

    /**
     * Holds only the latest page returned by the server, not the whole list; the handler hands it
     * to the adapter to replace the list or append to it.
     */
    private List<SdGoodAlbum> albums;   //专辑列表

    private SearchHistory searchHistory;
    /**
     * Starts at 1; set to 1 by performSearch and onRefresh, raised by onLoadmore, and lowered
     * again when a load-more fails so that the next load-more asks for the same page.
     */
    private int page;   //页数
    private String keyword; //搜索关键字
    /**
     * Either refreshCode or loadMoreCode; it must be set before the request is sent, because the
     * handler reads it when the reply arrives.
     */
    private int loadMode = 1;
    private ApiClient requestClient;

    private final int refreshCode = 1;   //刷新
    private final int loadMoreCode = 2;  //加载更多

    //控件
    private ImageView backButton; //返回按钮
    private TextView searchTextView;    //搜索按钮
    private EditText searchInput;    //搜索输入框
    private ScrollView scrollView;

    private View resultContainer;
    private View emptyResultView;
    private TagGroup historyTagGroup;
    private TagGroup hotTagGroup;
    private TextView clearHistoryButton;

    private RefreshLayout refreshLayout;
    private RecyclerView resultList;

    private HotAdapter resultAdapter;

    /**
     * Same list object that clearHistory empties, so the tags and this field stay in step.
     */
    private List<String> historyKeywords;
    private List<String> hotKeywords;

    /**
     * Built while the activity is constructed, so messages are handled on the main thread even
     * though they are posted from request callbacks.
     */
    private Handler uiHandler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            //无论获取数据成功或失败都需要消失dialog
            dismissLoading();
            // Codes 0 and 1 serve the hot keyword request and codes 5 and 6 serve the album
            // search; dismissLoading above runs for every code.
            if (msg.what == 0) {
                //设置数据
                hotTagGroup.setTags(hotKeywords);
            } else if (msg.what == 1) {
                //获取数据失败,读取本地保存的热搜词
                String keyWordData = sp.getString("spKeyWordData", null);
                // With no cached list, for example on a first launch with no network, the hot tag
                // group stays empty.
                if (keyWordData != null) {
                    Gson baseJsonParser = new Gson();
                    hotKeywords = baseJsonParser.fromJson(keyWordData, new TypeToken<List<String>>() {
                    }.getType());
                    // Re-posts code 0 so the cached list is shown through the same path as fresh
                    // data.
                    uiHandler.sendEmptyMessage(0);
                }
            }
            if (msg.what == 5) {
                //请求数据成功
                resultContainer.setVisibility(View.VISIBLE);
                if (loadMode == refreshCode) {
                    // Clears any earlier "no more data" state, so a new search or refresh can page
                    // again.
                    refreshLayout.resetNoMoreData();
                    if (albums == null || albums.size() == 0) {
                        //无数据,显示缺省图和提示信息
                        emptyResultView.setVisibility(View.VISIBLE);
                    } else {
                        emptyResultView.setVisibility(View.GONE);
                    }
                    // A page with fewer than 10 items counts as the last one: 7 results disable
                    // load-more, while exactly 10 allow one more request, which may come back
                    // empty.
                    if (albums == null || albums.size() < 10) {
                        //如果是最后一页则标识没有更多数据了
                        refreshLayout.finishRefresh().setLoadmoreFinished(true);
                    } else {
                        refreshLayout.finishRefresh();
                    }
                    resultAdapter.setAlbums(albums);
                } else if (loadMode == loadMoreCode) {
                    if (albums == null || albums.size() < 10) {
                        //如果是最后一页则标识没有更多数据了
                        refreshLayout.finishLoadmoreWithNoMoreData();
                    } else {
                        refreshLayout.finishLoadmore();
                    }
                    // A null page is skipped rather than passed to the adapter.
                    if (albums != null) resultAdapter.addAlbums(albums);
                }
            } else if (msg.what == 6) {
                //请求数据失败
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadmore();
                if (loadMode == loadMoreCode) {
                    // Undoes the increment made in onLoadmore.
                    page--;
                }
                showShortToast("请求数据失败");
            }
            return false;
        }
    });

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        initViews();
        // sp and searchHistory must exist before loadHotKeywords and loadHistory run, because the
        // handler's fallback reads sp and loadHistory reads searchHistory.
        sp = getSharedPreferences("spKeyWordData", Context.MODE_PRIVATE);
        //获取搜索记录实例
        searchHistory = new SearchHistory(this);
        loadHotKeywords();
        loadHistory();
    }

    //获取热门搜索关键词
    private void loadHotKeywords() {
        // No parameters are sent; a reply counts as success only when it parses and its code is 1,
        // and any other outcome posts code 1 to use the cache.
        requestClient.getWithParams("http://api.example:8080/project/api/getSearchKeyword", null, new ApiClient.ResponseCallback() {
                    @Override
                    public void onSuccess(String response) {
                        Gson baseJsonParser = new Gson();
                        BaseObjectBean<BaseKeywordBean> responseObj = baseJsonParser.fromJson(response, new TypeToken<BaseObjectBean<BaseKeywordBean>>() {
                        }.getType());
                        if (responseObj != null && responseObj.getCode() == 1) {
                            //热门搜索关键词
                            hotKeywords = new ArrayList<>();
                            // Keywords are taken from the nested data list in server order; the
                            // list replaces the previous one and is cached before code 0 is
                            // posted.
                            for (int i = 0; i < responseObj.getData().getData().size(); i++) {
                                hotKeywords.add(responseObj.getData().getData().get(i).getKeyword());
                            }
                            //保存热门搜索数据
                            saveHotKeywords();
                            //设置数据
                            uiHandler.sendEmptyMessage(0);
                        } else {
                            uiHandler.sendEmptyMessage(1);
                        }
                    }

                    @Override
                    public void onError(int resultCode) {
                        uiHandler.sendEmptyMessage(1);
                    }

                    @Override
                    public void onFailure(Exception exception) {
                        uiHandler.sendEmptyMessage(1);
                    }
                }
        );

    }

    //保存热搜词到本地
    private void saveHotKeywords() {
        // Serializes the current hot keywords as a JSON string list; apply writes it
        // asynchronously.
        Gson jsonParser = new Gson();
        String strData = jsonParser.toJson(hotKeywords);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("spKeyWordData", strData);
        editor.apply();
    }

    //获取搜索历史记录
    private void loadHistory() {
        // Reverses the order getAll returns before building the tags; this runs after every search
        // so that new keywords appear.
        historyKeywords = searchHistory.getAll();
        Collections.reverse(historyKeywords);
        historyTagGroup.setTags(historyKeywords);
    }

    /**
     * Views are looked up in order, but the text watcher also uses scrollView, resultContainer and
     * emptyResultView, which are assigned further down. This works because the watcher only fires
     * on later edits. requestClient is set last and must be set before onCreate calls
     * loadHotKeywords.
     */
    private void initViews() {
        //返回按钮
        backButton = findViewById(R.id.img_search_back);
        backButton.setOnClickListener(clickListener);

        //历史搜索词标签
        historyTagGroup = findViewById(R.id.history_tag_group);

        //热搜词搜索标签
        hotTagGroup = findViewById(R.id.hot_tag_group);

        //搜索按钮
        searchTextView = findViewById(R.id.txt_search);

        //清空历史记录按钮
        clearHistoryButton = findViewById(R.id.txt_search_empty);

        //搜索输入框
        searchInput = findViewById(R.id.edt_search);
        searchInput.setOnClickListener(v -> showCursor(v));

        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Clearing the input returns to the keyword panel and hides both the results and
                // the empty-result view.
                if (searchInput.getText().toString().isEmpty()) {
                    scrollView.setVisibility(View.VISIBLE);
                    resultContainer.setVisibility(View.GONE);
                    emptyResultView.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        //搜索点击事件
        searchTextView.setOnClickListener(clickListener);

        //清空历史记录点击事件
        clearHistoryButton.setOnClickListener(clickListener);

        //滚动视图
        scrollView = findViewById(R.id.search_scroll);

        //搜索结果刷新
        refreshLayout = findViewById(R.id.search_result_refresh);
        refreshLayout.setOnRefreshLoadmoreListener(this);

        //搜索结果列表
        resultList = findViewById(R.id.search_result_recycler);
        resultList.setLayoutManager(new LinearLayoutManager(this));
        resultList.setHasFixedSize(true);
        // albums is still null here; results reach the adapter later through setAlbums or
        // addAlbums.
        resultAdapter = new HotAdapter(SearchActivity.this, albums);
        resultList.setAdapter(resultAdapter);

        //历史搜索词点击
        historyTagGroup.setOnTagClickListener(s -> searchFromHistory(s));

        //热搜词搜索
        hotTagGroup.setOnTagClickListener(s -> searchFromHot(s));

        //搜索输入框键盘监听事件
        searchInput.setOnKeyListener((v, keyCode, event) -> onSearchKey(v, keyCode, event));

        //搜索返回结果
        resultContainer = findViewById(R.id.inc_search_result);

        //搜索为空时提示界面
        emptyResultView = findViewById(R.id.no_search_results);

        requestClient = ApiClient.getInstance();
    }

    private void showCursor(View view) {
        searchInput.setCursorVisible(true);
    }

    private void searchFromHistory(String str) {
        //历史搜索标签点击事件
        searchInput.setText(str);
        performSearch();
    }

    private void searchFromHot(String hot) {
        searchInput.setText(hot);
        performSearch();
    }

    /**
     * Only the ENTER key-down starts a search, so one press searches once; returning true consumes
     * that event.
     */
    private boolean onSearchKey(View v, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
            performSearch();
            return true;
        }
        return false;
    }

    /**
     * Hides the soft keyboard, then validates the input, resets paging to the first page in
     * refresh mode and shows the loading dialog before requesting. An empty input returns before
     * the dialog is shown.
     */
    private void performSearch() {
        try {
            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            if (inputMethodManager != null) {
                View focus = getCurrentFocus();
                if (focus != null) {
                    inputMethodManager.hideSoftInputFromWindow(focus.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        searchInput.setCursorVisible(false);
        //搜索词不能为空
        if (searchInput.getText().toString().isEmpty()) {
            return;
        }
        //不能输入非法字符
        if (!searchInput.getText().toString().equals(CommonUtils.filterSpecialChars(searchInput.getText().toString()))) {
            // The input is rejected when CommonUtils.filterSpecialChars would change it.
            showShortToast("不能输入非法字符！");
            return;
        }
        keyword = searchInput.getText().toString();
        // A new search always starts at page 1 in refresh mode, so the handler replaces the list
        // instead of appending.
        page = 1;
        if (loadMode == loadMoreCode) {
            loadMode = refreshCode;
        }
        //加载提示框
        showLoading(SearchActivity.this, false);
        //获取数据,搜索适配列表和适配器
        getAlbumResponse();
    }

    /**
     * Shared by a new search, a refresh and a load-more. Each call adds the keyword to the history
     * and rebuilds the history tags, then hides the keyword panel and sends the keyword and page
     * number.
     */
    private void getAlbumResponse() {
        //保存搜索关键词
        searchHistory.add(keyword);
        //加载历史搜索词
        loadHistory();
        scrollView.setVisibility(View.GONE);
        Map<String, String> arguments = new HashMap<>();
        arguments.put("keyWords", keyword);
        arguments.put("page", String.valueOf(page));

        Map<String, String> headers = new HashMap<>();
        SharedPreferences userData = getSharedPreferences("ShiShuoUserData", Context.MODE_PRIVATE);
        //获取登录信息token值凭证
        String token = userData.getString("token", null);
        // The token header is sent only when a login token is stored; otherwise the request goes
        // out with no headers.
        if (token != null) {
            headers.put("API_KEY_ADL", token);
        }
        requestClient.getWithHeaders("https://api.example:8080/project/api/getAlbum", arguments, headers, new ApiClient.ResponseCallback() {
            @Override
            public void onSuccess(String response) {
                Gson baseJsonParser = new Gson();
                BaseObjectBean<SdGoodAlbums> responseObj = baseJsonParser.fromJson(response, new TypeToken<BaseObjectBean<SdGoodAlbums>>() {
                }.getType());
                if (responseObj != null && responseObj.getCode() == 1) {
                    // A successful reply overwrites albums with the new page before code 5 is
                    // posted; a reply that does not parse or has a code other than 1 posts code 6.
                    albums = responseObj.getData().getSdGoodAlbum();
                    //搜索适配列表和适配器
                    uiHandler.sendEmptyMessage(5);
                } else {
                    uiHandler.sendEmptyMessage(6);
                }
            }

            @Override
            public void onError(int resultCode) {
                uiHandler.sendEmptyMessage(6);
            }

            @Override
            public void onFailure(Exception exception) {
                uiHandler.sendEmptyMessage(6);
            }
        });
    }

    /**
     * Assigned when the activity is constructed, so it is already set when initViews attaches it;
     * clicks are routed by view id.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.img_search_back:
                    //点击退出
                    SearchActivity.this.finish();
                    break;
                case R.id.txt_search:
                    //点击搜索
                    performSearch();
                    break;
                case R.id.txt_search_empty:
                    //清空搜索记录  弹出提示框
                    if (historyKeywords.size() <= 0) {
                        // No confirmation dialog is shown when there is no history.
                        return;
                    }
                    new AlertDialog.Builder(SearchActivity.this)
                            .setTitle("清空")
                            .setMessage("是否清空历史记录")
                            .setPositiveButton("确定", (dialog, which) -> clearHistory(dialog, which))
                            .setNegativeButton("取消", null)
                            .show();
                    break;
            }
        }

        // Empties the stored history and the shown list, then refreshes the tags with the now
        // empty list.
        private void clearHistory(DialogInterface dialog, int which) {
            //清空记录
            searchHistory.clear();
            //清空标签
            historyKeywords.clear();
            historyTagGroup.setTags(historyKeywords);
        }
    };

    @Override
    public void onLoadmore(RefreshLayout refreshLayout) {
        // Moves to the next page in append mode; the handler undoes the increment if the request
        // fails.
        page++;
        loadMode = loadMoreCode;
        //请求数据
        getAlbumResponse();
    }

    @Override
    public void onRefresh(RefreshLayout refreshLayout) {
        // Reloads page 1 for the current keyword in replace mode.
        page = 1;
        loadMode = refreshCode;
        //请求数据
        getAlbumResponse();
    }
}
