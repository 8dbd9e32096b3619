/*
 * Holds one SdGoodAlbum with an SdGoodPage, where SdGoodAlbums holds a list of them beside its
 * page.
 */
package vip.shishuo.model;

/**
 * 优质专辑详情数据对象
 */

public class SdGoodAlbumDetails {
    private SdGoodAlbum sdGoodAlbum;
    private SdGoodPage page;

    public SdGoodAlbum getSdGoodAlbum() {
        return sdGoodAlbum;
    }

    public void setSdGoodAlbum(SdGoodAlbum sdGoodAlbum) {
        this.sdGoodAlbum = sdGoodAlbum;
    }

    public SdGoodPage getPage() {
        return page;
    }

    public void setPage(SdGoodPage page) {
        this.page = page;
    }
}
