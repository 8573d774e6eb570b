// Stand-in for the Sina Weibo SDK's Oauth2AccessToken: an access token, its expiry time and the
// user id it belongs to.
package com.sina.weibo.sdk.auth;

public class Oauth2AccessToken {

	private String token = "";
	private long expiresTime;
	private String uid = "";

	public Oauth2AccessToken() {
	}

	/** expiresIn: seconds from now, as the sign-in returns it; "0" or null: no expiry. */
	public Oauth2AccessToken(String token, String expiresIn) {
		this.token = token;
		if (expiresIn != null && expiresIn.length() > 0 && !expiresIn.equals("0")) {
			expiresTime = System.currentTimeMillis() + Long.parseLong(expiresIn) * 1000L;
		}
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	/** Milliseconds since the epoch; 0: no expiry. */
	public long getExpiresTime() {
		return expiresTime;
	}

	public void setExpiresTime(long expiresTime) {
		this.expiresTime = expiresTime;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	/** A token is held and has not expired. */
	public boolean isSessionValid() {
		return token != null && token.length() > 0 && (expiresTime == 0 || System.currentTimeMillis() < expiresTime);
	}
}
