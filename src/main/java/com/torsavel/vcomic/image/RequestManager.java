/*
 * Builds HTTP requests from RequestParams, submits them to a shared HttpLoader and routes replies
 * back to each params' DataCallback, caching response bodies in files along the way. sendRequest
 * first reads the file cache by sourceType and apiName and may deliver that copy. If the network
 * type allows, it then builds an HttpRequest with fixed and per-user headers and submits it with
 * this object as callback and the params as tag. The loader later calls onComplete, which sends
 * success to handleResponse for delivery and caching and sends failures to notifyStatus as
 * progress codes.
 */
package com.torsavel.vcomic.image;

import android.content.Context;
import android.util.Log;

import com.torsavel.common.AccountManager;
import com.torsavel.common.PrefsUtil;
import com.torsavel.vcomic.callback.DataCallback;
import com.torsavel.vcomic.config.AppConfig;
import com.torsavel.vcomic.model.RequestParams;
import com.torsavel.vcomic.model.UserAuthToken;
import com.torsavel.vcomic.util.AppHelper;
import com.torsavel.vcomic.util.ComicFileCache;
import com.torsavel.vcomic.util.DeviceInfo;
import com.torsavel.vcomic.util.UrlUtil;

import java.io.ByteArrayInputStream;
import java.io.UnsupportedEncodingException;

/** 请求管理类 (封装 网络请求 模块)
 */
public class RequestManager implements RequestCallback {

	// 网络请求 字符编码
	private static final String ENCODING = "UTF-8";
	/**
	 * Shared by all callers; created with HttpLoader(6, 5) by getInstance, or by sendRequest if it
	 * is still null.
	 */
	public static HttpLoader requestQueue;
	private static RequestManager instance;

	/**
	 * Static and overwritten on every getInstance call, so it holds the Context most recently
	 * passed in.
	 */
	private static Context context;
	private long lastResponseTime = 0;

	private RequestManager(Context context) {
		this.context = context;
	}



	/**
	 * Creates the instance and the loader on first use, and always replaces the static context
	 * with the argument.
	 */
	public static RequestManager getInstance(Context context){
		if (instance == null){
			instance = new RequestManager(context);
		}
		if (requestQueue == null){
			requestQueue = new HttpLoader(6, 5);
		}

		RequestManager.context = context;

		return instance;
	}

    /**
     * Decodes as UTF-8, falling back to the platform charset, and logs the text with note when
     * isLog is set; null or empty input returns null without logging.
     */
    private String bytesToString(byte [] bytes, String note, boolean isLog) {
        String data = null;

        if (bytes == null || bytes.length <= 0) {
            return null;
        }

        try {
            data = new String(bytes, ENCODING);
        } catch (UnsupportedEncodingException e) {
            data = new String(bytes);
        } finally {
            if (isLog)
                Log.e(TAG, note + ", >> 数据\n" + data);
        }
        return data;
    }

	@Override
	public void onError(HttpLoader synchronousQueue, HttpRequest item, Throwable throwable) {
    }

	private final void dispatchFailure(HttpRequest item, int code){
		notifyStatus(item, code);
	}

	@Override
	public void onData(HttpLoader synchronousQueue, HttpRequest item, byte[] data, byte invoke) {


	}
	/**
	 * 请求完成
	 */
	@Override
	public boolean onComplete(HttpLoader synchronousQueue, HttpRequest item,
			byte status, int total) {

		lastResponseTime = System.currentTimeMillis();

		// 处理回调
		if (status == 0){
			// Status 0 counts as success; 301 and 302 replies are dropped here, so their bodies
			// are neither delivered nor cached.
			if (item.getResponseCode() != 301 && item.getResponseCode() != 302){
				this.handleResponse(item, null);
			}

		} else {
			// Any non-zero status is reported as a progress code instead of data.
			this.dispatchFailure(item, status);
		}

		return false;
	}

	/**
	 * 通知回调
	 *
	 * @param item
	 * @param stat
	 */
	private void notifyStatus(HttpRequest item, int stat) {
		// The tag is the RequestParams passed to HttpRequest in sendRequest; callbacks are skipped
		// when its state is 2.
		Object obj = item.getTag();
		RequestParams rp = (RequestParams) obj;
		if (rp != null) {
			if (rp.getState() != 2) {
				DataCallback callback = rp.getCallback();
				if (callback != null) {
					int status = -1;

					// Status 1 becomes 4 when contentLength is positive and 3 otherwise, so status
					// 1 with length 0 gives 3; status 2 becomes 6; any other status returns
					// without a callback.
					switch (stat) {
						case 1:

							long total = item.contentLength;
							if (total > 0) {
								status = 4;
							} else {
								status = 3;
							}
							break;

						case 2:
							status = 6;
							break;

						default:
							return;
					}

					callback.onProgress(item, status);
				}
			}
		}
	}

