/*
 * Holds one message as read from a reply: an id, a title and the content text.
 */
package vip.shishuo.model;

public class SdMessage {
    private int id;
    private String title;
    private String content;

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }
}
