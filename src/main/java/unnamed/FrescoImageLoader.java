/*
 * Image loader backed by Fresco with an OkHttp network stack and disk caching in the app's Image
 * directory. Constructing it initializes Fresco globally, so it must exist before any drawee view
 * is inflated or loaded. Views come from createView or createCenteredView, and load then attaches
 * a controller that fetches the Uri, optionally resized.
 */
package unnamed;

import android.content.Context;
import android.net.Uri;
import android.widget.ImageView;

import com.facebook.cache.disk.DiskCacheConfig;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.DraweeView;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.backends.okhttp3.OkHttpImagePipelineConfigFactory;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

import okhttp3.OkHttpClient;

import vip.shishuo.MyApplication;

public class FrescoImageLoader implements ImageLoader {

    public FrescoImageLoader() {
        // Fresco is initialized again on each construction, so the loader is meant to be created
        // once.
        initFresco();
    }

    private void initFresco() {
        DiskCacheConfig diskCacheConfig = DiskCacheConfig.newBuilder(MyApplication.getAppContext())
                .setBaseDirectoryPath(FileManager.getInstance().getImageDirectory().getDir())
                .build();

        // Downsampling is enabled so that the ResizeOptions set in load can shrink decoding for
        // more image formats, not just JPEG.
        ImagePipelineConfig config = OkHttpImagePipelineConfigFactory.newBuilder(MyApplication.getAppContext(), new OkHttpClient.Builder().build())
                .setDownsampleEnabled(true)
                .setMainDiskCacheConfig(diskCacheConfig)
                .build();

        Fresco.initialize(MyApplication.getAppContext(), config);
    }

    @Override
    public void load(ImageView view, Uri uri, int width, int height) {
        // The view must be a DraweeView, such as one made by createView; any other ImageView
        // throws ClassCastException.
        DraweeView draweeView = (DraweeView) view;
        ImageRequestBuilder request = ImageRequestBuilder.newBuilderWithSource(uri);
        // Both sides must be positive; the two-argument load passes 0, 0 and so loads at full
        // size.
        if (width > 0 && height > 0) {
            request.setResizeOptions(new ResizeOptions(width, height));
        }
        ImageRequest imageRequest = request.build();

        draweeView.setController(Fresco.newDraweeControllerBuilder()
                .setOldController(draweeView.getController())
                .setImageRequest(imageRequest)
                .build());
    }

    @Override
    public void load(ImageView view, Uri uri) {
        load(view, uri, 0, 0);
    }

    @Override
    public ImageView createView(Context context) {
        return new SimpleDraweeView(context);
    }

    @Override
    public ImageView createCenteredView(Context context) {
        SimpleDraweeView draweeView = new SimpleDraweeView(context);
        // Uses the fit-inside scale type defined in this package in place of the hierarchy's
        // default.
        draweeView.getHierarchy().setActualImageScaleType(CenterInsideScaleType.INSTANCE);
        return draweeView;
    }
}
