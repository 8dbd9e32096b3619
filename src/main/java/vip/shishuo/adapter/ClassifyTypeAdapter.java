/*
 * Shows a list of category types, each with an icon and a name, and keeps one row highlighted as
 * the selected one. A tap on a different row moves the selection, redraws every row and then tells
 * the registered listener. A tap on the already selected row, or any tap while no listener is set,
 * does nothing. The entries are reached through two nested getData calls on the wrapper passed in.
 */
package vip.shishuo.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import unnamed.ItemClickListener;

import vip.shishuo.R;
import vip.shishuo.model.BaseDataBean;
import vip.shishuo.model.BaseObjectBean;
import vip.shishuo.model.SdGoodsCate;

/** 分类界面的分类类型 */
public class ClassifyTypeAdapter extends RecyclerView.Adapter<ClassifyTypeAdapter.TypeViewHolder> {

    private Context context;
    /**
     * Wrapper holding the category list, reached through getData().getData(). Both levels must be
     * non-null whenever the RecyclerView counts or binds rows.
     */
    private BaseObjectBean<BaseDataBean> data;
    /**
     * Defaults to 0, so the first row is highlighted before any tap.
     */
    private int selectedPosition;
    private ItemClickListener itemClickListener;

    public ClassifyTypeAdapter(Context context, BaseObjectBean<BaseDataBean> data) {
        this.context = context;
        this.data = data;
    }

    @Override
    public TypeViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return new TypeViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_classify_type, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(final TypeViewHolder typeViewHolder, final int position) {
        typeViewHolder.nameView.setText(data.getData().getData().get(position).getName());

        //处理点击状态
        if (position == selectedPosition) {
            // The selected row gets a white background, the hover icon and the accent text colour.
            // Other rows get the home_tablayout background, the plain icon and the item_grid_title
            // colour. Each branch sets all three, so a recycled row loses the look of its previous
            // position.
            typeViewHolder.itemView.setBackgroundColor(context.getResources().getColor(R.color.white));
            // A null or empty hover icon URL falls back to the img_80 drawable instead of calling
            // Picasso.
            if (data.getData().getData().get(position).getIconHover() == null
                    || data.getData().getData().get(position).getIconHover().equals("")) {
                typeViewHolder.iconView.setImageDrawable(context.getResources().getDrawable(R.mipmap.img_80));
            } else {
                Picasso.with(context).load(data.getData().getData().get(position).getIconHover()).into(typeViewHolder.iconView);
            }
            typeViewHolder.nameView.setTextColor(context.getResources().getColor(R.color.colorAccent));
        } else {
            typeViewHolder.itemView.setBackgroundColor(context.getResources().getColor(R.color.home_tablayout));
            // The plain icon uses the same fallback to img_80 when its URL is null or empty.
            if (data.getData().getData().get(position).getIcon() == null
                    || data.getData().getData().get(position).getIcon().equals("")) {
                typeViewHolder.iconView.setImageDrawable(context.getResources().getDrawable(R.mipmap.img_80));
            } else {
                Picasso.with(context).load(data.getData().getData().get(position).getIcon()).into(typeViewHolder.iconView);
            }
            typeViewHolder.nameView.setTextColor(context.getResources().getColor(R.color.item_grid_title));
        }

        typeViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // selectedPosition is set before notifyDataSetChanged, so the rebind draws the new
                // highlight, and the listener is called afterwards. Because the check also
                // requires a listener, taps made before setOnItemClickListener leave the selection
                // unchanged.
                if (itemClickListener != null && selectedPosition != position) {
                    selectedPosition = position;
                    notifyDataSetChanged();
                    itemClickListener.onItemClick(view, position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        if (data.getData().getData().size() == 0) {
            return 0;
        } else {
            return data.getData().getData().size();
        }
    }

    public void setOnItemClickListener(ItemClickListener listener) {
        itemClickListener = listener;
    }

    /**
     * Keeps the icon and name views found once per inflated row.
     */
    public class TypeViewHolder extends RecyclerView.ViewHolder {
        private ImageView iconView;
        private TextView nameView;

        public TypeViewHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.txt_classify_type);
            iconView = itemView.findViewById(R.id.img_type_icon);
        }
    }
}
