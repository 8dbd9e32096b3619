/*
 * Lists the users recorded as invited by the signed-in user, a page of up to 10 at a time, with
 * pull-to-refresh and load-more. onCreate shows a loading indicator and requests page 1. The
 * response callback stores the page in users and posts a code to handler, which dismisses the
 * indicator, hands the page to recommendAdapter and finishes the refresh layout's gesture.
 * onRefresh and onLoadmore set loadMode and page before calling loadRecommends, and failures roll
 * page back. Without a stored token no request is made.
 */
package vip.shishuo.my.activity;

import android.content.Context;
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

import unnamed.CommonUtils;
import vip.shishuo.base.BaseActivity;
import vip.shishuo.utils.DividerItemDecoration;
import com.google.gson.Gson;
import unnamed.ApiClient;
import vip.shishuo.adapter.MyRecommendAdapter;
import com.google.gson.reflect.TypeToken;

import vip.shishuo.R;
import vip.shishuo.activity.LoginActivity;
import vip.shishuo.model.BaseObjectBean;
import vip.shishuo.model.SdUser;
import vip.shishuo.model.UrlConstans;
import vip.shishuo.view.ActionBarView;

/**
 * 我的推荐
 */
public class MyRecommendActivity extends BaseActivity implements OnRefreshLoadmoreListener {

    private RecyclerView recyclerView;
    private RefreshLayout refreshLayout;
    private RelativeLayout noDataView;
    private ApiClient requester;
    private MyRecommendAdapter recommendAdapter;
    private SharedPreferences prefs;

