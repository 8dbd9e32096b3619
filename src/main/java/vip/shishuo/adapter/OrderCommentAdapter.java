/*
 * Shows an album's order comments in item_album_ordercomment rows and lets a comment be deleted on
 * the server. A delete tap opens a confirm dialog, and confirming calls deleteComment. That method
 * posts the comment id with signed headers through ApiClient, and the response callback posts a
 * Message to messageHandler. The handler shows a toast; on success it drops the matching comment,
 * redraws the list and clears the cached comment data in SharedPreferences. The list is empty
 * until setComments supplies one.
 */
package vip.shishuo.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import unnamed.ApiClient;
import unnamed.CommonUtils;
import com.squareup.picasso.Picasso;
import unnamed.ItemClickListener;
import com.google.gson.Gson;
import unnamed.Md5Util;
import com.google.gson.reflect.TypeToken;

import vip.shishuo.R;
import vip.shishuo.model.BaseObjectBean;
import vip.shishuo.model.OrderCommentModel;
import vip.shishuo.model.UrlConstans;
import vip.shishuo.view.ImageViewPlus;

public class OrderCommentAdapter extends RecyclerView.Adapter<OrderCommentAdapter.OrderCommentHolder>{

    private Context context;
    private List<OrderCommentModel> comments;
    /**
     * Stored by setOnItemClickListener but not read by the row binding in this class.
     */
    private ItemClickListener itemClickListener;
    //此处albumId用于刷新缓存
    private int albumId;

