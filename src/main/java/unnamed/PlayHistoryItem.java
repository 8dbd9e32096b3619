/*
 * A snapshot of one episode's fields, taken from an SdGood, which PlayHistoryStore saves as JSON.
 * Gson writes and reads these fields by name, so renaming them leaves saved history unreadable
 * into the new names.
 */
package unnamed;

import vip.shishuo.model.SdGood;

/** 播放历史中的一集 */
public class PlayHistoryItem {
    private int albumId;
    private int goodId;
    private String urlPath;
    private String name;
    private String albumCover;
    private String albumName;
    private String brief;
    private int timeLength;//秒

    /**
     * Copies the values once; later changes to the SdGood are not reflected here.
     */
    public PlayHistoryItem(SdGood good) {
        albumId = good.getAlbumId();
        goodId = good.getId();
        urlPath = good.getUrlPath();
        name = good.getName();
        albumCover = good.getAlbumCover();
        albumName = good.getAlbumName();
        // The brief is the album's brief, not the episode's.
        brief = good.getAlbumBrief();
        timeLength = good.getTimeLenght();
    }

    public int getAlbumId() {
        return albumId;
    }

    public int getGoodId() {
        return goodId;
    }

    public String getUrlPath() {
        return urlPath;
    }

    public String getName() {
        return name;
    }

    public String getAlbumCover() {
        return albumCover;
    }

    public String getAlbumName() {
        return albumName;
    }

    public String getBrief() {
        return brief;
    }

    public int getTimeLength() {
        return timeLength;
    }
}
