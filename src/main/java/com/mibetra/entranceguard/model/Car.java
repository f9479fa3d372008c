/*
 * Plain serializable record of one parking visit: plate, entry and exit times, image URL, serial
 * number, fee due, in/out status, monthly-pass info, payment mode, and the parking lot's account
 * and name. Every value except the int in_or_out is a String, so times and amounts arrive already
 * formatted; nothing here parses or checks them, and each getter and setter only reads or writes
 * its field.
 */
package com.mibetra.entranceguard.model;

import java.io.Serializable;

/** 序列化 */
public class Car implements Serializable {
	/**
	 * Fixed serialization version id; it must match on both the writing and the reading side, or
	 * deserialization fails.
	 */
	private static final long serialVersionUID = 1L;
	/** 车牌 */
	private String chepai;
	/** 入场时间 */
	private String intime;
	/** 图片URL */
	private String imageURL ;
	/** 流水号*/
	private String serialnumber ;
	/** 出场时间 */
	private String outtime;
	/** 应收款 */
	private String fee ;
	/** 进出状态 */
	private int in_or_out ;
	private String state;
	/**包月信息**/
	private String monthpay ;

	public String getChepai() {
		return chepai;
	}
	public void setChepai(String chepai) {
		this.chepai = chepai;
	}
	public String getIntime() {
		return intime;
	}
	public void setIntime(String intime) {
		this.intime = intime;
	}
	public String getImageURL() {
		return imageURL;
	}
	public void setImageURL(String imageURL) {
		this.imageURL = imageURL;
	}
	public String getSerialnumber() {
		return serialnumber;
	}
	public void setSerialnumber(String serialnumber) {
		this.serialnumber = serialnumber;
	}
	public String getOuttime() {
		return outtime;
	}
	public void setOuttime(String outtime) {
		this.outtime = outtime;
	}
	public String getFee() {
		return fee;
	}
	public void setFee(String fee) {
		this.fee = fee;
	}
	public int getIn_or_out() {
		return in_or_out;
	}
	public void setIn_or_out(int in_or_out) {
		this.in_or_out = in_or_out;
	}
	public String getState() {
		return state;
	}
	public void setState(String state) {
		this.state = state;
	}
	public String getMonthpay() {
		return monthpay;
	}
	public void setMonthpay(String monthpay) {
		this.monthpay = monthpay;
	}
	/**
	 * The paymode field these accessors use is declared further down, which Java allows anywhere
	 * in the class body.
	 */
	public String getPaymode() {
		return paymode;
	}
	public void setPaymode(String paymode) {
		this.paymode = paymode;
	}
	/** 支付方式 */
	private String paymode;
	/** 停车场账号 */
	private String pid;
	/** 停车场名称 */
	private String parkname;
	public String getPid() {
		return pid;
	}
	public void setPid(String pid) {
		this.pid = pid;
	}
	public String getParkname() {
		return parkname;
	}
	public void setParkname(String parkname) {
		this.parkname = parkname;
	}
}
