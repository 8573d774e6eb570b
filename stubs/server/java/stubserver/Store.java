/*
 * Everything is held in memory and lost when the run ends, and reset() clears every collection and
 * both id counters before loading the JSON files again. Chapter ids come from the comic id (comic
 * 7's first chapter is 701), and page image ids come from the chapter id (page 3 of chapter 701 is
 * 70103).
 */
package stubserver;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in server: the data set (read from stubs/server/data) and everything the app's calls
 * change (shelves, reading history, votes, tickets, comments, bubble comments, Weibo posts),
 * kept in memory for one run. reset() reads the data set again.
 */
final class Store {
	static final String IMG = "http://comic.example/img/";
	static final String P2F = "http://comics.example/p2f/";

	static final class Comic {
		int id;
		String name, author, desc;
		List<Integer> cates = new ArrayList<>();
		List<String> tags = new ArrayList<>();
		boolean end;
		int click, monthly, urge, red, black;
		long time;
		List<Chapter> chapters = new ArrayList<>();

		Chapter latest() {
			return chapters.get(chapters.size() - 1);
		}

		String cover() {
			return IMG + "cover/c" + id + ".png";
		}
	}

	static final class Chapter {
		int id, index, pages;
		Comic comic;
		String name;
		boolean panels, v11;
		long time;

		String jsonUrl() {
			return P2F + id + ".json";
		}
	}

	static final class User {
		String uid, name, desc;
		boolean verified, vip;
		int vtype, monthlyLeft, urgeLeft;

		String avatar() {
			return IMG + "avatar/u" + uid + ".png";
		}
	}

	static final class Hist {
		int comic, chapter, page, readNum;
		long time;
	}

	static final class Comment {
		int id, comic, chapter, parent, floor;
		String uid, text;
		long time;
	}

	static final class Bubble {
		int id;
		String imgId, uid, text, x, y;
	}

	static final class Post {
		long id;
		/** A picture: a full URL (an upload) or a name the image routes draw. */
		String uid, text, pic, source = "微漫画";
		boolean gif;
		Post repost;
		int reposts, comments;
		long time;

		String mid() {
			return String.valueOf(id + 1000000000000000L);
		}
	}

	static final class WComment {
		long id;
		Post post;
		String uid, text;
		long time;
	}

	final Path dir;
	Map<String, Object> site;
	final List<Map<String, Object>> categories = new ArrayList<>();
	final Map<Integer, Comic> comics = new LinkedHashMap<>();
	final Map<Integer, Chapter> chapters = new HashMap<>();
	final Map<String, User> users = new LinkedHashMap<>();
	final Map<String, LinkedHashMap<Integer, Long>> shelves = new HashMap<>();
	final Map<String, LinkedHashMap<Integer, Hist>> history = new HashMap<>();
	final Map<String, Map<Integer, String>> votes = new HashMap<>();
	final List<Comment> comments = new ArrayList<>();
	final Map<String, List<Bubble>> bubbles = new HashMap<>();
	final List<Post> posts = new ArrayList<>();
	final List<WComment> wcomments = new ArrayList<>();
	final Map<String, Integer> searches = new HashMap<>();
	final Map<String, Integer> stats = new LinkedHashMap<>();
	final Set<String> credits = new HashSet<>();
	final Map<String, String> deviceTokens = new HashMap<>();
	final Map<String, String> subscriptions = new HashMap<>();
	final Map<String, String> tokens = new HashMap<>();
	final Map<String, byte[]> uploads = new HashMap<>();
	final List<String> hits = new ArrayList<>();
	int nextId = 1;
	long nextPost = 3500000000000001L;

	Store(Path dir) throws IOException {
		this.dir = dir;
		reset();
	}

	static long now() {
		return Instant.now().getEpochSecond();
	}

	private static long ago(Object days) {
		return now() - (days == null ? 0 : ((Number) days).longValue()) * 86400L - 3600;
	}

	@SuppressWarnings("unchecked")
	private Map<String, Object> read(String name) throws IOException {
		return (Map<String, Object>) Json.parse(Files.readString(dir.resolve(name), StandardCharsets.UTF_8));
	}

	@SuppressWarnings("unchecked")
	private static List<Map<String, Object>> list(Object o) {
		return o == null ? new ArrayList<>() : (List<Map<String, Object>>) o;
	}

	private static int i(Object o) {
		return o == null ? 0 : ((Number) o).intValue();
	}

