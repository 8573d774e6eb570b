package stubserver;

import static stubserver.Json.obj;

import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import stubserver.Store.Bubble;
import stubserver.Store.Chapter;
import stubserver.Store.Comic;
import stubserver.Store.Comment;
import stubserver.Store.Hist;
import stubserver.Store.User;

/**
 * Stand-in server: the comic app's own endpoints (/wx, /data_api, /apis/client, /tj/api), routed
 * by path whatever the host. Answers carry the keys and value types the app's parser reads.
 */
final class ComicApi {
	private final Store s;

	ComicApi(Store s) {
		this.s = s;
	}

	/** The first usable id among the candidates (a known Weibo token maps to its user). */
	private String uid(Req r, String... cands) {
		for (String c : cands) {
			if (c == null || c.isEmpty() || "0".equals(c) || "null".equals(c)) continue;
			String t = s.userOf(c);
			return t != null ? t : c;
		}
		String h = r.header("uid");
		if (h != null && !h.isEmpty() && !"0".equals(h)) return h;
		String mark = r.get("phone_mark", r.get("uuid", r.header("phone-mark")));
		return mark == null ? "0" : "dev:" + mark;
	}

	private static boolean signedIn(String uid) {
		return uid != null && !uid.equals("0") && !uid.startsWith("dev:");
	}

	private static String str(Object o) {
		return String.valueOf(o);
	}

	/** A comic as list screens read it: every value a string. */
	private Map<String, Object> item(Comic c) {
		User a = s.user(c.author);
		Chapter last = c.latest();
		Map<String, Object> cate = category(c.cates.get(0));
		return obj("id", str(c.id), "comic_id", str(c.id), "name", c.name, "comic_name", c.name, "title", c.name,
				"cover", c.cover(), "cover_m", c.cover(), "img", c.cover(), "author", a.name, "sina_nickname", a.name,
				"sina_user_id", a.uid, "author_id", a.uid, "uploader", a.name, "read_num", str(c.click),
				"update_chapter", last.name, "is_end", c.end ? "1" : "0", "new_time", str(last.time), "new_id",
				str(last.id), "chapter_id", str(last.id), "chapter_name", last.name, "JsonUrl", last.jsonUrl(),
				"pass_chapter_num", str(c.chapters.size()), "description", c.desc, "clicktype", "2", "cate_id",
				str(cate.get("id")), "cate_name", cate.get("name"));
	}

	/** The same for the list parser, which wants the author as an object. */
	private Map<String, Object> listItem(Comic c) {
		Map<String, Object> m = item(c);
		User a = s.user(c.author);
		m.put("author", obj("sina_nickname", a.name, "sina_user_id", a.uid, "avatar", a.avatar()));
		return m;
	}

	private Map<String, Object> category(int id) {
		for (Map<String, Object> m : s.categories)
			if (((Number) m.get("id")).intValue() == id) return m;
		return obj("id", id, "name", "");
	}

	private static Res code(int code, String msg) {
		return Res.json(obj("code", code, "msg", msg));
	}

	Res handle(Req r) {
		String a = r.seg(0), b = r.seg(1);
		if (a == null) return null;
		if ("data_api".equals(a) && "my".equals(b) && "history".equals(r.seg(2))) return history(r);
		if ("apis".equals(a) && "client".equals(b)) return client(r, r.seg(2));
		if ("tj".equals(a) && "api".equals(b)) return stat(r, r.seg(2));
		if (!"wx".equals(a) || b == null) return null;
		switch (b) {
		case "get_title": return titles();
		case "men": return section(r.seg(2), r.segInt(3, 12), r.segInt(4, 0));
		case "all_cate": return allCategories(r.segInt(2, 20), r.segInt(3, 0));
		case "con": return categoryComics(r.segInt(2, 0), r.segInt(3, 10), r.segInt(4, 0));
		case "r": return recommend();
		case "s_c": return search(r.seg(2), r.segInt(4, 20), r.segInt(5, 0));
		case "getSearchHot": return hotWords();
		case "type_square": return plaza();
		case "comic": return comic(r);
		case "bookshelf": return shelf(uid(r, r.seg(2)));
		case "bookshelf_action": return shelfAction(r);
		case "del_history": return deleteHistory(r);
		case "getComicCommentListHtml": return comments(r);
		case "sendComment": return sendComment(r, false);
		case "sendReply": return sendComment(r, true);
		case "deleteComment": return deleteComment(r);
		case "add_ticket": return ticket(r);
		case "setout": return vote(r);
		case "beginAndEnd": return beginAndEnd(r);
		case "share": return share(r);
		case "get_mid_norepeat": return WeiboApi.timeline(s, r);
		case "get_tc": return bubbles(r);
		case "post_tc": return postBubble(r);
		case "delete_tc": return deleteBubble(r);
		case "share_tc": return shareBubble(r);
		case "registe_credit_add": return once("register:" + uid(r, r.get("uid")), "注册奖励已领取", "已经领取过注册奖励");
		default: return null;
		}
	}

