/*
 * Sends server responses through ResponseParser and checks the model objects it produces. The int
 * type chooses the result class, as the casts show: 9 gives SectionData, 2 gives ChapterIndex, 22
 * gives Catalog and 27 gives ComicInfo. Bodies are fetched over HTTP from ComicServer, or in the
 * last test passed in directly as JSON text.
 */
package com.torsavel.vcomic.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.torsavel.vcomic.model.Catalog;
import com.torsavel.vcomic.model.ChapterIndex;
import com.torsavel.vcomic.model.ComicInfo;
import com.torsavel.vcomic.model.ResultCache;
import com.torsavel.vcomic.model.SectionData;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;

import org.junit.Before;
import org.junit.Test;

import stubserver.ComicServer;

/** Server bodies (from the stand-in server) parsed into the fields the store, comic and comment screens read. */
public class ResponseParserTest {

	/**
	 * Runs without the Robolectric runner; the server is started first and then reset, so each
	 * test sees the same responses.
	 */
	@Before
	public void setUp() {
		ComicServer.startForApp();
		ComicServer.reset();
	}

	/**
	 * With a null form this sends a GET. Otherwise setDoOutput(true) makes HttpURLConnection send
	 * a POST, and the form is written as UTF-8 before the response is read.
	 */
	private static Object parse(String url, String form, int type) throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		if (form != null) {
			connection.setDoOutput(true);
			try (OutputStream out = connection.getOutputStream()) {
				out.write(form.getBytes(StandardCharsets.UTF_8));
			}
		}
		return parse(new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8), type);
	}

	private static Object parse(String body, int type) {
		// A one-element array lets the anonymous callback hand back its value. Because result[0]
		// is read right after dispatch returns, the helper returns null unless onResult ran before
		// then.
		Object[] result = new Object[1];
		new ResponseParser(body, type, new ReaderCallback() {
			public void onStart() {
			}

			public void initManagers() {
			}

			public void onProgress(int progress) {
			}

			public void onResult(Object parsed, int status) {
				result[0] = parsed;
			}
		}).dispatch();
		return result[0];
	}

	@Test
	public void storeTabAndListPages() throws Exception {
		SectionData grid = (SectionData) parse("http://comics.example/wx/men/1/12/0/0/m/android", null, 9);
		assertEquals("0", grid.title);
		assertEquals(13, grid.sectionId);
		assertEquals(12, grid.headers.size());
		assertEquals("星之旅人", ((HashMap) grid.headers.get(0)).get("name"));
		assertEquals("2", ((HashMap) grid.headers.get(0)).get("clicktype"));
		assertEquals(3, grid.items.size());
		assertEquals("301", ((HashMap) grid.items.get(1)).get("cate_id"));

		SectionData list = (SectionData) parse("http://comics.example/wx/men/44/12/12/0/m/android", null, 9);
		assertEquals(13, list.sectionId);
		assertEquals(1, list.footers.size());
		assertEquals("113", ((HashMap) list.footers.get(0)).get("id"));
	}

	@Test
	public void comicWithChaptersHistoryAndCounts() throws Exception {
		// The form carries the comic id and a user id; the assertions cover the title map, the
		// chapter list, the ticket counts and the reading history.
		ChapterIndex comic = (ChapterIndex) parse("http://api.example/wx/comic", "id=103&uid=1000000001", 2);
		assertEquals("樱花信笺", comic.titleMap.get("name"));
		assertEquals("已完结", comic.titleMap.get("is_end"));
		assertEquals("小林画室", comic.titleMap.get("sina_nickname"));
		assertEquals(2, comic.getChapterCount());
		HashMap first = (HashMap) comic.list.get(0);
		assertEquals("10301", first.get("chapter_id"));
		assertEquals("第1话 信", first.get("chapter_name_q"));
		assertEquals("90", comic.ticketInfo.get("monthly_ticket"));
		assertEquals("70", comic.ticketInfo.get("ticket_red_num"));
		assertEquals("10301", comic.cacheMap.get("chapter_id"));
		// currentpage and add_book_sta are compared as Integer objects, so a parser that stored
		// them as the strings "2" or "1" would fail here.
		assertEquals(Integer.valueOf(2), comic.cacheMap.get("currentpage"));
		assertEquals(Integer.valueOf(1), comic.idMap.get("add_book_sta"));
	}

	@Test
	public void commentsWithRepliesAndTotals() throws Exception {
		Catalog comments = (Catalog) parse(
				"http://comics.example/wx/getComicCommentListHtml/0/101/1/10/create_time/1/android/m", null, 22);
		assertTrue(comments.list.size() > 0);
		int replies = 0;
		for (Object entry : comments.list) {
			ResultCache comment = (ResultCache) entry;
			assertTrue(comment.map.get("content") instanceof String);
			// Each entry's order list holds its replies. For example, 3 comments with 2 replies
			// between them must give total_all 5 and total 3.
			replies += comment.order.size();
		}
		assertEquals(comments.byId.get("total_all"), comments.list.size() + replies);
		assertEquals(comments.byName.get("total"), comments.list.size());
	}

	@Test
	public void chapterEndWithNoVoteStateAndASecureCover() {
		// An empty comic_state array parses without error, and the https m_cover is used as the
		// cover exactly as given, not joined to cover_base_path.
		ComicInfo end = (ComicInfo) parse("{\"comic_state\":{\"comic_state\":[]},\"comic_list\":{\"cover_base_path\":\"http://comics.example/cover\","
				+ "\"comic_list\":[{\"comic_id\":\"102\",\"m_cover\":\"https://comics.example/c102.png\"}]}}", 27);
		assertEquals("https://comics.example/c102.png", ((HashMap) end.recommendList.get(0)).get("cover"));
	}
}
