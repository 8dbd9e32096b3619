/*
 * Grid adapter that shows one image per file path. setPaths replaces the list and refreshes the
 * grid; each row reuses its view through a holder, shows a placeholder, and then loads the path
 * with Glide using center-crop and no caching.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.ArrayList;
import java.util.List;

import vip.shishuo.MyApplication;
import vip.shishuo.R;

public class ImageGridAdapter extends BaseAdapter {

    /**
     * Keeps its own list so that later changes to the caller's list do not reach the adapter.
     */
    private List<String> paths = new ArrayList<>();

    private LayoutInflater inflater;

    public ImageGridAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }

    public void setPaths(List<String> paths) {
        this.paths.clear();
        // Passing null leaves the grid empty instead of failing.
        if (paths != null) {
            this.paths.addAll(paths);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return paths.size();
    }

    @Override
    public Object getItem(int position) {
        return paths.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions, so they change whenever setPaths reorders the list.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // Inflated with no parent, so layout params from the root of the item layout are not
            // applied.
            convertView = inflater.inflate(R.layout.image_item, null, false);
            holder = new ViewHolder();
            holder.imageView = (ImageView) convertView.findViewById(R.id.image);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Shown until Glide delivers the image, so a recycled cell does not keep showing the
        // previous picture.
        holder.imageView.setImageResource(R.drawable.ic_album_tick_blue);
        Glide.with(MyApplication.getAppContext())
                .load(paths.get(position))
                .skipMemoryCache(true)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .centerCrop()
                .into(holder.imageView);

        return convertView;
    }

    class ViewHolder {
        public ImageView imageView;
    }
}
