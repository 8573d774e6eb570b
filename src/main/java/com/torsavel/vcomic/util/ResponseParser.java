/*
 * Turns a JSON response into a model object chosen by an integer type code and reports it through
 * a ReaderCallback. The constructor parses the text into root at once; dispatch() then calls
 * onStart and initManagers, runs the branch for the type code, and ends with either
 * onProgress(type) when root is null or onResult(result, type). hasKey and isMissing treat an
 * absent key and a JSON null alike. toMap and toIndexedMap flatten objects into HashMaps for the
 * branches and for the private parse helpers they call.
 */
package com.torsavel.vcomic.util;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;
import com.torsavel.vcomic.config.ScreenMetrics;
import com.torsavel.vcomic.model.ChapterIndex;
import com.torsavel.vcomic.model.ChapterStore;
import com.torsavel.vcomic.model.CacheRecord;
import com.torsavel.vcomic.model.CategoryList;
import com.torsavel.vcomic.model.CodeLabel;
import com.torsavel.vcomic.model.ComicDetail;
import com.torsavel.vcomic.model.ComicIndex;
import com.torsavel.vcomic.model.ComicInfo;
import com.torsavel.vcomic.model.ComicSection;
import com.torsavel.vcomic.model.ComicVolume;
import com.torsavel.vcomic.model.Catalog;
import com.torsavel.vcomic.model.CountedList;
import com.torsavel.vcomic.model.Download;
import com.torsavel.vcomic.model.DownloadTask;
import com.torsavel.vcomic.model.ExtendedConfig;
import com.torsavel.vcomic.model.GiftResponse;
import com.torsavel.vcomic.model.IdName;
import com.torsavel.vcomic.model.ImageFile;
import com.torsavel.vcomic.model.IndexedList;
import com.torsavel.vcomic.model.LinkItem;
import com.torsavel.vcomic.model.ListPair;
import com.torsavel.vcomic.model.NamedLink;
import com.torsavel.vcomic.model.OptionalFlag;
import com.torsavel.vcomic.model.PageList;
import com.torsavel.vcomic.model.PagedResult;
import com.torsavel.vcomic.model.ReaderState;
import com.torsavel.vcomic.model.ReadingSession;
import com.torsavel.vcomic.model.ResultCache;
import com.torsavel.vcomic.model.ResultList;
import com.torsavel.vcomic.model.SearchResult;
import com.torsavel.vcomic.model.SectionData;
import com.torsavel.vcomic.model.TextItem;
import com.torsavel.vcomic.model.ThemeConfig;
import com.torsavel.vcomic.model.TimedList;
import com.torsavel.vcomic.model.UserInfo;
import com.torsavel.vcomic.model.ValueMap;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;
import java.util.Vector;

/**
 * Parses a JSON response into the model object selected by its type code
 * and hands the result to the callback.
 */
public class ResponseParser {

	/**
	 * Raw response text; only the constructor reads it.
	 */
	private String json;
	/**
	 * Parsed with Feature.OrderedField, so every keySet loop below visits keys in the order they
	 * appear in the text.
	 */
	public JSONObject root;
	
	/**
	 * May be null; every notification checks before calling it.
	 */
	private ReaderCallback callback;
	/**
	 * Chooses the dispatch branch and is handed back to the callback. The constructor always
	 * overwrites the initial 1, and 1 has no case of its own, so it would fall to default.
	 */
	private int type = 1;
	/**
	 * Written by the dispatch branch; stays null for branches that never assign it, such as 13 or
	 * a 28 without "mid".
	 */
	private Object result;
	
	/**
	 * Parsing happens here, not in dispatch, so malformed text makes JSON.parse throw from the
	 * constructor before any callback runs.
	 */
	public ResponseParser(String json,int type,ReaderCallback callback){
		this.json = json;
		this.type = type;
		this.callback = callback;
		root = (JSONObject) JSON.parse(this.json, Feature.OrderedField);
	}
	
	/**
	 * Decodes the bytes with StreamUtil.readBytesToString and delegates to the text constructor;
	 * the IOException comes from that decoding.
	 */
	public ResponseParser(byte[] data,int type,ReaderCallback callback) throws IOException{
		this(StreamUtil.readBytesToString(data),type,callback);
	}

	/**
	 * Builds the category tree for type 8 as ComicDetail objects: cate_name goes into title,
	 * word_name into author, parent_id into cover, group_id into description, and the shifted
	 * order_num into count. Each level is ordered by inserting at count. Returns null when "data"
	 * is missing or null.
	 */
	private ArrayList parseCategories(JSONObject r){
		if(hasKey(r,"data")){
			ArrayList rs = new ArrayList();	
			JSONArray data = r.getJSONArray("data");
			for(int i=0;i<data.size();i++){
				JSONObject item = data.getJSONObject(i);
				ComicDetail bk = new ComicDetail();
				bk.id = item.getString("cate_id");
				bk.title = item.getString("cate_name");
				bk.author = item.getString("word_name");
				bk.cover = item.getString("parent_id");
				bk.description = item.getString("group_id");
				// order_num is 1-based; entries are inserted at that position
				int num = item.getInteger("order_num");
				// Only positive values are shifted, so order_num 0 and 1 both map to slot 0.
				if(num>0)num--;
				bk.count = num;
				
				if(hasKey(item,"cate")){
					JSONArray cates = item.getJSONArray("cate");
					ArrayList wz = new ArrayList();
					for(int k=0;k<cates.size();k++){
						JSONObject ss = cates.getJSONObject(k);
						ComicDetail zl = new ComicDetail();
						zl.id = ss.getString("cate_id");
						zl.title = ss.getString("cate_name");
						zl.author = ss.getString("word_name");
						zl.cover = ss.getString("parent_id");
						zl.description = ss.getString("group_id");
						int ones = ss.getInteger("order_num");
						if(ones>0)ones--;
						zl.count = ones;
						// Sub-categories are placed in their own list with the same
						// insert-or-append rule as the top level.
						if(zl.count>=wz.size()){
							wz.add(zl);
						}else{
							wz.add(zl.count,zl);
						}
					}
					bk.tags = wz;
				}
				
				// Insert at count while that slot exists, otherwise append. Example with order_num
				// 3, 1, 2 arriving in that order: A(2) is appended to give [A], B(0) is inserted
				// at 0 to give [B,A], C(1) is inserted at 1 to give [B,C,A], which is 1, 2, 3
				// order.
				if(bk.count>=rs.size()){
					rs.add(bk);
				}else{
					rs.add(bk.count,bk);
				}
			}
			return rs;
		}else{
			return null;
		}
	}

