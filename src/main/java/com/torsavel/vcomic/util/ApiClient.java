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

/**
 * Builds request URLs and form bodies, sends them through RequestManager with itself as the
 * callback, and relays results to the ApiListener. Every result is posted to ApiHandler, so
 * listener calls run on the main thread. What 40 reaches onFailure, 41 reaches onSuccess and 42
 * reaches onEmpty.
 */
public class ApiClient
        implements DataCallback, ReaderCallback {
    /**
     * ApiHandler reads this when a message arrives; if it is null, results are dropped.
     */
    ApiListener listener;
    private int apiCode = 1001;
    private final int failureWhat = 40;
    private final int successWhat = 41;
    private final int emptyWhat = 42;
    private Context context;
    private int requestType;
    private String url;
    private Object data;
    private String pageName;
    private boolean pending = false;
    private HashMap params = new HashMap();
    private ApiHandler handler;
    private boolean cacheEnabled = true;
    private boolean autoRetry = true;
    private String responseBody;
    private boolean loadingShown = false;

    public ApiClient(Context paramContext, ApiListener paramApiListener) {
        this(paramContext, paramApiListener, 1001);
    }

    public ApiClient(Context paramContext, ApiListener paramApiListener, int paramInt) {
        // The handler uses the context's main looper, so messages posted from the parser thread or
        // from network callbacks are handled there.
        this.handler = new ApiHandler(this, paramContext);
        this.apiCode = paramInt;
        this.context = paramContext;
        this.listener = paramApiListener;
    }

    // Non-JSON responses are delivered directly; JSON responses are parsed on a worker thread.
    private void handleResponse(String paramString, RequestParams paramRequestParams) {
        // Source type defaults to 1 when no request params came with the response; it travels as
        // arg1 to the listener.
        int localInt = 1;
        if (paramRequestParams != null) localInt = paramRequestParams.getSourceType();
        // Anything not starting with "{", a JSON array included, goes straight to onResult
        // unparsed. A null body with null params posts nothing, so the listener gets no call.
        if ((paramString != null) && (!paramString.startsWith("{")))
            onResult(paramString, localInt);
        else if (paramRequestParams != null) {
            if (paramString != null) {
                // Each JSON body gets its own thread; RequestTask parses it with ResponseParser
                // off the main thread.
                RequestTask localRequestTask = new RequestTask(this, paramString, localInt);
                new Thread(localRequestTask).start();
            } else {
                sendEmpty(localInt);
            }
        }
    }

    /**
     * What 41 is handled as onSuccess; the object and the code pass through unchanged.
     */
    private void sendSuccess(Object paramObject, int paramInt) {
        Message localMessage = new Message();
        localMessage.obj = paramObject;
        localMessage.arg1 = paramInt;
        localMessage.what = successWhat;
        this.handler.sendMessage(localMessage);
    }

    /**
     * What 42 is handled as onEmpty; only the code is sent.
     */
    private void sendEmpty(int paramInt) {
        Message localMessage = new Message();
        localMessage.arg1 = paramInt;
        localMessage.what = emptyWhat;
        this.handler.sendMessage(localMessage);
    }

    /**
     * UTF-8 is always supported, so the catch is not reached in practice. Null input throws from
     * URLEncoder.
     */
    private String encode(String paramString) {
        String str = null;
        try {
            str = URLEncoder.encode(paramString, "UTF-8");
            return str;
        } catch (UnsupportedEncodingException localUnsupportedEncodingException) {
            localUnsupportedEncodingException.printStackTrace();
        }
        return str;
    }

    /**
     * The first of uid, userid or sina_user_id already present is kept. Only when all three are
     * absent is uid added, and it is "0" without a valid session.
     */
    private void ensureUid() {
        String str = "uid";
        Object localObject = this.params.get(str);
        if (localObject == null) {
            str = "userid";
            localObject = this.params.get(str);
        }
        if (localObject == null) {
            str = "sina_user_id";
            localObject = this.params.get(str);
        }
        if (localObject == null) {
            str = getUid();
            this.params.put("uid", str);
        }
    }

    /**
     * Writes the same device mark under both uuid and phone_mark, replacing any earlier values.
     */
    private String fillPhoneMark() {
        DeviceInfo localDeviceInfo = DeviceInfo.getInstance(this.context);
        HashMap localHashMap = this.params;
        String str = localDeviceInfo.getPhoneMark();
        localHashMap.put("uuid", str);
        localHashMap.put("phone_mark", str);
        return str;
    }

    /**
     * Values are joined without URL encoding. For example, with no valid session this gives
     * "uid=0&phone_mark=M&source=S".
     */
    private byte[] buildCommonParams() {
        StringBuffer localStringBuffer = new StringBuffer();
        String str1 = getUid();
        String str2 = DeviceInfo.getInstance(this.context).getPhoneMark();
        String str3 = AppConfig.appCode;
        localStringBuffer.append("uid=").append(str1).append("&phone_mark=").append(str2).append("&source=").append(str3);
        return localStringBuffer.toString().getBytes();
    }

    /**
     * Returns paramString2 when the key is absent.
     */
    public String getParam(String paramString1, String paramString2) {
        if ((this.params != null) && (this.params.containsKey(paramString1)))
            paramString2 = (String) this.params.get(paramString1);
        return paramString2;
    }

    @Override
    public void onStart() {
    }

    /**
     * A progress int is forwarded as an empty result carrying that int.
     */
    @Override
    public void onProgress(int paramInt) {
        sendEmpty(paramInt);
    }

    /**
     * When no account user id is stored, nothing is sent and the listener gets no call. The path
     * order is user, int, int, phone mark, app code.
     */
    public void fetchHistory(int paramInt1, int paramInt2) {
        String str = AccountManager.getUserId(this.context);
        if (str != null) {
            String str2 = "http://comics.example/data_api/my/history/" + str + "/" + paramInt1 + "/" + paramInt2 + "/" + DeviceInfo.getInstance(this.context).getPhoneMark() + "/" + AppConfig.appCode;
            RequestParams localRequestParams = new RequestParams(str2, null, this, 7, 1, false);
            RequestManager.getInstance(this.context).sendRequest(localRequestParams, null);
        }
    }

    public void fetchMidList(int paramInt1, int paramInt2, String paramString) {
        StringBuffer localStringBuffer = new StringBuffer("http://comics.example/wx/get_mid_norepeat/").append(paramInt1).append("/").append(paramInt2);
        String str = localStringBuffer.toString() + getCommonSuffix();
        // The extra segment goes after the common suffix. It is skipped when null, empty or the
        // literal text "null".
        if ((paramString != null) && (paramString.length() != 0) && (!paramString.equals("null")))
            str = str + "/" + paramString;
        RequestParams localRequestParams = new RequestParams(str, null, this, 26, 0, false);
        RequestManager.getInstance(this.context).sendRequest(localRequestParams, null);
    }

    public void fetchAllCategories(int paramInt, String paramString) {
        String str = "http://comics.example/wx/all_cate/" + paramInt + "/" + paramString;
        RequestParams localRequestParams = new RequestParams(str + getCommonSuffix(), null, this, 10, 0, false);
        RequestManager.getInstance(this.context).sendRequest(localRequestParams, null);
    }

    /**
     * HttpRequest bodies are decoded as UTF-8 before handling. A null event, any other object
     * type, or any exception during handling is posted to onSuccess with code 5.
     */
    @Override
    public void onEvent(RequestParams paramRequestParams, Object paramObject) {
        try
        {
            if ((paramObject != null) && ((paramObject instanceof HttpRequest))) {
                HttpRequest localHttpRequest = (HttpRequest) paramObject;
                if (localHttpRequest != null) handleResponse(StringUtils.bytesToUtf8String(localHttpRequest.getData()), paramRequestParams);
            } else if ((paramObject != null) && ((paramObject instanceof String))) {
                handleResponse((String) paramObject, paramRequestParams);
            } else {
                sendSuccess(paramObject, 5);
            }
            return;
        } catch (Exception localException) {
            sendSuccess(paramObject, 5);
        }
    }

    @Override
    public void onComplete(Object paramObject) {
    }

    /**
     * A non-null result is posted as what 40, which ApiHandler routes to onFailure. A null result
     * becomes onEmpty with the same code.
     */
    @Override
    public void onResult(Object paramObject, int paramInt) {
        if (paramObject != null) {
            Message localMessage = new Message();
            localMessage.obj = paramObject;
            localMessage.arg1 = paramInt;
            localMessage.what = failureWhat;
            this.handler.sendMessage(localMessage);
        } else {
            sendEmpty(paramInt);
        }
    }

    public void setPageName(String paramString) {
        this.pageName = paramString;
    }

    public void fetchComments(String paramString, int paramInt1, int paramInt2) {
        String str = getUid();
        StringBuffer localStringBuffer = new StringBuffer("http://comics.example/wx/getComicCommentListHtml/");
        // The uid leads the path, and app code comes before phone mark, the reverse of
        // getCommonSuffix.
        localStringBuffer.append(str).append("/").append(paramString).append("/").append(paramInt1).append("/").append(paramInt2).append("/create_time/1").append("/").append(AppConfig.appCode).append("/").append(DeviceInfo.getInstance(this.context).getPhoneMark());
        RequestParams localRequestParams = new RequestParams(localStringBuffer.toString(), null, this, 22, 1, false);
        RequestManager.getInstance(this.context).sendRequest(localRequestParams, null);
    }

    public void bookshelfAction(String paramString1, String paramString2, int paramInt) {
        StringBuffer localStringBuffer = new StringBuffer("http://comics.example/wx/bookshelf_action");
        // Path order is the two caller strings, the int, app code, then phone mark; the caller
        // strings are not encoded.
        localStringBuffer.append("/").append(paramString1).append("/").append(paramString2).append("/").append(paramInt).append("/").append(AppConfig.appCode).append("/").append(DeviceInfo.getInstance(this.context).getPhoneMark());
        RequestParams localRequestParams = new RequestParams(localStringBuffer.toString(), null, this, 19, 1, false);
        RequestManager.getInstance(this.context).sendRequest(localRequestParams, null);
    }

    public void searchComics(String paramString1, String paramString2, int paramInt1, int paramInt2) {
        StringBuffer localStringBuffer = new StringBuffer("http://comics.example/wx/s_c/").append(paramString1).append("/").append(paramString2).append("/").append(paramInt1).append("/").append(paramInt2);
        RequestParams localRequestParams = new RequestParams(localStringBuffer.toString() + getCommonSuffix(), null, this, 5, 1, false);
        RequestManager.getInstance(this.context).sendRequest(localRequestParams, null);
    }

    public void reportReadProgress(String paramString1, String paramString2, String paramString3) {
        StringBuffer localStringBuffer = new StringBuffer();
        if (paramString1 != null) localStringBuffer.append("readerid=").append(paramString1).append("&");
        // readerid is left out when null. cat is always 1, and no value is URL encoded.
        localStringBuffer.append("comicid=").append(paramString2).append("&chapterid=").append(paramString3).append("&cat=").append(1).append("&phone_mark=").append(DeviceInfo.getInstance(this.context).getPhoneMark()).append("&source=").append(AppConfig.appCode);
        RequestParams localRequestParams = new RequestParams("http://comics.example/wx/beginAndEnd", localStringBuffer.toString().getBytes(), this, 27, 1, false);
        RequestManager.getInstance(this.context).sendRequest(localRequestParams, null, false, false, true);
    }

    public void fetchCategoryList(String paramString1, String paramString2, String paramString3, int paramInt) {
        String str = "http://comics.example/wx/men/" + paramString1 + "/" + paramString2 + "/" + paramString3 + getCommonSuffix();
        RequestParams localRequestParams = new RequestParams(str, null, this, paramInt, 0, false);
        RequestManager.getInstance(this.context).sendRequest(localRequestParams, null);
    }

    /**
     * The ids become a JSON object sent unencoded as comic_id; for example, ["12","34"] gives
     * comic_id={"list":["12","34"]}. The same JSON is kept as the response body. An empty list
     * sends {"list":[]}.
     */
    public void deleteHistory(ArrayList paramArrayList) {
        JSONObject localJSONObject = new JSONObject();
        JSONArray localJSONArray = new JSONArray();
        for (int i = 0; i < paramArrayList.size(); i++) {
            localJSONArray.put(paramArrayList.get(i));
        }
        try {
            localJSONObject.put("list", localJSONArray);
        } catch (JSONException localJSONException) {
            localJSONException.printStackTrace();
        }
        String str1 = localJSONObject.toString();
        setResponseBody(str1);
        String str2 = getUid();
        StringBuffer localStringBuffer = new StringBuffer().append("comic_id=").append(str1);
        localStringBuffer.append("&uid=").append(str2);
        String str3 = DeviceInfo.getInstance(this.context).getPhoneMark();
        localStringBuffer.append("&phone_mark=").append(str3);
        RequestParams localRequestParams = new RequestParams("http://comics.example/wx/del_history", localStringBuffer.toString().getBytes(), this, 49, 0, false);
        RequestManager.getInstance(this.context).sendRequest(localRequestParams, null);
    }

    public void setCacheEnabled(boolean paramBoolean) {
        this.cacheEnabled = paramBoolean;
    }

    public void requestData(boolean paramBoolean, String paramString) {
        requestPage(paramBoolean, paramString, false);
    }

    /**
     * With paramBoolean true, the setout request type is 34 for "red" and 35 for "black".
     * Otherwise add_ticket uses 23 for "1" and 24 for "2". Any other type string keeps request
     * type 1.
     */
    public void sendTicket(boolean paramBoolean, String paramString1, String paramString2, String paramString3) {
        int i = 1;
        String str = null;
        StringBuffer localStringBuffer = new StringBuffer();
        localStringBuffer.append("uid=").append(paramString1);
        if (paramBoolean) {
            str = "http://comics.example/wx/setout";
            if ("red".equals(paramString3))
                i = 34;
            else if ("black".equals(paramString3))
                i = 35;
            localStringBuffer.append("&id=").append(paramString2).append("&type=").append(paramString3);
        } else {
            str = "http://comics.example/wx/add_ticket";
            if ("1".equals(paramString3))
                i = 23;
            else if ("2".equals(paramString3))
                i = 24;
            localStringBuffer.append("&comic_id=").append(paramString2).append("&types=").append(paramString3).append("&ticket_count=1");
        }
        if (str == null) return;
        RequestParams localRequestParams = new RequestParams(str, localStringBuffer.toString().getBytes(), this, i, 1, false);
        RequestManager.getInstance(this.context).sendRequest(localRequestParams, null, false, false, true);
    }

    /**
     * Source type is 0 when paramString is given and 1 otherwise. For request type 2 the last
     * RequestParams flag is true and the caller's paramBoolean2 is overridden: false on page
     * ComicPlay, true on any other page. Other types pass false and keep paramBoolean2.
     */
    public void requestPage(boolean paramBoolean1, String paramString, boolean paramBoolean2) {
        int i;
        if (paramString != null) i = 0;
        else i = 1;
        boolean bool3;
        if (this.requestType == 2) {
            if ("ComicPlay".equals(getPageName())) {
                bool3 = true;
                paramBoolean2 = false;
            } else if ("ComicInit".equals(getPageName())) {
                bool3 = true;
                paramBoolean2 = true;
            } else {
                bool3 = true;
                paramBoolean2 = true;
            }
        } else {
            bool3 = false;
        }
        RequestParams localRequestParams = new RequestParams(this.url, buildBody(paramBoolean1), this, this.requestType, i, bool3);
        RequestManager.getInstance(this.context).sendRequest(localRequestParams, paramString, paramBoolean2, false, true, false);
    }

    /**
     * Routed to onSuccess through what 41.
     */
    @Override
    public void onProgress(Object paramObject, int paramInt) {
        sendSuccess(paramObject, paramInt);
    }

    @Override
    public void initManagers() {
    }

    public void setRequestType(int paramInt) {
        this.requestType = paramInt;
    }

    public void setData(Object paramObject) {
        this.data = paramObject;
    }

    public void setUrl(String paramString) {
        this.url = paramString;
    }

    public void fetchContent(String paramString, int paramInt1, int paramInt2) {
        String str = "http://comics.example/wx/con/" + paramString + "/" + paramInt1 + "/" + paramInt2;
        RequestParams localRequestParams = new RequestParams(str + getCommonSuffix(), null, this, 32, 0, false);
        RequestManager.getInstance(this.context).sendRequest(localRequestParams, null, true, true, true);
    }

    /**
     * A null key or value is ignored; an existing key is overwritten.
     */
    public void putParam(String paramString1, String paramString2) {
        if ((paramString1 != null) && (paramString2 != null))
            this.params.put(paramString1, paramString2);
    }

    public void setAutoRetry(boolean paramBoolean) {
        this.autoRetry = paramBoolean;
    }

    public int getApiCode() {
        return this.apiCode;
    }

    public void setResponseBody(String paramString) {
        this.responseBody = paramString;
    }

    public void setPending(boolean paramBoolean) {
        this.pending = paramBoolean;
    }

    public String getPageName() {
        return this.pageName;
    }

    /**
     * Writes device mark, source and app_version (and uid when asked) into the shared params map
     * before encoding, so they stay for later calls. HashMap order is unspecified, so pair order
     * can vary. Only String and Integer values are written, each URL encoded as UTF-8.
     */
    public byte[] buildBody(boolean paramBoolean) {
        if (paramBoolean) ensureUid();
        fillPhoneMark();
        this.params.put("source", AppConfig.appCode);
        this.params.put("app_version", AppConfig.appVersion);
        int i = this.params.size();
        int j = 0;
        StringBuffer localStringBuffer = new StringBuffer();
        if (i > 0)
            for (Iterator localIterator = this.params.keySet().iterator(); localIterator.hasNext(); ) {
                String str1 = (String) localIterator.next();
                Object localObject = this.params.get(str1);
                if (j == 0) j = 1;
                else
                    localStringBuffer.append("&");
                if ((localObject instanceof String)) {
                    localStringBuffer.append(str1).append("=").append(encode((String) localObject));
                } else if ((localObject instanceof Integer)) {
                    int k = ((Integer) localObject).intValue();
                    String str2 = encode(String.valueOf(k));
                    localStringBuffer.append(str1).append("=").append(str2);
                }
            }
        return localStringBuffer.toString().getBytes();
    }

    public Object getData() {
        return this.data;
    }

    public void requestDefault(boolean paramBoolean) {
        requestData(paramBoolean, null);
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

    /**
     * Falls back to "0" when there is no valid session or the session has no uid.
     */
    public String getUid() {
        String str1 = null;
        UserAuthToken localUserAuthToken = LoginHelper.getValidSession(this.context);
        if (localUserAuthToken != null)
            str1 = localUserAuthToken.getUid();
        String str2 = "0";
        if (str1 != null)
            str2 = str1;
        return str2;
    }

    /**
     * For example, no session, mark M and app code S give "/0/M/S".
     */
    public String getCommonSuffix() {
        String str1 = getUid();
        String str2 = DeviceInfo.getInstance(this.context).getPhoneMark();
        String str3 = AppConfig.appCode;
        return "/" + str1 + "/" + str2 + "/" + str3;
    }

    public void fetchSquare() {
        StringBuilder localStringBuilder = new StringBuilder("http://comics.example/wx/type_square");
        // The same uid, phone mark and source go both in the path and in the body.
        RequestParams localRequestParams = new RequestParams(localStringBuilder.toString() + getCommonSuffix(), buildCommonParams(), this, 25, 1, false);
        RequestManager.getInstance(this.context).sendRequest(localRequestParams, null);
    }

    public void fetchTitle() {
        StringBuilder localStringBuilder = new StringBuilder("http://comics.example/wx/get_title");
        RequestParams localRequestParams = new RequestParams(localStringBuilder.toString() + getCommonSuffix(), null, this, 8, 2, true);
        RequestManager.getInstance(this.context).sendRequest(localRequestParams, null, true, false, false, true);
    }

    public void fetchRecommend() {
        RequestParams localRequestParams = new RequestParams("http://comics.example/wx/r", buildCommonParams(), this, 11, 0, false);
        RequestManager.getInstance(this.context).sendRequest(localRequestParams, null);
    }

    /**
     * Auto retry is on only when an account user id is stored; the request is sent either way.
     */
    public void fetchBookshelf() {
        String str1 = AccountManager.getUserId(this.context);
        if (str1 != null) setAutoRetry(true);
        else setAutoRetry(false);
        StringBuilder localStringBuilder = new StringBuilder("http://comics.example/wx/bookshelf");
        String str2 = getCommonSuffix();
        RequestParams localRequestParams = new RequestParams(localStringBuilder.toString() + str2, null, this, 3, 1, false);
        RequestManager.getInstance(this.context).sendRequest(localRequestParams, null);
    }

    public String getResponseBody() {
        return this.responseBody;
    }
}
