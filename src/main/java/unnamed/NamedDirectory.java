/*
 * Named subfolder under "vip.shishuo" in the storage directory. The constructor creates the root
 * folder and the subfolder and places an empty .nomedia file in it; getDir recreates the folder if
 * it has gone missing since then.
 */
package unnamed;

import android.util.Log;

import java.io.File;
import java.io.IOException;

import vip.shishuo.MyApplication;

final public class NamedDirectory extends StorageDirectory {
    private final String name;
    private final String path;

    public NamedDirectory(String name) {
        this.name = name;
        // With storage "/sdcard" and name "Image" the path becomes "/sdcard/vip.shishuo/Image/",
        // keeping the trailing separator.
        path = new StringBuilder(computeRootPath()).append(File.separatorChar).append(getName()).append(File.separatorChar).toString();
        initNoMedia(path);
    }

    private String computeRootPath() {
        File storage = ScreenUtil.getStorageDir(MyApplication.getAppContext());
        String appRoot = storage.getPath() + File.separator + "vip.shishuo";
        appRoot = ensureDir(appRoot).getPath();
        return appRoot;
    }

    private File ensureDir(String file) {
        File dir = new File(file);
        // A failed mkdirs is only logged; the File is returned whether or not the directory
        // exists.
        if (!dir.isDirectory()) {
            if (dir.mkdirs()) {
                Log.i("---", "文件夹创建成功," + file);
            } else {
                Log.i("---", "文件夹创建失败," + file);
            }
        }
        return dir;
    }

    public File getDir() {
        return ensureDir(path);
    }

    public String getName() {
        return name;
    }

    private void initNoMedia(String mPath) {
        Log.i("root--->", mPath);
        ensureDir(mPath);
        File nomedia = new File(mPath, ".nomedia");
        try {
            // Returns false without error if the file already exists; only an IOException reaches
            // the logger.
            nomedia.createNewFile();
        } catch (IOException e) {
            Logger.logError(NamedDirectory.class.getSimpleName(), "Failed to create ignore file.", e);
        }
    }
}