	/**
	 * True only when the object is non-null, holds the key and its value is not JSON null; all
	 * optional fields below are guarded this way.
	 */
	private boolean hasKey(JSONObject item,String key){
		if(item!=null){
			if (item.containsKey(key)) {
				if(!isMissing(item,key))
					return true;
			}
		}
		return false;
	}
	
	/**
	 * Used by types 23 and 24. Each present field is copied as a string: "data" into message,
	 * "moblie_url" into vipUrl, "is_vip" into vipStatus. Absent keys leave the GiftResponse
	 * defaults.
	 */
	private GiftResponse parseTicket(JSONObject data){
		GiftResponse info = new GiftResponse();
		if (hasKey(data,"data")) {
			info.message = data.getString("data");		
		}
		if (hasKey(data,"now_ticket")) {
			info.nowTicket = data.getString("now_ticket");
		}
		if (hasKey(data,"code")) {
			info.code = data.getString("code");
		}
		if (hasKey(data,"pre_ticket")) {
			info.preTicket = data.getString("pre_ticket");	
		}
		if (hasKey(data,"type")) {
			info.type = data.getString("type");
		}
		if (hasKey(data,"ticket")) {
			info.ticket = data.getString("ticket");
		}
		if (hasKey(data,"moblie_url")) {
			info.vipUrl = data.getString("moblie_url");
		}
		if (hasKey(data,"is_vip")) {
			info.vipStatus = data.getString("is_vip");
		}
		return info;
	}
	
	/**
	 * True for a null object, an absent key or a key whose value is JSON null.
	 */
	private boolean isMissing(JSONObject r,String key){
		if(r==null)return true;
		if(!r.containsKey(key))return true;
		if(r.get(key)==null){
			return true;
		}else{
			return false;
		}
	}
	
	/**
	 * Used by types 21 and 29. Fills a Download: send_comment.message into url and
	 * send_comment.code into size; message, code and credit from the nested "result" object into
	 * path, status and credit.
	 */
	private Download parseCommentResult(JSONObject r){
		Download mcom = new Download();
		if (hasKey(r,"send_comment")) {
			JSONObject item = r.getJSONObject("send_comment");
			mcom.url = item.getString("message");
			mcom.size = item.getInteger("code");
		}
		if (hasKey(r,"result")) {
			JSONObject item = r.getJSONObject("result");
			mcom.path = item.getString("message");
			mcom.status = item.getInteger("code");
			mcom.credit = item.getString("credit");		
		} 
		// Top-level code, message and credit are read after the nested result, so they win.
		// Example: result.code 1 and a top-level code 2 give status 2.
		if (hasKey(r,"code")) {
			mcom.status = r.getInteger("code");
		}
		if (hasKey(r,"message")) {
			mcom.path = r.getString("message");
		}
		if (hasKey(r,"credit")) {
			mcom.credit = r.getString("credit");
		}
		return mcom;
	}
	
	/**
	 * Returns one toMap map per element of the array at tag. The Vector is empty, never null, when
	 * data is null or the tag is absent or null.
	 */
	private Vector parseObjectList(JSONObject data,String tag){
		Vector mlists = new Vector();
		if(data!=null){
			if (!isMissing(data,tag)) {
				JSONArray items = data.getJSONArray(tag);
				if(items!=null){
					for(int i=0;i<items.size();i++){
						HashMap<String,Object> zd = toMap(items.getJSONObject(i));
						mlists.add(zd);
					}
					return mlists;
				}
			}
		}
		return mlists;
	}
	
