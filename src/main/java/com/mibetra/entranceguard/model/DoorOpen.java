/*
 * Serializable record of one door-open event: the door's ID and name, its parking-lot name, the
 * time as a preformatted String, and isvisitor, which HistoryAdapter treats as a visitor opening
 * only when it equals "1".
 */
package com.mibetra.entranceguard.model;

import java.io.Serializable;

/** 序列化 */
public class DoorOpen implements Serializable {
	private static final long serialVersionUID = 1L;
	/** 门禁ID **/
	private String doorID;
	/**
	 * Separate from doorID; setID's parameter is named iD, so the assignment needs no this.
	 */
	private String ID;
	/** 停车场名称 */
	private String parkname;
	/** 门禁名称 */
	private String doorName;
	/** 开门动作发生时间 */
	private String opentime;
	/** 是否访客开门 **/
	private String isvisitor;
	public String getID() {
		return ID;
	}
	public void setID(String iD) {
		ID = iD;
	}
	public String getDoorID() {
		return doorID;
	}
	public void setDoorID(String doorID) {
		this.doorID = doorID;
	}
	public String getDoorName() {
		return doorName;
	}
	public void setDoorName(String doorName) {
		this.doorName = doorName;
	}
	public String getOpentime() {
		return opentime;
	}
	public void setOpentime(String opentime) {
		this.opentime = opentime;
	}
	public String getIsvisitor() {
		return isvisitor;
	}
	public void setIsvisitor(String isvisitor) {
		this.isvisitor = isvisitor;
	}
	public String getParkname() {
		return parkname;
	}
	public void setParkname(String parkname) {
		this.parkname = parkname;
	}
}