	@SuppressWarnings("unchecked")
	synchronized void reset() throws IOException {
		for (Map<?, ?> m : List.of(comics, chapters, users, shelves, history, votes, bubbles, searches, stats,
				deviceTokens, subscriptions, tokens, uploads))
			m.clear();
		categories.clear();
		comments.clear();
		posts.clear();
		wcomments.clear();
		credits.clear();
		hits.clear();
		nextId = 1;
		nextPost = 3500000000000001L;
		site = read("site.json");
		Map<String, Object> c = read("comics.json");
		categories.addAll(list(c.get("categories")));
		for (Map<String, Object> m : list(c.get("comics"))) {
			Comic k = new Comic();
			k.id = i(m.get("id"));
			k.name = (String) m.get("name");
			k.author = (String) m.get("author");
			k.desc = (String) m.get("desc");
			for (Object o : (List<Object>) m.get("cates")) k.cates.add(i(o));
			k.tags.addAll((List<String>) m.get("tags"));
			k.end = i(m.get("end")) == 1;
			k.click = i(m.get("click"));
			k.monthly = i(m.get("monthly"));
			k.urge = i(m.get("urge"));
			k.red = i(m.get("red"));
			k.black = i(m.get("black"));
			k.time = ago(m.get("days"));
			List<Map<String, Object>> chs = list(m.get("chapters"));
			for (int n = 0; n < chs.size(); n++) {
				Map<String, Object> cm = chs.get(n);
				Chapter ch = new Chapter();
				ch.comic = k;
				ch.index = n;
				ch.id = k.id * 100 + n + 1;
				ch.name = (String) cm.get("name");
				ch.pages = i(cm.get("pages"));
				ch.panels = Boolean.TRUE.equals(cm.get("panels"));
				ch.v11 = "1.1".equals(cm.get("v"));
				ch.time = k.time - (chs.size() - 1 - n) * 7L * 86400L;
				k.chapters.add(ch);
				chapters.put(ch.id, ch);
			}
			comics.put(k.id, k);
		}
		Map<String, Object> s = read("social.json");
		for (Map<String, Object> m : list(s.get("users"))) {
			User u = user((String) m.get("uid"));
			u.name = (String) m.get("name");
			u.desc = (String) m.get("desc");
			u.verified = Boolean.TRUE.equals(m.get("verified"));
			u.vtype = i(m.get("vtype"));
			u.vip = i(m.get("vip")) == 1;
			u.monthlyLeft = u.urgeLeft = u.vip ? 5 : 2;
		}
		for (Map.Entry<String, Object> e : ((Map<String, Object>) s.get("shelves")).entrySet()) {
			long t = now() - 7200;
			for (Object id : (List<Object>) e.getValue()) shelf(e.getKey()).put(i(id), t++);
		}
		for (Map.Entry<String, Object> e : ((Map<String, Object>) s.get("history")).entrySet())
			for (Map<String, Object> m : list(e.getValue()))
				read(e.getKey(), i(m.get("comic")), i(m.get("chapter")), i(m.get("page")), ago(m.get("days")));
		for (Map<String, Object> m : list(s.get("comments"))) {
			Comment top = comment(i(m.get("comic")), i(m.get("chapter")), 0, (String) m.get("uid"), (String) m.get("text"));
			top.time = ago(m.get("days"));
			for (Map<String, Object> r : list(m.get("replies")))
				comment(top.comic, top.chapter, top.id, (String) r.get("uid"), (String) r.get("text")).time = ago(r.get("days"));
		}
		for (Map<String, Object> m : list(s.get("bubbles"))) {
			Chapter ch = chapters.get(i(m.get("chapter")));
			bubble(String.valueOf(imageId(ch, i(m.get("page")))), (String) m.get("uid"), (String) m.get("text"),
					(String) m.get("x"), (String) m.get("y"));
		}
		List<Post> made = new ArrayList<>();
		for (Map<String, Object> m : list(s.get("posts"))) {
			Post p = post((String) m.get("uid"), (String) m.get("text"), null,
					m.containsKey("repost") ? made.get(i(m.get("repost"))) : null);
			p.time = ago(m.get("days"));
			if (Boolean.TRUE.equals(m.get("pic")) || Boolean.TRUE.equals(m.get("gif"))) p.pic = "s" + made.size();
			p.gif = Boolean.TRUE.equals(m.get("gif"));
			made.add(p);
		}
		for (Map<String, Object> m : list(s.get("weibo_comments"))) {
			Post p = made.get(i(m.get("post")));
			wcomment(p, (String) m.get("uid"), (String) m.get("text")).time = ago(m.get("days"));
		}
	}

	/** Users are made on first sight (a signed-in reader the data set does not name). */
	User user(String uid) {
		User u = users.get(uid);
		if (u == null) {
			u = new User();
			u.uid = uid;
			u.name = "读者" + uid;
			u.desc = "";
			u.vtype = -1;
			u.monthlyLeft = u.urgeLeft = 2;
			users.put(uid, u);
		}
		return u;
	}

