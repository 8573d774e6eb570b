package stubserver;

import static stubserver.Json.obj;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import stubserver.Store.Chapter;

/**
 * Stand-in server: pictures, chapter configs and pages. /img/{kind}/{name} draws a placeholder,
 * /p2f/{chapterId}.json is a chapter's p2f config (pages as small PNGs, panel rects on chapters
 * marked "panels", the 1.1 page bundles and a background sound on chapters marked "v":"1.1"),
 * /p2f/{chapterId}/{file} its pages, /upload/{file} pictures the app sent, and
 * /ota/project/examples/cartoon_ex/ the p2f test player's book.
 */
final class Media {
	static final int PAGE_W = 320, PAGE_H = 480;
	private static final String TEST_BOOK = "/ota/project/examples/cartoon_ex/";
	private static final String TEST_HOST = "http://192.168.0.208:8088";
	private final Store s;
	private final Map<String, byte[]> cache = new ConcurrentHashMap<>();

	Media(Store s) {
		this.s = s;
	}

	Res handle(Req r) {
		String a = r.seg(0);
		if ("img".equals(a) && r.seg.size() >= 3) return image(r.seg(1), r.seg(2));
		if ("upload".equals(a)) {
			byte[] b = s.uploads.get(r.seg(1));
			return b == null ? Res.status(404, "no such upload") : Res.bytes("image/jpeg", b);
		}
		if ("p2f".equals(a) && r.seg.size() == 2) {
			Chapter ch = s.chapters.get(Req.num(r.seg(1).replace(".json", ""), -1));
			return ch == null ? Res.status(404, "no such chapter") : Res.json(config(ch));
		}
		if ("p2f".equals(a) && r.seg.size() == 3) {
			Chapter ch = s.chapters.get(r.segInt(1, -1));
			if (ch == null) return Res.status(404, "no such chapter");
			String f = r.seg(2);
			if (f.equals("bg.wav")) return Res.bytes("audio/wav", sound());
			int n = Req.num(f.replaceAll("^\\d+_|\\.\\w+$", ""), -1);
			if (n < 1 || n > ch.pages) return Res.status(404, "no such page");
			return f.endsWith(".bin") ? Res.bytes("application/octet-stream", Images.bundle(page(ch, n), sound()))
					: Res.bytes("image/png", page(ch, n));
		}
		if (r.path.startsWith(TEST_BOOK)) {
			String f = r.path.substring(TEST_BOOK.length());
			if (f.equals("test2.json")) return Res.json(testBook());
			int n = Req.num(f.replaceAll("^t_|\\.png$", ""), -1);
			if (f.startsWith("t_") && n >= 1 && n <= 3) return Res.bytes("image/png", testPage(n));
			return Res.status(404, "no such file");
		}
		return null;
	}

	/** Sizes per kind; the colour comes from the name without its extension and size suffix. */
	private Res image(String kind, String file) {
		int w = 64, h = 64;
		switch (kind) {
		case "cover": w = 90; h = 120; break;
		case "banner": w = 320; h = 120; break;
		case "card": w = 300; h = 120; break;
		case "cate": w = 80; h = 80; break;
		case "avatar": w = 40; h = 40; break;
		case "pic": w = 120; h = 90; break;
		case "picm": w = 240; h = 180; break;
		case "picl": w = 480; h = 360; break;
		default:
		}
		boolean gif = file.toLowerCase().contains(".gif");
		// GIFs stay tiny: Images writes their codes uncompressed.
		if (gif) {
			w = 80;
			h = 60;
		}
		String name = file.replaceAll("(_[mbs])?(\\.(png|jpe?g|gif))?(_[mbs])?$", "");
		String key = kind + "/" + name + (gif ? ".gif" : "");
		int fw = w, fh = h;
		byte[] b = cache.computeIfAbsent(key, k -> gif ? Images.gif(fw, fh, Images.colour(name, 0f), Images.colour(name, 0.5f))
				: Images.png(fw, fh, Images.colour(name, 0f)));
		return Res.bytes(gif ? "image/gif" : "image/png", b);
	}

