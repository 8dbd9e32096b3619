/*
 * Wraps a list of SdGoodsCate; the public field declared after its accessors is the one they read
 * and write.
 */
package vip.shishuo.model;

import java.util.List;

/**
 * 优质fragment包含的数据
 */

public class GoodCateData {

    public List<SdGoodsCate> getData() {
        return data;
    }

    public void setData(List<SdGoodsCate> data) {
        this.data = data;
    }

    public List<SdGoodsCate> data;


}
