/*
 * Holds three public strings, type, avatarUrl and nickname, each null until set.
 */
package com.torsavel.vcomic.model;

public class UserInfo {

	public String type;

	public String avatarUrl;

	public String nickname;

}
