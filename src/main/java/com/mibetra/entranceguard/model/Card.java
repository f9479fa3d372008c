/*
 * Serializable holder of a bound card's payment status, enabled state, phone number, user type and
 * payment amount, each kept as the raw string that was set.
 */
package com.mibetra.entranceguard.model;

import java.io.Serializable;

/** 绑定卡信息 */
public class Card implements Serializable {
	/**
	 * A fixed serial version keeps stored instances readable while the field layout stays
	 * compatible.
	 */
	private static final long serialVersionUID = 1L;
	/** 是否已缴费 */
	private String ispay;
	/** 是否启用 */
	private String isuse;
	/** 用户手机号 */
	private String usertel;
	/** 用户类型 */
	private String usertype;
	/** 缴费金额 */
	private String payment;

	public void setIspay(String ispay) {
		this.ispay = ispay;
	}

	public void setIsuse(String isuse) {
		this.isuse = isuse;
	}

	public void setUsertel(String usertel) {
		this.usertel = usertel;
	}

	public void setUsertype(String usertype) {
		this.usertype = usertype;
	}

	public void setPayment(String payment) {
		this.payment = payment;
	}
}
