/*
 * Shows the signed-in user's purchased albums as a paged list with pull-to-refresh and load-more.
 * onCreate sets up the views and calls loadOrders for page 1. The refresh and load-more callbacks
 * set loadMode and page and then call loadOrders again. The HTTP callbacks only parse the reply,
 * store the albums in orders and send a code to handler. handler runs on the main thread and uses
 * loadMode to decide whether to replace or append the adapter's list, so page, loadMode and orders
 * carry state from a request to its message.
 */
package vip.shishuo.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import unnamed.CommonUtils;
import unnamed.ApiClient;
import unnamed.PurchaseDao;

import vip.shishuo.R;
import vip.shishuo.adapter.MyBuyAdapter;
import vip.shishuo.base.BaseActivity;
import vip.shishuo.model.BaseObjectBean;
import vip.shishuo.model.SdGoodAlbum;
import vip.shishuo.model.SdGoodAlbums;
import vip.shishuo.utils.DividerItemDecoration;
import vip.shishuo.view.ActionBarView;

public class MyBuyActivity extends BaseActivity implements OnRefreshLoadmoreListener{

    private RefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private MyBuyAdapter adapter;
    private ApiClient httpClient;
    private LinearLayout progressLayout;
    private LinearLayout noBuyLayout;
    private SharedPreferences preferences;
    private String userToken;
    private List<SdGoodAlbum> orders;
    private ActionBarView titleBar;
    /**
     * Next page to request, counting from 1; initViews sets it to 1, load-more raises it, and a
     * failed load-more lowers it again.
     */
    private int page;
    /**
     * 0 means first load, modeRefresh means pull-to-refresh and modeLoadMore means next page;
     * handler reads it to choose between replacing and appending the list.
     */
    private int loadMode=0;
    private final int modeRefresh=1;
    private final int modeLoadMore=2;

    /**
     * Created on the main thread when the activity is built, so messages from network callbacks
     * are handled there. Codes: 0 means success with orders filled, 1 means any failure, and 2
     * means a 403 reply, treated as an expired login.
     */
    private Handler handler=new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {

            // Both spinners are stopped on every message, whichever mode started the request.
            refreshLayout.finishRefresh();
            refreshLayout.finishLoadmore();
            progressLayout.setVisibility(View.GONE);
            if(msg.what==0){
                if(loadMode==0){
                    progressLayout.setVisibility(View.GONE);
                    if(orders==null||orders.size()==0){
                        noBuyLayout.setVisibility(View.VISIBLE);
                    }else {
                        noBuyLayout.setVisibility(View.GONE);
                    }
                    adapter.setAlbums(orders);
                }else if(loadMode==modeRefresh){
                    if(orders==null||orders.size()==0){
                        noBuyLayout.setVisibility(View.VISIBLE);
                    }else {
                        noBuyLayout.setVisibility(View.GONE);
                    }
                    adapter.setAlbums(orders);
                }else if(loadMode==modeLoadMore){
                    adapter.addAlbums(orders);
                }
                // A page shorter than 10 items is taken as the last one: 7 items turns load-more
                // off. A full page of 10 keeps it on, so one more request may come back empty.
                if(orders==null||orders.size()<10){
                    refreshLayout.setLoadmoreFinished(true);
                }else {
                    refreshLayout.setLoadmoreFinished(false);
                }
            }else if(msg.what==1){
                // Undoes the increment from onLoadmore so the next swipe asks for the same page
                // again: a failed request for page 3 leaves page at 2, and the retry requests 3.
                if(loadMode==modeLoadMore) page--;
                showShortToast("数据请求失败！");
            } else if (msg.what==2) {//token过期
                showShortToast("登录已过期请重新登录！");
                // Stored credentials are wiped before LoginActivity opens, and this screen
                // finishes so that back does not return to it.
                CommonUtils.clearUserData(MyBuyActivity.this);
                openActivity(LoginActivity.class);
                finish();
            }

            return false;
        }
    });

    @Override
    public void setStatusBarView(View statusBar) {
        statusBar.setBackgroundColor(this.getResources().getColor(R.color.colorPrimaryDark));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_buy);
        initViews();
        adapter=new MyBuyAdapter(this);
        recyclerView.setAdapter(adapter);
        // The progress view stays visible until the first handler message hides it.
        progressLayout.setVisibility(View.VISIBLE);
        loadOrders();
    }

    /**
     * 获取购买记录
     * */
    private void loadOrders(){

        Map<String,String> reqParams=new HashMap<>();
        reqParams.put("page",String.valueOf(page));
        Map<String,String> headers=new HashMap<>();
        // With no stored token, the request goes out without this header.
        if(userToken!=null) headers.put("API_KEY_ADL",userToken);
        httpClient.getWithHeaders("https://app.example/project/api/getUserOrder", reqParams, headers,new ApiClient.ResponseCallback() {
            @Override
            public void onSuccess(String response) {
                Gson gson=new Gson();
                Type type=new TypeToken<BaseObjectBean<SdGoodAlbums>>(){
                }.getType();
                BaseObjectBean<SdGoodAlbums> data=gson.fromJson(response,type);
                // Code 1 marks success in the response envelope; any other code, or a null parse
                // result, is reported as failure.
                if(data!=null&&data.getCode()==1){
                    orders=data.getData().getSdGoodAlbum();
                    // Each fetched page is also passed to PurchaseDao.saveAll before the handler
                    // is told; a null list is skipped.
                    if(orders!=null) new PurchaseDao(MyBuyActivity.this).saveAll(orders);
                    handler.sendEmptyMessage(0);
                }else{
                    handler.sendEmptyMessage(1);
                }
            }

            @Override
            public void onError(int statusCode) {
                // Only HTTP 403 forces a new login; every other status is handled like a failed
                // parse.
                if(statusCode==403){//token过期
                    handler.sendEmptyMessage(2);
                }else{
                    handler.sendEmptyMessage(1);
                }
            }

            @Override
            public void onFailure(Exception e) {
                handler.sendEmptyMessage(1);
            }
        });
    }

    /**
     * 初始化控件
     * */
    private void initViews() {
        titleBar=findViewById(R.id.my_buy_title);
        titleBar.configure(getResources().getString(R.string.my_buy),null,0,-1,-1,backClickListener);
        refreshLayout=findViewById(R.id.my_buy_refresh);
        recyclerView=findViewById(R.id.my_buy_recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setHasFixedSize(true);
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.addItemDecoration(new DividerItemDecoration(this, LinearLayoutManager.VERTICAL, DensityUtil.dp2px(10), R.color.home_view_line));
        refreshLayout.setOnRefreshLoadmoreListener(this);
        progressLayout=findViewById(R.id.ll_progressbar);
        noBuyLayout=findViewById(R.id.ll_no_buy);
        httpClient=ApiClient.getInstance();
        preferences=getSharedPreferences("ShiShuoUserData",MODE_PRIVATE);
        userToken=preferences.getString("token",null);
        page=1;
    }

    /**
     * The title bar calls this listener; only a click on the view with id img_back closes the
     * screen.
     */
    private View.OnClickListener backClickListener=new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int id = view.getId();
            if (id == R.id.img_back) {
                finish();
            }
        }
    };

    @Override
    public void onLoadmore(RefreshLayout refreshLayout) {
        // The mode is set before the request so that the handler appends instead of replacing.
        loadMode=2;
        page++;
        loadOrders();
    }

    @Override
    public void onRefresh(RefreshLayout refreshLayout) {
        loadMode=1;
        // Goes back to the first page; the handler replaces the whole list and checks again
        // whether more pages exist.
        page=1;
        loadOrders();
    }
}
