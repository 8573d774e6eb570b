package com.torsavel.vcomic.model;

public class UserInfo {

	/**
	 * Every field starts null.
	 */
	public String token;

	public String avatarUrl;

	public String nickname;

}
