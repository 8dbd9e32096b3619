/*
 * Wraps a list of OrderCommentModel.
 */
package vip.shishuo.model;

import java.util.List;

public class BaseCommentBean {

    /**
     * The field is public as well as behind accessors, so code can replace it without the setter.
     */
    public List<OrderCommentModel> OrderComment;

    public List<OrderCommentModel> getOrderComment() {
        return OrderComment;
    }

    public void setOrderComment(List<OrderCommentModel> orderComment) {
        OrderComment = orderComment;
    }
}
