/*
 * Builds Weibo-shaped JSON from the posts, comments and users held in Store. handle() drops a
 * trailing .json and sends /oauth2/ paths to oauth(). It answers the public timeline without a
 * token, and every other /2/ path resolves the caller through tokenUser() before the switch.
 */
package stubserver;

import static stubserver.Json.obj;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import stubserver.Store.Post;
import stubserver.Store.User;
import stubserver.Store.WComment;

/**
 * Stand-in server: the Weibo open API paths the app and its sign-in stand-in use (/2/... and
 * /oauth2/...), plus the app server's Weibo timeline (/wx/get_mid_norepeat). A token is bound to
 * the user it was issued for; the sign-in stand-in's tokens "uid.hex" to that uid; any other
 * token on first use to the uid the request names, else to the local reader (weibo.uid,
 * 1000000001 as in the sign-in stand-in).
 */
final class WeiboApi {
	static final String LOCAL_UID = System.getProperty("weibo.uid", "1000000001");
	private final Store s;

	WeiboApi(Store s) {
		this.s = s;
	}

	private static String date(long secs) {
		return new SimpleDateFormat("EEE MMM dd HH:mm:ss Z yyyy", Locale.US).format(new Date(secs * 1000));
	}

	private static Object numId(String uid) {
		try {
			return Long.parseLong(uid);
		} catch (NumberFormatException e) {
			return uid;
		}
	}

	static Map<String, Object> user(User u) {
		// Gender is always "n", and the follower, friend and status counts are always 0 here,
		// where the Weibo API reports the account's own values.
		return obj("id", numId(u.uid), "idstr", u.uid, "screen_name", u.name, "name", u.name, "description", u.desc,
				"profile_image_url", u.avatar(), "avatar_large", u.avatar(), "verified", u.verified, "verified_type",
				u.vtype, "gender", "n", "location", "", "followers_count", 0, "friends_count", 0, "statuses_count", 0);
	}

	static Map<String, Object> status(Store s, Post p, boolean inner) {
		Map<String, Object> m = obj("id", p.id, "idstr", String.valueOf(p.id), "mid", p.mid(), "created_at", date(p.time),
				"text", p.text, "source", p.source, "favorited", false, "truncated", false, "reposts_count", p.reposts,
				"comments_count", p.comments, "attitudes_count", 0, "visible", obj("type", 0, "list_id", 0), "user",
				user(s.user(p.uid)));
		if (p.pic != null) {
			boolean url = p.pic.startsWith("http");
			String ext = p.gif ? ".gif" : ".png";
			m.put("thumbnail_pic", url ? p.pic : Store.IMG + "pic/" + p.pic + ".png");
			m.put("bmiddle_pic", url ? p.pic : Store.IMG + "picm/" + p.pic + ext);
			m.put("original_pic", url ? p.pic : Store.IMG + "picl/" + p.pic + ext);
			if (!url) {
				m.put("bmiddle_pic_width", p.gif ? 80 : 240);
				m.put("bmiddle_pic_height", p.gif ? 60 : 180);
			}
		}
		if (p.repost != null && !inner) m.put("retweeted_status", status(s, p.repost, true));
		return m;
	}

	private Map<String, Object> comment(WComment c) {
		return obj("id", c.id, "idstr", String.valueOf(c.id), "mid", String.valueOf(c.id), "created_at", date(c.time),
				"text", c.text, "source", "微漫画", "user", user(s.user(c.uid)), "status", status(s, c.post, false));
	}

	/** /wx/get_mid_norepeat/{count}/{offset}/{uid}/{mark}/{code}[/{last mid}]: the timeline. */
	static Res timeline(Store s, Req r) {
		int count = r.segInt(2, 20), offset = r.segInt(3, 0);
		String last = r.seg(7);
		if (last != null) {
			Post p = s.postById(last);
			if (p != null) offset = s.posts.indexOf(p) + 1;
		}
		List<Object> l = new ArrayList<>();
		for (Post p : Store.page(s.posts, offset, count))
			l.add(obj("mid", p.mid(), "share_content", p.text, "content", status(s, p, false)));
		return Res.json(obj("total", s.posts.size(), "data", l));
	}

	private static Res error(int code, String msg, Req r) {
		return new Res(400, "application/json; charset=utf-8",
				Json.write(obj("error", msg, "error_code", code, "request", r.path)).getBytes(java.nio.charset.StandardCharsets.UTF_8));
	}

	/** The user an access token stands for; null without a token. */
	private String tokenUser(Req r) {
		String t = r.get("access_token");
		if (t == null) {
			String auth = r.header("Authorization");
			if (auth != null) t = auth.replaceFirst("^OAuth2\\s+", "").trim();
		}
		if (t == null || t.isEmpty()) return null;
		String uid = s.userOf(t);
		// A token this store never issued is accepted and bound to a uid on first use, where the
		// Weibo API rejects an unknown access token with an error.
		if (uid == null) {
			uid = r.get("uid", r.header("uid") == null || "0".equals(r.header("uid")) ? LOCAL_UID : r.header("uid"));
			s.tokens.put(t, uid);
		}
		s.user(uid);
		return uid;
	}

