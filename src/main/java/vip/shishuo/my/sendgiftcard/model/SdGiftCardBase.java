/*
 * Wraps a list of album gift cards, storing and returning the very list reference it was given.
 */
package vip.shishuo.my.sendgiftcard.model;

import java.util.List;

import vip.shishuo.model.SdGoodAlbum;

public class SdGiftCardBase {
    private List<SdGoodAlbum> giftcards;

    public List<SdGoodAlbum> getGiftcards() {
        return giftcards;
    }

    public void setGiftcards(List<SdGoodAlbum> giftcards) {
        this.giftcards = giftcards;
    }
}
