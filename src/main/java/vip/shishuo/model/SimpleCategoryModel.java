/*
 * Holds a titled group of albums with a publish-time text; all three fields are read-only.
 */
package vip.shishuo.model;

import java.util.List;

public class SimpleCategoryModel {
    private String title;
    private String publishTime;
    private List<SdGoodAlbum> albumList;

    public String getTitle() {
        return title;
    }

    public String getPublishTime() {
        return publishTime;
    }

    public List<SdGoodAlbum> getAlbumList() {
        return albumList;
    }
}
