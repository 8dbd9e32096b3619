package vip.shishuo.my.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.AppUtils;
import unnamed.BaseActivity;
import unnamed.DividerItemDecoration;
import unnamed.Gson;
import unnamed.HttpClient;
import unnamed.RecommendAdapter;
import unnamed.TypeToken;

import vip.shishuo.R;
import vip.shishuo.activity.LoginActivity;
import vip.shishuo.model.BaseObjectBean;
import vip.shishuo.model.SdUser;
import vip.shishuo.model.UrlConstans;
import vip.shishuo.view.ActionBarView;

/**
 * 我的推荐
 */
public class MyRecommendActivity extends BaseActivity implements OnRefreshLoadMoreListener {

    private RecyclerView recyclerView;
    private RefreshLayout refreshLayout;
    private RelativeLayout noDataView;
    private HttpClient requester;
    private RecommendAdapter recommendAdapter;
    private SharedPreferences prefs;

    private String token;
    private List<SdUser> users;
    private int page = 1;
    private int loadMode = 1;
    private final int modeRefresh = 1, modeLoadMore = 2;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_recommend);
        initViews();
        showLoading(this,false);
        loadRecommends();
    }

    private void initViews() {
        recyclerView = (RecyclerView) findViewById(R.id.my_recommend_recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(MyRecommendActivity.this));
        recyclerView.setHasFixedSize(true);
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.addItemDecoration(new DividerItemDecoration(MyRecommendActivity.this, 1,
                AppUtils.dpToPx(10.0f), R.color.home_view_line));

        /**初始化Adapter，里面含Data**/
        recommendAdapter = new RecommendAdapter(this);
        recyclerView.setAdapter(recommendAdapter);

        refreshLayout = (RefreshLayout) findViewById(R.id.my_recommend_refresh);
        refreshLayout.setOnRefreshLoadMoreListener(this);

        requester = HttpClient.getInstance();

        noDataView = (RelativeLayout) findViewById(R.id.include_no_data_view);
        ((ActionBarView) findViewById(R.id.head_title)).setup("邀请记录", null, 0, -1, -1, clickListener);
        prefs = getSharedPreferences("ShiShuoUserData", Context.MODE_PRIVATE);
        token = prefs.getString("token", null);
    }

    public void loadRecommends() {
        String url = UrlConstans.MY_RECOMMEND;
        Map<String, String> params = new HashMap<>();
        params.put("page", page + "");

        Map<String, String> headers = new HashMap<>();
        if (token == null) {
            hideLoading();
            showHint("请登录后操作");
            refreshLayout.finishRefreshWithNoMoreData();
            refreshLayout.finishLoadMoreWithNoMoreData();
        } else {
            headers.put("API_KEY_ADL", token);

            /**使用HttpClient来进行网络请求**/
            requester.get(url, params, headers, new HttpClient.HttpCallback() {

                @Override
                public void onSuccess(String result) {
                    Gson parser = new Gson();
                    BaseObjectBean<List<SdUser>> bean = (BaseObjectBean<List<SdUser>>) parser.fromJson(result, new TypeToken<BaseObjectBean<List<SdUser>>>() {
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
                    if (errorCode == 403)
                        handler.sendEmptyMessage(2);
                    else
                        handler.sendEmptyMessage(1);
                }

                @Override
                public void onException(Exception e) {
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

    private Handler handler = new Handler(new Handler.Callback() {
        public boolean handleMessage(Message msg) {
            hideLoading();
            if (msg.what == 0) {
                if (loadMode == modeRefresh) {
                    refreshLayout.resetNoMoreData();
                    recommendAdapter.setData(users);
                    if (users == null || users.size() < 10) {
                        refreshLayout.finishRefreshWithNoMoreData();
                    } else {
                        refreshLayout.finishRefresh();
                    }
                    if (users == null  || users.size() == 0) {
                        noDataView.setVisibility(View.VISIBLE);
                        recyclerView.setVisibility(View.GONE);
                    } else {
                        noDataView.setVisibility(View.GONE);
                        recyclerView.setVisibility(View.VISIBLE);
                    }
                } else if (loadMode == modeLoadMore) {
                    recommendAdapter.appendData(users);
                    if (users == null || users.size() < 10) {
                        refreshLayout.finishLoadMoreWithNoMoreData();
                    } else {
                        refreshLayout.finishLoadMore();
                    }
                }
            } else if (msg.what == 1) {
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadMore();
                toast("数据请求失败");
            }else if (msg.what == 2) {
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadMore();
                toast("登录已过期");
                AppUtils.clearLoginInfo(MyRecommendActivity.this);
                openActivity(LoginActivity.class);
                finish();
            }  else if (msg.what == 3) {
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadMore();
                String error = (String) msg.obj;
                toast(error);
            }
            return false;
        }
    });

    @Override
    public void onLoadMore(RefreshLayout refreshLayout) {
        loadMode = modeLoadMore;
        page++;
        loadRecommends();
    }

    @Override
    public void onRefresh(RefreshLayout refreshLayout) {
        loadMode = modeRefresh;
        page = 1;
        loadRecommends();
    }
}
