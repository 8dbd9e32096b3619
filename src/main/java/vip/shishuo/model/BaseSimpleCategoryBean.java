/*
 * Wraps a list of SimpleCategoryModel.
 */
package vip.shishuo.model;

import java.util.List;

public class BaseSimpleCategoryBean {
    /**
     * The public field and the accessors reach the same list, so either path sees changes made
     * through the other.
     */
    public List<SimpleCategoryModel> data;

    public List<SimpleCategoryModel> getData() {
        return data;
    }

    public void setData(List<SimpleCategoryModel> data) {
        this.data = data;
    }
}
