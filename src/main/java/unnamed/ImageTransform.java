package unnamed;

import android.graphics.Bitmap;

import com.squareup.picasso.Transformation;

/**
 * Transformation given to Picasso for the share QR image: the image is shown as it comes.
 */
public class ImageTransform implements Transformation {

    @Override
    public Bitmap transform(Bitmap source) {
        return source;
    }

    @Override
    public String key() {
        return "ImageTransform";
    }
}