	// ---- store front ----

	@SuppressWarnings("unchecked")
	private Res titles() {
		List<Object> data = new ArrayList<>();
		List<Map<String, Object>> titles = (List<Map<String, Object>>) s.site.get("titles");
		for (int n = 0; n < titles.size(); n++) {
			Map<String, Object> t = titles.get(n);
			Map<String, Object> m = obj("cate_id", t.get("id"), "cate_name", t.get("name"), "word_name", t.get("word"),
					"parent_id", "0", "group_id", t.get("group"), "order_num", n + 1);
			if (t.get("sub") != null) {
				List<Object> sub = new ArrayList<>();
				List<Map<String, Object>> subs = (List<Map<String, Object>>) t.get("sub");
				for (int k = 0; k < subs.size(); k++)
					sub.add(obj("cate_id", subs.get(k).get("id"), "cate_name", subs.get(k).get("name"), "word_name", "",
							"parent_id", t.get("id"), "group_id", t.get("group"), "order_num", k + 1));
				m.put("cate", sub);
			}
			data.add(m);
		}
		return Res.json(obj("data", data));
	}

	@SuppressWarnings("unchecked")
	private List<Object> banners(List<Object> ids) {
		List<Object> l = new ArrayList<>();
		Map<String, Object> all = (Map<String, Object>) s.site.get("banners");
		for (Object id : ids) {
			Map<String, Object> b = (Map<String, Object>) all.get(id);
			Object comic = b.get("comic_id");
			Comic c = comic == null ? null : s.comics.get(((Number) comic).intValue());
			l.add(obj("id", id, "title", b.get("title"), "img", Store.IMG + "banner/" + id + ".png", "clicktype",
					str(b.get("clicktype")), "comic_id", c == null ? null : str(c.id), "comic_name",
					c == null ? b.get("title") : c.name, "cate_id", b.get("cate_id"), "url", b.get("url"),
					"create_time", str(Store.now())));
		}
		return l;
	}

	/** A home tab or mixed page (banners + a grid of comics) or a ranked list. */
	@SuppressWarnings("unchecked")
	private Res section(String id, int size, int offset) {
		Map<String, Object> sec = (Map<String, Object>) ((Map<String, Object>) s.site.get("sections")).get(id);
		List<Integer> cates = new ArrayList<>();
		boolean end = false;
		String sort = "new", kind = "list";
		if (sec != null) {
			for (Object o : (List<Object>) sec.getOrDefault("cates", List.of())) cates.add(((Number) o).intValue());
			end = sec.get("end") != null;
			sort = (String) sec.get("sort");
			kind = (String) sec.get("kind");
		} else if (category(Req.num(id, -1)).get("name").toString().isEmpty()) {
			return Res.json(obj("data", List.of(), "total", "0"));
		} else {
			cates.add(Req.num(id, -1));
		}
		List<Comic> all = s.select(cates, end, sort);
		List<Object> items = new ArrayList<>();
		for (Comic c : Store.page(all, offset, size)) items.add(item(c));
		if ("grid".equals(kind))
			return Res.json(obj("change_data", banners((List<Object>) sec.getOrDefault("banners", List.of())), "page_data", items,
					"img_type", sec.get("img_type"), "count", all.size()));
		return Res.json(obj("data", items, "total", str(all.size())));
	}

