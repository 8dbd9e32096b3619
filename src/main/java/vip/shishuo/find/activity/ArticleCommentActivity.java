/*
 * Shows a paged list of comments for the article whose id comes from the intent, with
 * pull-to-refresh and load-more. A refresh resets page to 1 and a load-more increments it, and
 * both call loadComments. Its callback stores the fetched page in the shared comments field and
 * posts 0 on success or 1 on any failure. The handler then replaces or appends to
 * displayedComments according to loadState, hides the progress view and toggles the empty view. A
 * receiver registered in onCreate and removed in onDestroy starts a new refresh when a comment
 * change is broadcast.
 */
package vip.shishuo.find.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.scwang.smartrefresh.layout.api.RefreshLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import vip.shishuo.base.BaseActivity;
import vip.shishuo.adapter.OrderCommentAdapter;
import unnamed.ApiClient;
import unnamed.ItemClickListener;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import vip.shishuo.utils.DividerItemDecoration;

import vip.shishuo.R;
import vip.shishuo.index.activity.OrderCommentActivity;
import vip.shishuo.model.BaseCommentBean;
import vip.shishuo.model.BaseObjectBean;
import vip.shishuo.model.OrderCommentModel;
import vip.shishuo.model.UrlConstans;
import vip.shishuo.view.ActionBarView;

public class ArticleCommentActivity extends BaseActivity implements ItemClickListener {
    private RecyclerView recyclerView;
    private RefreshLayout refreshLayout;
    private LinearLayout progressBar;
    private RelativeLayout noDataView;

    /**
     * Holds the last page the server returned; the request callback writes it just before posting
     * 0, and the handler reads it on that message.
     */
    private List<OrderCommentModel> comments;
    /**
     * This same instance is handed to the adapter in onCreate, so it is only cleared and added to
     * in place, never reassigned.
     */
    private List<OrderCommentModel> displayedComments;
    private OrderCommentAdapter commentAdapter;

    private ApiClient networkClient;
    /**
     * Values for loadState, which tells the handler whether to replace the shown list or append to
     * it.
     */
    private final int refreshType = 1;
    private final int loadMoreType = 2;
    private int loadState = 1;
    /**
     * One-based page number sent with each request.
     */
    private int page = 1;

    private int articleId;
    private ActionBarView titleBar;

    private ImageView commentButton;
    private AlbumCommentChangeReceiver receiver;