	private static final String TAG="RequestManager";

	/**
	 * 根据网络类型获取请求模式
	 *
	 * @param context
	 * @return
	 */
	public static int getNetworkType(Context context){
		// Network type 0 or 4 gives MODE_DEFAULT, 3 gives MODE_PROXY and 1 gives MODE_TYPE_2; 2
		// and any other value give MODE_TYPE_3.
		int mode = (int) HttpRequest.MODE_DEFAULT;
		switch (AppHelper.getNetworkType(context)){
			case 0:
			case 4:
				mode = (int) HttpRequest.MODE_DEFAULT;
				break;
			case 3:
				mode = (int) HttpRequest.MODE_PROXY;
				break;
			case 1:
				mode = (int) HttpRequest.MODE_TYPE_2;
				break;
            case 2:
            default:
                mode = (int) HttpRequest.MODE_TYPE_3;
                break;
		}

		return mode;
	}
    /**
	 * 请求前 数据填充
	 */
	public void sendRequest( final RequestParams params, final String apiName){
			// Defaults to ignoreNO false, head false, submitFlag true and json false.
			sendRequest(params, apiName, false, false,true);
    }

	public void sendRequest( final RequestParams params, final String apiName, final boolean ignoreNO){
		// The argument named ignoreNO here is passed on as the json parameter, while ignoreNO
		// itself is false.
		sendRequest(params, apiName, false, false,true,ignoreNO);
	}
	public void sendRequest( final RequestParams params, final String apiName, final boolean ignoreNO,final boolean head,final boolean submitFlag){
		sendRequest(params, apiName, ignoreNO, head, submitFlag,false);
	}

	/**
	 * 将本地数据回调给请求方
	 */
	private void deliverCachedData(byte[] data, RequestParams params) {
		// Decodes with the platform charset, not ENCODING, and marks the params cancelled before
		// calling onEvent.
		String datas = new String(data);
		params.setCancelled(true);
		DataCallback cb = params.getCallback();
		if (cb != null) {
			cb.onEvent(params, datas);
		}
	}

