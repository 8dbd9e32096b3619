/*
 * Shows the user's income summary and a paged income log, and lets the user move the balance to a
 * wallet. loadEarnings fetches one page into earnInfo and posts a code to handler. On the first
 * load (loadMode 0) the handler fills the four summary views and builds the adapter; later loads
 * only replace or append log entries. Withdrawal runs through showMoveToWalletDialog,
 * withdrawEarnings and moveEarnToWallet, and reports back through the same handler with codes 3
 * and 5. page, loadMode and earnInfo are shared between the request callbacks and handler.
 */
package vip.shishuo.activity;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadmoreListener;

import java.lang.reflect.Type;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Map;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import unnamed.CommonUtils;
import unnamed.ApiClient;

import vip.shishuo.R;
import vip.shishuo.adapter.MyEarnAdapter;
import vip.shishuo.base.BaseActivity;
import vip.shishuo.model.BaseObjectBean;
import vip.shishuo.model.SdUserEarn;
import vip.shishuo.model.UrlConstans;
import vip.shishuo.utils.DividerItemDecoration;
import vip.shishuo.view.ActionBarView;

public class MyEarnActivity extends BaseActivity implements OnRefreshLoadmoreListener{

    private RefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private TextView yesterdayEarnView;
    private TextView totalEarnView;
    private TextView weekEarnView;
    private TextView monthEarnView;
    private ApiClient httpClient;
    private SharedPreferences preferences;
    private String userToken;
    /**
     * Holds the latest parsed reply, with both the summary figures and the current page of logs.
     * It stays null until the first fetch succeeds, which the withdraw dialog checks.
     */
    private SdUserEarn earnInfo;
    private MyEarnAdapter adapter;
    private int page;
    private int loadMode=0;
    private final int modeRefresh=1;
    private final int modeLoadMore=2;

