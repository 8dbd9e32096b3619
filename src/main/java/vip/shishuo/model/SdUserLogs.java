/*
 * Holds a list of SdUserLog with its SdGoodPage, the same pair SdUserEarn carries but without the
 * earnings totals.
 */
package vip.shishuo.model;

import java.util.List;

public class SdUserLogs {
	private List<SdUserLog> sdUserLog;
	private SdGoodPage page;

	public List<SdUserLog> getSdUserLog() {
		return sdUserLog;
	}

	public void setSdUserLog(List<SdUserLog> sdUserLog) {
		this.sdUserLog = sdUserLog;
	}

	public SdGoodPage getPage() {
		return page;
	}

	public void setPage(SdGoodPage page) {
		this.page = page;
	}
}