	/**
	 * 请求前 数据填充
     *
	 * @param params
	 */
	public void sendRequest(final RequestParams params, final String apiName, final boolean ignoreNO,final boolean head,final boolean submitFlag,boolean json ){

		if (params != null) {
			params.apiName = apiName;

			// A body stream is built only for non-empty postData; otherwise the request is created
			// with a null body.
			ByteArrayInputStream bais = null;
			if (params.getPostData() != null && params.getPostData().length > 0) {
				bais = new ByteArrayInputStream(params.getPostData());
				String url = params.getUrl();
				bytesToString(params.getPostData(), "请求前填充POST数据，[URL:"+url+"],POST:", true);

			}
			byte[] result = null;
			// The cache is read only when ignoreNO is false and apiName is set: sourceType 16
			// reads a per-api file, 8 reads splash/gettitle.json, and any other value reads the
			// keyed cache using the useCache flag.
			if (!ignoreNO && apiName != null) {
				if (params.getSourceType() == 16) {
					result = ComicFileCache.readFile(ComicFileCache.getTcFile(params.apiName));
				} else if (params.getSourceType() == 8) {
					String fileName = "gettitle.json";
					result = ComicFileCache.readFile(ComicFileCache.getRootDir() + "splash/" + fileName);
				} else {
					result = ComicFileCache.readCacheBytes(apiName, params.getUseCache());
				}
			}

			// With json false, a cache hit ends the call here and nothing is sent; with json true
			// the request still goes out, and only search_hot gets the cached copy first.
			if (!json && !ignoreNO && result != null) {
				deliverCachedData(result, params);
			} else {
                // search_hot 先回调本地数据
                if (apiName != null && null != result && result.length != 0 && "search_hot".equals(apiName)) {
                    deliverCachedData(result, params);
                }
                //获取网络环境
				int connectType = AppHelper.getNetworkType(context);
				// Types 0 and 4 send nothing; the callback receives progress 2 for type 0 and -1
				// for type 4.
				if (connectType == 4 || connectType == 0) {

						//通知网络连接错误
						DataCallback callback = params.getCallback();
						int status = -1;
						if (connectType == 0) {
							status = 2;
						}
						if (callback != null) {
							callback.onProgress(params, status);
						}
				}else{
					// 设置请求模式
					if (connectType == 3) {
						// Only type 3 selects MODE_PROXY here, unlike getNetworkType; the choice
						// is stored in the static AppConfig.channelType.
						AppConfig.channelType = HttpRequest.MODE_PROXY;
					} else {
						AppConfig.channelType = HttpRequest.MODE_DEFAULT;
					}
					// 请求地址
					String url = UrlUtil.toAbsoluteUrl(params.getUrl());
                    UserAuthToken authToken = AccountManager.getAuthToken(context);
                    String deviceToken = PrefsUtil.getString(context, "device_token");
                    DeviceInfo deviceInfo = DeviceInfo.getInstance(context);

					// this becomes the request's callback, and params its tag, which notifyStatus,
					// handleResponse and onStatus read back.
					HttpRequest request = new HttpRequest(url, params.getMethod(), this,
							null, bais, params, (byte) 0, true,
							AppConfig.channelType, "x-online-host", "10.0.0.172", 80);

					// 添加请求头
					request.addHeaders(params.getHeaders());
					request.addHeader("referer", "comic.example");
					request.addHeader("source", AppConfig.appCode);
					request.addHeader("phone-mark", deviceInfo.getDeviceId());
					request.addHeader("app-version", AppConfig.appVersion);
					request.addHeader("app-platform", AppConfig.platform);
					request.addHeader("app-identifier", deviceInfo.getDeviceId());
                    if (null != authToken) {
                        request.addHeader("uid", authToken.getUid());
                    }
                    if (null != deviceToken) {

						request.addHeader("app-devicetoken", deviceToken);
					}
					request.setAcceptGzip(false);

						// 异步任务提交队列
					if (requestQueue == null) {
						requestQueue = new HttpLoader(6,5);
					}

					requestQueue.submit(request, head, submitFlag);
				}
			}
		}
	}
	
	/**
	 * 请求回来 处理数据
	 * @param item
	 * @param res
	 */
	public final void handleResponse(HttpRequest item, Object res) {
			Object obj = item.getTag();

		if (item != null){
            byte[] result = item.getData();
			bytesToString(result, "请求回来处理数据-[URL："+item.getUrl()+"] 数据：", true);
		}

		RequestParams rp = (RequestParams) obj;
		if (rp != null) {
			// State 2 skips the callback; state 1 skips caching below.
			if (rp.getState() != 2){
			    rp.getCallback().onEvent(rp, item);
            }


			boolean isHttps=rp.getState()==1;
			if(!isHttps){
				// Each write mirrors the read in sendRequest; for sourceType 8, a failed root-dir
				// write falls back to an internal file of the same name.
				if (rp.getSourceType() == 16){
					ComicFileCache.writeCacheFile(ComicFileCache.getTcFile(rp.apiName), item.getData());
				}else if (rp.getSourceType() == 8){
					String fileName = "gettitle.json";
					if(!ComicFileCache.writeCacheFile(ComicFileCache.getRootDir() + "splash/" + fileName, item.getData())){
						ComicFileCache.writeInternalFile(context, item.getData(), fileName);
					}
				}else{
					saveData(rp.apiName, item.getData(), rp.getUseCache());
				}
			}
		}
	}

	/**
	 * Keys starting with tc_ go to saveTcFile whatever the content. Other keys are stored only if
	 * the body decodes to non-empty text not starting with <!DOCTYPE or <html>. A null key stores
	 * nothing.
	 */
	public final void saveData(String key, byte[] value, boolean override){
		String content = bytesToString(value, ">> 存储数据 >> ", false);
		if (key != null){
			if (key.startsWith("tc_")){
				ComicFileCache.getInstance(context).saveTcFile(key, value);
			} else if(content != null && !( content.startsWith("<!DOCTYPE")|| content.startsWith("<html>")) ) {
				ComicFileCache.getInstance(context).saveCacheFile(key, value, override);
			}
		}
	}

	@Override
	public boolean onStatus(HttpLoader loader, HttpRequest item, byte status) {
		Object obj = item.getTag();
		RequestParams rp = (RequestParams)obj;
		if(rp != null){

			DataCallback callback = rp.getCallback();
			if(callback != null){
				callback.onComplete(item);
			}
		}

		return true;
	}


}
