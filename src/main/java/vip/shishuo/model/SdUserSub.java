package vip.shishuo.model;

/**
 * A subscription row of the local table; subTime is in epoch seconds. A null id lets the table number the row.
 */
public class SdUserSub {
    private Integer id;
    private Integer userId;
    private Integer albumId;
    private Integer subTime;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public Integer getUserId() {
        return userId;
    }

    public void setUserId(Integer userId) {
        this.userId = userId;
    }

    public Integer getAlbumId() {
        return albumId;
    }

    public void setAlbumId(Integer albumId) {
        this.albumId = albumId;
    }

    public Integer getSubTime() {
        return subTime;
    }

    public void setSubTime(Integer subTime) {
        this.subTime = subTime;
    }
}
