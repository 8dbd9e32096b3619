/*
 * Lists the finished downloads of one album, whose id comes from the "id" intent extra, and lets
 * the user clear them all. onCreate binds the RecyclerView and its adapter to an empty list and
 * shows the loading layout. loadDownloads then reads the album's records from DownloadStore and
 * posts message 0, and the handler hides the loading layout and hands the list to the adapter.
 * Clearing deletes the album's store rows, then the .mp3 and .mp4 files named after each record's
 * id, and then empties the shown list.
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

import com.scwang.smartrefresh.layout.util.DensityUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import unnamed.DownloadStore;

import vip.shishuo.R;
import vip.shishuo.adapter.MyDownloadInfoAdapter;
import vip.shishuo.base.BaseActivity;
import vip.shishuo.model.Constant;
import vip.shishuo.model.SdGood;
import vip.shishuo.utils.DividerItemDecoration;
import vip.shishuo.view.ActionBarView;

public class DownloadInfoActivity extends BaseActivity {
    private List<SdGood> downloadList;//当前这个专辑所有下载完成的记录
    private MyDownloadInfoAdapter adapter;
    private LinearLayout loadingLayout;

    /**
     * Created in onCreate before loadDownloads runs, because loadDownloads reads from it.
     */
    private DownloadStore downloadStore;

    @Override
    public void setStatusBarView(View statusBarView) {
        statusBarView.setBackgroundColor(getResources().getColor(R.color.colorPrimaryDark));
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_downloadinfo);
        initViews();

        loadingLayout.setVisibility(View.VISIBLE);
        downloadStore = new DownloadStore(this);
        loadDownloads();
    }

    private  Handler messageHandler = new Handler(new Handler.Callback() {

        @Override

        public boolean handleMessage(Message msg) {

            // Only message 0 is handled; any other message is ignored.
            switch(msg.what) {
                case 0:
                    // 数据加载完成后展示数据
                    loadingLayout.setVisibility(View.GONE);
                    // The adapter gets the list the store returned in place of the empty one from
                    // initViews. clearAll later clears downloadList and calls
                    // notifyDataSetChanged.
                    adapter.setGoods(downloadList);
                    adapter.notifyDataSetChanged();
                    break;
            }

            // Returning false lets the Handler's own handleMessage run as well.
            return false;
        }
    });

    /**
     * 获取数据
     */
    private void loadDownloads() {
        // The query runs on the thread that calls onCreate, and the message only defers the view
        // update to a later pass of that thread's looper.
        String albumId = getIntent().getStringExtra("id");
        downloadList = downloadStore.getDownloadsByAlbum(albumId);
        messageHandler.sendEmptyMessage(0);
    }

    /**
     * 获取组件实例
     */
    private void initViews() {
        ActionBarView titleBar = findViewById(R.id.my_buy_title);
        String title = "下载详情";
        String txt_right = getResources().getString(R.string.clear_all);
        titleBar.configure(title, txt_right, 0, -1, 0, clickListener);
        RecyclerView mRecyclerView = (RecyclerView) findViewById(R.id.my_buy_recycler);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));//使用线性布局管理器
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setNestedScrollingEnabled(false);
        mRecyclerView.addItemDecoration(new DividerItemDecoration(this, LinearLayoutManager.VERTICAL, DensityUtil.dp2px(10.0F), R.color.home_view_line));
        loadingLayout = findViewById(R.id.ll_progressbar);
        // Starts empty so the adapter has a list before loading finishes.
        downloadList = new ArrayList<>();
        adapter = new MyDownloadInfoAdapter(this, downloadList);
        mRecyclerView.setAdapter(adapter);
    }



    private View.OnClickListener clickListener = v -> {
        int id = v.getId();
        if (id == R.id.img_back) {
            finish();
        } else if (id == R.id.txt_right) {
            showClearDialog();
        }
    };

    public void showClearDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("提示：");
        builder.setMessage("确定要清除吗?");
        // The positive button, labeled 取消, does nothing. The negative button, labeled 确定, runs
        // clearAll.
        builder.setPositiveButton("取消", (dialog, which) -> {
        });

        builder.setNegativeButton("确定", (dialog, which) -> {
            clearAll(dialog, which);
        });
        builder.show();
    }

    private void clearAll(DialogInterface dialog, int which) {
        //删除此专辑下所有的下载记录
        int albumId = Integer.valueOf(getIntent().getStringExtra("id"));
        downloadStore.deleteByAlbum(albumId);
        // The store rows were deleted above. This deletes their files, empties the in-memory list
        // and refreshes the view.
        for (SdGood good : downloadList) {
            // Each record may have an audio file, a video file or both, named by its id. For
            // example, id 42 gives 42.mp3 and 42.mp4 under the download directory, and deleting a
            // missing file just returns false.
            new File(Constant.DOWN_LOAD_ABSOLUTE_PATH + good.getId() + ".mp3").delete();
            new File(Constant.DOWN_LOAD_ABSOLUTE_PATH + good.getId() + ".mp4").delete();
        }
        // Emptying downloadList before notifyDataSetChanged makes the view show the cleared album.
        downloadList.clear();
        adapter.notifyDataSetChanged();

        Toast.makeText(this, "已清除", Toast.LENGTH_SHORT).show();
    }
}