	private Res allCategories(int size, int offset) {
		List<Object> l = new ArrayList<>();
		for (Map<String, Object> m : Store.page(s.categories, offset, size)) {
			int id = ((Number) m.get("id")).intValue();
			l.add(obj("cate_id", str(id), "id", str(id), "cate_name", m.get("name"), "name", m.get("name"), "img",
					Store.IMG + "cate/k" + id + ".png", "clicktype", "1", "count",
					str(s.select(List.of(id), false, "new").size())));
		}
		return Res.json(obj("data", l, "total", s.categories.size()));
	}

	private Res categoryComics(int cate, int size, int offset) {
		List<Comic> all = s.select(List.of(cate), false, "new");
		List<Object> l = new ArrayList<>();
		for (Comic c : Store.page(all, offset, size)) l.add(item(c));
		return Res.json(obj("data", l, "total", all.size()));
	}

	private Res recommend() {
		List<Object> week = new ArrayList<>(), month = new ArrayList<>();
		for (Comic c : Store.page(s.select(null, false, "click"), 0, 6)) week.add(listItem(c));
		for (Comic c : Store.page(s.select(null, false, "ticket"), 0, 6)) month.add(listItem(c));
		return Res.json(obj("week", week, "month", month));
	}

	/** Every term must be found in the name, the author, a tag or a category of the comic. */
	private Res search(String kw, int count, int offset) {
		String q = kw == null ? "" : kw.replace('+', ' ').trim().toLowerCase(Locale.ROOT);
		List<Comic> found = new ArrayList<>();
		if (!q.isEmpty()) {
			if (offset == 0) s.searches.merge(q, 1, Integer::sum);
			for (Comic c : s.comics.values()) {
				StringBuilder hay = new StringBuilder(c.name).append(' ').append(s.user(c.author).name);
				for (String t : c.tags) hay.append(' ').append(t);
				for (int k : c.cates) hay.append(' ').append(category(k).get("name"));
				String h = hay.toString().toLowerCase(Locale.ROOT);
				boolean all = true;
				for (String term : q.split("\\s+"))
					all &= h.contains(term);
				if (all) found.add(c);
			}
		}
		found.sort(Comparator.comparingInt((Comic c) -> c.name.toLowerCase(Locale.ROOT).contains(q) ? 0 : 1)
				.thenComparingInt(c -> -c.click));
		Map<String, Object> comics = new LinkedHashMap<>();
		List<Comic> page = Store.page(found, offset, count);
		for (int k = 0; k < page.size(); k++) {
			Comic c = page.get(k);
			List<Object> tags = new ArrayList<>(), chs = new ArrayList<>();
			for (String t : c.tags) tags.add(obj("tag_name", t));
			Chapter last = c.latest();
			chs.add(obj("chapter_id", str(last.id), "chapter_name", last.name, "JsonUrl", last.jsonUrl()));
			comics.put(str(offset + k), obj("key", k, "comic_id", c.id, "name", c.name, "cover", c.cover(),
					"sina_nickname", s.user(c.author).name, "description", c.desc, "is_end", c.end ? "1" : "0",
					"tag", tags, "chapter", chs));
		}
		return Res.json(obj("total", found.size(), "comics", comics));
	}

	/** Hot words: the data set's words, then searched words, by how often they were searched. */
	@SuppressWarnings("unchecked")
	private Res hotWords() {
		List<String> words = new ArrayList<>((List<String>) s.site.get("hotwords"));
		for (String w : s.searches.keySet())
			if (!words.contains(w)) words.add(w);
		List<String> seed = (List<String>) s.site.get("hotwords");
		words.sort(Comparator.comparingInt((String w) -> -s.searches.getOrDefault(w, 0))
				.thenComparingInt(w -> seed.contains(w) ? seed.indexOf(w) : 99));
		Map<String, Object> m = new LinkedHashMap<>();
		for (String w : Store.page(words, 0, 8)) m.put(str(m.size()), w);
		return Res.json(m);
	}

