/*
 * Hands out one shared upload manager; the first call runs the private constructor, which stores a
 * new manager in the static field that every later call returns.
 */
package unnamed;

import com.qiniu.android.storage.UploadManager;

/**
 * Description: 七牛上传工具
 */

public class QiniuUploader {
    private static UploadManager uploadManager;
    private static QiniuUploader instance;

    private QiniuUploader() {
        // 重用uploadManager。一般地，只需要创建一个uploadManager对象
        uploadManager = new UploadManager();
    }

    public static UploadManager getUploadManager() {
        if (instance == null) {
            synchronized (QiniuUploader.class) {
                if (uploadManager == null) {
                    instance = new QiniuUploader();
                }
            }
        }
        return uploadManager;
    }


}
