/*
 * Holds a list of SdGood with its SdGoodPage; nothing here checks the paging data against the
 * list.
 */
package vip.shishuo.model;

import java.util.List;

public class SdGoods {
	private List<SdGood> sdGoods;
	private SdGoodPage page;

	public List<SdGood> getSdGoods() {
		return sdGoods;
	}

	public void setSdGoods(List<SdGood> sdGoods) {
		this.sdGoods = sdGoods;
	}

	public SdGoodPage getPage() {
		return page;
	}

	public void setPage(SdGoodPage page) {
		this.page = page;
	}
}