	@SuppressWarnings("unchecked")
	private Res plaza() {
		List<Object> l = new ArrayList<>();
		int n = 0;
		for (Map<String, Object> p : (List<Map<String, Object>>) s.site.get("plaza")) {
			n++;
			Object comic = p.get("comic_id");
			Comic c = comic == null ? null : s.comics.get(((Number) comic).intValue());
			l.add(obj("id", str(n), "title", p.get("title"), "img", Store.IMG + "card/p" + n + ".png", "clicktype",
					str(p.get("clicktype")), "comic_id", c == null ? null : str(c.id), "comic_name",
					c == null ? null : c.name, "cate_id", p.get("cate_id"), "url", p.get("url")));
		}
		return Res.json(obj("data", l));
	}

	// ---- a comic ----

	private Res comic(Req r) {
		Comic c = s.comics.get(r.getInt("id", r.getInt("comic_id", -1)));
		if (c == null) return Res.status(404, "no such comic");
		c.click++;
		String uid = uid(r, r.get("uid"));
		User a = s.user(c.author);
		List<Object> chs = new ArrayList<>();
		for (Chapter ch : c.chapters)
			chs.add(obj("chapter_id", str(ch.id), "chapter_name_q", ch.name, "JsonUrl", ch.jsonUrl()));
		List<Object> tags = new ArrayList<>();
		for (String t : c.tags) tags.add(obj("tag_name", t));
		Map<String, Object> m = obj("comic", obj("comic_id", str(c.id), "name", c.name, "description", c.desc, "is_end",
				c.end ? "已完结" : "连载中", "sina_nickname", a.name, "sina_user_id", a.uid, "cover", c.cover(), "tag", tags),
				"chapter_data", obj("chapter_name", chs), "extra", extra(c), "add_book_sta",
				s.shelf(uid).containsKey(c.id) ? 1 : 0, "comment_num",
				(int) s.comments.stream().filter(o -> o.comic == c.id).count());
		Hist h = s.history(uid).get(c.id);
		if (h != null) {
			Chapter ch = s.chapters.get(h.chapter);
			m.put("history", obj("JsonUrl", ch.jsonUrl(), "chapter_id", str(ch.id), "chapter_name", ch.name,
					"currentpage", h.page));
		}
		return Res.json(m);
	}

	private static Map<String, Object> extra(Comic c) {
		return obj("click_num", str(c.click), "monthly_ticket", str(c.monthly), "ticket_black_num", str(c.black),
				"ticket_red_num", str(c.red), "urge_ticket", str(c.urge));
	}

	private Res shelf(String uid) {
		List<Object> l = new ArrayList<>();
		List<Map.Entry<Integer, Long>> entries = new ArrayList<>(s.shelf(uid).entrySet());
		entries.sort((x, y) -> Long.compare(y.getValue(), x.getValue()));
		for (Map.Entry<Integer, Long> e : entries) {
			Comic c = s.comics.get(e.getKey());
			Map<String, Object> m = listItem(c);
			Hist h = s.history(uid).get(c.id);
			m.put("isupdate", h == null || h.chapter != c.latest().id ? "1" : "0");
			l.add(m);
		}
		return Res.json(obj("total", l.size(), "lists", l));
	}

	/** n 0 adds (1 added, 4 already there), n 1 removes (2 removed, 5 not there), 3 no comic. */
	private Res shelfAction(Req r) {
		String uid = uid(r, r.header("uid"), r.seg(2));
		Comic c = s.comics.get(r.segInt(3, -1));
		if (c == null) return Res.json(obj("sta", 3, "message", "没有这部漫画"));
		Map<String, Object> info = obj("new_time", str(c.latest().time), "new_id", str(c.latest().id));
		Map<Integer, Long> shelf = s.shelf(uid);
		if (r.segInt(4, 0) == 1) {
			if (shelf.remove(c.id) != null) return Res.json(obj("sta", 2, "message", "已从书架移除", "comic_info", info));
			return Res.json(obj("sta", 5, "message", "书架中没有这部漫画", "comic_info", info));
		}
		if (shelf.containsKey(c.id)) return Res.json(obj("sta", 4, "message", "已在书架中", "comic_info", info));
		shelf.put(c.id, Store.now());
		return Res.json(obj("sta", 1, "message", "已加入书架", "comic_info", info));
	}