	private static byte[] sound() {
		return Images.wav(400);
	}

	/** Panel pages alternate two and three panels, drawn as bands of their own colours. */
	private static String[] rects(int n) {
		return n % 2 == 1 ? new String[] { "0,0,1,0.5", "0,0.5,1,1" } : new String[] { "0,0,1,0.3", "0,0.3,1,0.65", "0,0.65,1,1" };
	}

	/** The hue moves on by the page number n, so that neighbouring pages look different. */
	private byte[] bands(String name, boolean panels, int n) {
		return cache.computeIfAbsent("page/" + name + panels, k -> {
			if (!panels) return Images.png(PAGE_W, PAGE_H, Images.colour(name, n * 0.618f));
			String[] rs = rects(n);
			int[] cs = new int[rs.length];
			float[] ends = new float[rs.length];
			for (int k2 = 0; k2 < rs.length; k2++) {
				cs[k2] = Images.colour(name, k2 * 0.3f + n * 0.618f);
				ends[k2] = Float.parseFloat(rs[k2].split(",")[3]);
			}
			return Images.png(PAGE_W, PAGE_H, cs, ends);
		});
	}

	byte[] page(Chapter ch, int n) {
		return bands(ch.id + "_" + n, ch.panels, n);
	}

	private byte[] testPage(int n) {
		return bands("t_" + n, true, n);
	}

	private static Map<String, Object> header(int pages, boolean v11, String bgSound) {
		return obj("pageNum", pages, "version", obj("major", 1, "minor", v11 ? 1 : 0), "bgSoundUrl", bgSound, "editorCfg",
				obj("disPlayStyle", 0, "imgQuality", 0, "isWaterPrint", 0, "pageFrom", 0, "pageStart", 0, "paketType", 0));
	}

	private static Map<String, Object> pageJson(String url, int size, int n, int imageId, boolean panels, String binUrl) {
		List<Object> frames = new ArrayList<>();
		if (binUrl != null) frames.add(obj("rect", "0,0,1,1", "soundIndex", 0, "picShake", 0, "phoneShake", 0));
		else if (panels) for (String rect : rects(n)) frames.add(obj("rect", rect));
		return obj("mobileImgUrl", url, "binUrl", binUrl, "mobileFileSize", size, "imgNum", n, "frameNum", frames.size(),
				"mobileImgWidth", PAGE_W, "mobileImgHeight", PAGE_H, "imgWidth", PAGE_W, "imgHeight", PAGE_H, "image_id",
				imageId, "frame", frames);
	}

	Map<String, Object> config(Chapter ch) {
		String base = Store.P2F + ch.id + "/" + ch.id + "_";
		List<Object> pages = new ArrayList<>();
		for (int n = 1; n <= ch.pages; n++)
			pages.add(pageJson(base + n + ".png", page(ch, n).length, n, Store.imageId(ch, n), ch.panels,
					ch.v11 ? base + n + ".bin" : null));
		return obj("info", obj("cover", ch.comic.cover(), "desc", ch.comic.desc, "comic_id", String.valueOf(ch.comic.id),
				"chapter_id", String.valueOf(ch.id), "chapter_name", ch.name), "header",
				header(ch.pages, ch.v11, ch.v11 ? Store.P2F + ch.id + "/bg.wav" : ""), "page", pages);
	}

	private Map<String, Object> testBook() {
		List<Object> pages = new ArrayList<>();
		for (int n = 1; n <= 3; n++)
			pages.add(pageJson(TEST_HOST + TEST_BOOK + "t_" + n + ".png", testPage(n).length, n, 900 + n, true, null));
		return obj("info", obj("cover", "", "desc", "p2f test book"), "header", header(3, false, ""), "page", pages);
	}
}
