/*
 * Lists the goods of one album, showing each row's cover, counts and duration, and decides whether
 * a download icon appears. A row can be downloaded only when it was bought, its name contains
 * "试听", or the album price is zero. The icon then shows unless the media file exists at
 * Constant.DOWN_LOAD_ABSOLUTE_PATH and DownloadStore also holds a matching record. Tapping the
 * icon hides it and starts a worker thread, which rewrites the DownloadStore record and streams
 * the file to disk. If the transfer fails, the record is removed; if it succeeds, a message goes
 * to downloadHandler, which shows a toast on the thread that built the adapter.
 */
package vip.shishuo.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.List;

import unnamed.CommonUtils;
import unnamed.DownloadRecord;
import unnamed.DownloadStore;
import com.squareup.picasso.Picasso;
import unnamed.ItemClickListener;

import vip.shishuo.R;
import vip.shishuo.model.Constant;
import vip.shishuo.model.SdGood;
import vip.shishuo.model.SdGoodAlbumDetails;
import vip.shishuo.view.ImageViewPlus;

public class GoodsAdapter extends RecyclerView.Adapter<GoodsAdapter.GoodsViewHolder> {

    private Context context;
    private List<SdGood> goods;

    /**
     * Supplies the album name and brief that are copied into each DownloadRecord. It is read on
     * the download thread.
     */
    private SdGoodAlbumDetails albumDetails;

    private ItemClickListener itemClickListener;

    /**
     * Shared by onBindViewHolder on the UI thread and saveAndDownload on worker threads.
     */
    private DownloadStore downloadDao;

    public GoodsAdapter(Context context, List<SdGood> goods, SdGoodAlbumDetails albumDetails) {
        this.context = context;
        this.goods = goods;
        this.albumDetails = albumDetails;
        downloadDao = new DownloadStore(context);
    }

    public List<SdGood> getGoods() {
        return goods;
    }

    /**
     * A null list is ignored, and the current goods stay displayed.
     */
    public void setGoods(List<SdGood> goods) {
        if (goods == null) {
            return;
        }

        this.goods = goods;
        this.notifyDataSetChanged();
    }

