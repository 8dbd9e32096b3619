/*
 * Holds an album as read from a reply: name, cover, brief in plain and HTML form, price and
 * discount, a bought flag, several counts, its goods list, share data, comment score and count,
 * owner name and avatar, and time fields. Most fields are read-only; id, name, cover, brief and
 * createTime also have setters, so an album can be built or amended in code rather than only
 * parsed.
 */
package vip.shishuo.model;

import java.util.List;

/**
 * An album. createTime is in epoch seconds; the subscription lists put the subscribe time there.
 */
public class SdGoodAlbum {
    private int id;
    private String name;
    private String cover;
    private String brief;
    private String briefHtml;
    /**
     * Price and discount are floats, so sums or comparisons of them can carry rounding error.
     */
    private float price;
    private float discount;
    private boolean buy;
    private int subCount;
    private int payCount;
    private int goodsCount;
    private int goodsCountMaybe;
    /**
     * Null when a reply has no goods list, so check before iterating.
     */
    private List<SdGood> goods;
    private SdShareData shareData;
    private float commentScroe;
    private int commentCount;
    private String userName;
    private String avatar;
    /**
     * An int holds at most 2147483647 seconds; larger values do not fit.
     */
    private int createTime;
    /**
     * The update time arrives already formatted as text, with a flag for whether to show it;
     * nothing here formats it.
     */
    private boolean showUpdateTime;
    private String updateTimeFormat;
    private int buyCount;
    private String publishTime;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getCover() {
        return cover;
    }

    public String getBrief() {
        return brief;
    }

    public String getBriefHtml() {
        return briefHtml;
    }

    public float getPrice() {
        return price;
    }

    public float getDiscount() {
        return discount;
    }

    public boolean isBuy() {
        return buy;
    }

    public int getSubCount() {
        return subCount;
    }

    public int getPayCount() {
        return payCount;
    }

    public int getGoodsCount() {
        return goodsCount;
    }

    public int getGoodsCountMaybe() {
        return goodsCountMaybe;
    }

    public List<SdGood> getGoods() {
        return goods;
    }

    public SdShareData getShareData() {
        return shareData;
    }

    public float getCommentScroe() {
        return commentScroe;
    }

    public int getCommentCount() {
        return commentCount;
    }

    public String getUserName() {
        return userName;
    }

    public String getAvatar() {
        return avatar;
    }

    public int getCreateTime() {
        return createTime;
    }

    /**
     * Takes seconds; a value in milliseconds must first be divided by 1000, e.g. 1500000000000
     * becomes 1500000000.
     */
    public void setCreateTime(int createTime) {
        this.createTime = createTime;
    }

    /** Used by DownloadStore, which builds albums from its rows. */
    public void setId(int id) {
        this.id = id;
    }

    /**
     * Setters for name, cover and brief let an album be filled field by field.
     */
    public void setName(String name) {
        this.name = name;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public void setBrief(String brief) {
        this.brief = brief;
    }

    public boolean isShowUpdateTime() {
        return showUpdateTime;
    }

    public String getUpdateTimeFormat() {
        return updateTimeFormat;
    }

    public int getBuyCount() {
        return buyCount;
    }

    public String getPublishTime() {
        return publishTime;
    }
}
