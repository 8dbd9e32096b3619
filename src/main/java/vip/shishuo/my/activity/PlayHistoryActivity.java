/*
 * Shows the stored play history in reverse of the order the store returns it, and lets the user
 * replay an entry or wipe the whole list. The list is reread from the store on every resume and
 * either handed to the RecyclerView adapter or replaced by an empty-state view. Tapping an entry
 * opens the player screen and starts the audio service with a one-item playlist built from that
 * entry, but only when every field playback needs is present. The toolbar's right-hand action asks
 * for confirmation before clearing both the store and the in-memory list.
 */
package vip.shishuo.my.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import vip.shishuo.adapter.PlayHistoryAdapter;
import vip.shishuo.base.BaseActivity;
import unnamed.PlayHistoryStore;
import unnamed.PlayHistoryItem;

import vip.shishuo.R;
import vip.shishuo.index.activity.PlayActivity;
import vip.shishuo.model.SdGood;
import vip.shishuo.server.AudioServer;
import vip.shishuo.view.ActionBarView;

public class PlayHistoryActivity extends BaseActivity {

    private RecyclerView recyclerView;
    private PlayHistoryAdapter adapter;
    private LinearLayout emptyView;

    private PlayHistoryStore historyStore;
    /**
     * Replaced on each loadHistory; onItemClick indexes it by adapter position, so it must stay in
     * the order the adapter was given.
     */
    private List<PlayHistoryItem> historyList;

    /**
     * A single listener serves both toolbar buttons; onToolbarClick tells them apart by view id.
     */
    private View.OnClickListener clickListener = (view) -> onToolbarClick(view);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_play_history);
        historyList = new ArrayList<>();
        // The adapter starts over an empty list; real data arrives in onResume.
        adapter = new PlayHistoryAdapter(this, historyList);
        initViews();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading on every resume picks up store changes made while another screen was in front.
        loadHistory();
    }

    private void initViews() {
        ActionBarView playHistoryTitle = (ActionBarView)findViewById(R.id.play_history_title);
        // The right-hand text is the clear-all label, which routes through clickListener to the
        // confirmation dialog.
        playHistoryTitle.configure(getResources().getString(R.string.play_history),
                getResources().getString(R.string.clear_all), 0, -1, 0, clickListener);

        recyclerView = (RecyclerView)findViewById(R.id.play_history_recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setHasFixedSize(true);

        emptyView = (LinearLayout)findViewById(R.id.no_record_play);
        // Created here because onCreate runs before the first onResume, and loadHistory needs the
        // store.
        historyStore = new PlayHistoryStore(this);
    }

    private void loadHistory() {
        historyList = historyStore.getAll();
        // Reverses in place the list the store returned.
        Collections.reverse(historyList);
        // When empty, only the empty view is shown and the adapter is left as it was.
        if (historyList.size() == 0) {
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
            adapter.setHistory(historyList);
            // The click listener and adapter are set again on every non-empty resume.
            adapter.setOnItemClickListener((view, position) -> onItemClick(view, position));
            recyclerView.setAdapter(adapter);
        }
    }

    private void onItemClick(View view, int position) {
        Intent intent = new Intent();
        PlayHistoryItem item = historyList.get(position);
        intent.putExtra("albumId", item.getAlbumId());
        intent.putExtra("goodId", item.getGoodId());
        intent.putExtra("prevOver", true);
        intent.putExtra("nextOver", true);
        // Ids must be non-zero and url, name and cover non-null and non-empty; an entry with
        // goodId 0 gets the toast instead. Album name and time length are not checked.
        if (item.getAlbumId() != 0 && item.getGoodId() != 0 && item.getUrlPath() != null && item.getName() != null
                && item.getAlbumCover() != null && !item.getUrlPath().isEmpty() && !item.getName().isEmpty()
                && !item.getAlbumCover().isEmpty()) {
            openActivityWithIntent(PlayActivity.class, intent, R.anim.push_bottom_in, R.anim.fake_anim);
            startAudioService(item);
        } else {
            // The toast tells the user the entry's data is missing.
            Toast.makeText(this, "数据丢失了", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Wraps the entry as a single SdGood marked bought, sends it at position 0, and adds the saved
     * token, or an empty string when none is stored.
     */
    private void startAudioService(PlayHistoryItem item) {
        Intent intent = new Intent(this, AudioServer.class);
        intent.setAction("ACTION_PLAY");
        Bundle bundle = new Bundle();
        List<SdGood> goods = new ArrayList<>();
        SdGood good = new SdGood();
        good.setName(item.getName());
        good.setAlbumName(item.getAlbumName());
        good.setTimeLenght(item.getTimeLength());
        good.setAlbumCover(item.getAlbumCover());
        good.setUrlPath(item.getUrlPath());
        good.setAlbumId(item.getAlbumId());
        good.setId(item.getGoodId());
        good.setBuy(true);
        goods.add(good);
        bundle.putSerializable("goodList", (Serializable)goods);
        bundle.putInt("position", 0);
        bundle.putString("token", getSharedPreferences("ShiShuoUserData", MODE_PRIVATE)
                .getString("token", ""));
        intent.putExtras(bundle);
        startService(intent);
    }

    public void showClearDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("提示：");
        builder.setMessage("确定要清除吗?");
        // Cancel does nothing beyond the dialog closing itself.
        builder.setNegativeButton("取消", (dialog, position) -> doNothing(dialog, position));
        builder.setPositiveButton("确定", (dialog, position) -> clearHistory(dialog, position));
        builder.show();
    }

    private static void doNothing(DialogInterface dialog, int position) {

    }

    private void clearHistory(DialogInterface dialog, int position) {
        // Clears the persistent store first, then the shown list, then redraws.
        historyStore.clearAll();
        historyList.clear();
        adapter.notifyDataSetChanged();
        Toast.makeText(this, "已清除", Toast.LENGTH_SHORT).show();
    }

    private void onToolbarClick(View view) {
        switch (view.getId()) {
            case R.id.img_back:
                finish();
                break;
            case R.id.txt_right:
                showClearDialog();
                break;
            default:
                break;
        }
    }
}
