/*
 * Holds share details for one album: who shares it, title, content, image, link, QR images and
 * counters. It implements Serializable, which SdGood needs because it holds one as a field.
 * toString lists every field in declaration order.
 */
package vip.shishuo.model;

import java.io.Serializable;

public class SdShareData implements Serializable {
    /**
     * id is this record's own key, while albumId and shareUserId tie it to an album and a user.
     */
    private int id;
    private String shareUserName;
    private int shareUserId;
    private String shareCode;
    /**
     * shareInviteRate and shareGainMoney are Strings, so parse them before any arithmetic;
     * Float.parseFloat throws NumberFormatException on an empty or malformed value.
     */
    private String shareInviteRate;
    private String shareTitle;
    private String shareContent;
    private String shareImage;
    private String shareUrl;
    private String shareGainMoney;
    private String shareQrCode;
    private String shareImageQrCode;
    /**
     * clickCount and buyCount are also Strings, unlike the int counts in SdGood, so they sort as
     * text: "10" comes before "9".
     */
    private String clickCount;
    private String buyCount;
    private int albumId;
    /**
     * createTime is kept as a String, and no format is enforced here.
     */
    private String createTime;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getShareUserName() {
        return shareUserName;
    }

    public void setShareUserName(String shareUserName) {
        this.shareUserName = shareUserName;
    }

    public int getShareUserId() {
        return shareUserId;
    }

    public void setShareUserId(int shareUserId) {
        this.shareUserId = shareUserId;
    }

    public String getShareCode() {
        return shareCode;
    }

    /**
     * Stored as given; unlike setName in SdGood, this setter does no trimming.
     */
    public void setShareCode(String shareCode) {
        this.shareCode = shareCode;
    }

    public String getShareInviteRate() {
        return shareInviteRate;
    }

    public void setShareInviteRate(String shareInviteRate) {
        this.shareInviteRate = shareInviteRate;
    }

    public String getShareTitle() {
        return shareTitle;
    }

    public void setShareTitle(String shareTitle) {
        this.shareTitle = shareTitle;
    }

    public String getShareContent() {
        return shareContent;
    }

    public void setShareContent(String shareContent) {
        this.shareContent = shareContent;
    }

    public String getShareImage() {
        return shareImage;
    }

    public void setShareImage(String shareImage) {
        this.shareImage = shareImage;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public void setShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
    }

    public String getShareGainMoney() {
        return shareGainMoney;
    }

    public void setShareGainMoney(String shareGainMoney) {
        this.shareGainMoney = shareGainMoney;
    }

    public String getShareQrCode() {
        return shareQrCode;
    }

    public void setShareQrCode(String shareQrCode) {
        this.shareQrCode = shareQrCode;
    }

    public String getShareImageQrCode() {
        return shareImageQrCode;
    }

    public void setShareImageQrCode(String shareImageQrCode) {
        this.shareImageQrCode = shareImageQrCode;
    }

    public String getClickCount() {
        return clickCount;
    }

    public void setClickCount(String clickCount) {
        this.clickCount = clickCount;
    }

    public String getBuyCount() {
        return buyCount;
    }

    public void setBuyCount(String buyCount) {
        this.buyCount = buyCount;
    }

    public int getAlbumId() {
        return albumId;
    }

    public void setAlbumId(int albumId) {
        this.albumId = albumId;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    @Override
    public String toString() {
        // Wraps every String field in single quotes and leaves the ints bare. A null field prints
        // as shareCode='null', which differs from an empty one, shareCode=''. Quote characters
        // inside a value are not escaped.
        return "SdShareData{" +
                "id=" + id +
                ", shareUserName='" + shareUserName + '\'' +
                ", shareUserId=" + shareUserId +
                ", shareCode='" + shareCode + '\'' +
                ", shareInviteRate='" + shareInviteRate + '\'' +
                ", shareTitle='" + shareTitle + '\'' +
                ", shareContent='" + shareContent + '\'' +
                ", shareImage='" + shareImage + '\'' +
                ", shareUrl='" + shareUrl + '\'' +
                ", shareGainMoney='" + shareGainMoney + '\'' +
                ", shareQrCode='" + shareQrCode + '\'' +
                ", shareImageQrCode='" + shareImageQrCode + '\'' +
                ", clickCount='" + clickCount + '\'' +
                ", buyCount='" + buyCount + '\'' +
                ", albumId=" + albumId +
                ", createTime='" + createTime + '\'' +
                '}';
    }
}
