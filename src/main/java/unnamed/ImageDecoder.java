/*
 * Contract for decoders that read an image's pixel size from a Uri, report readiness, decode a
 * rectangle at a sample size, and release resources.
 */
package unnamed;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import android.net.Uri;

import java.io.IOException;

public interface ImageDecoder {
    Point readSize(Context context, Uri uri) throws PackageManager.NameNotFoundException, IOException;

    boolean isReady();

    Bitmap decodeRegion(Rect rect, int sampleSize);

    void recycle();
}
