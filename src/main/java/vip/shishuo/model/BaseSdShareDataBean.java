/*
 * Wraps one SdShareData read from the shareModel key.
 */
package vip.shishuo.model;

public class BaseSdShareDataBean {
    private SdShareData shareModel;

    public SdShareData getShareModel() {
        return shareModel;
    }
}