    /**
     * Built without an explicit Looper, so it runs on the thread that constructs the adapter, and
     * network callbacks hand their results to it as messages. what 0 means deleted, with the id
     * string as obj; what 1 means failure, with an optional message string as obj.
     */
    public Handler messageHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    Toast.makeText(context, "删除成功", Toast.LENGTH_SHORT).show();
                    try {
                        String id = (String) msg.obj;
                        for (OrderCommentModel model : comments) {
                            // The id arrives as the String that deleteComment put in obj, so it is
                            // parsed back to an int to compare with each model's id.
                            if (model.getId() == Integer.valueOf(id)) {
                                comments.remove(model);
                            }
                        }
                    } catch (Exception e) {
                    }
                    notifyDataSetChanged();
                    //清除缓存
                    SharedPreferences sp = context.getSharedPreferences("commentData", Context.MODE_MULTI_PROCESS);
                    SharedPreferences.Editor editor = sp.edit();
                    editor.remove("commentData_"+albumId);
                    editor.apply();
                    break;
                case 1:
                    String str = (String) msg.obj;
                    Toast.makeText(context, str, Toast.LENGTH_SHORT).show();
                    break;
            }
            // Returning false lets the Handler's own handleMessage run after this callback as
            // well.
            return false;
        }
    });

    public OrderCommentAdapter(Context context) {
        this.context = context;
    }

    /**
     * Replaces the list reference and redraws all rows; later deletes remove items from this same
     * list.
     */
    public void setComments(List<OrderCommentModel> comments) {
        this.comments = comments;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public OrderCommentHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_album_ordercomment, parent, false);
        return new OrderCommentHolder(view);
    }

    public void setOnItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    @Override
    public void onBindViewHolder(@NonNull OrderCommentHolder holder, final int position) {
        Picasso.with(context).load(comments.get(position).getAvatar() + CommonUtils.buildThumbnailUrl(100, 100))
                .placeholder(R.mipmap.img_80)
                .into(holder.avatarView);
        holder.nameView.setText(comments.get(position).getUserName());
        holder.contentView.setText(comments.get(position).getContent());
        if (comments.get(position).getCreateTime() != null) {
            // createTime is joined as text, so adding "000" multiplies it by 1000 (for example "5"
            // becomes "5000" ms) before formatTime parses it.
            holder.timeView.setText(formatTime(comments.get(position).getCreateTime() + "000"));//此处加 三个 0 与设备时间匹配
        }
        holder.deleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Log.e("delete",""+comments.get(position).getId());
                // The id is passed as a String because it is reused as a form parameter, as input
                // to the signature and as the message payload.
                showDeleteDialog(comments.get(position).getId() + "");
            }
        });
        float score = comments.get(position).getScore();
        // The score is shown with one decimal, so 4 shows as "4.0分", and the rating bar gets the
        // same raw value.
        DecimalFormat decimalFormat = new DecimalFormat("0.0");
        holder.gradeView.setText(decimalFormat.format(score)+"分");
        holder.ratingBar.setRating(score);

        SharedPreferences sharedPreferences = context.getSharedPreferences("ShiShuoUserData", Context.MODE_PRIVATE);
        // The stored uid defaults to 0 when no user data is saved.
        int curId = sharedPreferences.getInt("uid", 0);
        // Both branches set GONE, so the delete view is hidden on every row whatever uid is
        // stored.
        if (curId == comments.get(position).getUserId()) {
            holder.deleteView.setVisibility(View.GONE);
        } else {
            holder.deleteView.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        // Returns 0 while no list has been set, so binding never reads a null list.
        return comments == null || comments.size() == 0 ? 0 : comments.size();
    }

    public class OrderCommentHolder extends RecyclerView.ViewHolder {
        private ImageViewPlus avatarView;
        private TextView nameView, timeView, deleteView, contentView, gradeView;
        private RatingBar ratingBar;

        public OrderCommentHolder(View itemView) {
            super(itemView);
            avatarView = itemView.findViewById(R.id.img_ordercomment_head);
            nameView = itemView.findViewById(R.id.txt_ordercomment_name);
            timeView = itemView.findViewById(R.id.txt_ordercomment_time);
            deleteView = itemView.findViewById(R.id.txt_ordercomment_delete);
            contentView = itemView.findViewById(R.id.txt_ordercomment_content);
            gradeView = itemView.findViewById(R.id.txt_ordercomment_grade);
            ratingBar = itemView.findViewById(R.id.ratingBar);
        }
    }

    /**
     * Parses the millisecond string with Long.valueOf, so a non-numeric string throws
     * NumberFormatException; the "hh" pattern gives the hour on a 12-hour clock.
     */
    private static String formatTime(String milliseconds) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日 hh:mm", new Locale("ch"));
        long time = Long.valueOf(milliseconds);
        return sdf.format(new Date(time));
    }


    /**
     * The negative button only closes the dialog; only the positive button starts the delete
     * request.
     */
    private void showDeleteDialog(final String id) {
        AlertDialog dialog = new AlertDialog.Builder(context)
                .setTitle("提示")
                .setMessage("是否确认删除")
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        deleteComment(id);
                    }
                })

                .create();

        dialog.show();
    }

    private void deleteComment(final String id) {

        Map<String, String> params = new HashMap<>();
        params.put("orderCommentId", id);

        String token = context.getSharedPreferences("ShiShuoUserData", Context.MODE_PRIVATE).getString("token", null);

        Map<String, String> headers = new HashMap<>();
        // The signature header is the MD5 of the comment id followed by a fixed salt string, and
        // the token header carries the saved login token, which is null if none is stored.
        headers.put("API_KEY_SDL", Md5Util.md5(id + "API_SIGN_SALT_PLACEHOLDER"));
        headers.put("API_KEY_ADL", token);
        ApiClient.getInstance().postFormWithHeaders(UrlConstans.DELETE_ORDERCOMMENT, params, headers, new ApiClient.ResponseCallback() {
            @Override
            public void onSuccess(String json) {
                Gson parser = new Gson();
                // The anonymous TypeToken subclass keeps the generic type BaseObjectBean<String>
                // at runtime, so Gson can build it.
                BaseObjectBean<String> bean = parser.fromJson(json, new TypeToken<BaseObjectBean<String>>() {
                }.getType());

                // A null parse result is reported as a network error; code 1 counts as success,
                // and any other code shows the server's error text.
                if (bean == null) {
                    Message newmsg = messageHandler.obtainMessage();
                    newmsg.what = 1;
                    newmsg.obj = "网络连接错误";
                    messageHandler.sendMessage(newmsg);
                } else if (bean.getCode() == 1) {
                    Message newmsg = messageHandler.obtainMessage();
                    newmsg.what = 0;
                    newmsg.obj = id;
                    messageHandler.sendMessage(newmsg);
                } else {
                    Message newmsg = messageHandler.obtainMessage();
                    newmsg.what = 1;
                    newmsg.obj = bean.getError();
                    messageHandler.sendMessage(newmsg);
                }
            }

            @Override
            public void onFailure(Exception ex) {
                // Failures and HTTP error codes both map to what 1, with no message string.
                messageHandler.sendEmptyMessage(1);
            }

            @Override
            public void onError(int errorCode) {
                messageHandler.sendEmptyMessage(1);
            }
        });
    }
}
