/*
 * Serializable per-day takings record: a day string plus the daymoney, daycash and daymobilepay
 * amounts, all kept as Strings with plain getters and setters and no parsing or cross-checks
 * between the amounts.
 */
package com.mibetra.entranceguard.model;

import java.io.Serializable;

/** 序列化 */
public class DayFee implements Serializable {
	private static final long serialVersionUID = 1L;
	private String day;//日期
	private String daymoney;
	private String daycash;
	private String daymobilepay;
	public String getDay() {
		return day;
	}
	public void setDay(String day) {
		this.day = day;
	}
	public String getDaymoney() {
		return daymoney;
	}
	public void setDaymoney(String daymoney) {
		this.daymoney = daymoney;
	}
	public String getDaycash() {
		return daycash;
	}
	public void setDaycash(String daycash) {
		this.daycash = daycash;
	}
	public String getDaymobilepay() {
		return daymobilepay;
	}
	public void setDaymobilepay(String daymobilepay) {
		this.daymobilepay = daymobilepay;
	}
}