	LinkedHashMap<Integer, Long> shelf(String uid) {
		return shelves.computeIfAbsent(uid, k -> new LinkedHashMap<>());
	}

	LinkedHashMap<Integer, Hist> history(String uid) {
		return history.computeIfAbsent(uid, k -> new LinkedHashMap<>());
	}

	/** Records a read: the comic moves to the front of the user's history. */
	Hist read(String uid, int comicId, int chapterId, int page, long time) {
		Chapter ch = chapters.get(chapterId);
		if (ch == null || ch.comic.id != comicId && comicId != 0) return null;
		LinkedHashMap<Integer, Hist> h = history(uid);
		Hist old = h.remove(ch.comic.id);
		Hist e = new Hist();
		e.comic = ch.comic.id;
		e.chapter = chapterId;
		e.page = Math.max(0, Math.min(page, ch.pages - 1));
		e.readNum = old != null && old.chapter == chapterId ? old.readNum : 0;
		e.time = time;
		LinkedHashMap<Integer, Hist> copy = new LinkedHashMap<>(h);
		h.clear();
		h.put(e.comic, e);
		h.putAll(copy);
		return e;
	}

	Comment comment(int comic, int chapter, int parent, String uid, String text) {
		Comment c = new Comment();
		c.id = nextId++;
		c.comic = comic;
		c.chapter = chapter;
		c.parent = parent;
		c.uid = uid;
		c.text = text;
		c.time = now();
		if (parent == 0) c.floor = (int) comments.stream().filter(o -> o.comic == comic && o.parent == 0).count() + 1;
		comments.add(c);
		user(uid);
		return c;
	}

	Bubble bubble(String imgId, String uid, String text, String x, String y) {
		Bubble b = new Bubble();
		b.id = nextId++;
		b.imgId = imgId;
		b.uid = uid;
		b.text = text;
		b.x = x;
		b.y = y;
		bubbles.computeIfAbsent(imgId, k -> new ArrayList<>()).add(b);
		user(uid);
		return b;
	}

	/** A new Weibo status goes to the top of the timeline. */
	Post post(String uid, String text, String pic, Post repost) {
		Post p = new Post();
		p.id = nextPost++;
		p.uid = uid;
		p.text = text;
		p.pic = pic;
		p.repost = repost;
		p.time = now();
		if (repost != null) repost.reposts++;
		posts.add(0, p);
		user(uid);
		return p;
	}

	WComment wcomment(Post p, String uid, String text) {
		WComment c = new WComment();
		c.id = nextPost++;
		c.post = p;
		c.uid = uid;
		c.text = text;
		c.time = now();
		p.comments++;
		wcomments.add(0, c);
		user(uid);
		return c;
	}

	Post postById(String id) {
		for (Post p : posts)
			if (String.valueOf(p.id).equals(id) || p.mid().equals(id)) return p;
		return null;
	}

	/** Page image ids are unique over the whole data set: chapter id, then the page number. */
	static int imageId(Chapter ch, int page) {
		return ch.id * 100 + page;
	}

	/** The user of a token: one issued here, or the sign-in stand-in's "uid.hex". */
	String userOf(String token) {
		String uid = tokens.get(token);
		if (uid == null && token != null && token.matches("\\d+\\.[0-9a-f]+"))
			uid = token.substring(0, token.indexOf('.'));
		return uid;
	}

	void count(String what) {
		stats.merge(what, 1, Integer::sum);
	}

	/** Comics of the listed categories (all when none), finished ones only when asked, sorted. */
	List<Comic> select(List<Integer> cates, boolean endOnly, String sort) {
		List<Comic> l = new ArrayList<>();
		for (Comic c : comics.values()) {
			if (endOnly && !c.end) continue;
			if (cates != null && !cates.isEmpty() && c.cates.stream().noneMatch(cates::contains)) continue;
			l.add(c);
		}
		Comparator<Comic> cmp;
		if ("click".equals(sort)) cmp = Comparator.comparingInt(c -> -c.click);
		else if ("ticket".equals(sort)) cmp = Comparator.comparingInt(c -> -c.monthly);
		else if ("name".equals(sort)) cmp = Comparator.comparing(c -> c.name);
		else cmp = Comparator.comparingLong(c -> -c.time);
		l.sort(cmp.thenComparingInt(c -> c.id));
		return l;
	}

	static <T> List<T> page(List<T> l, int offset, int size) {
		int from = Math.max(0, Math.min(offset, l.size()));
		int to = size <= 0 ? l.size() : Math.min(l.size(), from + size);
		return new ArrayList<>(l.subList(from, to));
	}
}
