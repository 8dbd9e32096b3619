/*
 * A category tree node: id, name, two icons and nested sub-categories of the same type.
 */
package vip.shishuo.model;

import java.io.Serializable;
import java.util.List;

/**
 * Serializable so it can be passed in an Intent or Bundle; every field must hold serializable
 * values.
 */
public class SdGoodsCate implements Serializable {
    private int id;
    private String name;
    private String icon;
    private String iconHover;
    /**
     * Same type as the parent, so the tree can nest to any depth; may be null.
     */
    private List<SdGoodsCate> cates;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIcon() {
        return icon;
    }

    public String getIconHover() {
        return iconHover;
    }

    public List<SdGoodsCate> getCates() {
        return cates;
    }
}
