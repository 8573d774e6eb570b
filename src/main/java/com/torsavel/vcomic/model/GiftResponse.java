/*
 * Plain string fields filled from a ticket response. Any field the response lacks stays null.
 */
package com.torsavel.vcomic.model;

/**
 * 投月票、催更票的返回结果
 */
public class GiftResponse {
	public String message;
	public String nowTicket;
	public String code;
	public String preTicket;
	public String type;
	public String ticket;
	public String vipUrl;
	public String vipStatus;
}
