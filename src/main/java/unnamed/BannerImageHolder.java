/*
 * Banner page holder: createView makes one center-cropped ImageView and keeps it. UpdateUI casts
 * the page data to a String URL and loads it into that view with Picasso, so createView must run
 * first.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.bigkoo.convenientbanner.holder.Holder;
import com.squareup.picasso.Picasso;

/**
 * banner-view holder
 */

public class BannerImageHolder implements Holder<Object> {
    private ImageView imageView;

    @Override
    public void UpdateUI(Context context, final int position, Object data) {
        loadImage(context, position, (String) data);

    }

    @Override
    public View createView(Context context) {
        imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        return imageView;
    }

    public void loadImage(Context context, final int position, String url) {
        // Thumbnail height is 30% of the screen height, e.g. 2000 px gives 600; a null context
        // gives 0.
        Picasso.with(context)
            .load(url + CommonUtils.buildThumbnailUrl(0, getScreenHeight(context) * 3 / 10))
            .into(imageView);
    }

    private int getScreenHeight(Context context) {
        if (context == null) {
            return 0;
        }
        return context.getApplicationContext().getResources().getDisplayMetrics().heightPixels;
    }

}
