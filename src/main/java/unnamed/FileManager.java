/*
 * Lazily created singleton that owns the app's storage helpers. On first access it makes sure the
 * "vip.shishuo" root folder exists under the storage directory, then hands out a cache store and
 * the "Image" directory, each created only on first request and reused afterwards.
 */
package unnamed;

import java.io.File;

import vip.shishuo.MyApplication;

public class FileManager {

    private static FileManager instance = null;

    private CacheStore cacheStore;

    private NamedDirectory imageDirectory;

    private FileManager() {
        initDirectories();
    }

    /**
     * Synchronized so that concurrent first calls cannot build two instances and create
     * directories twice.
     */
    public static synchronized FileManager getInstance() {
        if (instance == null) {
            instance = new FileManager();
        }
        return instance;
    }

    private void initDirectories() {
        File storage = ScreenUtil.getStorageDir(MyApplication.getAppContext());
        ensureAppDir(storage);
    }

    /**
     * Create app root directory if required.
     *
     * @return whether the app root directory is usable afterwards.
     */
    private boolean ensureAppDir(File storage) {
        // Returns true if the folder was created or already is a directory, and false if a plain
        // file occupies the name.
        File dir = new File(storage, "vip.shishuo");
        if (!dir.exists()) {
            return dir.mkdirs();
        } else {
            return dir.isDirectory();
        }
    }

    public CacheStore getCacheStore() {
        if (cacheStore == null) {
            cacheStore = new CacheStore();
        }
        return cacheStore;
    }

    public NamedDirectory getImageDirectory() {
        if (imageDirectory == null) {
            // Constructing it also creates the folder and its .nomedia file.
            imageDirectory = new NamedDirectory("Image");
        }
        return imageDirectory;
    }

}
