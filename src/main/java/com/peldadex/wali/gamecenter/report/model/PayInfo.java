/*
 * Plain mutable holder of three public string fields for payment data.
 */
package com.peldadex.wali.gamecenter.report.model;

public class PayInfo {
	/**
	 * 支付类型
	 */
	public String type;
	/**
	 * 开发者自己订单的ID
	 */
	public String orderId;
	/**
	 * 支付的ID
	 */
	public String payId;
}
