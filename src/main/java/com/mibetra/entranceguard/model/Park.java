/*
 * Serializable bean holding four string values for a park record (an id, a park name, a manager
 * name and an allpark value), each read and written through a plain getter and setter with no
 * checks or defaults.
 */
package com.mibetra.entranceguard.model;

import java.io.Serializable;

public class Park implements Serializable{
	/**
	 * Explicit serialization id, so instances serialized earlier still deserialize against this
	 * class after compatible field changes.
	 */
	private static final long serialVersionUID = 1L;
	private String pid ;
	private String parkname;
	private String managername;
	private String allpark;
	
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
	public String getManagername() {
		return managername;
	}
	public void setManagername(String managername) {
		this.managername = managername;
	}
	public String getAllpark() {
		return allpark;
	}
	public void setAllpark(String allpark) {
		this.allpark = allpark;
	}
}