	private Res history(Req r) {
		String uid = uid(r, r.seg(3));
		int size = r.segInt(4, 20), offset = r.segInt(5, 0);
		List<Hist> all = new ArrayList<>(s.history(uid).values());
		all.sort(Comparator.comparingLong((Hist h) -> -h.time));
		List<Object> l = new ArrayList<>();
		for (Hist h : Store.page(all, offset, size)) {
			Comic c = s.comics.get(h.comic);
			Chapter ch = s.chapters.get(h.chapter);
			Map<String, Object> m = listItem(c);
			m.put("JsonUrl", ch.jsonUrl());
			m.put("chapter_id", str(ch.id));
			m.put("chapter_name", ch.name);
			m.put("history_id", str(ch.id));
			m.put("history_name", ch.name);
			m.put("history_time", str(h.time));
			m.put("currentpage", str(h.page));
			l.add(m);
		}
		return Res.json(obj("total", all.size(), "lists", l));
	}

	@SuppressWarnings("unchecked")
	private Res deleteHistory(Req r) {
		String uid = uid(r, r.get("uid"));
		try {
			Map<String, Object> m = (Map<String, Object>) Json.parse(r.get("comic_id", "{}"));
			for (Object id : (List<Object>) m.getOrDefault("list", List.of()))
				s.history(uid).remove(Req.num(str(id), -1));
			return Res.json(obj("result", true));
		} catch (RuntimeException e) {
			return Res.json(obj("result", false));
		}
	}

	// ---- comments ----

	private Map<String, Object> commentJson(Comment c) {
		User u = s.user(c.uid);
		Chapter ch = s.chapters.get(c.chapter);
		return obj("comment_id", str(c.id), "parent_id", str(c.parent), "comic_id", str(c.comic), "chapter_id",
				str(c.chapter), "chapter_name", ch == null ? "" : ch.name, "content", c.text, "create_time",
				str(c.time), "floor", str(c.floor), "sina_user_id", c.uid, "nickname", u.name, "avatar", u.avatar(),
				"verified", u.verified, "verified_type", u.vtype, "is_vip", u.vip ? "1" : "0", "noreply", "no");
	}

	/** Top-level comments of a comic with their replies, sorted by the path's field and order. */
	private Res comments(Req r) {
		int comic = r.segInt(3, -1), page = Math.max(1, r.segInt(4, 1)), size = r.segInt(5, 10);
		String field = r.seg(6);
		boolean desc = !"0".equals(r.seg(7));
		List<Comment> tops = new ArrayList<>();
		int all = 0;
		for (Comment c : s.comments)
			if (c.comic == comic) {
				all++;
				if (c.parent == 0) tops.add(c);
			}
		Comparator<Comment> cmp = "floor".equals(field) ? Comparator.comparingInt(c -> c.floor)
				: Comparator.comparingLong((Comment c) -> c.time).thenComparingInt(c -> c.id);
		tops.sort(desc ? cmp.reversed() : cmp);
		List<Object> l = new ArrayList<>();
		for (Comment c : Store.page(tops, (page - 1) * size, size)) {
			Map<String, Object> m = commentJson(c);
			List<Object> replies = new ArrayList<>();
			for (Comment x : s.comments)
				if (x.parent == c.id) replies.add(commentJson(x));
			m.put("reply_list", replies);
			l.add(m);
		}
		return Res.json(obj("comment", l, "result", obj("code", 1, "total_all", all, "pages",
				obj("total", tops.size(), "page", page, "size", size, "page_count", (tops.size() + size - 1) / size))));
	}

	private Res commentAnswer(int code, String msg, String credit) {
		return Res.json(obj("code", code, "message", msg, "credit", credit, "send_comment", obj("code", code, "message", msg),
				"result", obj("code", code, "message", msg, "credit", credit)));
	}

