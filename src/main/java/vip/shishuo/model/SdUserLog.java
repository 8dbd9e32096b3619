/*
 * Records one entry in a user's log: type, content text, money, lockMoney, score, the be* values,
 * time, IP, location and a paySn. It implements Serializable and has plain getters and setters;
 * only setLogIp and setPaySn change their input, by trimming it.
 */
package vip.shishuo.model;

import java.io.Serializable;

public class SdUserLog implements Serializable {
	private int id;
	private int userId;
	private int logType;
	private String logContent;
	private float money;
	private float lockMoney;
	private int score;
	/**
	 * logTime is an int while logTimeFormat is a separate String; setting one does not update the
	 * other.
	 */
	private int logTime;
	private String logIp;
	/**
	 * logLat and logLnt are boxed Double, so unlike the float and int fields they can be null;
	 * unboxing a null one into a double throws NullPointerException.
	 */
	private Double logLat;
	private Double logLnt;
	private float beMoney;
	private float beLockMoney;
	private int beScore;
	/**
	 * isDelete is an int, not a boolean, and no value is given a meaning here.
	 */
	private int isDelete;
	private String paySn;
	private String logTimeFormat;

	public String getLogTimeFormat() {
		return logTimeFormat;
	}

	public void setLogTimeFormat(String logTimeFormat) {
		this.logTimeFormat = logTimeFormat;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getUserId() {
		return userId;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

	public int getLogType() {
		return logType;
	}

	public void setLogType(int logType) {
		this.logType = logType;
	}

	public String getLogContent() {
		return logContent;
	}

	public void setLogContent(String logContent) {
		this.logContent = logContent;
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

	public int getScore() {
		return score;
	}

	public void setScore(int score) {
		this.score = score;
	}

	public int getLogTime() {
		return logTime;
	}

	public void setLogTime(int logTime) {
		this.logTime = logTime;
	}

	public String getLogIp() {
		return logIp;
	}

	public void setLogIp(String logIp) {
		// Trims surrounding whitespace; a null is kept as null.
		this.logIp = logIp == null ? null : logIp.trim();
	}

	public Double getLogLat() {
		return logLat;
	}

	public void setLogLat(Double logLat) {
		this.logLat = logLat;
	}

	public Double getLogLnt() {
		return logLnt;
	}

	public void setLogLnt(Double logLnt) {
		this.logLnt = logLnt;
	}

	public float getBeMoney() {
		return beMoney;
	}

	public void setBeMoney(float beMoney) {
		this.beMoney = beMoney;
	}

	public float getBeLockMoney() {
		return beLockMoney;
	}

	public void setBeLockMoney(float beLockMoney) {
		this.beLockMoney = beLockMoney;
	}

	public int getBeScore() {
		return beScore;
	}

	public void setBeScore(int beScore) {
		this.beScore = beScore;
	}

	public int getIsDelete() {
		return isDelete;
	}

	public void setIsDelete(int isDelete) {
		this.isDelete = isDelete;
	}

	public String getPaySn() {
		return paySn;
	}

	public void setPaySn(String paySn) {
		// Trims like setLogIp does, while SdPaySn stores its paySn untrimmed, so the same input
		// with blanks can end up different in the two classes.
		this.paySn = paySn == null ? null : paySn.trim();
	}
}
