/*
 * Lists the downloaded episodes of an album and lets the user open, play or delete each one. Each
 * row shows the episode name and its duration. Tapping the row opens the parent album's details,
 * and the play button hands a local file path to the AudioServer service. The delete button asks
 * for confirmation first. A confirmed deletion removes the DownloadStore record, drops the row
 * from the goods list and rebinds every row. It then deletes whichever of the .mp3 and .mp4 files
 * exist for the episode id.
 */
package vip.shishuo.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import unnamed.CommonUtils;
import unnamed.DownloadStore;

import vip.shishuo.R;
import vip.shishuo.activity.AlbumDetailsActivity;
import vip.shishuo.model.Constant;
import vip.shishuo.model.SdGood;
import vip.shishuo.server.AudioServer;

public class MyDownloadInfoAdapter extends RecyclerView.Adapter<MyDownloadInfoAdapter.MyBuyViewHolder> {

    private Context context;
    /**
     * Must not be null, because binding, getItemCount and deletion use it directly. Deletion
     * removes items from this list in place, so the list passed in must allow removal.
     */
    private List<SdGood> goods;
    private DownloadStore downloadStore;

    public MyDownloadInfoAdapter(Context context, List<SdGood> goods){
        this.context = context;
        this.goods = goods;
        this.downloadStore = new DownloadStore(context);
    }

    public void setGoods(List<SdGood> goods){
        if(goods != null){
            this.goods = goods;
            notifyDataSetChanged();
        }
    }

    @NonNull
    @Override
    public MyBuyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_mydownloadinfo, parent, false);
        return new MyBuyViewHolder(view);
    }

    public class MyBuyViewHolder extends RecyclerView.ViewHolder{
        private Button deleteButton;
        private TextView name;
        private Button playButton;
        private TextView timeLength;

        public MyBuyViewHolder(View itemView) {
            super(itemView);
            deleteButton = (Button) itemView.findViewById(R.id.btn_delete);
            name = (TextView)itemView.findViewById(R.id.txt_my_buy_name);
            playButton = (Button)itemView.findViewById(R.id.item_btn_play);
            timeLength = (TextView) itemView.findViewById(R.id.txt_time_length);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull MyBuyViewHolder holder, int position) {
        holder.name.setText(goods.get(position).getName());
        // The length is multiplied by 1000 before formatDuration, e.g. 90 becomes 90000. The
        // product is an int, so values above 2147483 overflow.
        holder.timeLength.setText("时长："+ CommonUtils.formatDuration(goods.get(position).getTimeLenght() * 1000));

        holder.deleteButton.setBackgroundResource(R.drawable.shape_download_info_delete_btn_bg);
        holder.deleteButton.setText("删除");
        holder.deleteButton.setTextColor(Color.GRAY);

        // Each listener captures the position from bind time. After a deletion,
        // notifyDataSetChanged rebinds every row, so later clicks use the shifted positions.
        holder.deleteButton.setOnClickListener(view -> {
            onDeleteClick(position, view);
        });

        //item点击监听
        holder.itemView.setOnClickListener(view -> {
            openAlbumDetails(position, view);
        });

        holder.playButton.setOnClickListener(v -> playAudio(position, v));
    }

    private void onDeleteClick(int position, View view) {
        // The album id and the good id are read now, before the dialog opens, and carried with the
        // position to deleteDownloadedFiles.
        confirmDelete(goods.get(position).getAlbumId(), goods.get(position).getId(), position);//删除
    }

    private void openAlbumDetails(int position, View view) {
        Intent intent = new Intent(context, AlbumDetailsActivity.class);
        Bundle bundle = new Bundle();
        // Opens the parent album, so the id sent is getAlbumId and not the episode's own id.
        bundle.putInt("id", goods.get(position).getAlbumId());
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    /**
     * Plays the downloaded file instead of a remote one. The path is the download folder plus the
     * good id plus ".mp4" when a video was saved, else ".mp3", e.g. id 42 gives <folder>42.mp3.
     * The service receives a one-item list, start index 0 and an empty token.
     */
    private void playAudio(int position, View v) {
        Intent intent = new Intent(context, AudioServer.class);
        intent.setAction("ACTION_PLAY");
        Bundle bundle = new Bundle();
        List<SdGood> list = new ArrayList<>();
        SdGood sdGood = goods.get(position);
        Log.i("","------>" + sdGood.getAlbumCover());

        String basePath = Constant.DOWN_LOAD_ABSOLUTE_PATH;
        String filePath = basePath + sdGood.getId() + (new File(basePath + sdGood.getId() + ".mp4").exists() ? ".mp4" : ".mp3");
        Log.i("","path is:" +filePath);

        // Sets the path on the same SdGood object held in goods, so that list item keeps the local
        // path afterwards.
        sdGood.setUrlPath(filePath);
        list.add(sdGood);
        bundle.putSerializable("goodList",(Serializable)list);
        bundle.putInt("position",0);
        bundle.putString("token","");
        intent.putExtras(bundle);
        context.startService(intent);
    }

    /**
     * The positive button only dismisses the dialog, through the empty onCancelClick. The negative
     * button is the one that runs the deletion.
     */
    public void confirmDelete(int albumId, int goodId,int position){
        AlertDialog.Builder confirmDialog = new AlertDialog.Builder(context);
        confirmDialog.setTitle("提示：");
        confirmDialog.setMessage("确定要清除吗?");
        confirmDialog.setPositiveButton("取消", (dialog, which) -> onCancelClick(dialog,which));
        confirmDialog.setNegativeButton("确定", (dialog,which)->{
                        deleteDownloadedFiles(albumId, goodId,position,dialog,which);
        });
        confirmDialog.show();
    }



    private static void onCancelClick(DialogInterface dialog, int which) {

    }

    /**
     * The store record and the row go first and the list is rebound. Only after that are the files
     * removed. The existence checks mean only the file types actually on disk are touched, whether
     * the episode was saved as .mp3, .mp4 or both.
     */
    private void deleteDownloadedFiles(int albumId,int goodId,int position, DialogInterface dialog, int which) {
        downloadStore.delete(albumId, goodId);
        goods.remove(position);
        notifyDataSetChanged();

        String basePath = Constant.DOWN_LOAD_ABSOLUTE_PATH;
        String videoPath = basePath + goodId + ".mp4";
        String audioPath = basePath + goodId + ".mp3";
        try {
            File audioFile = new File(audioPath);
            if(audioFile.exists()){
                audioFile.delete();
            }

            File videoFile = new File(videoPath);
            if(videoFile.exists()){
                videoFile.delete();
            }
        }catch (Exception e){


        }

        // Shown after the try block whether or not a file deletion threw, because any exception
        // there is caught and dropped.
        Toast.makeText(context, "删除成功", Toast.LENGTH_LONG).show();
    }

    @Override
    public int getItemCount() {
        return goods.size();
    }
}
