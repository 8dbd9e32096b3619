/*
 * Carries one item together with details of the album it belongs to: item fields such as urlPath
 * and fileSize, album counts, price and flags, the current user's sub and buy state, and nested
 * share data. Every field is private behind accessors. Only setName and setUrlPath change what
 * they store, by trimming surrounding whitespace. The class implements Serializable, so Java
 * serialization can write an instance together with its SdShareData.
 */
package vip.shishuo.model;

import java.io.Serializable;

public class SdGood implements Serializable {
    /**
     * id identifies the item and albumId links it to its album; the album fields sit beside the
     * item fields, so each item of one album carries its own values.
     */
    private int id;
    private int albumId;
    private String name;
    private String urlPath;
    /**
     * timeLenght is an int and fileSize a float; the code fixes no unit for either.
     */
    private int timeLenght;
    private float fileSize;//文件大小
    private int commentCount;
    private int payCount;
    private String albumName;//专辑 名称
    private String albumBrief;
    private int albumCateId;
    private String albumCateName;
    private int albumUserId;
    private int albumBuyCount;
    private int albumCommentCount;
    private float albumCommentScroe;
    private String albumCover;
    /**
     * These three flags are ints, not booleans; the code gives no meaning to particular values,
     * and an unset flag reads 0.
     */
    private int albumIsBest;
    private int albumIsHot;
    private int albumIsNew;
    /**
     * Float holds amounts like 0.1 only approximately, so round them before display and compare
     * with a tolerance rather than ==.
     */
    private float albumDiscount;
    private float albumPrice;
    private int albumSubCount;
    private int albumPayCount;
    private boolean sub;//当前用户是否已经订阅了
    private boolean buy;//是否已经购买了
    private int albumGoodsCount;
    /**
     * Serializing an SdGood also serializes this nested object, which works because SdShareData
     * implements Serializable.
     */
    private SdShareData shareData;
    private int freeTime;
    private String albumBriefHtml;
    private int fileType;//1是音频，否则为视频

    /**
     * fileType has only a getter and nothing in this class assigns it, so a newly constructed
     * instance returns 0.
     */
    public int getFileType() {
        return fileType;
    }

    /**
     * Returns the nested object itself, so changes made through it show in this SdGood.
     */
    public SdShareData getShareData() {
        return shareData;
    }

    public void setShareData(SdShareData shareData) {
        this.shareData = shareData;
    }

    public int getFreeTime() {
        return freeTime;
    }

    public void setFreeTime(int freeTime) {
        this.freeTime = freeTime;
    }

    public int getAlbumGoodsCount() {
        return albumGoodsCount;
    }

    public void setAlbumGoodsCount(int albumGoodsCount) {
        this.albumGoodsCount = albumGoodsCount;
    }

    public String getAlbumBriefHtml() {
        return albumBriefHtml;
    }

    public void setAlbumBriefHtml(String albumBriefHtml) {
        this.albumBriefHtml = albumBriefHtml;
    }

    /**
     * The boolean getters use the is prefix, so the properties read as sub and buy.
     */
    public boolean isSub() {
        return sub;
    }

    public void setSub(boolean sub) {
        this.sub = sub;
    }

    public boolean isBuy() {
        return buy;
    }

    public void setBuy(boolean buy) {
        this.buy = buy;
    }

    public int getAlbumPayCount() {
        return albumPayCount;
    }

    public void setAlbumPayCount(int albumPayCount) {
        this.albumPayCount = albumPayCount;
    }

    public String getAlbumBrief() {
        return albumBrief;
    }

    public void setAlbumBrief(String albumBrief) {
        // Stored as given, with no trimming, like the other album text setters.
        this.albumBrief = albumBrief;
    }

    public int getAlbumCateId() {
        return albumCateId;
    }

    public void setAlbumCateId(int albumCateId) {
        this.albumCateId = albumCateId;
    }

    public int getAlbumUserId() {
        return albumUserId;
    }

    public void setAlbumUserId(int albumUserId) {
        this.albumUserId = albumUserId;
    }

    public int getAlbumBuyCount() {
        return albumBuyCount;
    }

    public void setAlbumBuyCount(int albumBuyCount) {
        this.albumBuyCount = albumBuyCount;
    }

    public int getAlbumCommentCount() {
        return albumCommentCount;
    }

    public void setAlbumCommentCount(int albumCommentCount) {
        this.albumCommentCount = albumCommentCount;
    }

    /**
     * The score is a float kept apart from albumCommentCount; nothing here ties one to the other.
     */
    public float getAlbumCommentScroe() {
        return albumCommentScroe;
    }

    public void setAlbumCommentScroe(float albumCommentScroe) {
        this.albumCommentScroe = albumCommentScroe;
    }

    public String getAlbumCover() {
        return albumCover;
    }

    public void setAlbumCover(String albumCover) {
        this.albumCover = albumCover;
    }

    public int getAlbumIsBest() {
        return albumIsBest;
    }

    public void setAlbumIsBest(int albumIsBest) {
        this.albumIsBest = albumIsBest;
    }

    public int getAlbumIsHot() {
        return albumIsHot;
    }

    public void setAlbumIsHot(int albumIsHot) {
        this.albumIsHot = albumIsHot;
    }

    public int getAlbumIsNew() {
        return albumIsNew;
    }

    public void setAlbumIsNew(int albumIsNew) {
        this.albumIsNew = albumIsNew;
    }

    public float getAlbumDiscount() {
        return albumDiscount;
    }

    public void setAlbumDiscount(float albumDiscount) {
        this.albumDiscount = albumDiscount;
    }

    public float getAlbumPrice() {
        return albumPrice;
    }

    public void setAlbumPrice(float albumPrice) {
        this.albumPrice = albumPrice;
    }

    public String getAlbumCateName() {
        return albumCateName;
    }

    public void setAlbumCateName(String albumCateName) {
        this.albumCateName = albumCateName;
    }

    public int getAlbumSubCount() {
        return albumSubCount;
    }

    public void setAlbumSubCount(int albumSubCount) {
        this.albumSubCount = albumSubCount;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getAlbumId() {
        return albumId;
    }

    public void setAlbumId(int albumId) {
        this.albumId = albumId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        // Trims leading and trailing whitespace before storing, so "  Ch1 " is stored as "Ch1"; a
        // null is stored as null instead of throwing.
        this.name = name == null ? null : name.trim();
    }

    public String getUrlPath() {
        return urlPath;
    }

    public void setUrlPath(String urlPath) {
        // Uses the same trim rule as setName, so a stored path has no surrounding blanks, and
        // input compared with it should be trimmed too.
        this.urlPath = urlPath == null ? null : urlPath.trim();
    }

    public int getTimeLenght() {
        return timeLenght;
    }

    public void setTimeLenght(int timeLenght) {
        this.timeLenght = timeLenght;
    }

    public float getFileSize() {
        return fileSize;
    }

    public void setFileSize(float fileSize) {
        this.fileSize = fileSize;
    }

    public int getCommentCount() {
        return commentCount;
    }

    public void setCommentCount(int commentCount) {
        this.commentCount = commentCount;
    }

    public int getPayCount() {
        return payCount;
    }

    public void setPayCount(int payCount) {
        this.payCount = payCount;
    }

    public String getAlbumName() {
        return albumName;
    }

    public void setAlbumName(String albumName) {
        // Unlike setName, stores the value as given, with no trimming.
        this.albumName = albumName;
    }
}
