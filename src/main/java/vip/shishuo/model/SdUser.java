/*
 * Holds a user's avatar, name and creation time from a reply, the time as a long.
 */
package vip.shishuo.model;

public class SdUser {
    private String avatar;
    private String userName;
    private long createTime;

    public String getAvatar() {
        return avatar;
    }

    public String getUserName() {
        return userName;
    }

    public long getCreateTime() {
        return createTime;
    }
}