	private Res sendComment(Req r, boolean reply) {
		String uid = uid(r, r.get("uid"));
		String text = r.get("content", "").trim();
		if (!signedIn(uid)) return commentAnswer(0, "请先登录", "0");
		if (text.isEmpty()) return commentAnswer(0, "内容不能为空", "0");
		Comment c;
		if (reply) {
			Comment parent = null;
			for (Comment x : s.comments)
				if (x.id == r.getInt("parent_id", -1)) parent = x;
			if (parent == null) return commentAnswer(0, "评论不存在", "0");
			c = s.comment(parent.comic, parent.chapter, parent.parent == 0 ? parent.id : parent.parent, uid, text);
		} else {
			Comic k = s.comics.get(r.getInt("comic_id", -1));
			if (k == null) return commentAnswer(0, "没有这部漫画", "0");
			c = s.comment(k.id, r.getInt("chapter_id", 0), 0, uid, text);
		}
		if ("1".equals(r.get("send_weibo"))) {
			Comic k = s.comics.get(c.comic);
			s.post(uid, text + " 《" + k.name + "》 http://share.example/mb/android/" + k.id + "/" + c.chapter, null, null);
		}
		return commentAnswer(1, reply ? "回复成功" : "评论成功", "2");
	}

	private Res deleteComment(Req r) {
		String uid = uid(r, r.get("uid"));
		int id = r.getInt("comment_id", -1);
		for (Comment c : s.comments)
			if (c.id == id) {
				if (!c.uid.equals(uid)) return Res.json(obj("code", 0, "message", "只能删除自己的评论"));
				s.comments.removeIf(x -> x.id == id || x.parent == id);
				return Res.json(obj("code", 1, "message", "删除成功"));
			}
		return Res.json(obj("code", 0, "message", "评论不存在"));
	}

	// ---- votes, tickets, progress ----

	/** Monthly (types 1) and urge (2) tickets come out of the user's budget. */
	private Res ticket(Req r) {
		String uid = uid(r, r.get("uid"));
		Comic c = s.comics.get(r.getInt("comic_id", -1));
		String type = r.get("types", "1");
		int n = Math.max(1, r.getInt("ticket_count", 1));
		if (!signedIn(uid)) return Res.json(obj("code", "-1", "data", "请先登录", "type", type));
		if (c == null) return Res.json(obj("code", "0", "data", "没有这部漫画", "type", type));
		User u = s.user(uid);
		boolean monthly = !"2".equals(type);
		int left = monthly ? u.monthlyLeft : u.urgeLeft;
		int before = monthly ? c.monthly : c.urge;
		if (left < n)
			return Res.json(obj("code", "-6", "data", "票数不足", "type", type, "ticket", str(left), "pre_ticket", str(before),
					"now_ticket", str(before), "is_vip", u.vip ? "1" : "0", "moblie_url", "http://comic.example/vip"));
		if (monthly) {
			u.monthlyLeft -= n;
			c.monthly += n;
		} else {
			u.urgeLeft -= n;
			c.urge += n;
		}
		return Res.json(obj("code", "1", "data", "投票成功", "type", type, "ticket", str(left - n), "pre_ticket", str(before),
				"now_ticket", str(before + n), "is_vip", u.vip ? "1" : "0", "moblie_url", "http://comic.example/vip"));
	}

	/** One red or black vote per user and comic. */
	private Res vote(Req r) {
		String uid = uid(r, r.get("uid"));
		Comic c = s.comics.get(r.getInt("id", -1));
		String type = r.get("type", "red");
		if (!signedIn(uid)) return Res.json(obj("code", "-1", "data", "请先登录", "type", type));
		if (c == null) return Res.json(obj("code", "0", "data", "没有这部漫画", "type", type));
		Map<Integer, String> mine = s.votes.computeIfAbsent(uid, k -> new LinkedHashMap<>());
		if (mine.containsKey(c.id)) return Res.json(obj("code", "0", "data", "您已经投过票了", "type", type));
		mine.put(c.id, type);
		if ("black".equals(type)) c.black++;
		else c.red++;
		return Res.json(obj("code", "1", "data", "投票成功", "type", type));
	}

