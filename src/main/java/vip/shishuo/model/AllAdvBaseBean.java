/*
 * Wraps one AllAdvBean in its adv field, with a plain getter and setter.
 */
package vip.shishuo.model;

public class AllAdvBaseBean {
    private AllAdvBean adv;

    public AllAdvBean getAdv() {
        return adv;
    }

    public void setAdv(AllAdvBean adv) {
        this.adv = adv;
    }
}