    /**
     * Created in a field initializer, so it is bound to the looper of the thread that constructs
     * the activity.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    //加载评论列表成功
                    if (loadState == refreshType) {
                        refreshLayout.resetNoMoreData();
                        refreshLayout.finishRefresh();
                        // A refresh replaces the shown list with the new page. The break skips the
                        // end-of-data check below, so after a refresh load-more stays enabled even
                        // when fewer than 10 items came back.
                        displayedComments.clear();
                        if (comments != null) displayedComments.addAll(comments);
                        commentAdapter.notifyDataSetChanged();
                        break;
                    }
                    if (loadState == loadMoreType) {
                        refreshLayout.finishLoadmore();
                        if (comments != null) displayedComments.addAll(comments);
                        commentAdapter.notifyDataSetChanged();
                    }
                    // A page with fewer than 10 items, or none at all, counts as the last one. For
                    // example, 7 comments on page 3 turn off load-more until resetNoMoreData runs
                    // on the next refresh.
                    if (comments == null || comments.size() < 10) {
                        refreshLayout.finishLoadmoreWithNoMoreData();
                    }
                    break;
                case 1:
                    //加载评论列表失败
                    refreshLayout.finishRefresh();
                    refreshLayout.finishLoadmore();
                    if (loadState == loadMoreType) {
                        // A failed load-more steps the page back so that the next attempt asks for
                        // the same page. For example, page 2 fails, page drops to 1, and the next
                        // load-more requests 2 again.
                        page--;
                    }
                    break;
                default:
                    break;
            }
            progressBar.setVisibility(View.GONE);
            // Runs after every message, so the empty view matches the list whether the load
            // succeeded or failed.
            if (displayedComments == null || displayedComments.size() == 0) {
                noDataView.setVisibility(View.VISIBLE);
            } else {
                noDataView.setVisibility(View.GONE);
            }
            return false;
        }
    });

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_article_comment);
        networkClient = ApiClient.getInstance();
        initViews();
        commentAdapter = new OrderCommentAdapter(this);
        commentAdapter.setOnItemClickListener(this);
        displayedComments = new ArrayList<>();
        // The adapter reads from this list, and the handler changes it and then notifies the
        // adapter.
        commentAdapter.setComments(displayedComments);
        recyclerView.setAdapter(commentAdapter);
        receiver = new AlbumCommentChangeReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("ALBUM_COMMENT_CHANGE");
        // Registered here and unregistered in onDestroy; the two calls must stay paired, because
        // unregistering a receiver that was never registered throws.
        registerReceiver(receiver, filter);
        // Triggers the refresh listener, which runs onRefresh and loads page 1.
        refreshLayout.autoRefresh();
    }

    private void initViews() {
        findViewById(R.id.hot_comment).setVisibility(View.VISIBLE);
        refreshLayout = findViewById(R.id.good_eva_refresh);
        titleBar = findViewById(R.id.article_comment_title);
        // Title bar clicks and the bottom button both go to handleClick, which picks the action by
        // view id.
        titleBar.configure("评论列表", null, 0, -1, -1, (view) -> handleClick(view));
        titleBar.setVisibility(View.VISIBLE);
        refreshLayout.setEnableRefresh(true);
        refreshLayout.setEnableLoadmore(true);
        refreshLayout.setOnRefreshListener((refreshLayout) -> {
            onRefresh(refreshLayout);
        });
        refreshLayout.setOnLoadmoreListener((refreshLayout) -> {
            onLoadMore(refreshLayout);
        });
        noDataView = findViewById(R.id.include_no_data_view);
        progressBar = findViewById(R.id.ll_progressbar);
        recyclerView = findViewById(R.id.album_eva_recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setHasFixedSize(true);
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.addItemDecoration(new DividerItemDecoration(this, LinearLayoutManager.VERTICAL));
        commentButton = findViewById(R.id.plbottom);
        commentButton.setOnClickListener((view) -> handleClick(view));
        // Defaults to 0 when the extra is absent; it is read before the first autoRefresh sends it
        // as articleId.
        articleId = getIntent().getIntExtra("articleId", 0);
    }

    private void onRefresh(RefreshLayout refreshLayout) {
        Log.i("", "正在刷新。。。。");
        page = 1;
        loadState = refreshType;
        loadComments();
    }

    private void onLoadMore(RefreshLayout refreshLayout) {
        Log.i("", "正在加载更多。。。。");
        page++;
        loadState = loadMoreType;
        loadComments();
    }

    private void loadComments() {
        Map<String, String> params = new HashMap<>();
        params.put("articleId", String.valueOf(articleId));
        // type 3 goes with every article comment request, and the same number is passed to the
        // comment screen in handleClick.
        params.put("type", "3");
        params.put("page", String.valueOf(page));

        progressBar.setVisibility(View.VISIBLE);
        networkClient.getWithParams(UrlConstans.GET_ALBUM_EVA_DETAILS, params, new ApiClient.ResponseCallback() {
            @Override
            public void onSuccess(String response) {
                Gson jsonParser = new Gson();
                Log.i("response:", response);
                BaseObjectBean<BaseCommentBean> data = jsonParser.fromJson(response,
                        new TypeToken<BaseObjectBean<BaseCommentBean>>() {
                        }.getType());
                // Any code other than 1 counts as a failure and posts 1.
                if (data != null && data.getCode() == 1) {
                    comments = data.getData().getOrderComment();
                    handler.sendEmptyMessage(0);
                } else {
                    handler.sendEmptyMessage(1);
                }
            }

            @Override
            public void onError(int code) {
                handler.sendEmptyMessage(1);
            }

            @Override
            public void onFailure(Exception e) {
                handler.sendEmptyMessage(1);
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(receiver);
    }

    @Override
    public void onItemClick(View view, int position) {
        Log.i("", "单击了一条评论");
    }

    private void handleClick(View view) {
        switch (view.getId()) {
            case R.id.img_back:
                finish();
                break;
            case R.id.plbottom:
                Intent evaIntent = new Intent(this, OrderCommentActivity.class);
                evaIntent.putExtra("articleId", articleId);
                evaIntent.putExtra("type", 3);
                startActivity(evaIntent);
                break;
            default:
                break;
        }
    }

    /**
     * Refreshing from the top resets page to 1, so the new list replaces the old one instead of
     * being appended to it.
     */
    class AlbumCommentChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("ALBUM_COMMENT_CHANGE".equals(action) && refreshLayout != null) {
                refreshLayout.autoRefresh();
            }
        }
    }
}
