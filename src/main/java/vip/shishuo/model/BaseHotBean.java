/*
 * Pairs a list of SdGoodsCate with one SdVideoBean; the two fields are independent, and each stays
 * null until set.
 */
package vip.shishuo.model;

import java.util.List;

public class BaseHotBean {
    private List<SdGoodsCate> data;
    private SdVideoBean video;

    public List<SdGoodsCate> getData() {
        return data;
    }

    public void setData(List<SdGoodsCate> data) {
        this.data = data;
    }

    public SdVideoBean getVideo() {
        return video;
    }

    public void setVideo(SdVideoBean video) {
        this.video = video;
    }
}
