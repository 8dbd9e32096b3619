/*
 * Plain holder for one downloaded episode, passed to DownloadStore.insert. Each field maps to one
 * column there.
 */
package unnamed;

/**
 * One downloaded episode, as a row of the user_download table (see DownloadStore).
 */
public class DownloadRecord {
    private int albumId;
    /**
     * The episode id. Together with albumId, it is the key that DownloadStore's exists and delete
     * match on.
     */
    private int goodId;
    private String albumName;
    private String goodName;
    /**
     * Written to the album_cover column and read back as the album's cover.
     */
    private String cover;
    /**
     * Written to the album_brief column and read back by queryAlbums as the album brief.
     */
    private String brief;
    /** Episode length in seconds. */
    private int timeLength;
    /** Epoch seconds. */
    private int downloadTime;

    public int getAlbumId() {
        return albumId;
    }

    public void setAlbumId(int albumId) {
        this.albumId = albumId;
    }

    public int getGoodId() {
        return goodId;
    }

    public void setGoodId(int goodId) {
        this.goodId = goodId;
    }

    public String getAlbumName() {
        return albumName;
    }

    public void setAlbumName(String albumName) {
        this.albumName = albumName;
    }

    public String getGoodName() {
        return goodName;
    }

    public void setGoodName(String goodName) {
        this.goodName = goodName;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public String getBrief() {
        return brief;
    }

    public void setBrief(String brief) {
        this.brief = brief;
    }

    public int getTimeLength() {
        return timeLength;
    }

    public void setTimeLength(int timeLength) {
        this.timeLength = timeLength;
    }

    /**
     * An int in epoch seconds. DownloadStore sorts by it, both newest-first for albums and in
     * download order within an album.
     */
    public int getDownloadTime() {
        return downloadTime;
    }

    public void setDownloadTime(int downloadTime) {
        this.downloadTime = downloadTime;
    }
}
