/*
 * Sums up a user's earnings: money and lockMoney as floats, week, month and yesterday income as
 * Strings, plus a list of SdUserLog entries with an SdGoodPage for paging that list.
 */
package vip.shishuo.model;

import java.util.List;

public class SdUserEarn {
	// 金额总收入
	private float money;
	private float lockMoney;

	/**
	 * The period incomes are Strings, not floats like money, so parse them before adding them
	 * together.
	 */
	private String incomeByWeek;
	private String incomeByMonth;
	private String incomeByYesterday;
	private List<SdUserLog> sdUserLog;

	public List<SdUserLog> getSdUserLog() {
		return sdUserLog;
	}

	public float getMoney() {
		return money;
	}

	public void setMoney(float money) {
		this.money = money;
	}

	public float getLockMoney() {
		return lockMoney;
	}

	public void setLockMoney(float lockMoney) {
		this.lockMoney = lockMoney;
	}

	public String getIncomeByWeek() {
		return incomeByWeek;
	}

	public void setIncomeByWeek(String incomeByWeek) {
		this.incomeByWeek = incomeByWeek;
	}

	public String getIncomeByMonth() {
		return incomeByMonth;
	}

	public void setIncomeByMonth(String incomeByMonth) {
		this.incomeByMonth = incomeByMonth;
	}

	public String getIncomeByYesterday() {
		return incomeByYesterday;
	}

	public void setIncomeByYesterday(String incomeByYesterday) {
		this.incomeByYesterday = incomeByYesterday;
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

	/**
	 * Declared last, but an ordinary field like the rest; getPage and setPage above read and write
	 * it.
	 */
	private SdGoodPage page;

}
