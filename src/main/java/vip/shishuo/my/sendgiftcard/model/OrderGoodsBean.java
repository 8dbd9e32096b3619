/*
 * Holds one album gift card attached to an order as a serializable bean whose fields are all boxed
 * or reference types with plain getters and setters. Every field therefore starts as null until
 * set, and each setter stores exactly what it is given, null included. Nothing here checks or
 * links one field against another.
 */
package vip.shishuo.my.sendgiftcard.model;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * Serializable works because every field type used (Integer, String, BigDecimal, Float, Long) is
 * itself serializable.
 */
public class OrderGoodsBean implements Serializable{

    //订单关联的专辑闪礼卡id
    private Integer id;
    //订单编号
    private String orderSn;
    //专辑id
    private Integer albumId;
    //专辑名称
    private String albumName;
    //专辑图片
    private String albumImage;
    //专辑原价
    private BigDecimal formerPrice;
    //专辑购买价
    private BigDecimal buyPrice;
    //购买数量
    private Integer buyNum;
    //返利比例
    private Float rebate;
    //返利金额
    private BigDecimal rebateMoney;
    //是否返利
    private Integer isRebate;
    //是否生效
    private Integer isEffect;
    //闪礼卡状态
    private Integer giftCardStatus;
    //领取人手机号
    private String receiverMobilePhone;
    //领取人id
    private Integer receiverUserId;
    //随机码
    private String  randomCode;
    //描述
    private String brief;
    //领取日期
    private Long receiveDate;
    //闪礼卡失效日期
    private Long disableTime;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getOrderSn() {
        return orderSn;
    }

    public void setOrderSn(String orderSn) {
        this.orderSn = orderSn;
    }

    public Integer getAlbumId() {
        return albumId;
    }

    public void setAlbumId(Integer albumId) {
        this.albumId = albumId;
    }

    public String getAlbumName() {
        return albumName;
    }

    public void setAlbumName(String albumName) {
        this.albumName = albumName;
    }

    public String getAlbumImage() {
        return albumImage;
    }

    public void setAlbumImage(String albumImage) {
        this.albumImage = albumImage;
    }

    public BigDecimal getFormerPrice() {
        return formerPrice;
    }

    public void setFormerPrice(BigDecimal formerPrice) {
        this.formerPrice = formerPrice;
    }

    /**
     * The purchase price and the original price are independent values; the bean never compares
     * them or derives one from the other.
     */
    public BigDecimal getBuyPrice() {
        return buyPrice;
    }

    public void setBuyPrice(BigDecimal buyPrice) {
        this.buyPrice = buyPrice;
    }

    public Integer getBuyNum() {
        return buyNum;
    }

    public void setBuyNum(Integer buyNum) {
        this.buyNum = buyNum;
    }

    /**
     * The rebate ratio is a Float while the rebate amount is a BigDecimal, and the bean does not
     * compute rebateMoney from rebate, buyPrice or buyNum. Whoever fills the bean must keep the
     * two consistent.
     */
    public Float getRebate() {
        return rebate;
    }

    public void setRebate(Float rebate) {
        this.rebate = rebate;
    }

    /**
     * BigDecimal is immutable, so handing out the stored reference cannot let a caller change this
     * bean's amount.
     */
    public BigDecimal getRebateMoney() {
        return rebateMoney;
    }

    public void setRebateMoney(BigDecimal rebateMoney) {
        this.rebateMoney = rebateMoney;
    }

    /**
     * isRebate and isEffect are Integer flags with no range enforced here, so any integer or null
     * can be stored.
     */
    public Integer getIsRebate() {
        return isRebate;
    }

    public void setIsRebate(Integer isRebate) {
        this.isRebate = isRebate;
    }

    public Integer getIsEffect() {
        return isEffect;
    }

    public void setIsEffect(Integer isEffect) {
        this.isEffect = isEffect;
    }

    public Integer getGiftCardStatus() {
        return giftCardStatus;
    }

    public void setGiftCardStatus(Integer giftCardStatus) {
        this.giftCardStatus = giftCardStatus;
    }

    public String getReceiverMobilePhone() {
        return receiverMobilePhone;
    }

    public void setReceiverMobilePhone(String receiverMobilePhone) {
        this.receiverMobilePhone = receiverMobilePhone;
    }

    public Integer getReceiverUserId() {
        return receiverUserId;
    }

    public void setReceiverUserId(Integer receiverUserId) {
        this.receiverUserId = receiverUserId;
    }

    public String getRandomCode() {
        return randomCode;
    }

    public void setRandomCode(String randomCode) {
        this.randomCode = randomCode;
    }

    public String getBrief() {
        return brief;
    }

    public void setBrief(String brief) {
        this.brief = brief;
    }

    /**
     * receiveDate and disableTime are raw Long values; no unit or ordering between them is checked
     * by this class.
     */
    public Long getReceiveDate() {
        return receiveDate;
    }

    public void setReceiveDate(Long receiveDate) {
        this.receiveDate = receiveDate;
    }

    public Long getDisableTime() {
        return disableTime;
    }

    public void setDisableTime(Long disableTime) {
        this.disableTime = disableTime;
    }
}