	/**
	 * Builds the end-of-reading info for type 27 from three optional sections: comic_state for the
	 * vote flag, extra for ticket counts and comic_list for recommendations.
	 */
	private ComicInfo parseComicInfo(JSONObject data){
		ComicInfo comicInfo = new ComicInfo();
		if (hasKey(data,"comic_state")) {
			JSONObject item = (JSONObject) data.get("comic_state");
			if (hasKey(item,"comic_state")) {
				JSONArray state = (JSONArray) item.get("comic_state");
				// Only the first state entry is read. An empty array gives a null entry, which
				// hasKey reports as missing, so voted keeps its default false.
				JSONObject entry = state.size()>0 ? (JSONObject) state.get(0) : null;
				if (hasKey(entry,"is_voted")) {
					String isVoted = entry.getString("is_voted");
					// Any value other than "yes" counts as not voted.
					if ("yes".equals(isVoted)) {
						comicInfo.voted = true;
					}else{
						comicInfo.voted = false;
					}
				}
			}
		}
		if (hasKey(data,"extra")) {
			JSONObject extra = (JSONObject) data.get("extra");
			if (hasKey(extra,"ticket_red_num")) {
				comicInfo.ticketRedNum = extra.getString("ticket_red_num");
			}
			if (hasKey(extra,"ticket_black_num")) {
				comicInfo.ticketBlackNum = extra.getString("ticket_black_num");
			}
			if (hasKey(extra,"monthly_ticket")) {
				comicInfo.monthlyTicket = extra.getString("monthly_ticket");
			}
			if (hasKey(extra,"urge_ticket")) {
				comicInfo.urgeTicket = extra.getString("urge_ticket");			
			}
		}
		if (hasKey(data,"comic_list")) {
			JSONObject list = (JSONObject) data.get("comic_list");
			// Read before the loop because the loop joins relative covers onto it.
			if (hasKey(list,"cover_base_path")) {
				comicInfo.coverBasePath = list.getString("cover_base_path");
			}
			if (hasKey(list,"comic_list")) {
				JSONArray comicList = (JSONArray) list.get("comic_list");
				for (int i = 0; i < comicList.size(); i++) {
					
				    HashMap<String,Object> comic = new HashMap<String,Object>();
					JSONObject item = comicList.getJSONObject(i);
					if (hasKey(item,"comic_id")) {
						comic.put("comicId", item.getString("comic_id"));						
					}
					if (hasKey(item,"name")) {
						comic.put("name",StringUtils.unescapeHtml(item.getString("name")));
					}
					if (hasKey(item,"m_cover")) {
						String cover = item.getString("m_cover");
						if (cover != null) {
							// relative covers are resolved against the base path
							if(!cover.startsWith("http://")&&!cover.startsWith("https://")){
								cover = comicInfo.coverBasePath+"/"+cover;
							}
						}
						comic.put("cover", cover);
					}				
					// Every entry is added, even when none of its keys were present, giving an
					// empty map.
					comicInfo.recommendList.add(comic);
				}
			}
		}
		return comicInfo;
	}
	
	/**
	 * Turns each element of the array at tag into a ChapterStore. Integer keys and plain strings
	 * go into index, "tag" objects into tags, "type" strings into types and "author" into pending.
	 * "cates" is dropped. Uses containsKey, so a tag set to JSON null gives a null array and an
	 * empty Vector.
	 */
	private Vector parseLists(JSONObject data,String tag){
		Vector mlists = new Vector();
		if(data!=null){
			if (data.containsKey(tag)) {
				JSONArray list = data.getJSONArray(tag);
				if(list!=null){
					for(int j=0;j<list.size();j++){
						ChapterStore bk = new ChapterStore();
						JSONObject item = list.getJSONObject(j);
						Set set = item.keySet();
						Iterator it = set.iterator();
						while(it.hasNext()){				
							String key = (String)it.next();
							// Null-valued keys are skipped, so they never reach index or the
							// lists.
							if (!isMissing(item,key)){
								if("upload_type".equals(key)){
									// upload_type, monthly_ticket and is_update are stored as
									// Integer; most other plain keys fall to the string branch.
									bk.index.put(key,item.getInteger(key));
								}else if("monthly_ticket".equals(key)){
									bk.index.put(key,item.getInteger(key));
								}else if("is_update".equals(key)){
									bk.index.put(key,item.getInteger(key));
								}else if("cates".equals(key)){
									// categories are not kept
								}else if("tag".equals(key)){
									JSONArray tags = item.getJSONArray(key);
									for(int i=0;i<tags.size();i++){
										JSONObject t = tags.getJSONObject(i);
										bk.tags.add(toIndexedMap(t,i));
									}
								}else if("type".equals(key)){
									// Each element of the "type" array is kept as a String in
									// array order.
									JSONArray pd = item.getJSONArray(key);
									for(int i=0;i<pd.size();i++){
										String trg = (String)pd.get(i);
										bk.types.add(trg);
									}
								}else if("author".equals(key)){
									Object obj = item.get(key);
									// a single author comes as an object, several as an array
									if(obj!=null){
										if(obj instanceof JSONObject){
											JSONObject form = item.getJSONObject(key);
											// A lone author object is stored as index 0, the same
											// shape as the first entry of an array.
											bk.pending.add(toIndexedMap(form,0));
										}else if(obj instanceof JSONArray){
											JSONArray form = item.getJSONArray(key);
											for(int i=0;i<form.size();i++){
												JSONObject t = form.getJSONObject(i);
												bk.pending.add(toIndexedMap(t,i));
											}
										}
									}
								}else if("name".equals(key)||"history_name".equals(key)){
									// name and history_name are HTML-unescaped before storing; a
									// null string is not stored.
									String temp = item.getString(key);
									if(temp!=null){
										temp = StringUtils.unescapeHtml(temp);
										bk.index.put(key,temp);
									}
									
								}else{
									// getString is used, so numbers and nested values are stored
									// in their string form.
									bk.index.put(key,item.getString(key));
								}
						
							}
						}
						// One store is added per element, even when all its values were null.
						mlists.add(bk);	
							
					}
					return mlists;
				}
			}
		}
		return mlists;
	}
	
	/**
	 * Type 33: message, score into value and code into index, read without presence checks.
	 */
	private TextItem parseScore(JSONObject r){
		TextItem ts = new TextItem();
		ts.message = r.getString("message");
		ts.value = r.getString("score");
		ts.index = r.getInteger("code");
		return ts;
	}
	
