package unnamed;

import android.content.Context;
import android.net.Uri;
import android.widget.ImageView;

import com.facebook.drawee.view.DraweeView;
import com.facebook.drawee.view.SimpleDraweeView;

import vip.shishuo.MyApplication;

/**
 * load casts its ImageView to DraweeView, so pass only views made by createView or
 * createCenteredView.
 */
public class FrescoImageLoader implements ImageLoader {

    public FrescoImageLoader() {
        initFresco();
    }

    /**
     * Runs from the constructor, so every new instance repeats this setup; diskCacheConfig points
     * at FileManager's Image directory.
     */
    private void initFresco() {
        vh diskCacheConfig = vh.a(MyApplication.getAppContext())
                .a(FileManager.getInstance().getImageDirectory().getDir())
                .a();

        abl config = zv.a(MyApplication.getAppContext(), new asn.a().b())
                .a(true)
                .a(diskCacheConfig)
                .a();

        xt.a(MyApplication.getAppContext(), config);
    }

    @Override
    public void load(ImageView view, Uri uri, int width, int height) {
        DraweeView draweeView = (DraweeView) view;
        afm request = afm.a(uri);
        // Applied only when both sizes are positive; the two-argument load passes 0, 0 to skip it.
        if (width > 0 && height > 0) {
            request.a(new abc(width, height));
        }
        afl imageRequest = request.l();

        // The view's current controller is handed to the builder before the new one is set.
        draweeView.setController(((xv) ((xv) xt.a()
                .a(draweeView.getController()))
                .b(imageRequest))
                .h());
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
        draweeView.getHierarchy().a(CenterInsideScaleType.INSTANCE);
        return draweeView;
    }
}
