/*
 * Tests BookshelfStore on the Robolectric application by writing rows with saveShelf or
 * saveShelfNoEnter and reading whole tables back through flags, so each assertion checks every row
 * and its order at once. Each store is opened on its own database file and table name and is
 * closed at the end of the test that opened it.
 */
package com.torsavel.vcomic.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The shelf tables: the update flag as the shelf reads it, and rows kept per user. */
@RunWith(RobolectricTestRunner.class)
public class BookshelfStoreTest {

	/**
	 * Renders each row as "comic_id:flag" in cursor order, separated by spaces and trimmed, so an
	 * empty table gives "". The flag column is read as text through Boolean.parseBoolean, so any
	 * stored text other than "true" (in any case) reads as false.
	 */
	static String flags(BookshelfStore store, String table) {
		Cursor c = store.queryAll(table);
		StringBuilder s = new StringBuilder();
		while (c.moveToNext()) {
			s.append(c.getString(c.getColumnIndex("comic_id"))).append(':')
					.append(Boolean.parseBoolean(c.getString(c.getColumnIndex("bookshelf_isupdater")))).append(' ');
		}
		c.close();
		return s.toString().trim();
	}

	@Test
	public void theUpdateFlagReadsBackAsWrittenWhenInsertedAndWhenUpdated() {
		BookshelfStore shelf = new BookshelfStore(RuntimeEnvironment.getApplication(), "shelf.db", "shelf");
		// The thirteenth argument is the update flag; two rows are written for user u1, one with
		// it set and one without.
		shelf.saveShelf("a", "101", false, "c", 1, "u1", "a", "A", "b", "b", "B", "1", true, 1);
		shelf.saveShelf("a", "102", false, "c", 2, "u1", "a", "A", "b", "b", "B", "1", false, 1);
		assertEquals("101:true 102:false", flags(shelf, "shelf"));
		// Saving comic 102 again for u1 with the flag set still leaves exactly two rows, so a
		// repeat save updates the existing row instead of adding one; updateShelfUpdater then
		// clears the flag on 101.
		shelf.saveShelf("a", "102", false, "c", 2, "u1", "a", "A", "b", "b", "B", "2", true, 1);
		shelf.updateShelfUpdater("101", "u1", false);
		assertEquals("101:false 102:true", flags(shelf, "shelf"));
		shelf.close();
		BookshelfStore noEnter = new BookshelfStore(RuntimeEnvironment.getApplication(), "shelf_noenter.db", "shelf_noenter");
		noEnter.saveShelfNoEnter("a", "103", false, "c", 0, "a", "A", "b", "b", "B", "1", true, 1);
		assertEquals("103:true", flags(noEnter, "shelf_noenter"));
		noEnter.close();
	}

	@Test
	public void shelfRowsBelongToTheirUser() {
		BookshelfStore shelf = new BookshelfStore(RuntimeEnvironment.getApplication(), "shelf.db", "shelf");
		// The same comic saved for u1 and u2 gives two separate rows, which the delete below tells
		// apart by user.
		shelf.saveShelf("a", "101", false, "c", 1, "u1", "a", "A", "b", "b", "B", "1", false, 1);
		shelf.saveShelf("a", "101", false, "c", 1, "u2", "a", "A", "b", "b", "B", "1", false, 1);
		// A null user id is refused, and saveShelf reports it by returning false.
		assertFalse(shelf.saveShelf("a", "102", false, "c", 1, null, "a", "A", "b", "b", "B", "1", false, 1));
		// deleteBookshelf returns the number of rows removed; only u1's row matches, so the count
		// is 1 and u2's row stays.
		assertEquals(1, shelf.deleteBookshelf("shelf", "101", "u1"));
		assertFalse(shelf.isInShelf("101", "u1"));
		assertTrue(shelf.isInShelf("101", "u2"));
		Cursor c = shelf.queryShelfbyuserid("shelf", "u2");
		assertEquals(1, c.getCount());
		c.close();
		shelf.close();
	}
}