	/**
	 * Type 16 annotation list. total becomes count only when non-empty, e.g. "12" gives 12. Each
	 * element maps txtStr (unescaped) to fontName, imgId to subtitle, itemId to title, userId to
	 * iconPath and userImg to userImg. x and y become margins.
	 */
	private SearchResult parseAnnotations(JSONObject r){
		SearchResult mcom = new SearchResult();
		ArrayList zd = new ArrayList();
		String t = r.getString("total");
		if(t!=null){
			if(t.length()>0){
				mcom.count = Integer.parseInt(t);	
			}
		}
		JSONArray dt = r.getJSONArray("data");
		for(int i=0;i<dt.size();i++){
			JSONObject item = (JSONObject) dt.get(i);
			ThemeConfig info = new ThemeConfig();
			info.fontName = StringUtils.unescapeHtml(item.getString("txtStr"));
			info.subtitle = item.getString("imgId");
			info.title = item.getString("itemId");
			info.iconPath = item.getString("userId");
			
			String x = item.getString("x");
			if (x!= null && x.length()>0) {
				// Example: "12.5" gives 12.5f; an absent or empty x gives 0.
				info.marginLeft = Float.parseFloat(x);
			}else{
				info.marginLeft = 0;
			}
			String y = item.getString("y");
			if (y!= null && y.length()>0) {
				info.marginTop = Float.parseFloat(y);
			}else{
				info.marginTop = 0;
			}
			info.userImg = item.getString("userImg");
			zd.add(info);	
		}
		mcom.results = zd;
		return mcom;
	}
	
	/**
	 * Type 15 single annotation. Unlike the list form, the user id comes from "uid" and txtStr is
	 * stored without unescaping.
	 */
	private ThemeConfig parseAnnotation(JSONObject item){
		ThemeConfig mcom = new ThemeConfig();
		mcom.iconPath = item.getString("uid");
		mcom.fontName = item.getString("txtStr");
		mcom.subtitle = item.getString("imgId");
		mcom.title = item.getString("itemId");
		mcom.userImg = item.getString("userImg");
		String x = item.getString("x");
		if (x!= null && x.length()>0) {
			mcom.marginLeft = Float.parseFloat(x);
		}else{
			mcom.marginLeft = 0;
		}
		String y = item.getString("y");
		if (y!= null && y.length()>0) {
			mcom.marginTop = Float.parseFloat(y);
		}else{
			mcom.marginTop = 0;
		}
		
		return mcom;
	}

	/**
	 * Type 13 calls this and leaves result untouched, so the callback gets whatever result already
	 * holds.
	 */
	private void handleEmpty(JSONObject r){
		
	}

	/**
	 * Returns null for a null object. Otherwise user holds the flattened object and badge the
	 * flattened "badge" object. Entries of badge.kuainv are copied as raw values, not through
	 * toMap, so nested objects and numbers keep their JSON types.
	 */
	private ComicIndex parseUser(JSONObject r){
		ComicIndex user = null;
		if(r!=null){
			user = new ComicIndex();
			user.user = toMap(r);
			if(hasKey(r,"badge")){
				JSONObject badge = r.getJSONObject("badge");
				if(badge!=null){
					user.badge = toMap(badge);
					if(hasKey(badge,"kuainv")){
						JSONObject kuainv = badge.getJSONObject("kuainv");
						if(kuainv!=null){
							Set set = kuainv.keySet();
							Iterator it = set.iterator();
							while(it.hasNext()){
								String key = (String)it.next();
								if (!isMissing(kuainv,key))
								user.kuainv.put(key,kuainv.get(key));
							}
						}
					}
				}
			}
		}
		return user;
	}
	
	/**
	 * Copies the plain values of a JSON object; names and titles are unescaped
	 * and every string is reduced to text. Comment bodies are skipped.
	 */
	private HashMap toMap(JSONObject item){
		// Only String, Integer, Boolean and Long values are kept. Nested objects, arrays and other
		// number types such as decimals are dropped. The HashMap does not keep key order.
		HashMap<Object,Object> zd = new HashMap();
		try{
			if(item!=null){
				Set set = item.keySet();
				Iterator it = set.iterator();
				while(it.hasNext()){
					String key = (String)it.next();
					if(key!=null){
						if("comment_content".equals(key)){	
							continue;
						}
					}
					if (!isMissing(item,key))
					{
						Object obj = item.get(key);
						if(obj instanceof String){
							String temp = (String)obj;
							// For these five keys, unescaping runs before htmlToText; other
							// strings only go through htmlToText.
							if(	"chapter_name_q".equals(key)||
								"chapter_name".equals(key)||	
								"name".equals(key)||
								"comic_name".equals(key)||
								"title".equals(key)
								){
								temp = StringUtils.unescapeHtml(temp);
							}
							String txt = HtmlUtil.htmlToText(temp);
							zd.put(key,txt);
						}
						else if(obj instanceof Integer)
							zd.put(key,(Integer)obj);
						else if(obj instanceof Boolean)
							zd.put(key,(Boolean)obj);
						else if(obj instanceof Long)
							zd.put(key,(Long)obj);
					}
				}
			}
		}catch(Exception e){
		}
		// Any exception is swallowed and the entries collected so far are returned.
		return zd;
	}
	
	/**
	 * Stores every non-null value through getString, so numbers and nested objects become strings.
	 * Type 4 also uses it for the whole root.
	 */
	public HashMap toIndexedMap(JSONObject t,int index){
		HashMap<Object,Object> zd = new HashMap();
		Set set = t.keySet();
		Iterator it = set.iterator();
		while(it.hasNext()){
			String key = (String)it.next();
			if (!isMissing(t,key))
				zd.put(key,t.getString(key));
		}
		return zd;
	}

