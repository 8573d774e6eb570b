package com.torsavel.vcomic.util;

/**
 * A server's status reply: a code and its message.
 */
public class ResponseStatus {
	public int code;
	public String message;
}
