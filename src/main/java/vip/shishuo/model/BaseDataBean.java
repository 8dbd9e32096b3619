/*
 * Wraps a list of SdGoodsCate in its data field, which stays null until set.
 */
package vip.shishuo.model;

import java.util.List;

public class BaseDataBean {
    private List<SdGoodsCate> data;

    public List<SdGoodsCate> getData() {
        return data;
    }

    public void setData(List<SdGoodsCate> data) {
        this.data = data;
    }
}