	/**
	 * Callback order: onStart, then initManagers, then one outcome. There is no try block, so an
	 * exception inside a branch leaves dispatch before either outcome callback.
	 */
	public void dispatch(){
		if(callback!=null){
			callback.onStart();
		}
		if(callback!=null){
			callback.initManagers();
		}
		if(root==null){
			// An unparsed root is reported through onProgress(type), and no branch runs.
			notifyFailure();
		}else{
			switch(type){
				// Type 2, chapter index. Top-level keys are routed as follows. "comic" fills
				// titleMap with selected fields, with name and description unescaped.
				// chapter_data.chapter_name fills list, one map per chapter. "extra" fills
				// ticketInfo with counts. "history" fills cacheMap. add_book_sta and comment_num
				// go raw into idMap.
				case 2:{
					ChapterIndex pi = new ChapterIndex();
					Set set = root.keySet();
					Iterator it = set.iterator();
					while(it.hasNext()){
						String key = (String)it.next();
						if(!isMissing(root,key)){
							if("comic".equals(key)){
								JSONObject comic = root.getJSONObject(key);
								if(comic!=null){
									Set cick = comic.keySet();
									Iterator cit = cick.iterator();
									while(cit.hasNext()){
										String ck = (String)cit.next();
										// The comic's tag array is skipped; keys not named in the
										// branches below are ignored.
										if(!isMissing(comic,ck)&&!"tag".equals(ck)){
											if("name".equals(ck)||"description".equals(ck)){
												String content = StringUtils.unescapeHtml((String)comic.get(ck));
												pi.titleMap.put(ck,content);
											}else if(
												"is_end".equals(ck)||
												"comic_id".equals(ck)||
												"sina_nickname".equals(ck)||
												"sina_user_id".equals(ck)||
												"cover".equals(ck)){
												pi.titleMap.put(ck,comic.get(ck));
											}
										}
									}
								}
							}else if("chapter_data".equals(key)){
								JSONObject data = root.getJSONObject(key);
								if(data!=null){
									// Chapter order follows the array; each map keeps only
									// JsonUrl, chapter_id and chapter_name_q, unescaped.
									JSONArray chapter_names = data.getJSONArray("chapter_name");
									if(chapter_names!=null&&chapter_names.size()>0){
										for(int i=0;i<chapter_names.size();i++){
											JSONObject item =  (JSONObject)chapter_names.get(i);
											if(item!=null){
												HashMap temp = new HashMap();
												Set tems = item.keySet();
												Iterator tit = tems.iterator();
												while(tit.hasNext()){
													String tm = (String)tit.next();
													if(!isMissing(item,tm)){
														if(
															"JsonUrl".equals(tm)||
															"chapter_id".equals(tm)||
															"chapter_name_q".equals(tm)
														){
															String content = StringUtils.unescapeHtml((String)item.get(tm));
															temp.put(tm,content);
														}		
													}
												}
												// A chapter is added even if none of the three keys
												// were present.
												pi.list.add(temp);								
											}
										}
									}
								}
							}else if("extra".equals(key)){
								JSONObject data = root.getJSONObject(key);
								if(data!=null){
									Set cick = data.keySet();
									Iterator cit = cick.iterator();
									while(cit.hasNext()){
										String ck = (String)cit.next();
										if(!isMissing(data,ck)){
											if(
												"click_num".equals(ck)||
												"monthly_ticket".equals(ck)||
												"ticket_black_num".equals(ck)||
												"ticket_red_num".equals(ck)||
												"urge_ticket".equals(ck)
											){
												pi.ticketInfo.put(ck,data.get(ck));
											}
										}
									}
								}
							}else if("history".equals(key)){
								JSONObject data = root.getJSONObject(key);
								if(data!=null){
									Set cick = data.keySet();
									Iterator cit = cick.iterator();
									while(cit.hasNext()){
										String ck = (String)cit.next();
										if(!isMissing(data,ck)){
											if("JsonUrl".equals(ck)||"chapter_id".equals(ck)||"chapter_name".equals(ck)){
												String content = StringUtils.unescapeHtml((String)data.get(ck));
												pi.cacheMap.put(ck,content);
											}else if("currentpage".equals(ck)){
												// currentpage is cast to Integer, so it must arrive
												// as a JSON integer.
												int c = (Integer)data.get(ck);
												pi.cacheMap.put(ck,c);
											}
										}
									}
								}
							}else if("add_book_sta".equals(key)||"comment_num".equals(key)){
								// These two values are stored as parsed, without conversion.
								pi.idMap.put(key,root.get(key));
							}
						}
					}
					result = pi;
				}
				break;
				// Types 3 and 7 share a paged list: an optional total plus the ChapterStore items
				// from "lists".
				case 3:
				case 7:
					PageList lists = new PageList();
					if(root.containsKey("total"))
						lists.total = root.getInteger("total");
					lists.items = parseLists(root,"lists");
					result = lists;	
				break;
				case 4:
					// Type 4 flattens the root to a string map.
					result = toIndexedMap(root,0);
				break;
				// Type 5. sections is sized by the number of keys under "comics", including
				// null-valued ones, which leave their slots null. Each ComicVolume collects tags,
				// chapters and other attributes. "cover" gets the _m size suffix and "name" is
				// unescaped.
				case 5:{
					ComicSection pi = new ComicSection();
					if(root.containsKey("total"))
						pi.count = root.getInteger("total");
					if(root.containsKey("comics")){
						JSONObject comic = root.getJSONObject("comics");
						if(comic!=null){
							pi.sections = new ComicVolume[comic.size()];
							Set cick = comic.keySet();
							Iterator cit = cick.iterator();
							while(cit.hasNext()){
								String ck = (String)cit.next();
								if(!isMissing(comic,ck)){
									ComicVolume labs = new ComicVolume();
									JSONObject item = comic.getJSONObject(ck);
									if(item!=null){
										Set nums = item.keySet();
										Iterator nit = nums.iterator();
										while(nit.hasNext()){
											String next = (String)nit.next();
											if(!isMissing(item,next)){
												if("tag".equals(next)){
													JSONArray tag = item.getJSONArray(next);
													for(int i=0;i<tag.size();i++){
														JSONObject t = tag.getJSONObject(i);
														labs.tags.add(toIndexedMap(t,i));
													}
												}else if("chapter".equals(next)){
													JSONArray chapters = item.getJSONArray(next);
													for(int p=0;p<chapters.size();p++){
														JSONObject it = chapters.getJSONObject(p);
														labs.chapters.add(toIndexedMap(it,p));
													}
												}else{
													Object obj = item.get(next);
													if("cover".equals(next)){
														// The concatenation turns a numeric cover into a
														// string before the suffix is applied.
														obj = ScreenMetrics.withImageSizeSuffix(""+obj,"_m");
													}
													if("name".equals(next)){
														obj = StringUtils.unescapeHtml((String)obj);
													}
													labs.attributes.put(next,obj);
												}
											}	
										}
									}
									// each comic goes to the slot given by its "key" value
									int cknum = (Integer)labs.attributes.get("key");
									pi.sections[cknum] = labs;
								}
							}
						}
					}
					result = pi;
				}
				break;
				case 8:
					// Null when "data" is missing.
					result = parseCategories(root);
				break;
				// Type 9 has two shapes. With "data": total is parsed into sectionId and array
				// elements become footers. Without it: change_data fills items, page_data fills
				// headers, img_type fills title and count fills sectionId.
				case 9:{
					SectionData sd = new SectionData();
					if(hasKey(root,"data")){
						if(hasKey(root,"total")){
							// total is read as text and parsed, e.g. "40" gives 40.
							sd.sectionId = Integer.parseInt(root.getString("total"));
						}
						// A "data" value that is not an array leaves footers empty.
						if(root.get("data") instanceof JSONArray){
							JSONArray data = root.getJSONArray("data");
							for(int i=0;i<data.size();i++){
								JSONObject item = data.getJSONObject(i);
								sd.footers.add(toMap(item));
							}
						}
					}else{
						if(hasKey(root,"change_data")&&root.get("change_data") instanceof JSONArray){
							sd.items = parseObjectList(root,"change_data");
						}
						if(hasKey(root,"page_data")&&root.get("page_data") instanceof JSONArray){
							sd.headers = parseObjectList(root,"page_data");
						}
						if(hasKey(root,"img_type")){
							sd.title = root.getString("img_type");
						}
						if(hasKey(root,"count")){
							sd.sectionId = root.getInteger("count");
						}
					}
					result = sd;
				}
				break;
				// Type 10: a list of flattened items with an optional total.
				case 10:{
					IndexedList ml = new IndexedList();
					if(hasKey(root,"data")){
						JSONArray data = root.getJSONArray("data");
						for(int i=0;i<data.size();i++){
							JSONObject item = data.getJSONObject(i);
							HashMap<String,Object> zd = toMap(item);
							ml.items.add(zd);
						}
						if(hasKey(root,"total")){
							ml.total = root.getInteger("total");
						}
					}else{
						// Without "data" the result is null, not an empty list.
						ml = null;
					}
					result = ml;
				}
				break;
				case 11:
					// Type 11: week and month rankings; a missing key gives an empty Vector.
					ListPair map = new ListPair();
					map.first = parseLists(root,"week");
					map.month = parseLists(root,"month");
					result = map;
				break;
				case 13:
					handleEmpty(root);
				break;
				case 15:{
					result = parseAnnotation(root);
				}
				break;
				case 16:{
					result = parseAnnotations(root);
				}
				break;
				case 18:{
					// Type 18 flattens the whole root into data.
					ValueMap mv = new ValueMap();
					mv.data = toMap(root);
					result = mv;
				}
				break;
				case 19:
					// Type 19: sta into status, message, and comic_info.new_time into newTime.
					NamedLink zl = new NamedLink();
					if(hasKey(root,"sta")){
						zl.status = root.getInteger("sta");
					}
					if(hasKey(root,"message")){
						zl.message = root.getString("message");
					}
					if(hasKey(root,"comic_info")){
						JSONObject cinfo = root.getJSONObject("comic_info");
						if(hasKey(cinfo,"new_time")){
							zl.newTime = cinfo.getString("new_time");
						}
					}
					result = zl;
				break;	
				case 20:{
					// Type 20: data into name and credit into total. sta_share may be an object
					// holding a code string, a Boolean, or an Integer where only 1 sets shared;
					// other integers leave shared at its default.
					DownloadTask vcomment = new DownloadTask();
					if(hasKey(root,"data")){
						vcomment.name = root.getString("data");
					}
					if(hasKey(root,"credit")){
						vcomment.total = root.getInteger("credit");
					}
					if(hasKey(root,"sta_share")){
						Object obj = root.get("sta_share");
						if(obj instanceof JSONObject){
							JSONObject tmpi = (JSONObject)obj;
							if(hasKey(tmpi,"code")){
								String code = tmpi.getString("code");
								// The code arrives as text and is parsed, e.g. "1" gives 1.
								vcomment.shareCode = Integer.parseInt(code);
							}
						}else if(obj instanceof Boolean){
							vcomment.shared = ((Boolean)obj).booleanValue();
						}else if(obj instanceof Integer&&((Integer)obj).intValue()==1){
							vcomment.shared = true;
						}
					}
					result = vcomment;
				}
				break;
				case 21:
				case 29:
					// Types 21 and 29 share the comment result parser.
					result = parseCommentResult(root);
				break;
				case 22:{
					// Type 22: each "comment" element becomes a ResultCache with its flattened map
					// and reply_list maps. "result" fills byId and result.pages fills byName.
					Catalog pc = new Catalog();
					if(hasKey(root,"comment")){
						JSONArray comment = root.getJSONArray("comment");
						for(int z=0;z<comment.size();z++){
							ResultCache cs = new ResultCache();
							JSONObject c = comment.getJSONObject(z);
							cs.map = toMap(c);
							if(hasKey(c,"reply_list")){
								cs.order = parseObjectList(c,"reply_list");
							}
							pc.list.add(cs);			
						}
					}
					if(hasKey(root,"result")){
						// This local named result shadows the field only inside this if block; the
						// assignment after the block sets the field.
						JSONObject result = root.getJSONObject("result");
						pc.byId = toMap(result);
						if(hasKey(result,"pages")){
							JSONObject pages = result.getJSONObject("pages");
							pc.byName = toMap(pages);
						}
					}
					result = pc;
				}
				break;
				case 23:
				case 24:{
					// Types 23 and 24 share the ticket parser.
					result = parseTicket(root);
				}
				break;
				case 25:{
					ResultList rl = new ResultList();
					if(hasKey(root,"data")){
						JSONArray data = root.getJSONArray("data");
						for(int k=0;k<data.size();k++){
							JSONObject item = data.getJSONObject(k);
							rl.entries.add(toMap(item));
						}
					}
					// total is the number of parsed entries, not a server count.
					rl.total = rl.entries.size();
					result = rl;
				}
				break;
				case 26:{
					// Type 26 feed list. Each data item gives a ReadingSession: the item map in
					// bookmarks, "content" in content, content.user through parseUser into prefs,
					// and retweeted_status with its user and visible into retweeted.
					// content.visible goes into visible. total goes into size.
					CategoryList mcom = new CategoryList();
					if(hasKey(root,"data")){
						JSONArray info = root.getJSONArray("data");	
						for(int i=0;i<info.size();i++){
							ReadingSession cs = new ReadingSession();
							JSONObject item = info.getJSONObject(i);
							cs.bookmarks = toMap(item);
							if(hasKey(item,"content")){
								JSONObject c = item.getJSONObject("content");
								if(c!=null){
									cs.content = toMap(c);
									if(hasKey(c,"user")){
										JSONObject user = c.getJSONObject("user");
										cs.prefs = parseUser(user);
									}
									if(hasKey(c,"retweeted_status")){
										JSONObject w = c.getJSONObject("retweeted_status");
										if(w!=null){
											cs.retweeted.byId = toMap(w);
											if(hasKey(w,"user")){
												JSONObject wuser = w.getJSONObject("user");
												cs.retweeted.user = parseUser(wuser);
											}
											if(hasKey(w,"visible")){
												JSONObject vt = w.getJSONObject("visible");
												cs.retweeted.visible = toMap(vt);
											}
										}
									}
									if(hasKey(c,"visible")){
										JSONObject vt = c.getJSONObject("visible");
										cs.visible = toMap(vt);
									}
								}
							}
							if(hasKey(item,"mid")){
								// Concatenation gives a string whether mid arrives as a number or
								// as text.
								cs.mid = item.get("mid")+"";
							}
							mcom.items.add(cs);
						}
					}
					if(hasKey(root,"total")){
						mcom.size = root.getInteger("total");
					}
					result = mcom;
				}
				break;
				case 27:{
					// Type 27 end-of-reading info.
					ComicInfo cinfo = parseComicInfo(root);
					result = cinfo;
				}
				break;
				case 28:
					// Type 28: result is set only when mid is present.
					if(hasKey(root,"mid")){
						result = root.getString("mid");
					}
				break;
				case 30:{
					// Type 30: code and message, each optional.
					ResponseStatus rs = new ResponseStatus();
					if(hasKey(root,"code")){
						rs.code = root.getInteger("code");
					}
					if(hasKey(root,"message")){
						rs.message = root.getString("message");
					}
					result = rs;
				}
				break;
				case 32:{
					// Type 32: flattened items plus an optional total in count.
					CountedList cl = new CountedList();
					if(hasKey(root,"data")){
						JSONArray data = root.getJSONArray("data");
						for(int k=0;k<data.size();k++){
							JSONObject com = data.getJSONObject(k);
							cl.items.add(toMap(com));
						}
					}
					if(hasKey(root,"total")){
						cl.count = root.getInteger("total");
					}
					result = cl;
				}
				break;
				case 33:
					// Type 33 score result.
					result = parseScore(root);
				break;
				case 34:
				case 35:{
					// Types 34 and 35: data is stored in nickname, code in avatarUrl and type in
					// type.
					UserInfo info = new UserInfo();
					if (hasKey(root, "data")) {
						info.nickname = root.getString("data");
					}
					if (hasKey(root, "code")) {
						info.avatarUrl = root.getString("code");
					}
					if (hasKey(root, "type")) {
						info.type = root.getString("type");
					}
					result = info;
				}
				break;
				case 36:{
					// Type 36: result is set only when "page" is present. Each page becomes a
					// CacheRecord: mobileImgUrl into key, mobileFileSize as a long into timestamp,
					// imgNum into size.
					PagedResult pr = new PagedResult();
					if(hasKey(root,"page")){
						JSONArray page = root.getJSONArray("page");
						if(page!=null){
							// pageNo counts every array element, but null elements are skipped, so
							// items can be shorter than pageNo.
							int num = pr.pageNo = page.size();
							for(int i=0;i<num;i++){
								JSONObject item = page.getJSONObject(i);
								if(item!=null){
									CacheRecord info = new CacheRecord();
									if(hasKey(item,"mobileImgUrl")){
										info.key = item.getString("mobileImgUrl");
									}
									if(hasKey(item,"mobileFileSize")){
										info.timestamp = item.getLong("mobileFileSize");
									}
									if(hasKey(item,"imgNum")){
										info.size = item.getInteger("imgNum");	
									}
									pr.items.add(info);
								}
							}
						}
						result = pr;
					}
				}
				break;
				case 37:{
					// Type 37: code and message into code and label.
					CodeLabel cl = new CodeLabel();
					if(hasKey(root,"code")){
						cl.code = root.getInteger("code");
					}
					if(hasKey(root,"message")){
						cl.label = root.getString("message");
					}
					result = cl;
				}
				break;
				case 39:{
					// Type 39: page_num, chapter_id and url, each optional.
					ImageFile file = new ImageFile();
					if(hasKey(root,"page_num")){
						file.pageNum = root.getInteger("page_num");
					}
					if(hasKey(root,"chapter_id")){
						file.chapterId = root.getInteger("chapter_id");
					}
					if(hasKey(root,"url")){
						file.url = root.getString("url");
					}
					result = file;
				}
				break;
				case 42:{
					// Type 42: the score value goes into url. getIntValue gives 0 when code is
					// missing.
					LinkItem ts = new LinkItem();
					ts.message = root.getString("message");
					ts.url = root.getString("score");
					ts.position = root.getIntValue("code");
					result = ts;
				}
				break;
				case 44:{
					// Type 44 comment list. total_number may be an Integer or a Long; any other
					// type leaves total at its default. Each comment gives a ReaderState: its map
					// in pages, user in bookmarks, status and status.user in status.
					TimedList tic = new TimedList();
					if(hasKey(root,"total_number")){
						Object objs = root.get("total_number");
						if(objs instanceof Integer){
							Integer tcount = root.getInteger("total_number");
							tic.total = tcount.intValue();
						}else if(objs instanceof Long){
							Long tc = root.getLong("total_number");
							tic.total = tc.longValue();
						}
						// With a total of zero, comments are not read even when present.
						if(tic.total!=0){
							if(hasKey(root,"comments")){
								Object llobj = root.get("comments");
								if(llobj!=null&&llobj instanceof JSONArray){
									JSONArray comment = (JSONArray)llobj;
									for(int c=0;c<comment.size();c++){
										ReaderState cs = new ReaderState();
										JSONObject item = comment.getJSONObject(c);
										cs.pages = toMap(item);
										if(hasKey(item,"user")){
											JSONObject user = item.getJSONObject("user");
											cs.bookmarks = toMap(user);
										}
										if(hasKey(item,"status")){
											JSONObject status = item.getJSONObject("status");
											cs.status.content = toMap(status);
											if(hasKey(status,"user")){
												JSONObject puser = status.getJSONObject("user");
												cs.status.user = toMap(puser);
											}	
										}
										tic.entries.add(cs);
									}
								}
							}
						}
					}
					result = tic;
				}
				break;
				case 45:{
					// Type 45: the root itself is a single post. Its map becomes content, user
					// goes through parseUser into prefs, and retweeted_status fills retweeted.
					ReadingSession cs = new ReadingSession();
					JSONObject item = root;
					cs.content = toMap(item);
					if(hasKey(item,"status")){
						Object status = root.get("status");
						// the status fields are merged into the content
						if(status!=null&&status instanceof JSONObject){
							HashMap stm = toMap((JSONObject)status);
							// putAll lets status values replace root values with the same key;
							// e.g. an "id" in both ends up with the status id.
							cs.content.putAll(stm);
						}
					}
					if(hasKey(item,"user")){
						JSONObject c = item.getJSONObject("user");
						cs.prefs = parseUser(c);
					}
					if(hasKey(item,"retweeted_status")){
						JSONObject w = item.getJSONObject("retweeted_status");
						if(w!=null){
							cs.retweeted.byId = toMap(w);
							if(hasKey(w,"user")){
								JSONObject wuser = w.getJSONObject("user");
								cs.retweeted.user = parseUser(wuser);
							}
						}
					}
					result = cs;
				}
				break;
				case 46:
					if(hasKey(root,"num")){
						// Type 46: the count is unboxed and stored as an Integer; result is left
						// unset when "num" is missing.
						result = root.getInteger("num").intValue();
					}
				break;
				case 49:{
					OptionalFlag flag = new OptionalFlag();
					// Type 49 reads "result" as the flag without a presence check.
					flag.enabled = root.getBoolean("result");
					result = flag;
				}
				break;
				case 50:
				case 52:{
					// Types 50 and 52: code into code and msg into name.
					IdName info = new IdName();
					if(hasKey(root,"code")){
						info.code = root.getInteger("code");	
					}
					if(hasKey(root,"msg")){
						info.name = root.getString("msg");
					}
					result = info;
				}
				break;
				case 51:{
					// Type 51: code, msg into name, and the "data" object flattened into extras.
					ExtendedConfig extend = new ExtendedConfig();
					if(hasKey(root,"code")){
						extend.code = root.getInteger("code");
					}
					if(hasKey(root,"msg")){
						extend.name = root.getString("msg");
					}
					if(hasKey(root,"data")){
						JSONObject data = root.getJSONObject("data");
						extend.extras = toMap(data);
					}
					result = extend;
				}
				break;
				case 53:{
					// Type 53 flattens the root into extras.
					DefaultComicItem item = new DefaultComicItem();
					item.extras = toMap(root);
					result = item;
				}
				break;
				// Unknown codes leave result untouched and still report success.
				default:
				break;
			}
			// Runs for every non-null root once its branch finishes without throwing, even when
			// the branch left result null.
			notifySuccess();
		}
	}

	/**
	 * Same as dispatch().
	 */
	public void parse(){
		dispatch();
	}

	/**
	 * Hands the current result and type to onResult; also callable from outside dispatch.
	 */
	public void notifySuccess(){
		if(callback!=null){
			callback.onResult(result,type);
		}
	}
	
	/**
	 * Failure is signalled through onProgress with only the type code.
	 */
	public void notifyFailure(){
		if(callback!=null){
			callback.onProgress(type);
		}
	}
}
