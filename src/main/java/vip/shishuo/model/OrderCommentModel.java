/*
 * Holds one comment as read from a reply: the author's id, name and avatar, the text, a score and
 * a creation time, all read-only here.
 */
package vip.shishuo.model;

/**
 * A comment; createTime is in epoch seconds and may be absent.
 */
public class OrderCommentModel {
    private int id;
    private int userId;
    private String avatar;
    private String userName;
    private String content;
    /**
     * Boxed, so unboxing it to a long without a null check throws.
     */
    private Long createTime;
    private float score;

    public int getId() {
        return id;
    }

    public int getUserId() {
        return userId;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getUserName() {
        return userName;
    }

    public String getContent() {
        return content;
    }

    public Long getCreateTime() {
        return createTime;
    }

    public float getScore() {
        return score;
    }
}
