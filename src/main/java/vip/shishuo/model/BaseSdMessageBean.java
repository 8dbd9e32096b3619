/*
 * Wraps a list of SdMessage; getMessageList returns the stored list itself, or null if it was
 * never set.
 */
package vip.shishuo.model;

import java.util.List;

public class BaseSdMessageBean {
    private List<SdMessage> messageList;


    public List<SdMessage> getMessageList() {
        return messageList;
    }

    public void setMessageList(List<SdMessage> messageList) {
        this.messageList = messageList;
    }
}
