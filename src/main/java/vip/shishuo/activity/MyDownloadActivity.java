/*
 * Lists albums from the local download store in pages of 10 and lets the user delete every
 * downloaded file. Unlike the network screens, loadDownloads reads from DownloadStore
 * synchronously and then posts message 0 to handler. handler fills or extends the adapter
 * depending on loadMode. The title bar's right action opens a confirmation dialog; confirming
 * deletes the media files and the store records and empties the list.
 */
package vip.shishuo.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadmoreListener;
import com.scwang.smartrefresh.layout.util.DensityUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import unnamed.DownloadStore;

import vip.shishuo.R;
import vip.shishuo.adapter.MyDownloadAdapter;
import vip.shishuo.base.BaseActivity;
import vip.shishuo.model.Constant;
import vip.shishuo.model.SdGood;
import vip.shishuo.model.SdGoodAlbum;
import vip.shishuo.utils.DividerItemDecoration;
import vip.shishuo.view.ActionBarView;

public class MyDownloadActivity extends BaseActivity implements OnRefreshLoadmoreListener{

    private RefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private MyDownloadAdapter adapter;
    private LinearLayout progressLayout;
    private LinearLayout noDataLayout;
    private List<SdGoodAlbum> downloads;
    private int page;
    private int loadMode=0;
    private final int modeRefresh=1;
    private final int modeLoadMore=2;
    private DownloadStore downloadStore;

    /**
     * Only message 0 is ever sent. It hides the progress view and, depending on loadMode, replaces
     * the list (first load or refresh) or appends to it (load-more).
     */
    private Handler handler=new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {

            if(msg.what==0){
                progressLayout.setVisibility(View.GONE);
                if(loadMode==0){
                    if(downloads==null||downloads.size()==0){
                        noDataLayout.setVisibility(View.VISIBLE);
                    }
                    adapter.setAlbums(downloads);
                }
                if(loadMode==modeRefresh){
                    if(downloads==null||downloads.size()==0){
                        noDataLayout.setVisibility(View.VISIBLE);
                    }
                    adapter.setAlbums(downloads);
                    refreshLayout.finishRefresh();
                }
                if(loadMode==modeLoadMore){
                    adapter.addAlbums(downloads);
                    refreshLayout.finishLoadmore();
                }
                // Fewer than 10 albums in a page means the store has no more: page 2 returning 4
                // albums ends load-more.
                if(downloads.size()<10){//加载完成
                    refreshLayout.setLoadmoreFinished(true);
                }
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
        setContentView(R.layout.activity_download);
        initViews();

        // The adapter starts with an empty list; the real rows arrive through setAlbums when the
        // first message is handled.
        downloads=new ArrayList<>();
        adapter=new MyDownloadAdapter(this,downloads);
        recyclerView.setAdapter(adapter);
        progressLayout.setVisibility(View.VISIBLE);
        // The store must exist before loadDownloads is called, because it queries the store
        // straight away.
        downloadStore=new DownloadStore(this);
        loadDownloads();
    }

    /**
     * 获取下载记录
     * */
    private void loadDownloads(){
        // Turns the page into a row range: page 1 gives 0 to 10 and page 3 gives 20 to 30.
        int from=(page-1)*10;
        int to=from+10;
        // The query runs on the calling thread; the message still defers the UI update to handler.
        downloads=downloadStore.queryAlbums(from,to);
        handler.sendEmptyMessage(0);
    }

    /**
     * 初始化控件
     * */
    private void initViews() {
        ActionBarView titleBar=findViewById(R.id.my_buy_title);
        titleBar.configure("我的下载",getResources().getString(R.string.clear_all),0,-1,0,clickListener);
        refreshLayout=findViewById(R.id.my_buy_refresh);
        recyclerView=findViewById(R.id.my_buy_recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setHasFixedSize(true);
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.addItemDecoration(new DividerItemDecoration(this, LinearLayoutManager.VERTICAL, DensityUtil.dp2px(10), R.color.home_view_line));
        refreshLayout.setOnRefreshLoadmoreListener(this);
        progressLayout=findViewById(R.id.ll_progressbar);
        noDataLayout=findViewById(R.id.ll_no_buy);
        page=1;
    }

    private void onActionClick(View view) {
        int id = view.getId();
        if (id == R.id.img_back) {
            finish();
        } else if (id == R.id.txt_right) {//清除下载数据
            showClearDialog();
        }
    }

    /**
     * One listener serves the title bar; onActionClick dispatches by view id.
     */
    private View.OnClickListener clickListener=view -> onActionClick(view);

    /**
     * 清除下载弹出框
     * */
    public void showClearDialog() {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("提示：");
        builder.setMessage("确定要清除吗?");
        // The positive button is labelled 取消 and does nothing; the negative button, labelled 确定,
        // runs clearDownloads.
        builder.setPositiveButton("取消", MyDownloadActivity::ignoreDialogClick);
        builder.setNegativeButton("确定", this::clearDownloads);
        builder.show();
    }

    /**
     * 清除下载记录回调
     * */
    private void clearDownloads(DialogInterface dialog, int which){
        // All albums are read with an unbounded range so that every file is found. This must run
        // before clearAll, because the file names come from the store's records.
        for (SdGoodAlbum album : downloadStore.queryAlbums(0, Integer.MAX_VALUE)) {
            for (SdGood good : downloadStore.getDownloadsByAlbum(String.valueOf(album.getId()))) {
                // Both an .mp3 name and an .mp4 name are tried for each item; File.delete just
                // returns false when the file does not exist.
                new File(Constant.DOWN_LOAD_ABSOLUTE_PATH + good.getId() + ".mp3").delete();
                new File(Constant.DOWN_LOAD_ABSOLUTE_PATH + good.getId() + ".mp4").delete();
            }
        }
        downloadStore.clearAll();
        // The list is emptied in place without reloading from the store.
        adapter.setAlbums(new ArrayList<>());
        noDataLayout.setVisibility(View.VISIBLE);
        Toast.makeText(this, "已清除", Toast.LENGTH_SHORT).show();
    }

    /**
     * 取消点击回调
     */
    private static void ignoreDialogClick(DialogInterface dialog, int which) {
    }

    @Override
    public void onLoadmore(RefreshLayout refreshLayout) {
        loadMode=modeLoadMore;
        // Moves to the next page; loadDownloads turns it into the next row range.
        page++;
        loadDownloads();
    }

    @Override
    public void onRefresh(RefreshLayout refreshLayout) {
        loadMode=modeRefresh;
        // Goes back to the first 10 rows; the handler replaces the list.
        page=1;
        loadDownloads();
    }
}
