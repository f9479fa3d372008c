/*
 * Serializable description of one access-controlled door shown in the door lists: identity and
 * parking-lot fields, key and device data used to open it, and mutable UI state. The list adapters
 * read doorname, parkname and doorstatue to render each row, use deviceID when asking the
 * Bluetooth service to connect, and set iscontected after that request; ComparatorLevel orders
 * doors by level.
 */
package com.mibetra.entranceguard.model;

import java.io.Serializable;

/** 序列化 */
public class Door implements Serializable {
	private static final long serialVersionUID = 1L;
	/** 门禁ID **/
	private String doorID;
	/** 门禁名称 */
	private String doorname;
	/** 停车场名称 */
	private String parkname;
	/** 停车场账号 */
	private String pid;
	/**
	 * Key string kept as-is; nothing here decodes or validates it.
	 */
	private String doorkeys;
	/** 设备ID */
	private String deviceID;
	/**
	 * Held as a plain String with get/set only; no logic here reads it.
	 */
	private String wifiKey;
	/** 有效期（访客） */
	private String endDate;
	/** 级别 **/
	private int level;
	/** 门禁状态 1-处于可开门的范围之内*/
	private int doorstatue;
	/** 开门是否有效 */
	private boolean isDisalbed;
	/** 是否点击过 */
	private boolean iscontected;
	public String getDoorID() {
		return doorID;
	}
	public void setDoorID(String doorID) {
		this.doorID = doorID;
	}
	public String getDoorname() {
		return doorname;
	}
	public void setDoorname(String doorname) {
		this.doorname = doorname;
	}
	public String getDoorkeys() {
		return doorkeys;
	}
	public void setDoorkeys(String doorkeys) {
		this.doorkeys = doorkeys;
	}
	/**
	 * Adapters compare this only against 1; any other value is rendered as out of range.
	 */
	public int getDoorstatue() {
		return doorstatue;
	}
	public void setDoorstatue(int doorstatue) {
		this.doorstatue = doorstatue;
	}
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
	public boolean isIscontected() {
		return iscontected;
	}
	public void setIscontected(boolean iscontected) {
		this.iscontected = iscontected;
	}
	/**
	 * FangkeDoorListAdapter enables the open button only when this returns true and shows the row
	 * as expired otherwise.
	 */
	public boolean isDisalbed() {
		return isDisalbed;
	}
	public void setDisalbed(boolean isDisalbed) {
		this.isDisalbed = isDisalbed;
	}
	public int getLevel() {
		return level;
	}
	public void setLevel(int level) {
		this.level = level;
	}
	public String getDeviceID() {
		return deviceID;
	}
	public void setDeviceID(String deviceID) {
		this.deviceID = deviceID;
	}
	public String getEndDate() {
		return endDate;
	}
	public void setEndDate(String endDate) {
		this.endDate = endDate;
	}
	public String getWifiKey() {
		return wifiKey;
	}
	public void setWifiKey(String wifiKey) {
		this.wifiKey = wifiKey;
	}
	
}
