/*
 * Holds a list of SdGoodAlbum next to an SdGoodPage; the fields are independent, so nothing checks
 * the list size against the page.
 */
package vip.shishuo.model;

import java.util.List;

public class SdGoodAlbums {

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