    private String token;
    /**
     * Holds only the most recent page; the adapter keeps the accumulated rows.
     */
    private List<SdUser> users;
    private int page = 1;
    /**
     * Starts as modeRefresh so the first load from onCreate takes the replace-and-show-empty-view
     * branch.
     */
    private int loadMode = 1;
    private final int modeRefresh = 1, modeLoadMore = 2;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_recommend);
        initViews();
        // Every handler message calls dismissLoading and the no-token path dismisses it directly,
        // so each load path ends the indicator.
        showLoading(this,false);
        loadRecommends();
    }

    private void initViews() {
        recyclerView = (RecyclerView) findViewById(R.id.my_recommend_recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(MyRecommendActivity.this));
        recyclerView.setHasFixedSize(true);
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.addItemDecoration(new DividerItemDecoration(MyRecommendActivity.this, LinearLayoutManager.VERTICAL,
                CommonUtils.dpToPx(10.0f), R.color.home_view_line));

        /**初始化Adapter，里面含Data**/
        recommendAdapter = new MyRecommendAdapter(this);
        // The adapter owns its data: setUsers replaces the rows and addUsers appends to them.
        recyclerView.setAdapter(recommendAdapter);

        refreshLayout = (RefreshLayout) findViewById(R.id.my_recommend_refresh);
        // Both pull-to-refresh and load-more call back into this activity.
        refreshLayout.setOnRefreshLoadmoreListener(this);

        requester = ApiClient.getInstance();

        noDataView = (RelativeLayout) findViewById(R.id.include_no_data_view);
        ((ActionBarView) findViewById(R.id.head_title)).configure("邀请记录", null, 0, -1, -1, clickListener);
        prefs = getSharedPreferences("ShiShuoUserData", Context.MODE_PRIVATE);
        token = prefs.getString("token", null);
    }

    public void loadRecommends() {
        String url = UrlConstans.MY_RECOMMEND;
        Map<String, String> params = new HashMap<>();
        params.put("page", page + "");

        Map<String, String> headers = new HashMap<>();
        // Without a token nothing is sent. Both gestures are ended and load-more is set to
        // no-more-data, so scrolling stops asking for pages.
        if (token == null) {
            dismissLoading();
            showShortToast("请登录后操作");
            refreshLayout.finishRefresh();
            refreshLayout.finishLoadmoreWithNoMoreData();
        } else {
            headers.put("API_KEY_ADL", token);

            /**使用ApiClient来进行网络请求**/
            requester.getWithHeaders(url, params, headers, new ApiClient.ResponseCallback() {

                @Override
                public void onSuccess(String result) {
                    Gson parser = new Gson();
                    // Three outcomes: a null parse (e.g. empty body) is a generic failure (1); a
                    // code other than 1 passes the server's error text in msg.obj (3); code 1
                    // stores the page (0).
                    BaseObjectBean<List<SdUser>> bean = parser.fromJson(result, new TypeToken<BaseObjectBean<List<SdUser>>>() {
                    }.getType());
                    if (bean == null) {
                        handler.sendEmptyMessage(1);
                    } else if (bean != null && bean.getCode() != 1) {
                        Message message = handler.obtainMessage();
                        message.what = 3;
                        message.obj = bean.getError();
                        handler.sendMessage(message);
                    } else if (bean != null && bean.getCode() == 1) {
                        /**网络请求成功返回的数据**/
                        users = bean.getData();
                        handler.sendEmptyMessage(0);
                    }
                }

                @Override
                public void onError(int errorCode) {
                    // 403 means the login has expired (2); other HTTP errors are generic failures.
                    if (errorCode == 403)
                        handler.sendEmptyMessage(2);
                    else
                        handler.sendEmptyMessage(1);
                }

                @Override
                public void onFailure(Exception e) {
                    handler.sendEmptyMessage(1);
                }
            });
        }
    }

    private void onViewClick(View view) {
        switch (view.getId()) {
            case R.id.img_back:
                finish();
                break;
            default:
                break;
        }
    }

    private View.OnClickListener clickListener = (view) -> onViewClick(view);

    /**
     * Created during construction on the main thread, so all view changes here run on the main
     * looper.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        public boolean handleMessage(Message msg) {
            dismissLoading();
            if (msg.what == 0) {
                if (loadMode == modeRefresh) {
                    refreshLayout.resetNoMoreData();
                    recommendAdapter.setUsers(users);
                    // Fewer than 10 rows, or none, marks the last page, e.g. 4 invited users end
                    // paging after the first refresh.
                    if (users == null || users.size() < 10) {
                        refreshLayout.finishRefresh().setLoadmoreFinished(true);
                    } else {
                        refreshLayout.finishRefresh();
                    }
                    // The empty view is only decided on a refresh; a load-more leaves the rows
                    // already shown as they are.
                    if (users == null  || users.size() == 0) {
                        noDataView.setVisibility(View.VISIBLE);
                        recyclerView.setVisibility(View.GONE);
                    } else {
                        noDataView.setVisibility(View.GONE);
                        recyclerView.setVisibility(View.VISIBLE);
                    }
                } else if (loadMode == modeLoadMore) {
                    // Appends this page after the rows already held by the adapter.
                    recommendAdapter.addUsers(users);
                    if (users == null || users.size() < 10) {
                        refreshLayout.finishLoadmoreWithNoMoreData();
                    } else {
                        refreshLayout.finishLoadmore();
                    }
                }
            } else if (msg.what == 1) {
                // onLoadmore advanced page before the request, so a failed load-more steps it back
                // and the same page is asked for next time.
                if (loadMode == modeLoadMore) page--;
                // Both gestures are ended because either one may have started the request.
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadmore();
                showShortToast("数据请求失败");
            }else if (msg.what == 2) {
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadmore();
                showShortToast("登录已过期");
                // Clears stored user data, opens the login screen and closes this page.
                CommonUtils.clearUserData(MyRecommendActivity.this);
                openActivity(LoginActivity.class);
                finish();
            }  else if (msg.what == 3) {
                if (loadMode == modeLoadMore) page--;
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadmore();
                // Server-supplied text taken from bean.getError() in onSuccess.
                String error = (String) msg.obj;
                showShortToast(error);
            }
            return false;
        }
    });

    @Override
    public void onLoadmore(RefreshLayout refreshLayout) {
        loadMode = modeLoadMore;
        // page is advanced first so loadRecommends sends the next page number.
        page++;
        loadRecommends();
    }

    @Override
    public void onRefresh(RefreshLayout refreshLayout) {
        loadMode = modeRefresh;
        // A refresh always restarts from page 1.
        page = 1;
        loadRecommends();
    }
}
