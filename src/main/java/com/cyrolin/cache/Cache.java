package com.cyrolin.cache;

/**
 * Cache slot of the p2f test screen. PlayerActivity declares one and keeps it null; pages are
 * stored by the player itself (CartoonFileStore), so this type carries no members.
 */
public class Cache {

	public Cache() {
	}
}
