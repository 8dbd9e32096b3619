/*
 * Pairs a list of SdGoodAlbum with an SdGoodPage; it has the same shape as SdGoodAlbums, so the
 * two carry the same data under different type names.
 */
package vip.shishuo.model;

import java.util.List;

/**
 * 优质专辑数据bean
 */

public class GoodAlbumData {


    private List<SdGoodAlbum> sdGoodAlbum;
    private SdGoodPage page;

    public List<SdGoodAlbum> getSdGoodAlbum() {
        return sdGoodAlbum;
    }

    public void setSdGoodAlbum(List<SdGoodAlbum> sdGoodAlbum) {
        this.sdGoodAlbum = sdGoodAlbum;
    }

    public SdGoodPage getPage() {
        return page;
    }

    public void setPage(SdGoodPage page) {
        this.page = page;
    }
}
