package vip.shishuo.my.shareforgift.model;

import java.util.List;

import vip.shishuo.model.BannerBean;

//Entity Model that wrapper a List<Banner> as field ,Schema like {"adv":[{...},{...}...]}
public class BaseAdvBeans {
    /**
     * Stays null until setAdv is called; the given list is stored as is, not copied.
     */
    List<BannerBean> adv;

    public List<BannerBean> getAdv() {
        return adv;
    }

    public void setAdv(List<BannerBean> adv) {
        this.adv = adv;
    }
}