    /**
     * Main-thread handler for every request result: 0 means page loaded, 1 page fetch failed, 2
     * login expired, 3 withdrawal succeeded and 5 withdrawal failed.
     */
    private Handler handler=new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {

            if(msg.what==0){
                if(loadMode==0){
                    // The total is shown with two decimals inside the count_earn template: 12.5
                    // becomes 12.50.
                    DecimalFormat format=new DecimalFormat("0.00");
                    yesterdayEarnView.setText(earnInfo.getIncomeByYesterday());
                    monthEarnView.setText(earnInfo.getIncomeByMonth());
                    weekEarnView.setText(earnInfo.getIncomeByWeek());
                    totalEarnView.setText(String.format(getResources().getString(R.string.count_earn),format.format(earnInfo.getMoney())));
                    // The adapter is created only here, on the first successful load; refresh and
                    // load-more reuse it.
                    adapter=new MyEarnAdapter(MyEarnActivity.this,earnInfo.getSdUserLog());
                    recyclerView.setAdapter(adapter);
                    // A totalSize of 10 or less means everything fits on page 1: 8 records turns
                    // load-more off, while 25 keeps it on.
                    if(earnInfo.getPage().getTotalSize()<=10){//设置加载完成
                        refreshLayout.setLoadmoreFinished(true);
                    }else {
                        refreshLayout.setLoadmoreFinished(false);
                    }
                }else if(loadMode==modeRefresh){
                    refreshLayout.finishRefresh();
                    adapter.setLogs(earnInfo.getSdUserLog());
                    refreshLayout.setLoadmoreFinished(false);
                }else if(loadMode==modeLoadMore){
                    refreshLayout.finishLoadmore();
                    adapter.addLogs(earnInfo.getSdUserLog());
                    // A short page marks the end: 6 logs on page 3 stops further load-more.
                    if(earnInfo.getSdUserLog().size()<10){//加载完成
                        refreshLayout.setLoadmoreFinished(true);
                    }else {
                        refreshLayout.setLoadmoreFinished(false);
                    }
                }

            }else if(msg.what==1||msg.what==5){//5: 提取失败，与分页无关
                // Only a failed page fetch during load-more undoes the page increment; withdrawal
                // failures (code 5) leave paging alone.
                if(msg.what==1&&loadMode==modeLoadMore){
                    page--;
                    refreshLayout.finishLoadmore();
                }else if(adapter==null){//首次加载失败，没有可追加的列表
                    refreshLayout.setLoadmoreFinished(true);
                }
                showShortToast("数据获取失败");
            }else if (msg.what==2) {//token过期
                showShortToast("登录已过期请重新登录！");
                CommonUtils.clearUserData(MyEarnActivity.this);
                openActivity(LoginActivity.class);
                finish();
            }else if(msg.what==3){
                // Success only shows a toast; the summary figures are not fetched again here.
                showShortToast("提取成功");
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
        setContentView(R.layout.activity_my_earn);
        initViews();
        // The first call runs with loadMode 0, which makes the handler build the adapter.
        loadEarnings();
    }

    /**
     * 初始化控件
     * */
    private void initViews() {
        ActionBarView titleBar=findViewById(R.id.my_earn_title);
        titleBar.configure(getResources().getString(R.string.my_earn),getResources().getString(R.string.move_to_wallet),0,-1,0,clickListener);
        refreshLayout=findViewById(R.id.my_earn_refresh);
        recyclerView=findViewById(R.id.my_earn_recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setHasFixedSize(true);
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.addItemDecoration(new DividerItemDecoration(this, LinearLayoutManager.VERTICAL));
        // Only the load-more listener is set and pull-to-refresh is disabled, so the log list
        // grows only by paging.
        refreshLayout.setOnLoadmoreListener(this);
        refreshLayout.setEnableRefresh(false);
        yesterdayEarnView=findViewById(R.id.txt_yesterday_earn);
        totalEarnView=findViewById(R.id.txt_count_earn);
        weekEarnView=findViewById(R.id.txt_week_earn);
        monthEarnView=findViewById(R.id.txt_one_month_earn);
        httpClient=ApiClient.getInstance();
        preferences=getSharedPreferences("ShiShuoUserData",MODE_PRIVATE);
        userToken=preferences.getString("token",null);
        page=1;
    }

    private void loadEarnings(){
        Map<String,String> reqParams=new HashMap<>();
        reqParams.put("page",String.valueOf(page));
        Map<String,String> headers=new HashMap<>();
        // The stored token, if there is one, goes in the API_KEY_ADL header; without it no such
        // header is sent.
        if(userToken!=null) headers.put("API_KEY_ADL",userToken);
        httpClient.getWithHeaders("https://app.example/project/api/getUserIncome", reqParams, headers,new ApiClient.ResponseCallback() {
            @Override
            public void onSuccess(String response) {
                Gson gson=new Gson();
                Type type=new TypeToken<BaseObjectBean<SdUserEarn>>(){
                }.getType();
                BaseObjectBean<SdUserEarn> res=gson.fromJson(response,type);
                // Any code other than 1, or a null parse result, counts as a fetch failure.
                if(res!=null&&res.getCode()==1){
                    earnInfo=res.getData();
                    handler.sendEmptyMessage(0);
                }else{
                    handler.sendEmptyMessage(1);
                }
            }

            @Override
            public void onError(int statusCode) {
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

    private void onActionClick(View view) {
        int id = view.getId();
        if (id == R.id.img_back) {
            finish();
        } else if (id == R.id.txt_right) {
            showMoveToWalletDialog();
        }
    }

    private View.OnClickListener clickListener=view -> onActionClick(view);

    /**
     * 转到钱包弹出框
     * */
    public void showMoveToWalletDialog() {

        // Stops here with a toast until earnings have loaded and the balance is above zero.
        if(earnInfo==null||earnInfo.getMoney()<=0){
            Toast.makeText(this,"收益为0，不能提取",Toast.LENGTH_SHORT).show();
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("提示：");
        builder.setMessage("确定要提到钱包吗?");
        builder.setPositiveButton("取消", MyEarnActivity::ignoreDialogClick);
        // The negative button, labelled 确定, starts the withdrawal; the positive button, labelled
        // 取消, does nothing.
        builder.setNegativeButton("确定", this::withdrawEarnings);
        builder.show();
    }

    /**
     *提取收益回调
     * */
    private void withdrawEarnings(DialogInterface dialog, int which){
        Toast.makeText(this,"正在提取",Toast.LENGTH_SHORT).show();
        moveEarnToWallet();
    }

    /**
     * 调用提到钱包接口
     * */
    public void moveEarnToWallet(){

        Map<String,String> headers=new HashMap<>();
        if(userToken!=null) headers.put("API_KEY_ADL",userToken);
        // No query parameters are sent, only the token header.
        httpClient.getWithHeaders(UrlConstans.MOVE_EARN_TO_WALLET,null,headers,new ApiClient.ResponseCallback() {
            @Override
            public void onSuccess(String response) {
                Gson gson=new Gson();
                Type type=new TypeToken<BaseObjectBean<String>>(){
                }.getType();
                BaseObjectBean<String> res=gson.fromJson(response,type);
                if(res!=null&&res.getCode()==1){
                    handler.sendEmptyMessage(3);
                }else{
                    // Withdrawal failures use code 5 so that the handler does not roll back the
                    // log page.
                    handler.sendEmptyMessage(5);
                }
            }

            @Override
            public void onError(int statusCode) {
                if(statusCode==403){//token过期
                    handler.sendEmptyMessage(2);
                }else{
                    handler.sendEmptyMessage(5);
                }
            }

            @Override
            public void onFailure(Exception e) {
                handler.sendEmptyMessage(5);
            }
        });
    }

    /**
     * 取消点击回调
     */
    private static void ignoreDialogClick(DialogInterface dialog, int which) {
    }

    @Override
    public void onLoadmore(RefreshLayout refreshLayout) {
        // Switches to append mode and requests the next page.
        loadMode=2;
        page++;
        loadEarnings();
    }

    @Override
    public void onRefresh(RefreshLayout refreshLayout) {
        // Goes back to page 1 so that the handler replaces the logs.
        loadMode=1;
        page=1;
        loadEarnings();
    }
}
