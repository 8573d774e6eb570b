package com.torsavel.vcomic.util;

import com.a.a.a_2;
import com.a.a.b_2;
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

	private String json;
	public com.a.a.e root;
	
	private ReaderCallback callback;
	private int type = 1;
	private Object result;
	
	public ResponseParser(String json,int type,ReaderCallback callback){
		this.json = json;
		this.type = type;
		this.callback = callback;
		root = (com.a.a.e) a_2.a(this.json);
	}
	
	/**
	 * The bytes are turned into text first and then parsed like the string form.
	 */
	public ResponseParser(byte[] data,int type,ReaderCallback callback) throws IOException{
		this(StreamUtil.readBytesToString(data),type,callback);
	}

	/**
	 * Returns null, not an empty list, when "data" is absent, so callers must check for it.
	 */
	private ArrayList parseCategories(com.a.a.e r){
		if(hasKey(r,"data")){
			ArrayList rs = new ArrayList();	
			b_2 data = r.c("data");
			for(int i=0;i<data.size();i++){
				com.a.a.e item = data.a(i);
				ComicDetail bk = new ComicDetail();
				bk.id = item.h("cate_id");
				bk.title = item.h("cate_name");
				bk.author = item.h("word_name");
				bk.cover = item.h("parent_id");
				bk.description = item.h("group_id");
				// order_num is 1-based; entries are inserted at that position
				int num = item.e("order_num");
				// An order_num of 0 is treated like 1, so both go to the front.
				if(num>0)num--;
				bk.count = num;
				
				if(hasKey(item,"cate")){
					b_2 cates = item.c("cate");
					ArrayList wz = new ArrayList();
					for(int k=0;k<cates.size();k++){
						com.a.a.e ss = cates.a(k);
						ComicDetail zl = new ComicDetail();
						zl.id = ss.h("cate_id");
						zl.title = ss.h("cate_name");
						zl.author = ss.h("word_name");
						zl.cover = ss.h("parent_id");
						zl.description = ss.h("group_id");
						int ones = ss.e("order_num");
						if(ones>0)ones--;
						zl.count = ones;
						// Sub-categories follow the same insert-or-append rule as the top level,
						// within their own list.
						if(zl.count>=wz.size()){
							wz.add(zl);
						}else{
							wz.add(zl.count,zl);
						}
					}
					bk.tags = wz;
				}
				
				// An entry whose position is at or past the end of the list is appended; otherwise
				// it is inserted there and later entries shift right. For example, with order_num
				// 3 on an empty list it lands at 0, and a later order_num 1 is inserted in front
				// of it.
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
	 * True only when the object exists, has the key and the value is not null.
	 */
	private boolean hasKey(com.a.a.e item,String key){
		if(item!=null){
			if (item.containsKey(key)) {
				if(!isMissing(item,key))
					return true;
			}
		}
		return false;
	}
	
	private GiftResponse parseTicket(com.a.a.e data){
		GiftResponse info = new GiftResponse();
		if (hasKey(data,"data")) {
			info.message = data.h("data");		
		}
		if (hasKey(data,"now_ticket")) {
			info.nowTicket = data.h("now_ticket");
		}
		if (hasKey(data,"code")) {
			info.code = data.h("code");
		}
		if (hasKey(data,"pre_ticket")) {
			info.preTicket = data.h("pre_ticket");	
		}
		if (hasKey(data,"type")) {
			info.type = data.h("type");
		}
		if (hasKey(data,"ticket")) {
			info.ticket = data.h("ticket");
		}
		if (hasKey(data,"moblie_url")) {
			info.vipUrl = data.h("moblie_url");
		}
		if (hasKey(data,"is_vip")) {
			info.vipStatus = data.h("is_vip");
		}
		return info;
	}
	
	/**
	 * Missing means a null object, an absent key or a key mapped to null.
	 */
	private boolean isMissing(com.a.a.e r,String key){
		if(r==null)return true;
		if(!r.containsKey(key))return true;
		if(r.get(key)==null){
			return true;
		}else{
			return false;
		}
	}
	
	private Download parseCommentResult(com.a.a.e r){
		Download mcom = new Download();
		if (hasKey(r,"send_comment")) {
			com.a.a.e item = r.b("send_comment");
			mcom.url = item.h("message");
			mcom.size = item.e("code");
		}
		if (hasKey(r,"result")) {
			com.a.a.e item = r.b("result");
			mcom.path = item.h("message");
			mcom.status = item.e("code");
			mcom.credit = item.h("credit");		
		} 
		// Top-level code, message and credit are applied after the "result" block, so they
		// override it when both are present.
		if (hasKey(r,"code")) {
			mcom.status = r.e("code");
		}
		if (hasKey(r,"message")) {
			mcom.path = r.h("message");
		}
		if (hasKey(r,"credit")) {
			mcom.credit = r.h("credit");
		}
		return mcom;
	}
	
	/**
	 * Returns an empty Vector, never null, when the tag is absent or not an array.
	 */
	private Vector parseObjectList(com.a.a.e data,String tag){
		Vector mlists = new Vector();
		if(data!=null){
			if (!isMissing(data,tag)) {
				b_2 items = data.c(tag);
				if(items!=null){
					for(int i=0;i<items.size();i++){
						HashMap<String,Object> zd = toMap(items.a(i));
						mlists.add(zd);
					}
					return mlists;
				}
			}
		}
		return mlists;
	}
	
	private ComicInfo parseComicInfo(com.a.a.e data){
		ComicInfo comicInfo = new ComicInfo();
		if (hasKey(data,"comic_state")) {
			com.a.a.e item = (com.a.a.e) data.get("comic_state");
			if (hasKey(item,"comic_state")) {
				b_2 state = (b_2) item.get("comic_state");
				// Only the first entry of the comic_state array decides the voted flag.
				com.a.a.e entry = state.size()>0 ? (com.a.a.e) state.get(0) : null;
				if (hasKey(entry,"is_voted")) {
					String isVoted = entry.h("is_voted");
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
			com.a.a.e extra = (com.a.a.e) data.get("extra");
			if (hasKey(extra,"ticket_red_num")) {
				comicInfo.ticketRedNum = extra.h("ticket_red_num");
			}
			if (hasKey(extra,"ticket_black_num")) {
				comicInfo.ticketBlackNum = extra.h("ticket_black_num");
			}
			if (hasKey(extra,"monthly_ticket")) {
				comicInfo.monthlyTicket = extra.h("monthly_ticket");
			}
			if (hasKey(extra,"urge_ticket")) {
				comicInfo.urgeTicket = extra.h("urge_ticket");			
			}
		}
		if (hasKey(data,"comic_list")) {
			com.a.a.e list = (com.a.a.e) data.get("comic_list");
			if (hasKey(list,"cover_base_path")) {
				comicInfo.coverBasePath = list.h("cover_base_path");
			}
			if (hasKey(list,"comic_list")) {
				b_2 comicList = (b_2) list.get("comic_list");
				for (int i = 0; i < comicList.size(); i++) {
					
				    HashMap<String,Object> comic = new HashMap<String,Object>();
					com.a.a.e item = comicList.a(i);
					if (hasKey(item,"comic_id")) {
						comic.put("comicId", item.h("comic_id"));						
					}
					if (hasKey(item,"name")) {
						comic.put("name",StringUtils.unescapeHtml(item.h("name")));
					}
					if (hasKey(item,"m_cover")) {
						String cover = item.h("m_cover");
						if (cover != null) {
							// relative covers are resolved against the base path
							if(!cover.startsWith("http://")&&!cover.startsWith("https://")){
								cover = comicInfo.coverBasePath+"/"+cover;
							}
						}
						comic.put("cover", cover);
					}				
					comicInfo.recommendList.add(comic);
				}
			}
		}
		return comicInfo;
	}
	
	/**
	 * Every non-null key of each entry is copied into the store; the result is an empty Vector,
	 * never null, when the tag is absent.
	 */
	private Vector parseLists(com.a.a.e data,String tag){
		Vector mlists = new Vector();
		if(data!=null){
			if (data.containsKey(tag)) {
				b_2 list = data.c(tag);
				if(list!=null){
					for(int j=0;j<list.size();j++){
						ChapterStore bk = new ChapterStore();
						com.a.a.e item = list.a(j);
						Set set = item.keySet();
						Iterator it = set.iterator();
						while(it.hasNext()){				
							String key = (String)it.next();
							if (!isMissing(item,key)){
								// These three keys are read as numbers; every other key not
								// handled below is stored as a string.
								if("upload_type".equals(key)){
									bk.index.put(key,item.e(key));
								}else if("monthly_ticket".equals(key)){
									bk.index.put(key,item.e(key));
								}else if("is_update".equals(key)){
									bk.index.put(key,item.e(key));
								}else if("cates".equals(key)){
									// categories are not kept
								}else if("tag".equals(key)){
									b_2 tags = item.c(key);
									for(int i=0;i<tags.size();i++){
										com.a.a.e t = tags.a(i);
										bk.tags.add(toIndexedMap(t,i));
									}
								}else if("type".equals(key)){
									b_2 pd = item.c(key);
									for(int i=0;i<pd.size();i++){
										String trg = (String)pd.get(i);
										bk.types.add(trg);
									}
								}else if("author".equals(key)){
									// The author entry is read by its runtime type; any other type
									// adds no author.
									Object obj = item.get(key);
									// a single author comes as an object, several as an array
									if(obj!=null){
										if(obj instanceof com.a.a.e){
											com.a.a.e form = item.b(key);
											bk.pending.add(toIndexedMap(form,0));
										}else if(obj instanceof b_2){
											b_2 form = item.c(key);
											for(int i=0;i<form.size();i++){
												com.a.a.e t = form.a(i);
												bk.pending.add(toIndexedMap(t,i));
											}
										}
									}
								}else if("name".equals(key)||"history_name".equals(key)){
									String temp = item.h(key);
									if(temp!=null){
										temp = StringUtils.unescapeHtml(temp);
										bk.index.put(key,temp);
									}
									
								}else{
									bk.index.put(key,item.h(key));
								}
						
							}
						}
						mlists.add(bk);	
							
					}
					return mlists;
				}
			}
		}
		return mlists;
	}
	
	private TextItem parseScore(com.a.a.e r){
		TextItem ts = new TextItem();
		ts.message = r.h("message");
		ts.value = r.h("score");
		ts.index = r.e("code");
		return ts;
	}
	
	private SearchResult parseAnnotations(com.a.a.e r){
		SearchResult mcom = new SearchResult();
		ArrayList zd = new ArrayList();
		String t = r.h("total");
		if(t!=null){
			// An empty total leaves the default; a non-numeric one makes parseInt throw.
			if(t.length()>0){
				mcom.count = Integer.parseInt(t);	
			}
		}
		b_2 dt = r.c("data");
		for(int i=0;i<dt.size();i++){
			com.a.a.e item = (com.a.a.e) dt.get(i);
			ThemeConfig info = new ThemeConfig();
			info.fontName = StringUtils.unescapeHtml(item.h("txtStr"));
			info.subtitle = item.h("imgId");
			info.title = item.h("itemId");
			info.iconPath = item.h("userId");
			
			String x = item.h("x");
			// A missing or empty coordinate becomes 0; any other text must parse as a float.
			if (x!= null && x.length()>0) {
				info.marginLeft = Float.parseFloat(x);
			}else{
				info.marginLeft = 0;
			}
			String y = item.h("y");
			if (y!= null && y.length()>0) {
				info.marginTop = Float.parseFloat(y);
			}else{
				info.marginTop = 0;
			}
			info.userImg = item.h("userImg");
			zd.add(info);	
		}
		mcom.results = zd;
		return mcom;
	}
	
	private ThemeConfig parseAnnotation(com.a.a.e item){
		ThemeConfig mcom = new ThemeConfig();
		mcom.iconPath = item.h("uid");
		mcom.fontName = item.h("txtStr");
		mcom.subtitle = item.h("imgId");
		mcom.title = item.h("itemId");
		mcom.userImg = item.h("userImg");
		String x = item.h("x");
		// Same coordinate rule as the list form: missing or empty means 0.
		if (x!= null && x.length()>0) {
			mcom.marginLeft = Float.parseFloat(x);
		}else{
			mcom.marginLeft = 0;
		}
		String y = item.h("y");
		if (y!= null && y.length()>0) {
			mcom.marginTop = Float.parseFloat(y);
		}else{
			mcom.marginTop = 0;
		}
		
		return mcom;
	}

	private void handleEmpty(com.a.a.e r){
		
	}

	private ComicIndex parseUser(com.a.a.e r){
		ComicIndex user = null;
		// A null user gives a null result rather than an empty object.
		if(r!=null){
			user = new ComicIndex();
			user.user = toMap(r);
			if(hasKey(r,"badge")){
				com.a.a.e badge = r.b("badge");
				if(badge!=null){
					user.badge = toMap(badge);
					if(hasKey(badge,"kuainv")){
						com.a.a.e kuainv = badge.b("kuainv");
						if(kuainv!=null){
							Set set = kuainv.keySet();
							Iterator it = set.iterator();
							while(it.hasNext()){
								String key = (String)it.next();
								// Badge values are copied as stored, without the string conversion
								// toMap applies.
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
	private HashMap toMap(com.a.a.e item){
		// Only String, Integer, Boolean and Long values are kept; nested objects, arrays and other
		// number types are dropped. Strings pass through htmlToText, and the listed name fields
		// are unescaped first.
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
		return zd;
	}
	
	/**
	 * Every non-null value is read as a string, whatever its JSON type.
	 */
	public HashMap toIndexedMap(com.a.a.e t,int index){
		HashMap<Object,Object> zd = new HashMap();
		Set set = t.keySet();
		Iterator it = set.iterator();
		while(it.hasNext()){
			String key = (String)it.next();
			if (!isMissing(t,key))
				zd.put(key,t.h(key));
		}
		return zd;
	}

	/**
	 * The start and manager callbacks always run before parsing, even when the text did not parse.
	 */
	public void dispatch(){
		if(callback!=null){
			callback.onStart();
		}
		if(callback!=null){
			callback.initManagers();
		}
		// If the text did not parse into an object, the callback gets the failure call instead of
		// any result.
		if(root==null){
			notifyFailure();
		}else{
			switch(type){
				case 2:{
					ChapterIndex pi = new ChapterIndex();
					Set set = root.keySet();
					Iterator it = set.iterator();
					while(it.hasNext()){
						String key = (String)it.next();
						if(!isMissing(root,key)){
							if("comic".equals(key)){
								com.a.a.e comic = root.b(key);
								if(comic!=null){
									Set cick = comic.keySet();
									Iterator cit = cick.iterator();
									while(cit.hasNext()){
										String ck = (String)cit.next();
										// Tags under the comic are skipped; only the listed comic
										// fields are kept.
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
								com.a.a.e data = root.b(key);
								if(data!=null){
									b_2 chapter_names = data.c("chapter_name");
									if(chapter_names!=null&&chapter_names.size()>0){
										for(int i=0;i<chapter_names.size();i++){
											com.a.a.e item =  (com.a.a.e)chapter_names.get(i);
											if(item!=null){
												HashMap temp = new HashMap();
												Set tems = item.keySet();
												Iterator tit = tems.iterator();
												while(tit.hasNext()){
													String tm = (String)tit.next();
													if(!isMissing(item,tm)){
														// Only these three chapter fields are kept, each
														// unescaped.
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
												pi.list.add(temp);								
											}
										}
									}
								}
							}else if("extra".equals(key)){
								com.a.a.e data = root.b(key);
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
								com.a.a.e data = root.b(key);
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
												// currentpage is stored as a number; the other
												// history fields are unescaped text.
												int c = (Integer)data.get(ck);
												pi.cacheMap.put(ck,c);
											}
										}
									}
								}
							}else if("add_book_sta".equals(key)||"comment_num".equals(key)){
								// These two counts are stored as they came, without conversion.
								pi.idMap.put(key,root.get(key));
							}
						}
					}
					result = pi;
				}
				break;
				case 3:
				case 7:
					PageList lists = new PageList();
					// Here total uses containsKey, so a key with a null value is still read.
					if(root.containsKey("total"))
						lists.total = root.e("total");
					lists.items = parseLists(root,"lists");
					result = lists;	
				break;
				case 4:
					result = toIndexedMap(root,0);
				break;
				case 5:{
					ComicSection pi = new ComicSection();
					if(root.containsKey("total"))
						pi.count = root.e("total");
					if(root.containsKey("comics")){
						com.a.a.e comic = root.b("comics");
						if(comic!=null){
							pi.sections = new ComicVolume[comic.size()];
							Set cick = comic.keySet();
							Iterator cit = cick.iterator();
							while(cit.hasNext()){
								String ck = (String)cit.next();
								if(!isMissing(comic,ck)){
									ComicVolume labs = new ComicVolume();
									com.a.a.e item = comic.b(ck);
									if(item!=null){
										Set nums = item.keySet();
										Iterator nit = nums.iterator();
										while(nit.hasNext()){
											String next = (String)nit.next();
											if(!isMissing(item,next)){
												if("tag".equals(next)){
													b_2 tag = item.c(next);
													for(int i=0;i<tag.size();i++){
														com.a.a.e t = tag.a(i);
														labs.tags.add(toIndexedMap(t,i));
													}
												}else if("chapter".equals(next)){
													b_2 chapters = item.c(next);
													for(int p=0;p<chapters.size();p++){
														com.a.a.e it = chapters.a(p);
														labs.chapters.add(toIndexedMap(it,p));
													}
												}else{
													Object obj = item.get(next);
													if("cover".equals(next)){
														// Covers get the "_m" size suffix; the value is
														// turned into a string first.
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
					result = parseCategories(root);
				break;
				case 9:{
					SectionData sd = new SectionData();
					// Two response shapes are handled: a "data" array with a string "total", or
					// separate change/page data with an integer "count".
					if(hasKey(root,"data")){
						if(hasKey(root,"total")){
							// Here "total" is read as text and parsed, so it must be a plain
							// integer string.
							sd.sectionId = Integer.parseInt(root.h("total"));
						}
						if(root.get("data") instanceof b_2){
							b_2 data = root.c("data");
							for(int i=0;i<data.size();i++){
								com.a.a.e item = data.a(i);
								sd.footers.add(toMap(item));
							}
						}
					}else{
						if(hasKey(root,"change_data")&&root.get("change_data") instanceof b_2){
							sd.items = parseObjectList(root,"change_data");
						}
						if(hasKey(root,"page_data")&&root.get("page_data") instanceof b_2){
							sd.headers = parseObjectList(root,"page_data");
						}
						if(hasKey(root,"img_type")){
							sd.title = root.h("img_type");
						}
						if(hasKey(root,"count")){
							sd.sectionId = root.e("count");
						}
					}
					result = sd;
				}
				break;
				case 10:{
					IndexedList ml = new IndexedList();
					if(hasKey(root,"data")){
						b_2 data = root.c("data");
						for(int i=0;i<data.size();i++){
							com.a.a.e item = data.a(i);
							HashMap<String,Object> zd = toMap(item);
							ml.items.add(zd);
						}
						if(hasKey(root,"total")){
							ml.total = root.e("total");
						}
					}else{
						// With no "data" the callback receives null rather than an empty list.
						ml = null;
					}
					result = ml;
				}
				break;
				case 11:
					ListPair map = new ListPair();
					// Both lists are always set, empty when their key is absent.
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
					ValueMap mv = new ValueMap();
					mv.data = toMap(root);
					result = mv;
				}
				break;
				case 19:
					NamedLink zl = new NamedLink();
					if(hasKey(root,"sta")){
						zl.status = root.e("sta");
					}
					if(hasKey(root,"message")){
						zl.message = root.h("message");
					}
					if(hasKey(root,"comic_info")){
						com.a.a.e cinfo = root.b("comic_info");
						if(hasKey(cinfo,"new_time")){
							zl.newTime = cinfo.h("new_time");
						}
					}
					result = zl;
				break;	
				case 20:{
					DownloadTask vcomment = new DownloadTask();
					if(hasKey(root,"data")){
						vcomment.name = root.h("data");
					}
					if(hasKey(root,"credit")){
						vcomment.total = root.e("credit");
					}
					if(hasKey(root,"sta_share")){
						Object obj = root.get("sta_share");
						if(obj instanceof com.a.a.e){
							com.a.a.e tmpi = (com.a.a.e)obj;
							if(hasKey(tmpi,"code")){
								// The share code arrives as a string and must be numeric, or
								// parseInt throws.
								String code = tmpi.h("code");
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
					result = parseCommentResult(root);
				break;
				case 22:{
					Catalog pc = new Catalog();
					if(hasKey(root,"comment")){
						b_2 comment = root.c("comment");
						for(int z=0;z<comment.size();z++){
							ResultCache cs = new ResultCache();
							com.a.a.e c = comment.a(z);
							cs.map = toMap(c);
							if(hasKey(c,"reply_list")){
								cs.order = parseObjectList(c,"reply_list");
							}
							pc.list.add(cs);			
						}
					}
					if(hasKey(root,"result")){
						com.a.a.e result = root.b("result");
						pc.byId = toMap(result);
						if(hasKey(result,"pages")){
							com.a.a.e pages = result.b("pages");
							pc.byName = toMap(pages);
						}
					}
					// The result object declared above lives only inside that if block, so this
					// assignment sets the field that is passed to the callback.
					result = pc;
				}
				break;
				case 23:
				case 24:{
					result = parseTicket(root);
				}
				break;
				case 25:{
					ResultList rl = new ResultList();
					if(hasKey(root,"data")){
						b_2 data = root.c("data");
						for(int k=0;k<data.size();k++){
							com.a.a.e item = data.a(k);
							rl.entries.add(toMap(item));
						}
					}
					// The count is the number of items parsed here, not a server total.
					rl.total = rl.entries.size();
					result = rl;
				}
				break;
				case 26:{
					CategoryList mcom = new CategoryList();
					if(hasKey(root,"data")){
						b_2 info = root.c("data");	
						for(int i=0;i<info.size();i++){
							ReadingSession cs = new ReadingSession();
							com.a.a.e item = info.a(i);
							cs.bookmarks = toMap(item);
							// Content, its user, the retweeted status and visibility are each
							// optional; absent parts leave the session defaults in place.
							if(hasKey(item,"content")){
								com.a.a.e c = item.b("content");
								if(c!=null){
									cs.content = toMap(c);
									if(hasKey(c,"user")){
										com.a.a.e user = c.b("user");
										cs.prefs = parseUser(user);
									}
									if(hasKey(c,"retweeted_status")){
										com.a.a.e w = c.b("retweeted_status");
										if(w!=null){
											cs.retweeted.byId = toMap(w);
											if(hasKey(w,"user")){
												com.a.a.e wuser = w.b("user");
												cs.retweeted.user = parseUser(wuser);
											}
											if(hasKey(w,"visible")){
												com.a.a.e vt = w.b("visible");
												cs.retweeted.visible = toMap(vt);
											}
										}
									}
									if(hasKey(c,"visible")){
										com.a.a.e vt = c.b("visible");
										cs.visible = toMap(vt);
									}
								}
							}
							if(hasKey(item,"mid")){
								// mid is stored as text whatever type it came as.
								cs.mid = item.get("mid")+"";
							}
							mcom.items.add(cs);
						}
					}
					if(hasKey(root,"total")){
						mcom.size = root.e("total");
					}
					result = mcom;
				}
				break;
				case 27:{
					ComicInfo cinfo = parseComicInfo(root);
					result = cinfo;
				}
				break;
				case 28:
					if(hasKey(root,"mid")){
						// Without "mid" the result stays unset.
						result = root.h("mid");
					}
				break;
				case 30:{
					ResponseStatus rs = new ResponseStatus();
					if(hasKey(root,"code")){
						rs.code = root.e("code");
					}
					if(hasKey(root,"message")){
						rs.message = root.h("message");
					}
					result = rs;
				}
				break;
				case 32:{
					CountedList cl = new CountedList();
					if(hasKey(root,"data")){
						b_2 data = root.c("data");
						for(int k=0;k<data.size();k++){
							com.a.a.e com = data.a(k);
							cl.items.add(toMap(com));
						}
					}
					if(hasKey(root,"total")){
						cl.count = root.e("total");
					}
					result = cl;
				}
				break;
				case 33:
					result = parseScore(root);
				break;
				case 34:
				case 35:{
					UserInfo info = new UserInfo();
					if (hasKey(root, "data")) {
						info.nickname = root.h("data");
					}
					if (hasKey(root, "code")) {
						info.avatarUrl = root.h("code");
					}
					if (hasKey(root, "type")) {
						info.type = root.h("type");
					}
					result = info;
				}
				break;
				case 36:{
					PagedResult pr = new PagedResult();
					if(hasKey(root,"page")){
						b_2 page = root.c("page");
						if(page!=null){
							int num = pr.pageNo = page.size();
							for(int i=0;i<num;i++){
								com.a.a.e item = page.a(i);
								if(item!=null){
									CacheRecord info = new CacheRecord();
									if(hasKey(item,"mobileImgUrl")){
										info.key = item.h("mobileImgUrl");
									}
									if(hasKey(item,"mobileFileSize")){
										info.timestamp = item.g("mobileFileSize");
									}
									if(hasKey(item,"imgNum")){
										info.size = item.e("imgNum");	
									}
									pr.items.add(info);
								}
							}
						}
						// The result is only set when "page" is present; otherwise it stays unset.
						result = pr;
					}
				}
				break;
				case 37:{
					CodeLabel cl = new CodeLabel();
					if(hasKey(root,"code")){
						cl.code = root.e("code");
					}
					if(hasKey(root,"message")){
						cl.label = root.h("message");
					}
					result = cl;
				}
				break;
				case 39:{
					ImageFile file = new ImageFile();
					if(hasKey(root,"page_num")){
						file.pageNum = root.e("page_num");
					}
					if(hasKey(root,"chapter_id")){
						file.chapterId = root.e("chapter_id");
					}
					if(hasKey(root,"url")){
						file.url = root.h("url");
					}
					result = file;
				}
				break;
				case 42:{
					LinkItem ts = new LinkItem();
					ts.message = root.h("message");
					ts.url = root.h("score");
					ts.position = root.f("code");
					result = ts;
				}
				break;
				case 44:{
					TimedList tic = new TimedList();
					if(hasKey(root,"total_number")){
						Object objs = root.get("total_number");
						// The total may arrive as Integer or Long depending on its size, so both
						// are accepted.
						if(objs instanceof Integer){
							Integer tcount = root.e("total_number");
							tic.total = tcount.intValue();
						}else if(objs instanceof Long){
							Long tc = root.g("total_number");
							tic.total = tc.longValue();
						}
						// Comments are only read when the total is non-zero; a total of 0, or one
						// stored as neither Integer nor Long, leaves the list empty.
						if(tic.total!=0){
							if(hasKey(root,"comments")){
								Object llobj = root.get("comments");
								if(llobj!=null&&llobj instanceof b_2){
									b_2 comment = (b_2)llobj;
									for(int c=0;c<comment.size();c++){
										ReaderState cs = new ReaderState();
										com.a.a.e item = comment.a(c);
										cs.pages = toMap(item);
										if(hasKey(item,"user")){
											com.a.a.e user = item.b("user");
											cs.bookmarks = toMap(user);
										}
										if(hasKey(item,"status")){
											com.a.a.e status = item.b("status");
											cs.status.content = toMap(status);
											if(hasKey(status,"user")){
												com.a.a.e puser = status.b("user");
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
					ReadingSession cs = new ReadingSession();
					com.a.a.e item = root;
					// The root content is copied first, so any key that also appears in "status"
					// takes the status value.
					cs.content = toMap(item);
					if(hasKey(item,"status")){
						Object status = root.get("status");
						// the status fields are merged into the content
						if(status!=null&&status instanceof com.a.a.e){
							HashMap stm = toMap((com.a.a.e)status);
							cs.content.putAll(stm);
						}
					}
					if(hasKey(item,"user")){
						com.a.a.e c = item.b("user");
						cs.prefs = parseUser(c);
					}
					if(hasKey(item,"retweeted_status")){
						com.a.a.e w = item.b("retweeted_status");
						if(w!=null){
							cs.retweeted.byId = toMap(w);
							if(hasKey(w,"user")){
								com.a.a.e wuser = w.b("user");
								cs.retweeted.user = parseUser(wuser);
							}
						}
					}
					result = cs;
				}
				break;
				case 46:
					if(hasKey(root,"num")){
						// Without "num" the result stays unset.
						result = root.e("num").intValue();
					}
				break;
				case 49:{
					OptionalFlag flag = new OptionalFlag();
					flag.enabled = root.d("result");
					result = flag;
				}
				break;
				case 50:
				case 52:{
					IdName info = new IdName();
					if(hasKey(root,"code")){
						info.code = root.e("code");	
					}
					if(hasKey(root,"msg")){
						info.name = root.h("msg");
					}
					result = info;
				}
				break;
				case 51:{
					ExtendedConfig extend = new ExtendedConfig();
					if(hasKey(root,"code")){
						extend.code = root.e("code");
					}
					if(hasKey(root,"msg")){
						extend.name = root.h("msg");
					}
					if(hasKey(root,"data")){
						com.a.a.e data = root.b("data");
						extend.extras = toMap(data);
					}
					result = extend;
				}
				break;
				case 53:{
					DefaultComicItem item = new DefaultComicItem();
					item.extras = toMap(root);
					result = item;
				}
				break;
				default:
				break;
			}
			// Every type that gets past the null check reports success, including 13 and unknown
			// types, which leave the result unset; on the first dispatch that is null.
			notifySuccess();
		}
	}

	/**
	 * Same as dispatch().
	 */
	public void parse(){
		dispatch();
	}

	public void notifySuccess(){
		if(callback!=null){
			callback.onResult(result,type);
		}
	}
	
	public void notifyFailure(){
		if(callback!=null){
			callback.onProgress(type);
		}
	}
}
