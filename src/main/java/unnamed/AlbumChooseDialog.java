/*
 * Shows a full-width dialog at the bottom of the screen that lists the user's albums, fetched from
 * a remote endpoint with the caller's API key. show() builds the views and then calls
 * loadAlbums(), whose network callbacks only post a message code to the handler, so every view
 * change runs on the thread that created this object. Code 0 fills the list with a new adapter, or
 * ends a load-more when loadMode is 1. Code 1 shows a failure toast. Code 2 treats the login as
 * expired, clears stored user data and closes the dialog. Tapping an album or the new-album button
 * also closes the dialog, and the new-album button then opens NewAlbumActivity.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import vip.shishuo.R;
import vip.shishuo.activity.NewAlbumActivity;
import vip.shishuo.adapter.ChooseAlbumAdapter;
import vip.shishuo.model.BaseObjectBean;
import vip.shishuo.model.SdGoodAlbum;
import vip.shishuo.model.SdGoodAlbums;
import vip.shishuo.utils.DividerItemDecoration;

/**
 * Select photo folder dialog box
 */

public class AlbumChooseDialog implements OnLoadmoreListener {
    private Context context;
    private Dialog dialog;
    private RecyclerView recyclerView;
    private RefreshLayout refreshLayout;
    private LinearLayout progressLayout;
    private TextView newAlbumButton;
    private ApiClient api;
    private List<SdGoodAlbum> albums;
    /**
     * Sent as the page query parameter of each request, starting at the first page.
     */
    private int pageNumber = 1;
    private final int pageStep = 1;
    /**
     * Chooses what a success message does: 0 installs a fresh adapter and hides the progress
     * layout, 1 only ends the load-more animation; it starts at 0.
     */
    private int loadMode;
    /**
     * Returning false lets the Handler's own handleMessage run too; the three codes are tested
     * separately, so only the matching one acts.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == 0) {
                if (loadMode == 0) {
                    progressLayout.setVisibility(View.GONE);
                    // A new adapter is built each time, so the list shows exactly the albums from
                    // the latest successful response rather than appending to the old ones.
                    ChooseAlbumAdapter adapter = new ChooseAlbumAdapter(context, albums);
                    adapter.setOnItemClickListener(new ItemClickListener() {
                        @Override
                        public void onItemClick(View v, int position) {
                            dialog.dismiss();
                        }
                    });
                    recyclerView.setAdapter(adapter);
                } else if (loadMode == 1) {
                    refreshLayout.finishLoadmore();
                }
            }
            if (msg.what == 1) {
                Toast.makeText(context, "数据获取失败!", Toast.LENGTH_SHORT).show();
            }
            if (msg.what == 2) {
                Toast.makeText(context, "登录已过期请重新登录!", Toast.LENGTH_SHORT).show();
                CommonUtils.clearUserData(context);
                dialog.dismiss();
            }
            return false;
        }
    });
    private View.OnClickListener newAlbumClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.new_album) {
                dialog.dismiss();
                Intent intent = new Intent(context, NewAlbumActivity.class);
                context.startActivity(intent);
            }
        }
    };

    public AlbumChooseDialog(Context context) {
        this.context = context;
        api = ApiClient.getInstance();
    }

    public void show(final String apiKey) {
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_choose_album, null);
        newAlbumButton = (TextView) view.findViewById(R.id.new_album);
        newAlbumButton.setOnClickListener(newAlbumClickListener);
        dialog = new Dialog(context, R.style.DialogTheme);
        dialog.setContentView(view);

        refreshLayout = (RefreshLayout) view.findViewById(R.id.choice_album_refresh);
        // Pull-to-refresh is off and auto load-more is on, so reaching the end of the list calls
        // onLoadmore on this object.
        refreshLayout.setEnableRefresh(false);
        refreshLayout.setEnableAutoLoadmore(true);
        refreshLayout.setOnLoadmoreListener(this);
        recyclerView = (RecyclerView) view.findViewById(R.id.choice_album_recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setHasFixedSize(true);
        recyclerView.addItemDecoration(new DividerItemDecoration(context, LinearLayoutManager.VERTICAL));
        progressLayout = (LinearLayout) view.findViewById(R.id.ll_progressbar);
        Window window = dialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.dialogAnimationStyle);
        WindowManager.LayoutParams params = window.getAttributes();
        // Width is set to the full screen width in pixels; the params only take effect once
        // written back with setAttributes.
        params.width = context.getResources().getDisplayMetrics().widthPixels;
        window.setAttributes(params);
        dialog.show();
        // The request starts after the dialog is visible, so the progress layout shows until the
        // first success message hides it.
        loadAlbums(apiKey);
    }

    private void loadAlbums(String apiKey) {
        Map<String, String> headers = new HashMap<>();
        headers.put("API_KEY_ADL", apiKey);
        Map<String, String> params = new HashMap<>();
        params.put("page", String.valueOf(pageNumber));
        api.getWithHeaders("https://app.example/project/api/getUserAlbum",params, headers, new ApiClient.ResponseCallback() {
                @Override
                public void onSuccess(String responseBody) {
                    Gson parser = new Gson();
                    // The anonymous TypeToken subclass keeps the full generic type, so Gson builds
                    // a BaseObjectBean holding SdGoodAlbums.
                    BaseObjectBean<SdGoodAlbums> baseBean = parser.fromJson(responseBody, new TypeToken<BaseObjectBean<SdGoodAlbums>>() {
                    }.getType());
                    // A body code of 1 means success; a null parse result or any other code is
                    // reported as a failure toast (message 1).
                    if (baseBean != null && baseBean.getCode() == 1) {
                        albums = baseBean.getData().getSdGoodAlbum();
                        handler.sendEmptyMessage(0);
                    } else {
                        handler.sendEmptyMessage(1);
                    }
                }

                @Override
                public void onError(int code) {
                    // HTTP 403 is taken as an expired login (message 2); every other error status
                    // gets the generic failure message.
                    if (code == 403) {
                        handler.sendEmptyMessage(2);
                    } else {
                        handler.sendEmptyMessage(1);
                    }
                }

                @Override
                public void onFailure(Exception e) {
                    handler.sendEmptyMessage(1);
                }
            }
        );
    }

    @Override
    public void onLoadmore(RefreshLayout refreshlayout) {
    }
}
