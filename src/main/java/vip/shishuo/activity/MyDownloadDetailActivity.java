/*
 * Lists the downloaded items of one album, named by the "id" intent extra, and lets the user wipe
 * them. onCreate builds the views with an empty adapter, shows a progress overlay, then reads the
 * album's rows from DownloadStore on the main thread and posts message 0, which hides the overlay
 * and hands the rows to the adapter. initViews must run before loadData, because the handler uses
 * progressLayout and adapter. The title bar's right-hand text opens a confirmation dialog whose
 * positive button removes the album's stored rows and media files.
 */
package vip.shishuo.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import unnamed.CommonUtils;
import unnamed.DownloadStore;

import vip.shishuo.R;
import vip.shishuo.adapter.MyDownloadInfoAdapter;
import vip.shishuo.base.BaseActivity;
import vip.shishuo.model.Constant;
import vip.shishuo.model.SdGood;
import vip.shishuo.utils.DividerItemDecoration;
import vip.shishuo.view.ActionBarView;

public class MyDownloadDetailActivity extends BaseActivity {

    private List<SdGood> downloadList;
    private LinearLayout progressLayout;
    private MyDownloadInfoAdapter adapter;
    private DownloadStore downloadStore;


    /**
     * Built while the activity is constructed, so it uses the main looper. Only message 0 is acted
     * on; returning false also lets the Handler's own handleMessage run.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if(msg.what == 0) {
                progressLayout.setVisibility(View.GONE);
                adapter.setGoods(downloadList);
                adapter.notifyDataSetChanged();
            }
            return false;
        }
    });

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_download_detail);
        initViews();
        progressLayout.setVisibility(View.VISIBLE);
        downloadStore = new DownloadStore(this);
        loadData();
    }

    private void loadData() {
        String id=getIntent().getStringExtra("id");
        // The load is synchronous, but the queued message runs only after onCreate returns, so the
        // overlay stays visible until then.
        downloadList = downloadStore.getDownloadsByAlbum(id);
        handler.sendEmptyMessage(0);
    }

    private View.OnClickListener clickListener=new View.OnClickListener(){
        public void onClick(View v) {
            onViewClick(v);
        }
    };

    private void initViews() {
        ActionBarView titleBar =findViewById(R.id.my_buy_title);
        // Clicks on the back image and the right-hand text both go through clickListener to
        // onViewClick.
        titleBar.configure("下载详情", this.getResources().getString(R.string.clear_all), 0,  -1, 0, this.clickListener);

        RecyclerView recyclerView =findViewById(R.id.my_buy_recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setHasFixedSize(true);
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.addItemDecoration(new DividerItemDecoration(
                this, LinearLayoutManager.VERTICAL, CommonUtils.dpToPx(10.0F),R.color.home_view_line));

        progressLayout =findViewById(R.id.ll_progressbar);

        // An empty placeholder gives the adapter a non-null list before loadData replaces
        // downloadList.
        downloadList = new ArrayList<>();
        adapter = new MyDownloadInfoAdapter(this, downloadList);
        recyclerView.setAdapter(adapter);
    }

    private void onViewClick(View v) {
        int id= v.getId();
        if (id == R.id.img_back) {
            finish();
        } else if (id == R.id.txt_right){
            showClearDialog();
        }
    }

    public void showClearDialog(){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("提示：");
        builder.setMessage("确定要清除吗?");
        builder.setNegativeButton("取消", MyDownloadDetailActivity::onCancelClick);
        builder.setPositiveButton("确定", this::clearDownloads);
        builder.show();
    }

    /**
     * Does nothing; the dialog closes itself when any of its buttons is pressed.
     */
    private static void onCancelClick(DialogInterface dialog, int which) {
    }

    /**
     * The "id" extra must be a decimal integer string. A missing or non-numeric extra throws
     * NumberFormatException here. Stored rows and their files are deleted before the in-memory
     * list is cleared.
     */
    private void clearDownloads(DialogInterface dialog, int which) {
        downloadStore.deleteByAlbum(Integer.valueOf(getIntent().getStringExtra("id")));
        for (SdGood good : downloadList) {
            // Each item may have an audio file, a video file or both, named by its id; for id 42
            // these are "42.mp3" and "42.mp4" under the download path. File.delete returns false
            // for a file that is absent, so items with only one format do not fail.
            new File(Constant.DOWN_LOAD_ABSOLUTE_PATH + good.getId() + ".mp3").delete();
            new File(Constant.DOWN_LOAD_ABSOLUTE_PATH + good.getId() + ".mp4").delete();
        }
        // The list is emptied in place and the adapter notified, so the screen clears without
        // reloading from the store.
        downloadList.clear();
        adapter.notifyDataSetChanged();
        Toast.makeText(this,"已清除",Toast.LENGTH_SHORT).show();
    }

}
