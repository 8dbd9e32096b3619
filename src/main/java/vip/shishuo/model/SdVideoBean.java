package vip.shishuo.model;

/**
 * Only named as the type of BaseHotBean.video; nothing reads its members.
 */
public class SdVideoBean {
}
