/*
 * Holds one paySn string, stored as given with no trimming.
 */
package vip.shishuo.model;

public class SdPaySn {

    private String paySn;

    public String getPaySn() {
        return paySn;
    }

    public void setPaySn(String paySn) {
        this.paySn = paySn;
    }
}
