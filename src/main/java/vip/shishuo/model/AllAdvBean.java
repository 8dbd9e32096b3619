/*
 * Holds five lists of BannerBean, one for each slot, each reached through its own getter and
 * setter with no checks or copying.
 */
package vip.shishuo.model;

import java.util.List;

/**
 * Any list left unset stays null, so a caller must check it before iterating.
 */
public class AllAdvBean {

    /**
     * The accessor names copy the upper-case field names, so getHOME_PPT reads HOME_PPT; renaming
     * a field means renaming its pair of accessors too.
     */
    private List<BannerBean> HOME_PPT;
    private List<BannerBean> HOME_BOTTOM;
    private List<BannerBean> LISTEN_TOP;
    private List<BannerBean> HOME_TOP;
    private List<BannerBean> DISCOVER_TOP;

    public List<BannerBean> getHOME_PPT() {
        return HOME_PPT;
    }

    public void setHOME_PPT(List<BannerBean> HOME_PPT) {
        this.HOME_PPT = HOME_PPT;
    }

    public List<BannerBean> getHOME_BOTTOM() {
        return HOME_BOTTOM;
    }

    public void setHOME_BOTTOM(List<BannerBean> HOME_BOTTOM) {
        this.HOME_BOTTOM = HOME_BOTTOM;
    }

    public List<BannerBean> getLISTEN_TOP() {
        return LISTEN_TOP;
    }

    public void setLISTEN_TOP(List<BannerBean> LISTEN_TOP) {
        this.LISTEN_TOP = LISTEN_TOP;
    }

    public List<BannerBean> getHOME_TOP() {
        return HOME_TOP;
    }

    public void setHOME_TOP(List<BannerBean> HOME_TOP) {
        this.HOME_TOP = HOME_TOP;
    }

    public List<BannerBean> getDISCOVER_TOP() {
        return DISCOVER_TOP;
    }

    public void setDISCOVER_TOP(List<BannerBean> DISCOVER_TOP) {
        this.DISCOVER_TOP = DISCOVER_TOP;
    }
}
