/*
 * Carries one request's URL, body, headers, callback and flags into RequestManager.sendRequest,
 * where it also becomes the HttpRequest's tag so replies can reach the callback. Setting the post
 * data also picks the method: null gives GET and anything else gives POST, so a setMethod call
 * made before setPostData is overwritten.
 */
package com.torsavel.vcomic.model;

import com.torsavel.vcomic.callback.DataCallback;

import java.util.Hashtable;

/**
 * 请求 参数 封装
 */
public class RequestParams {
    // 请求地址
	private String url;
	private String method;
	private byte[] postData;
	// 接口名称
	public String apiName;
	/**
	 * Defaults to 3.
	 */
	public int priority = 3;
	// 请求Header
	private Hashtable headers, params;

    // 请求 回调
	private DataCallback callback;

	/**
	 * In RequestManager, 16 and 8 select special cache files and any other value uses the keyed
	 * cache.
	 */
	private int sourceType;
	/**
	 * In RequestManager, state 2 suppresses callbacks and state 1 suppresses caching the response.
	 */
	private int state;
	private boolean useCache;
	private boolean cancelled;

    /**
     * Leaves headers, params and method null and every flag false or 0.
     */
    public RequestParams() {
    }

    public RequestParams(String url, byte[] postData,DataCallback callback, int sourceType, int state, boolean useCache) {
    	this.url = url;
    	this.setCallback(callback);
    	this.setSourceType(sourceType);
    	this.setUseCache(useCache);
    	this.setPostData(postData);
    	this.setState(state);

        // The header and param tables exist only when this constructor is used.
        headers = new Hashtable();
        params = new Hashtable();
    }

    public Hashtable getHeaders() {
        return headers;
    }

    public void setSourceType(int sourceType) {
		this.sourceType = sourceType;
	}

	public void setCallback(DataCallback callback) {
		this.callback = callback;
	}

	public void setMethod(String method) {
		this.method = method;
	}

	public void setPostData(byte[] postData) {
		this.postData = postData;

		if(postData == null){
			setMethod("GET");
		} else {
			setMethod("POST");
		}
	}

	public String getUrl() {
		return url;
	}

	public void setState(int state) {
		this.state = state;
	}

	public void setUseCache(boolean useCache) {
		this.useCache = useCache;
	}

	public String getMethod() {
		return method;
	}

	public boolean getUseCache() {
		return useCache;
	}

	public byte[] getPostData() {
		return postData;
	}

	public DataCallback getCallback() {
		return callback;
	}

	public int getSourceType() {
		return sourceType;
	}

	public int getState() {
		return state;
	}

	public void setCancelled(boolean cancelled) {
		this.cancelled = cancelled;
	}
}