	/** The end of a chapter: the read is recorded; the answer has vote state, counts and more comics. */
	private Res beginAndEnd(Req r) {
		String uid = uid(r, r.header("uid"), r.get("readerid"));
		Comic c = s.comics.get(r.getInt("comicid", -1));
		if (c == null) return Res.status(404, "no such comic");
		Chapter ch = s.chapters.get(r.getInt("chapterid", -1));
		if (ch != null && ch.comic == c) s.read(uid, c.id, ch.id, ch.pages - 1, Store.now());
		List<Comic> more = s.select(c.cates, false, "click");
		for (Comic o : s.select(null, false, "click"))
			if (!more.contains(o)) more.add(o);
		more.remove(c);
		List<Object> l = new ArrayList<>();
		for (Comic o : Store.page(more, 0, 4))
			l.add(obj("comic_id", str(o.id), "name", o.name, "m_cover", "c" + o.id + ".png"));
		String voted = s.votes.getOrDefault(uid, Map.of()).containsKey(c.id) ? "yes" : "no";
		return Res.json(obj("comic_state", obj("comic_state", List.of(obj("is_voted", voted))), "extra", extra(c),
				"comic_list", obj("cover_base_path", Store.IMG + "cover", "comic_list", l)));
	}

	/** Sharing a chapter posts it to the user's Weibo timeline. */
	private Res share(Req r) {
		String uid = uid(r, r.get("uid"));
		if (!signedIn(uid)) return Res.json(obj("data", "请先登录", "credit", 0, "sta_share", false));
		String text = r.get("innerUser", "") + " 《" + r.get("name", "") + "》 http://share.example/mb/android/"
				+ r.get("id", "") + "/" + r.get("chapter_id", "");
		s.post(uid, text.trim(), r.get("img"), null);
		return Res.json(obj("data", "分享成功", "credit", 2, "sta_share", true));
	}

	// ---- bubble comments on pages ----

	private Map<String, Object> bubbleJson(Bubble b) {
		return obj("txtStr", b.text, "imgId", b.imgId, "itemId", str(b.id), "userId", b.uid, "uid", b.uid, "x", b.x,
				"y", b.y, "userImg", s.user(b.uid).avatar());
	}

	private Res bubbles(Req r) {
		List<Bubble> all = s.bubbles.getOrDefault(r.get("imgId", ""), List.of());
		int count = Math.max(1, r.getInt("count", 30));
		List<Object> l = new ArrayList<>();
		for (Bubble b : Store.page(all, r.getInt("group", 0) * count, count)) l.add(bubbleJson(b));
		return Res.json(obj("total", str(all.size()), "data", l));
	}

	private Res postBubble(Req r) {
		String uid = uid(r, r.get("uid"));
		String text = r.get("txtStr", "").trim();
		if (!signedIn(uid) || text.isEmpty() || r.get("imgId", "").isEmpty()) return Res.text("fail");
		return Res.json(bubbleJson(s.bubble(r.get("imgId"), uid, text, r.get("x", "0"), r.get("y", "0"))));
	}

	private Res deleteBubble(Req r) {
		String uid = uid(r, r.get("uid"));
		for (List<Bubble> l : s.bubbles.values())
			for (Bubble b : l)
				if (str(b.id).equals(r.get("itemId")) && b.uid.equals(uid)) {
					l.remove(b);
					return Res.text("success");
				}
		return Res.text("fail");
	}

	/** The shared page picture is kept and posted to the user's Weibo timeline. */
	private Res shareBubble(Req r) {
		String uid = uid(r, r.get("uid"));
		byte[] img;
		try {
			img = Base64.getMimeDecoder().decode(r.get("shareImg", ""));
		} catch (IllegalArgumentException e) {
			img = new byte[0];
		}
		if (!signedIn(uid) || img.length == 0) return Res.text("fail");
		String url = "http://comic.example/upload/" + s.nextId++ + ".jpg";
		s.uploads.put(url.substring(url.lastIndexOf('/') + 1), img);
		s.post(uid, r.get("txtStr", ""), url, null);
		return Res.text("success");
	}

	// ---- push, device, credits and statistics ----

	private Res once(String key, String first, String again) {
		return s.credits.add(key) ? code(1, first) : code(0, again);
	}

	private Res client(Req r, String what) {
		if ("saveDeviceToken".equals(what)) {
			String token = r.get("app_devicetonken", "");
			if (token.isEmpty()) return code(0, "no token");
			s.deviceTokens.put(uid(r, r.get("sina_user_id")), token);
			return code(1, "success");
		}
		if ("setSubscribeUpdateNotice".equals(what)) {
			s.subscriptions.put(uid(r, r.get("uid")), r.get("subscribe", "1"));
			return code(1, "success");
		}
		if ("getNoticeExtra".equals(what)) return notice(r.getInt("ct", 0), r.get("id", ""));
		return null;
	}

