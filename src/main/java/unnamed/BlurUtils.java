/*
 * Blurs a bitmap by averaging each pixel with its neighbours, first along each row and then along
 * each column of the result. It works on one int[] copy of the pixels and writes them back at the
 * end. Each channel, alpha included, is averaged on its own.
 */
package unnamed;

import android.graphics.Bitmap;

/**
 * Box blur of a bitmap (rows, then columns).
 */
public class BlurUtils {

    public static Bitmap blur(Bitmap source, int radius, boolean reuseInput) {
        // The source is only changed when the caller allows it and the bitmap is mutable;
        // otherwise a mutable ARGB_8888 copy is blurred.
        Bitmap bitmap = reuseInput && source.isMutable() ? source : source.copy(Bitmap.Config.ARGB_8888, true);
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        // Row pass: each line is w pixels long with a step of 1, and the h lines start w apart.
        blurPass(pixels, w, h, 1, w, radius);
        // Column pass: each line is h pixels long with a step of w, and the w lines start 1 apart.
        blurPass(pixels, h, w, w, 1, radius);
        bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
        return bitmap;
    }

    /* Averages each pixel with its neighbours within radius along one direction (step), for every line */
    private static void blurPass(int[] pixels, int length, int lines, int step, int lineStep, int radius) {
        // The line is copied first, so every average reads values from before this pass rather
        // than ones already blurred.
        int[] line = new int[length];
        for (int l = 0; l < lines; l++) {
            int start = l * lineStep;
            for (int i = 0; i < length; i++) {
                line[i] = pixels[start + i * step];
            }
            for (int i = 0; i < length; i++) {
                int a = 0, r = 0, g = 0, b = 0, n = 0;
                // The window is clipped at the edges. With radius 2, i = 0 averages indices 0 to
                // 2, so n is 3 rather than 5.
                for (int k = Math.max(0, i - radius); k <= Math.min(length - 1, i + radius); k++) {
                    int c = line[k];
                    a += c >>> 24;
                    r += (c >> 16) & 0xff;
                    g += (c >> 8) & 0xff;
                    b += c & 0xff;
                    n++;
                }
                // Integer division truncates each channel average. For example, red values 10, 11
                // and 11 give 10.
                pixels[start + i * step] = (a / n) << 24 | (r / n) << 16 | (g / n) << 8 | (b / n);
            }
        }
    }
}