    @Override
    @NonNull
    public GoodsViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view =  LayoutInflater.from(parent.getContext()).inflate(R.layout.item_album_details, parent, false);
        return new GoodsViewHolder(view);
    }

    public void setOnItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    @Override
    public void onBindViewHolder(@NonNull GoodsViewHolder holder, final int position) {
        SdGood good = goods.get(position);

        Picasso.with(context).load(good.getAlbumCover() + CommonUtils.buildThumbnailUrl(100, 100)).placeholder(R.mipmap.img_80)
                .into(holder.coverImage);
        holder.nameText.setText(good.getName());
        holder.payCountText.setText(CommonUtils.formatPlayCount(good.getPayCount()));
        holder.commentCountText.setText(CommonUtils.formatPlayCount(good.getCommentCount()));
        // The stored length is multiplied by 1000 before CommonUtils.formatDuration, so 90 becomes
        // 90000. The download record keeps the unscaled value.
        holder.timeLengthText.setText(CommonUtils.formatDuration(good.getTimeLenght() * 1000));

        // The lambda captures the bind-time position, and that is the position the registered
        // ItemClickListener receives.
        holder.albumGoodsLayout.setOnClickListener(v -> notifyItemClick(position, v));

        // 判断已下载还是未下载
        if (good.isBuy() ||
                good.getName().contains("试听") ||
                good.getAlbumPrice() == 0) { // 购买了，或者试听，或者专辑免费
            // 先看是下载mp3 还是 mp4
            String fileName;
            // A URL path containing "_mp4_" is saved as .mp4; any other path, including a null
            // one, is saved as .mp3. For id 42 that gives 42.mp4 or 42.mp3. saveAndDownload
            // repeats this rule, and the two must agree or a finished file would not be found
            // here.
            if (good.getUrlPath() != null && good.getUrlPath().contains("_mp4_")) {
                fileName = Constant.DOWN_LOAD_ABSOLUTE_PATH + goods.get(position).getId() + ".mp4";
            } else {
                fileName = Constant.DOWN_LOAD_ABSOLUTE_PATH + goods.get(position).getId() + ".mp3";
            }

            // Hiding the icon needs both the file and the DownloadStore record. A file without a
            // record still offers a download, and that download overwrites the file.
            File file = new File(fileName);
            if (!file.exists()) { // 不存在，就要显示下载按钮
                holder.downloadIcon.setVisibility(View.VISIBLE);
                // 下载点击事件
                holder.downloadIcon.setOnClickListener((View v) -> startDownload(good, v));
            } else { // 存在
                // 判断是不是里面包含下载的数据
                if(downloadDao.exists(good.getAlbumId(), good.getId())){
                    // 包含
                    holder.downloadIcon.setVisibility(View.GONE);
                }else{
                    //  不存在
                    holder.downloadIcon.setVisibility(View.VISIBLE);
                    holder.downloadIcon.setOnClickListener((View v) -> startDownload(good, v));

                }
            }
        } else { // 没购买， 不是试听版, 收费专辑
            // The toast below runs on every bind of a row in this branch, not only on a tap.
            holder.downloadIcon.setVisibility(View.GONE);
            Toast.makeText(context, "未购买的专辑不能下载。", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Does nothing when no listener has been set.
     */
    private void notifyItemClick(int position, View v) {
        if (itemClickListener != null) {
            itemClickListener.onItemClick(v, position);
        }
    }

    /**
     * Network and file work go to a new thread because Android rejects network calls on the main
     * thread. The icon is hidden at once, before any bytes arrive, and each tap starts its own
     * thread.
     */
    private void startDownload(SdGood good, View v) {
        Toast.makeText(context, "已加入下载队列", Toast.LENGTH_LONG).show();
        new Thread(() -> saveAndDownload(good)).start();
        v.setVisibility(View.GONE);
    }

    /*
     *
     * 用于保存信息到数据库，并且下载部分...
     * */
    private void saveAndDownload(SdGood good) {

        String urlPath = good.getUrlPath();

        // The file name is the good id plus the extension chosen by the same "_mp4_" test used in
        // onBindViewHolder.
        String srcName;
        if (good.getUrlPath() != null && good.getUrlPath().contains("_mp4_")) {
            srcName = good.getId() + ".mp4";
        } else {
            srcName = good.getId() + ".mp3";
        }


        // 把数据存到本地数据库，等到下载完毕成功后进行提示

        try {
            /**
             * 可能是重新下载，那么先清空记录
             */
            downloadDao.delete(good.getAlbumId(), good.getId());
            // Because of the delete just above, a repeated download leaves a single record. The
            // record is written before the transfer starts, so while it runs the partial file and
            // the record both exist, and a row rebound meanwhile keeps its icon hidden.
            DownloadRecord record = new DownloadRecord();
            record.setAlbumId(good.getAlbumId());
            record.setGoodId(good.getId());
            record.setAlbumName(albumDetails.getSdGoodAlbum().getName());
            record.setGoodName(good.getName());
            record.setCover(good.getAlbumCover());
            record.setBrief(albumDetails.getSdGoodAlbum().getBrief());
            record.setTimeLength(good.getTimeLenght());
            // Stored as seconds since the epoch, cast to int.
            record.setDownloadTime((int) (System.currentTimeMillis() / 1000));

            Log.i("保存的是:", good.getAlbumId() + "," + good.getId() + "," + albumDetails.getSdGoodAlbum().getName() + "," + good.getName() + "," +
                    good.getAlbumCover() + "," + albumDetails.getSdGoodAlbum().getBrief() + "," + good.getTimeLenght());
            downloadDao.insert(record);
        } catch (Exception e) {
            // Any failure in this database step, including a null albumDetails, is only printed,
            // and the download below still runs.
            e.printStackTrace();
        }


        // 下载开始
        if (!downloadFile(urlPath, srcName)) {
            // On failure the record is removed, so the row offers the download again the next time
            // it is bound. downloadFile has already deleted the partial file by then.
            downloadDao.delete(good.getAlbumId(), good.getId());
        }

    }

    /**
     * Creates the directory with mkdir, which makes one level only, and replaces any older file.
     * It then copies the stream in 1024-byte chunks. Completion is signalled only on success. Any
     * exception is printed, the partial file is deleted, no "下载完成" toast appears and false is
     * returned.
     */
    private boolean downloadFile(String urlPath, String srcName) {
        // 下载开始
        try {
            URL url = new URL(urlPath);
            URLConnection conn = url.openConnection();
            InputStream inStream = conn.getInputStream();
            // The content length is only logged. The copy below reads until end of stream
            // regardless of it.
            Log.e("ContentValues", "contentLength = " + conn.getContentLength());

            String filepath = Constant.DOWN_LOAD_ABSOLUTE_PATH;
            File file = new File(filepath);
            if (!file.exists()) {
                file.mkdir();
            }
            filepath = filepath + srcName;
            file = new File(filepath);
            if (file.exists()) {
                file.delete();
            }
            byte[] buffer = new byte[1024];
            int len = 0;
            FileOutputStream fs = new FileOutputStream(filepath);
            // Each read writes only the bytes it returned, so a 2500-byte body is written as 1024,
            // 1024 and 452.
            while ((len = inStream.read(buffer)) != -1) {
                fs.write(buffer, 0, len);
            }
            Log.e("ContentValues", "download-finish");
            fs.close();
            inStream.close();

            Message message = new Message();
            // The handler never reads what, so the value 1 only labels the message.
            message.what = 1;
            downloadHandler.sendMessage(message);
            return true;

        } catch (Exception e) {
            e.printStackTrace();
            new File(Constant.DOWN_LOAD_ABSOLUTE_PATH + srcName).delete();
            return false;
        }
    }


    /**
     * Built with the Callback constructor and no Looper, so it binds to the looper of the thread
     * that constructs the adapter and shows the toast there.
     */
    public Handler downloadHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            Toast.makeText(context, "下载完成", Toast.LENGTH_LONG).show();
            // Returning false makes Handler run its own handleMessage after this callback.
            return false;
        }
    });


    @Override
    public int getItemCount() {
        // A null list and an empty list both yield zero rows.
        return goods == null || goods.size() == 0 ? 0 : goods.size();
    }

    /**
     * Caches the row views of item_album_details. downloadIcon is the only view whose visibility
     * and click handler change per bind.
     */
    public class GoodsViewHolder extends RecyclerView.ViewHolder {

        private LinearLayout albumGoodsLayout;
        private ImageViewPlus coverImage;
        private TextView nameText;
        private TextView payCountText;
        private TextView commentCountText;
        private TextView timeLengthText;

        private ImageView downloadIcon;

        public GoodsViewHolder(View itemView) {
            super(itemView);
            this.albumGoodsLayout = (LinearLayout) itemView.findViewById(R.id.ll_album_goods);
            this.coverImage = (ImageViewPlus) itemView.findViewById(R.id.img_details_cover);
            this.nameText = (TextView) itemView.findViewById(R.id.txt_details_name);
            this.payCountText = (TextView) itemView.findViewById(R.id.details_pay_count);
            this.commentCountText = (TextView) itemView.findViewById(R.id.details_comment_count);
            this.timeLengthText = (TextView) itemView.findViewById(R.id.details_time_lenght);

            this.downloadIcon = (ImageView) itemView.findViewById(R.id.downloadIcon);
        }
    }


}