	/** Push extras: 1 category, 2 comic, 3 chapter, 4 and 5 a page of the data set's notices. */
	@SuppressWarnings("unchecked")
	private Res notice(int ct, String id) {
		Map<String, Object> data = null;
		if (ct == 1 && !category(Req.num(id, -1)).get("name").toString().isEmpty()) {
			data = obj("id", id, "cn", category(Req.num(id, -1)).get("name"));
		} else if (ct == 2 && s.comics.containsKey(Req.num(id, -1))) {
			Comic c = s.comics.get(Req.num(id, -1));
			data = obj("id", id, "od", "push", "comic_id", id, "comic_name", c.name, "cover", c.cover());
		} else if (ct == 3 && s.chapters.containsKey(Req.num(id, -1))) {
			Chapter ch = s.chapters.get(Req.num(id, -1));
			data = obj("id", id, "comic_id", str(ch.comic.id), "comic_name", ch.comic.name, "chapter_id", str(ch.id),
					"chapter_name", ch.name, "cover", ch.comic.cover(), "sina_user_id", ch.comic.author, "jsonURL",
					ch.jsonUrl());
		} else if (ct == 4 || ct == 5) {
			Map<String, Object> n = (Map<String, Object>) ((Map<String, Object>) s.site.get("notices")).get(id);
			if (n != null) data = obj("id", id, "name", n.get("name"), "url", n.get("url"));
		}
		if (data == null) return Res.json(obj("code", 0, "msg", "not found"));
		return Res.json(obj("code", 1, "msg", "success", "data", data));
	}

	@SuppressWarnings("unchecked")
	private Res stat(Req r, String what) {
		s.count(what == null ? "tj" : what);
		String uid = uid(r, r.get("sina_user_id"), r.get("sina_user_id "), r.get("uid"));
		switch (what == null ? "" : what) {
		case "login_addcredit":
			if (!signedIn(uid)) return Res.json(obj("message", "请先登录", "score", "0", "code", 0));
			return s.credits.add("login:" + uid) ? Res.json(obj("message", "登录奖励 5 积分", "score", "5", "code", 1))
					: Res.json(obj("message", "今天已经领过登录奖励", "score", "0", "code", 1));
		case "complete_reading_credit":
			if (!signedIn(uid)) return Res.json(obj("message", "请先登录", "score", "0", "code", 0));
			return s.credits.add("read:" + uid + ":" + r.get("chapter_id")) ? Res.json(obj("message", "读完一话 +2 积分",
					"score", "2", "code", 1)) : Res.json(obj("message", "这一话已经领过积分", "score", "0", "code", 1));
		case "update_readpage": {
			Hist h = s.read(uid, r.getInt("comic_id", 0), r.getInt("chapter_id", -1), r.getInt("current_page", 0),
					Store.now());
			if (h == null) return code(0, "no such chapter");
			h.readNum = Math.max(h.readNum, r.getInt("read_num", 0));
			return code(1, "success");
		}
		case "set_offline_data": {
			int n = 0;
			try {
				Map<String, Object> m = (Map<String, Object>) Json.parse(r.get("read_datas", "{}"));
				for (Map<String, Object> row : (List<Map<String, Object>>) m.getOrDefault("read_datas", List.of())) {
					long t = Long.parseLong(str(row.getOrDefault("create_time", "0")));
					if (t > 100000000000L) t /= 1000; // milliseconds
					if (s.read(uid(r, str(row.get("sina_user_id")), r.get("uid")), Req.num(str(row.get("comic_id")), 0),
							Req.num(str(row.get("chapter_id")), -1), Req.num(str(row.get("current_page")), 0),
							t > 0 ? t : Store.now()) != null) n++;
				}
			} catch (RuntimeException e) {
				return code(0, "bad read_datas");
			}
			return Res.json(obj("code", 1, "msg", "success", "count", n));
		}
		default:
			return code(1, "success");
		}
	}
}
