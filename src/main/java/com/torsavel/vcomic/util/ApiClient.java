/*
 * Builds request URLs and form bodies for the comic service, submits them through RequestManager
 * with this object as the callback, and passes results to an ApiListener on the main thread. Every
 * result ends as a Message posted to ApiHandler. Its what value (40, 41 or 42) selects onFailure,
 * onSuccess or onEmpty, and its arg1 carries a code. Raw responses enter through onEvent and are
 * decoded there. A body that starts with "{" goes to a RequestTask worker thread; any other body
 * goes straight to onResult. Generic requests depend on state set first: setUrl, setRequestType
 * and putParam feed requestPage, which builds the body from the shared params map.
 */
package com.torsavel.vcomic.util;

import android.content.Context;
import android.os.Message;

import com.torsavel.common.AccountManager;
import com.torsavel.vcomic.callback.DataCallback;
import com.torsavel.vcomic.config.AppConfig;
import com.torsavel.vcomic.image.HttpRequest;
import com.torsavel.vcomic.image.RequestManager;
import com.torsavel.vcomic.model.RequestParams;
import com.torsavel.vcomic.model.UserAuthToken;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ApiClient
        implements DataCallback, ReaderCallback {
    /**
     * ApiHandler reads this field directly, and a null listener silently drops every result.
     */
    ApiListener listener;
    /**
     * The two-argument constructor sets this to 1001, and here it is only read back through
     * getApiCode.
     */
    private int apiCode = 1001;
    /**
     * These three what codes must stay equal to the case labels 40, 41 and 42 in
     * ApiHandler.handleMessage, or messages will be ignored.
     */
    private final int failureWhat = 40;
    private final int successWhat = 41;
    private final int emptyWhat = 42;
    private Context context;
    private int requestType;
    private String url;
    private Object data;
    private String pageName;
    private boolean pending = false;
    /**
     * Request fields shared by putParam, getParam, ensureUid, fillPhoneMark and buildBody. Nothing
     * here clears the map, so keys from one request stay for the next request on the same client.
     */
    private HashMap params = new HashMap();
    private ApiHandler handler;
    private boolean cacheEnabled = true;
    private boolean autoRetry = true;
    private String responseBody;
    private boolean loadingShown = false;

    public ApiClient(Context context, ApiListener listener) {
        this(context, listener, 1001);
    }

    public ApiClient(Context context, ApiListener listener, int apiCode) {
        // The handler is bound to the context's main looper, so listener callbacks run on the main
        // thread even when sendSuccess, sendEmpty or onResult is called from a RequestTask worker.
        this.handler = new ApiHandler(this, context);
        this.apiCode = apiCode;
        this.context = context;
        this.listener = listener;
    }

    // Non-JSON responses are delivered directly; JSON responses are parsed on a worker thread.
    private void handleResponse(String body, RequestParams request) {
        // The source type defaults to 1 when no request accompanies the body, and it travels as
        // arg1 or to the parser.
        int sourceType = 1;
        if (request != null) sourceType = request.getSourceType();
        // A non-JSON body such as "OK" reaches onResult and so the listener's onFailure. When both
        // request and body are null, or the request is null and the body starts with "{", nothing
        // is sent at all.
        if ((body != null) && (!body.startsWith("{")))
            onResult(body, sourceType);
        else if (request != null) {
            if (body != null) {
                RequestTask task = new RequestTask(this, body, sourceType);
                new Thread(task).start();
            } else {
                sendEmpty(sourceType);
            }
        }
    }

    /**
     * Posts what 41, which ApiHandler turns into listener.onSuccess(owner, result, code).
     */
    private void sendSuccess(Object result, int code) {
        Message message = new Message();
        message.obj = result;
        message.arg1 = code;
        message.what = successWhat;
        this.handler.sendMessage(message);
    }

    private void sendEmpty(int code) {
        Message message = new Message();
        message.arg1 = code;
        message.what = emptyWhat;
        this.handler.sendMessage(message);
    }

    /**
     * Form-encodes in UTF-8, so a space becomes "+" and "&" becomes "%26". It returns null only if
     * UTF-8 is unsupported.
     */
    private String encode(String value) {
        String encoded = null;
        try {
            encoded = URLEncoder.encode(value, "UTF-8");
            return encoded;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return encoded;
    }

    /**
     * Adds "uid" only when none of "uid", "userid" or "sina_user_id" is already in params. For
     * example, a caller that set userid=7 gets no extra uid; with none of them set, uid becomes
     * getUid(), which is "0" when logged out.
     */
    private void ensureUid() {
        String str = "uid";
        Object value = this.params.get(str);
        if (value == null) {
            str = "userid";
            value = this.params.get(str);
        }
        if (value == null) {
            str = "sina_user_id";
            value = this.params.get(str);
        }
        if (value == null) {
            str = getUid();
            this.params.put("uid", str);
        }
    }

    private String fillPhoneMark() {
        // The same phone mark is written under both "uuid" and "phone_mark", replacing any value
        // the caller put there.
        DeviceInfo deviceInfo = DeviceInfo.getInstance(this.context);
        HashMap map = this.params;
        String phoneMark = deviceInfo.getPhoneMark();
        map.put("uuid", phoneMark);
        map.put("phone_mark", phoneMark);
        return phoneMark;
    }

    /**
     * Builds a fixed body that ignores params, with values not URL-encoded: for example
     * "uid=0&phone_mark=<mark>&source=<appCode>". The bytes use the platform default charset.
     */
    private byte[] buildCommonParams() {
        StringBuffer body = new StringBuffer();
        String uid = getUid();
        String phoneMark = DeviceInfo.getInstance(this.context).getPhoneMark();
        String source = AppConfig.appCode;
        body.append("uid=").append(uid).append("&phone_mark=").append(phoneMark).append("&source=").append(source);
        return body.toString().getBytes();
    }

    /**
     * Returns defaultValue when the key is absent.
     */
    public String getParam(String key, String defaultValue) {
        if ((this.params != null) && (this.params.containsKey(key)))
            defaultValue = (String) this.params.get(key);
        return defaultValue;
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onProgress(int progress) {
        // A progress value is reported as an empty result, so the listener's onEmpty receives the
        // progress number as its code.
        sendEmpty(progress);
    }

    public void fetchHistory(int pageSize, int offset) {
        String userId = AccountManager.getUserId(this.context);
        // With no stored user id, no request is made and the listener is never called.
        if (userId != null) {
            String address = "http://comics.example/data_api/my/history/" + userId + "/" + pageSize + "/" + offset + "/" + DeviceInfo.getInstance(this.context).getPhoneMark() + "/" + AppConfig.appCode;
            RequestParams request = new RequestParams(address, null, this, 7, 1, false);
            RequestManager.getInstance(this.context).sendRequest(request, null);
        }
    }

    public void fetchMidList(int count, int offset, String lastMid) {
        StringBuffer prefix = new StringBuffer("http://comics.example/wx/get_mid_norepeat/").append(count).append("/").append(offset);
        String address = prefix.toString() + getCommonSuffix();
        // A trailing last-mid segment is added only for a real value. For example, "" or the
        // literal string "null" leaves the URL as .../count/offset/uid/mark/source.
        if ((lastMid != null) && (lastMid.length() != 0) && (!lastMid.equals("null")))
            address = address + "/" + lastMid;
        RequestParams request = new RequestParams(address, null, this, 26, 0, false);
        RequestManager.getInstance(this.context).sendRequest(request, null);
    }

    public void fetchAllCategories(int count, String offset) {
        String address = "http://comics.example/wx/all_cate/" + count + "/" + offset;
        RequestParams request = new RequestParams(address + getCommonSuffix(), null, this, 10, 0, false);
        RequestManager.getInstance(this.context).sendRequest(request, null);
    }

    @Override
    public void onEvent(RequestParams request, Object event) {
        try
        {
            // An HttpRequest payload is decoded from UTF-8 bytes and a String is used as is.
            // Anything else, including null, is reported as a success with code 5.
            if ((event != null) && ((event instanceof HttpRequest))) {
                HttpRequest httpRequest = (HttpRequest) event;
                if (httpRequest != null) handleResponse(StringUtils.bytesToUtf8String(httpRequest.getData()), request);
            } else if ((event != null) && ((event instanceof String))) {
                handleResponse((String) event, request);
            } else {
                sendSuccess(event, 5);
            }
            return;
        } catch (Exception e) {
            // Any exception while handling the response also ends as onSuccess with the raw event
            // and code 5, so the listener still gets a callback.
            sendSuccess(event, 5);
        }
    }

    @Override
    public void onComplete(Object result) {
    }

    @Override
    public void onResult(Object result, int code) {
        // A non-null result is posted as what 40, which reaches listener.onFailure; a null result
        // becomes onEmpty with the same code.
        if (result != null) {
            Message message = new Message();
            message.obj = result;
            message.arg1 = code;
            message.what = failureWhat;
            this.handler.sendMessage(message);
        } else {
            sendEmpty(code);
        }
    }

    public void setPageName(String pageName) {
        this.pageName = pageName;
    }

    public void fetchComments(String comicId, int page, int pageSize) {
        String uid = getUid();
        StringBuffer address = new StringBuffer("http://comics.example/wx/getComicCommentListHtml/");
        // Unlike getCommonSuffix, this path puts the app code before the phone mark and fixes the
        // sort segment to "create_time/1".
        address.append(uid).append("/").append(comicId).append("/").append(page).append("/").append(pageSize).append("/create_time/1").append("/").append(AppConfig.appCode).append("/").append(DeviceInfo.getInstance(this.context).getPhoneMark());
        RequestParams request = new RequestParams(address.toString(), null, this, 22, 1, false);
        RequestManager.getInstance(this.context).sendRequest(request, null);
    }

    public void bookshelfAction(String token, String comicId, int action) {
        StringBuffer address = new StringBuffer("http://comics.example/wx/bookshelf_action");
        address.append("/").append(token).append("/").append(comicId).append("/").append(action).append("/").append(AppConfig.appCode).append("/").append(DeviceInfo.getInstance(this.context).getPhoneMark());
        RequestParams request = new RequestParams(address.toString(), null, this, 19, 1, false);
        RequestManager.getInstance(this.context).sendRequest(request, null);
    }

    public void searchComics(String keyword, String pageIndex, int count, int offset) {
        StringBuffer address = new StringBuffer("http://comics.example/wx/s_c/").append(keyword).append("/").append(pageIndex).append("/").append(count).append("/").append(offset);
        RequestParams request = new RequestParams(address.toString() + getCommonSuffix(), null, this, 5, 1, false);
        RequestManager.getInstance(this.context).sendRequest(request, null);
    }

    public void reportReadProgress(String readerId, String comicId, String chapterId) {
        StringBuffer body = new StringBuffer();
        // The readerid pair is left out entirely when readerId is null, so the body then starts
        // with "comicid=".
        if (readerId != null) body.append("readerid=").append(readerId).append("&");
        body.append("comicid=").append(comicId).append("&chapterid=").append(chapterId).append("&cat=").append(1).append("&phone_mark=").append(DeviceInfo.getInstance(this.context).getPhoneMark()).append("&source=").append(AppConfig.appCode);
        RequestParams request = new RequestParams("http://comics.example/wx/beginAndEnd", body.toString().getBytes(), this, 27, 1, false);
        RequestManager.getInstance(this.context).sendRequest(request, null, false, false, true);
    }

    public void fetchCategoryList(String sectionId, String count, String offset, int requestType) {
        String address = "http://comics.example/wx/men/" + sectionId + "/" + count + "/" + offset + getCommonSuffix();
        // The request type comes from the caller, so several category screens can share this
        // endpoint and still tell their responses apart.
        RequestParams request = new RequestParams(address, null, this, requestType, 0, false);
        RequestManager.getInstance(this.context).sendRequest(request, null);
    }

    public void deleteHistory(ArrayList comicIds) {
        // An empty list still sends {"list":[]}.
        JSONObject json = new JSONObject();
        JSONArray ids = new JSONArray();
        for (int i = 0; i < comicIds.size(); i++) {
            ids.put(comicIds.get(i));
        }
        try {
            json.put("list", ids);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String idsJson = json.toString();
        // The JSON id list is kept in responseBody, where a caller can read it back with
        // getResponseBody after the request.
        setResponseBody(idsJson);
        String uid = getUid();
        // The JSON text goes into the form body without URL encoding, unlike the values in
        // buildBody.
        StringBuffer body = new StringBuffer().append("comic_id=").append(idsJson);
        body.append("&uid=").append(uid);
        String phoneMark = DeviceInfo.getInstance(this.context).getPhoneMark();
        body.append("&phone_mark=").append(phoneMark);
        RequestParams request = new RequestParams("http://comics.example/wx/del_history", body.toString().getBytes(), this, 49, 0, false);
        RequestManager.getInstance(this.context).sendRequest(request, null);
    }

    public void setCacheEnabled(boolean cacheEnabled) {
        this.cacheEnabled = cacheEnabled;
    }

    public void requestData(boolean withUid, String apiName) {
        requestPage(withUid, apiName, false);
    }

    /**
     * With isVote true, the setout request type is 34 for "red" and 35 for "black".
     * Otherwise add_ticket uses 23 for "1" and 24 for "2". Any other type string keeps request
     * type 1.
     */
    public void sendTicket(boolean isVote, String uid, String comicId, String type) {
        int requestType = 1;
        String address = null;
        StringBuffer body = new StringBuffer();
        // The uid comes from the argument rather than from getUid, so callers choose which user is
        // charged.
        body.append("uid=").append(uid);
        if (isVote) {
            address = "http://comics.example/wx/setout";
            if ("red".equals(type))
                requestType = 34;
            else if ("black".equals(type))
                requestType = 35;
            body.append("&id=").append(comicId).append("&type=").append(type);
        } else {
            address = "http://comics.example/wx/add_ticket";
            if ("1".equals(type))
                requestType = 23;
            else if ("2".equals(type))
                requestType = 24;
            // add_ticket always sends ticket_count=1 and uses the field names comic_id and types,
            // while setout uses id and type.
            body.append("&comic_id=").append(comicId).append("&types=").append(type).append("&ticket_count=1");
        }
        if (address == null) return;
        RequestParams request = new RequestParams(address, body.toString().getBytes(), this, requestType, 1, false);
        RequestManager.getInstance(this.context).sendRequest(request, null, false, false, true);
    }

    /**
     * Source type is 0 when apiName is given and 1 otherwise. For request type 2 the last
     * RequestParams flag is true and the caller's ignoreCache is overridden: false on page
     * ComicPlay, true on any other page. Other types pass false and keep ignoreCache.
     */
    public void requestPage(boolean withUid, String apiName, boolean ignoreCache) {
        int sourceType;
        if (apiName != null) sourceType = 0;
        else sourceType = 1;
        boolean useCache;
        if (this.requestType == 2) {
            if ("ComicPlay".equals(getPageName())) {
                useCache = true;
                ignoreCache = false;
            } else if ("ComicInit".equals(getPageName())) {
                useCache = true;
                ignoreCache = true;
            } else {
                useCache = true;
                ignoreCache = true;
            }
        } else {
            useCache = false;
        }
        // setUrl and setRequestType must be called first. buildBody also writes phone mark, source
        // and app_version into params as a side effect.
        RequestParams request = new RequestParams(this.url, buildBody(withUid), this, this.requestType, sourceType, useCache);
        RequestManager.getInstance(this.context).sendRequest(request, apiName, ignoreCache, false, true, false);
    }

    @Override
    public void onProgress(Object result, int code) {
        // Progress callbacks carrying a result are delivered as onSuccess with the given code.
        sendSuccess(result, code);
    }

    @Override
    public void initManagers() {
    }

    public void setRequestType(int requestType) {
        this.requestType = requestType;
    }

    public void setData(Object data) {
        this.data = data;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void fetchContent(String categoryId, int count, int offset) {
        String address = "http://comics.example/wx/con/" + categoryId + "/" + count + "/" + offset;
        RequestParams request = new RequestParams(address + getCommonSuffix(), null, this, 32, 0, false);
        RequestManager.getInstance(this.context).sendRequest(request, null, true, true, true);
    }

    public void putParam(String key, String value) {
        // A null key or value is ignored without notice, and a repeated key replaces the earlier
        // value.
        if ((key != null) && (value != null))
            this.params.put(key, value);
    }

    public void setAutoRetry(boolean autoRetry) {
        this.autoRetry = autoRetry;
    }

    public int getApiCode() {
        return this.apiCode;
    }

    public void setResponseBody(String responseBody) {
        this.responseBody = responseBody;
    }

    public void setPending(boolean pending) {
        this.pending = pending;
    }

    public String getPageName() {
        return this.pageName;
    }

    public byte[] buildBody(boolean withUid) {
        // The phone mark, source and app_version are written on every call, so they are always
        // present and always current.
        if (withUid) ensureUid();
        fillPhoneMark();
        this.params.put("source", AppConfig.appCode);
        this.params.put("app_version", AppConfig.appVersion);
        int i = this.params.size();
        int j = 0;
        StringBuffer body = new StringBuffer();
        // HashMap iteration order is unspecified, so the order of fields in the body can vary; the
        // first field gets no leading "&".
        if (i > 0)
            for (Iterator iterator = this.params.keySet().iterator(); iterator.hasNext(); ) {
                String key = (String) iterator.next();
                Object value = this.params.get(key);
                if (j == 0) j = 1;
                else
                    body.append("&");
                // Only String and Integer values are encoded; keys are written as they are. For
                // example, uid "5" and count 3 give "uid=5&count=3" in some order.
                if ((value instanceof String)) {
                    body.append(key).append("=").append(encode((String) value));
                } else if ((value instanceof Integer)) {
                    int k = ((Integer) value).intValue();
                    String encoded = encode(String.valueOf(k));
                    body.append(key).append("=").append(encoded);
                }
            }
        return body.toString().getBytes();
    }

    public Object getData() {
        return this.data;
    }

    public void requestDefault(boolean withUid) {
        requestData(withUid, null);
    }

    public boolean isCacheEnabled() {
        return this.cacheEnabled;
    }

    public boolean isAutoRetry() {
        return this.autoRetry;
    }

    public boolean isPending() {
        return this.pending;
    }

    public String getUid() {
        // Falls back to "0" when there is no valid session or the session has no uid, so URLs
        // never contain "null" for the user.
        String uid = null;
        UserAuthToken session = LoginHelper.getValidSession(this.context);
        if (session != null)
            uid = session.getUid();
        String result = "0";
        if (uid != null)
            result = uid;
        return result;
    }

    /**
     * For example, a logged-out user gets "/0/<phoneMark>/<appCode>", which is appended to most
     * endpoint paths here.
     */
    public String getCommonSuffix() {
        String uid = getUid();
        String phoneMark = DeviceInfo.getInstance(this.context).getPhoneMark();
        String source = AppConfig.appCode;
        return "/" + uid + "/" + phoneMark + "/" + source;
    }

    public void fetchSquare() {
        StringBuilder address = new StringBuilder("http://comics.example/wx/type_square");
        // The same uid, phone mark and source are sent twice, once in the path and once in the
        // POST body.
        RequestParams request = new RequestParams(address.toString() + getCommonSuffix(), buildCommonParams(), this, 25, 1, false);
        RequestManager.getInstance(this.context).sendRequest(request, null);
    }

    public void fetchTitle() {
        StringBuilder address = new StringBuilder("http://comics.example/wx/get_title");
        // This is the only request here that uses source type 2 and sets the final RequestParams
        // flag to true.
        RequestParams request = new RequestParams(address.toString() + getCommonSuffix(), null, this, 8, 2, true);
        RequestManager.getInstance(this.context).sendRequest(request, null, true, false, false, true);
    }

    public void fetchRecommend() {
        RequestParams request = new RequestParams("http://comics.example/wx/r", buildCommonParams(), this, 11, 0, false);
        RequestManager.getInstance(this.context).sendRequest(request, null);
    }

    public void fetchBookshelf() {
        String userId = AccountManager.getUserId(this.context);
        // Retry is enabled only for a logged-in user, but the bookshelf request is sent either
        // way.
        if (userId != null) setAutoRetry(true);
        else setAutoRetry(false);
        StringBuilder address = new StringBuilder("http://comics.example/wx/bookshelf");
        String suffix = getCommonSuffix();
        RequestParams request = new RequestParams(address.toString() + suffix, null, this, 3, 1, false);
        RequestManager.getInstance(this.context).sendRequest(request, null);
    }

    public String getResponseBody() {
        return this.responseBody;
    }
}
