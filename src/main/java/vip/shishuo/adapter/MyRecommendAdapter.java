/*
 * Lists users, showing an avatar thumbnail, the user name and when each became a member. The users
 * list starts null and is filled by setUsers. addUsers appends pages to it, and both calls rebind
 * every row. Binding loads the avatar through Picasso with a 60 dp square thumbnail suffix and the
 * img_80 placeholder.
 */
package vip.shishuo.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.scwang.smartrefresh.layout.util.DensityUtil;

import java.util.List;

import unnamed.CommonUtils;
import com.squareup.picasso.Picasso;

import vip.shishuo.R;
import vip.shishuo.model.SdUser;

public class MyRecommendAdapter extends RecyclerView.Adapter<MyRecommendAdapter.MyRecommendViewHolder>{

    private Context context;
    /**
     * Starts null until setUsers gives it a non-null list. getItemCount checks for null, but
     * addUsers and binding do not.
     */
    private List<SdUser> users;

    public MyRecommendAdapter(Context context){
        this.context = context;
    }

    public void setUsers(List<SdUser> users){
        if(users != null){
            this.users = users;
            notifyDataSetChanged();
        }
    }

    /**
     * Needs an earlier setUsers call with a non-null list, because the field starts null and
     * addAll is called on it.
     */
    public void addUsers(List<SdUser> users){
        if(users != null){
            this.users.addAll(users);
            notifyDataSetChanged();
        }
    }

    @NonNull
    @Override
    public MyRecommendViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_my_recommend, parent, false);
        return new MyRecommendViewHolder(view);
    }

    public class MyRecommendViewHolder extends RecyclerView.ViewHolder{
        private ImageView avatar;
        private TextView username;
        private TextView time;

        public MyRecommendViewHolder(View itemView) {
            super(itemView);
            avatar = (ImageView) itemView.findViewById(R.id.item_recommend_avatar);
            time = (TextView) itemView.findViewById(R.id.item_recommend_time);
            username = (TextView) itemView.findViewById(R.id.item_recommend_username);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull MyRecommendViewHolder holder, int position) {
        // The user is fetched once and reused for every field set below.
        SdUser user = users.get(position);
        Picasso imageLoader = Picasso.with(context);
        String coverUrl =user.getAvatar()+ CommonUtils.buildThumbnailUrl(DensityUtil.dp2px(60),DensityUtil.dp2px(60));
        imageLoader.load(coverUrl).placeholder(R.mipmap.img_80).into(holder.avatar);
        holder.username.setText(user.getUserName());

        String timeStr = "";
        // A create time of 0 or less leaves the date string empty, so the row reads 于成为会员 with
        // nothing between the two parts.
        long time = user.getCreateTime();
        if(time > 0)
            timeStr = CommonUtils.formatDate(time);

        holder.time.setText("于"+timeStr+"成为会员");

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });
    }

    @Override
    public int getItemCount() {
        // Reports 0 before setUsers has supplied a list.
        return (users == null)?0:users.size();
    }
}