	Res handle(Req r) {
		String path = r.path.replaceAll("\\.json$", "");
		if (path.startsWith("/oauth2/")) return oauth(r, path.substring(8));
		if (!path.startsWith("/2/")) return null;
		path = path.substring(3);
		if (path.equals("statuses/public_timeline")) return statuses(r, null);
		String me = tokenUser(r);
		if (me == null) return error(21301, "auth faild!", r);
		switch (path) {
		case "account/get_uid": return Res.json(obj("uid", numId(me)));
		case "users/show": {
			String uid = r.get("uid");
			if (uid == null && r.get("screen_name") != null)
				for (User u : s.users.values())
					if (u.name.equals(r.get("screen_name"))) uid = u.uid;
			if (uid == null || !s.users.containsKey(uid) && !uid.equals(me)) return error(20003, "User does not exists!", r);
			return Res.json(user(s.user(uid)));
		}
		case "statuses/home_timeline":
		case "statuses/friends_timeline": return statuses(r, null);
		case "statuses/user_timeline": return statuses(r, r.get("uid", me));
		case "statuses/show": {
			Post p = s.postById(r.get("id", ""));
			return p == null ? error(20101, "target weibo does not exist!", r) : Res.json(status(s, p, false));
		}
		case "statuses/querymid": {
			Post p = s.postById(r.get("id", ""));
			if (p == null) return error(20101, "target weibo does not exist!", r);
			return Res.json("0".equals(r.get("type", "1")) ? obj("id", p.id) : obj("mid", p.mid()));
		}
		case "statuses/update":
		case "statuses/upload": {
			String text = r.get("status", "").trim();
			if (text.isEmpty()) return error(20008, "content is null!", r);
			String pic = null;
			byte[] img = r.files.get("pic");
			if (img != null && img.length > 0) {
				pic = "http://comic.example/upload/" + s.nextId++ + ".jpg";
				s.uploads.put(pic.substring(pic.lastIndexOf('/') + 1), img);
			}
			return Res.json(status(s, s.post(me, text, pic, null), false));
		}
		case "statuses/repost": {
			Post p = s.postById(r.get("id", ""));
			if (p == null) return error(20101, "target weibo does not exist!", r);
			String text = r.get("status", "转发微博");
			Post re = s.post(me, text, null, p.repost != null ? p.repost : p);
			int c = r.getInt("is_comment", 0);
			if (c == 1 || c == 3) s.wcomment(p, me, text);
			if ((c == 2 || c == 3) && p.repost != null) s.wcomment(p.repost, me, text);
			return Res.json(status(s, re, false));
		}
		case "statuses/destroy": {
			Post p = s.postById(r.get("id", ""));
			if (p == null) return error(20101, "target weibo does not exist!", r);
			if (!p.uid.equals(me)) return error(20112, "not your own weibo", r);
			s.posts.remove(p);
			s.wcomments.removeIf(c -> c.post == p);
			return Res.json(status(s, p, false));
		}
		case "comments/show": {
			Post p = s.postById(r.get("id", ""));
			if (p == null) return error(20101, "target weibo does not exist!", r);
			List<WComment> all = new ArrayList<>();
			for (WComment c : s.wcomments)
				if (c.post == p) all.add(c);
			int count = Math.max(1, r.getInt("count", 50));
			List<Object> l = new ArrayList<>();
			for (WComment c : Store.page(all, (Math.max(1, r.getInt("page", 1)) - 1) * count, count)) l.add(comment(c));
			return Res.json(obj("comments", l, "total_number", all.size(), "previous_cursor", 0, "next_cursor", 0));
		}
		case "comments/create": {
			Post p = s.postById(r.get("id", ""));
			String text = r.get("comment", "").trim();
			if (p == null) return error(20101, "target weibo does not exist!", r);
			if (text.isEmpty()) return error(20008, "content is null!", r);
			WComment c = s.wcomment(p, me, text);
			if (r.getInt("comment_ori", 0) == 1 && p.repost != null) s.wcomment(p.repost, me, text);
			return Res.json(comment(c));
		}
		case "comments/destroy": {
			for (WComment c : s.wcomments)
				if (String.valueOf(c.id).equals(r.get("cid"))) {
					if (!c.uid.equals(me) && !c.post.uid.equals(me)) return error(20206, "not your comment", r);
					s.wcomments.remove(c);
					c.post.comments--;
					return Res.json(comment(c));
				}
			return error(20204, "target comment does not exist!", r);
		}
		default:
			return error(10014, "unknown api", r);
		}
	}

	private Res statuses(Req r, String uid) {
		List<Post> all = new ArrayList<>();
		for (Post p : s.posts)
			if (uid == null || p.uid.equals(uid)) all.add(p);
		int count = Math.max(1, r.getInt("count", 20));
		List<Object> l = new ArrayList<>();
		for (Post p : Store.page(all, (Math.max(1, r.getInt("page", 1)) - 1) * count, count)) l.add(status(s, p, false));
		return Res.json(obj("statuses", l, "total_number", all.size(), "previous_cursor", 0, "next_cursor", 0));
	}

	/** Issues a token for the uid asked for (the local reader when none) and tells its owner. */
	private Res oauth(Req r, String what) {
		// Any uid gets a token at once, with no authorization code or app credentials checked, and
		// authorize answers with JSON; the Weibo OAuth2 endpoints check those credentials, and
		// authorize shows a page that redirects with a code.
		if ("access_token".equals(what) || "authorize".equals(what)) {
			String uid = r.get("uid", LOCAL_UID);
			String token = "2.00" + UUID.randomUUID().toString().replace("-", "");
			s.tokens.put(token, uid);
			s.user(uid);
			return Res.json(obj("access_token", token, "expires_in", 157679999, "remind_in", "157679999", "uid", uid));
		}
		if ("get_token_info".equals(what)) {
			String uid = s.userOf(r.get("access_token", ""));
			if (uid == null) return error(21327, "expired_token", r);
			return Res.json(obj("uid", numId(uid), "appkey", "stub", "scope", "all", "create_at", Store.now(), "expire_in",
					157679999));
		}
		if ("revokeoauth2".equals(what)) {
			return Res.json(obj("result", s.tokens.remove(r.get("access_token", "")) != null ? "true" : "false"));
		}
		return null;
	}
}
