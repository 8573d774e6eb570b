/*
 * Keeps a comic app's bookshelf, reading records, local-book rows, app settings and search
 * keywords in one SQLite database, opened through DatabaseHelper with the file and table names
 * given to the constructor. The constructor's table name is used by the reading-record and
 * local-book methods. Shelf methods use the fixed tables "shelf" (rows per user) and
 * "shelf_noenter" (no account). Settings and keywords use TableNames constants. The save methods
 * look a row up by comic id (and user id for "shelf") and then choose update or insert. Every
 * method is synchronized on the instance except isInShelf.
 */
package com.torsavel.vcomic.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

public class BookshelfStore { 
	/**
	 * Kept only so the constructor can build the helper.
	 */
	private Context context; 
	private SQLiteDatabase database;
	private DatabaseHelper helper;
    /**
     * Table for reading records and local-book rows, fixed at construction; clearTable, queryAll
     * and queryTable take their own table name instead.
     */
    private String tableName = "";

	public BookshelfStore(Context context, String userMarkDbName, String userMarkTableName) {
		this.context = context;
        tableName = userMarkTableName;
		helper = new DatabaseHelper(this.context, userMarkDbName, userMarkTableName);

		try {
			// Opening may create or upgrade the file; if it throws, the exception is dropped and
			// database stays null, which isDatabaseOpen then reports as false.
			database = helper.getWritableDatabase();
		} catch (Exception e) {
		} 
	}  
	 
	/******************* Create *******************/ 
	/**
	 * 向书架列表添加数据
	 */
	private synchronized long insertShelf(String comicName, String comicId, boolean isLocal, String imageUrl,int position, String userId, 
			String keywordSpell, String keywordUpperSpell, String author, String authorSpell, String authorUpperSpell, String newId, boolean isUpdater, int newTime) {
		// Only saveShelf calls this, after finding no row for the comic and user. Booleans are
		// stored as the strings "true"/"false", the same form updateShelfUpdater writes. Returns
		// the new row id, or -1 when SQLiteDatabase.insert fails.
		ContentValues values = new ContentValues();
		
		values.put("comic_name", comicName);
		values.put("comic_id", comicId); 
		values.put("image_url", imageUrl);
		values.put("userid_single", userId);
		values.put("bookshelf_position", position); 
		values.put("new_time", newTime);
		values.put("keyword_spell", keywordSpell);
		values.put("keyword_upper_spell", keywordUpperSpell);
		values.put("bookshelf_author", author);
		values.put("bookshelf_authorspell", authorSpell);
		values.put("bookshelf_upper_authorspell", authorUpperSpell);
		values.put("bookshelf_newid", newId);
		// String.valueOf gives the same "true"/"false" text as the islocalbook branch below.
		values.put("bookshelf_isupdater", String.valueOf(isUpdater));
		if(isLocal) {
			values.put("islocalbook", "true");
		} else {
			values.put("islocalbook", "false");
		}
		
		return database.insert("shelf", null, values);
	}   
	

	/**
	 * 向无账号书架列表添加数据
	 */
	private synchronized long insertShelfNoEnter(String comicName, String comicId, boolean isLocal, String imageUrl,int position, 
			String keywordSpell, String keywordUpperSpell, String author, String authorSpell, String authorUpperSpell, String newId, boolean isUpdater, int newTime) { 
		// Same columns as insertShelf except userid_single, because shelf_noenter rows belong to
		// no account; only saveShelfNoEnter calls this.
		ContentValues values = new ContentValues();
		
		values.put("comic_name", comicName);
		values.put("comic_id", comicId); 
		values.put("image_url", imageUrl);
		values.put("bookshelf_position", position); 
		values.put("new_time", newTime);
		values.put("keyword_spell", keywordSpell);
		values.put("keyword_upper_spell", keywordUpperSpell);
		values.put("bookshelf_author", author);
		values.put("bookshelf_authorspell", authorSpell);
		values.put("bookshelf_upper_authorspell", authorUpperSpell);
		values.put("bookshelf_newid", newId);
		values.put("bookshelf_isupdater", String.valueOf(isUpdater));
		if(isLocal) {
			values.put("islocalbook", "true");
		} else {
			values.put("islocalbook", "false");
		}
		
		return database.insert("shelf_noenter", null, values);
	}   
	 
	/**
	 * 写入阅读记录
	 */
	public synchronized long insertReadRecord(String sinauserid, String comicid, String chapterid, String readpvcount, String currentpage, String phonemark) {  
		// create_time holds the epoch milliseconds as a decimal string, and queryAllReadRecord
		// orders rows by it.
		Long now = Long.valueOf(System.currentTimeMillis()); 
		ContentValues cv = new ContentValues();  
		cv.put("sina_user_id", sinauserid);
		cv.put("comic_id", comicid); 
		cv.put("chapter_id", chapterid); 
		cv.put("readpvcount", readpvcount);
		cv.put("current_page", currentpage); 
		cv.put("create_time", String.valueOf(now)); 
		cv.put("phone_mark", phonemark);  
		// Goes into the constructor's table; no check for an existing record, so each call adds a
		// row.
		return database.insert(tableName, null, cv); 
	} 
	 

	
	/**
	 * Each flag is stored inverted as an int: true becomes 0 and false becomes 1, so (true, false,
	 * true) writes 0, 1, 0. Whoever reads queryAppSettings must decode it the same way. Only
	 * saveAppSettings calls this, once the table is found empty.
	 */
	private synchronized long insertAppSettings(boolean only_wifi_download, boolean is_first_openapp, boolean receive_book_update) {
		ContentValues cv = new ContentValues();
		int temp = only_wifi_download?0:1;
		cv.put("only_wifi_download", temp);
		temp = is_first_openapp?0:1;
		
		cv.put("is_first_openapp", temp);
		temp = receive_book_update?0:1;
		cv.put("receive_book_update", temp);
		 
		return database.insert(TableNames.appSetTable, null, cv);
	  }
	  

	/**
	 * Stores the keyword with the current time in milliseconds; only insertKeywordIfAbsent calls
	 * it, after its duplicate check.
	 */
	private synchronized long insertKeyword(String keyword) { 
		long currenttime = System.currentTimeMillis();
		ContentValues cv = new ContentValues();
  		cv.put("keys", keyword);
  		cv.put("insertdate_time", currenttime);
  		return database.insert(TableNames.keywordsTable, null, cv);
    }
	
	 
	
	/******************* Read *******************/ 

	public synchronized Cursor queryAppSettings() {		
		// Returns every settings row; the caller must close the cursor. saveAppSettings uses it
		// only to test whether a row exists.
		return database.rawQuery("select * from " + TableNames.appSetTable, null);		
	}
	/**
	 * 获取所有的阅读记录信息
	 */
	public synchronized Cursor queryAllReadRecord() {
		String sql = "select * from " + tableName + " ORDER BY create_time asc" ;	// 按什么排序 asc表示升序 
		return database.rawQuery(sql, null);
	}
	
	/**
	 * 删除所有的阅读记录
	 */
	public synchronized void clearReadRecordTable() {
		try{
			// The table name is concatenated into the SQL. An SQLiteException is printed and not
			// rethrown, so a failed clear looks the same as a successful one to the caller.
			database.execSQL("delete from " + tableName + ";");
		}catch(SQLiteException e){
			e.printStackTrace();
		}
	}
	
	/**
	 * 删除指定表内的所有记录
	 */
	public final synchronized void clearTable(String tableName) {
		try{
			// The parameter hides the field, so this clears the named table, not the constructor's
			// table.
			database.execSQL("delete from " + tableName + ";");
		}catch(SQLiteException e){
			e.printStackTrace();
		}
	}
	
	/**
	 * 获得tabnleName表内的每一列的所有内容
	 */
	public synchronized Cursor queryAll(String tableName) {
		// Same query as queryTable; the caller owns and must close the cursor.
		String sql = "select * from " + tableName;
		return database.rawQuery(sql, null);
	}
	
	/**
	 * 获得tabnleName表内的每一列的所有内容，按照最新时间排序
	 */
	public synchronized Cursor queryTimeList(String tableName) {
		// Works only on tables with a new_time column, i.e. the shelf tables, giving the newest
		// first.
		String sql = "select * from " + tableName + " ORDER BY new_time desc" ;	// 按什么排序 desc表示降序 desc 
		return database.rawQuery(sql, null);
	}

	/**
	 * 获得指定表内的所有内容
	 */
	public synchronized Cursor queryTable(String tablename) {
		String sql = "select * from " + tablename;
		return database.rawQuery(sql, null);
	}
	
	
	/**
	 * 获取指定用户的书架信息，按照最新时间排序
	 */
	public synchronized Cursor queryShelfbyuserid(String tablename,String userid) {
		// Only the user id is bound as an argument; the table name is concatenated. String.valueOf
		// turns a null id into the text "null".
		String sql = "select * from " + tablename + " where userid_single = ? ORDER BY new_time desc" ;	 
		return database.rawQuery(sql, new String[] { String.valueOf(userid) });
	}
	
	/******************* Update *******************/ 
	/**
	 * 写入本地书记录信息
	 * 
	 * @return
	 */
	public synchronized long updateLocalBook(String localBookRootPath, String localBookImagePath, String localBookCompressName,
			String localBookCompressPath, int localBookCompressType, int localBookEntryNum, String others) {
		// Inserts a new row into the constructor's table on each call and checks nothing, so
		// calling twice for the same book gives two rows. Returns the row id, or -1 on failure.
		ContentValues cv = new ContentValues();
		
		cv.put("local_root_path", localBookRootPath);
		cv.put("local_image_path", localBookImagePath);
		cv.put("local_compress_path",localBookCompressPath);
		cv.put("local_compress_name",localBookCompressName);
		cv.put("local_compress_type", localBookCompressType);
		cv.put("local_entry_num",localBookEntryNum);
		cv.put("local_other", others);

		return database.insert(tableName, null, cv);
	}
	
	
	/**
	 * 更新书架中书籍的更新标记
	 * 
	 * @return
	 */
	public synchronized long updateShelfUpdater(String comicid, String userid, boolean isupdater) {
		// Changes only the update flag (comic_id is rewritten with the same value). Returns the
		// number of matched rows, 0 when that user has no such book.
		String whereClause = "comic_id =? and userid_single =?";
		String[] whereArgs = new String[] { comicid, userid };
		ContentValues cv = new ContentValues();
		cv.put("comic_id", comicid);
		
		if(isupdater) {
			cv.put("bookshelf_isupdater", "true");
		} else {
			cv.put("bookshelf_isupdater", "false");
		}
		
		return database.update("shelf", cv, whereClause, whereArgs);
	}
	
	
	/**
	 * 更新无账号书架中书籍的更新标记
	 * 
	 * @return
	 */
	public synchronized long updateShelfNoEnterUpdater(String comicid, boolean isupdater) {
		// Matches every shelf_noenter row with this comic id, as no user column exists there.
		String whereClause = "comic_id =?" ;
		String[] whereArgs = new String[] { comicid };
		ContentValues cv = new ContentValues();
		cv.put("comic_id", comicid);
		
		if(isupdater) {
			cv.put("bookshelf_isupdater", "true");
		} else {
			cv.put("bookshelf_isupdater", "false");
		}
		
		return database.update("shelf_noenter", cv, whereClause, whereArgs);
	}
	
	/******************* Delete *******************/
	/**
	 * 删除书籍
	 * 
	 * @return
	 */
	public synchronized int deleteBookshelf(String tablename, String comicid, String userid) {

		// Needs a table with both comic_id and userid_single, i.e. "shelf"; returns the number of
		// rows deleted.
		String whereClause = "comic_id =? and userid_single =?";
		String[] whereArgs = new String[] { comicid, userid }; 
		return database.delete(tablename, whereClause, whereArgs);
	}
	
	  /**
	   * 删除本地书籍
	   * 
	   * @return
	   */
	public synchronized int deleteLocalBook(String[] args) {

		// args must hold exactly one element, the compressed-file path bound to the single
		// placeholder.
		String whereClause = "local_compress_path =?";
		return database.delete("local_book", whereClause, args);
	}

	/******************* javabean ***********************/

	/** 是否有数据库 **/
	public synchronized boolean isDatabaseOpen() {
		// database is null when opening failed in the constructor or after close nulled it.
		if (database != null) {
			return database.isOpen();
		}
		return false;
	}
	
	/** 是否已经在收藏中 **/
	public boolean isInShelf(String comicid, String userid) {
		// A null userid selects the no-account table; a row matching comic (and user) means true.
		// The cursor is closed on both paths.
		String userMarkQuery = "";
		String[] queryArgs;
		
		if(userid != null) {
			userMarkQuery = "select * from shelf where comic_id = ? and userid_single = ?;";
			queryArgs = new String[] { String.valueOf(comicid), userid };
		} else {
			userMarkQuery = "select * from shelf_noenter where comic_id = ?;";
			queryArgs = new String[] { String.valueOf(comicid) };
		}
		Cursor cursor = database.rawQuery(userMarkQuery, queryArgs);
		if (cursor.moveToFirst()) {
			cursor.close();
			return true;
		} else {
			cursor.close();
			return false;
		}
	}

	
	/** 添加或修改书架信息 **/
	public synchronized boolean saveShelf(String comicName, String comicId, boolean isLocal, String imageUrl, int position, 
			String userId,String keywordSpell, String keywordUpperSpell, String author, 
		String authorSpell, String authorUpperSpell, String newId, boolean isUpdater, int newTime) { 
		
		// Any null text argument rejects the save with false before the database is touched;
		// position, isLocal, isUpdater and newTime are primitives and need no check.
		if (comicId == null || comicName == null || imageUrl == null || userId == null || 
				keywordSpell == null || keywordUpperSpell == null || author == null ||
				authorSpell == null || authorUpperSpell == null || newId == null) {
			return false;
		}
		
		String userMarkQuery = 
       			"select * from shelf where comic_id = ? and userid_single = ?;";
               
		// If a row exists for this comic and user it is rewritten in place, else one is inserted.
		// The write's result is discarded, so true only means the inputs were non-null.
		Cursor cursor = database.rawQuery(userMarkQuery, new String[] { comicId, userId });
		if (cursor.moveToFirst()) {
			this.updateShelf(comicName, comicId, isLocal, imageUrl, position, userId,
					keywordSpell, keywordUpperSpell, author, authorSpell, authorUpperSpell, newId, isUpdater, newTime);
		} else {
			this.insertShelf(comicName, comicId, isLocal, imageUrl, position, userId,
					keywordSpell, keywordUpperSpell, author, authorSpell, authorUpperSpell, newId, isUpdater, newTime); 
		}
		// Because the method is synchronized, no other synchronized method of this store runs
		// between the lookup and the write.
		cursor.close();
		return true;
	}
	
	
	/** 添加或修改无账号书架信息 **/
	public synchronized boolean saveShelfNoEnter(String comicName, String comicId, boolean isLocal, String imageUrl, int position, 
			String keywordSpell, String keywordUpperSpell, String author, 
		String authorSpell, String authorUpperSpell, String newId, boolean isUpdater, int newTime) { 
		
		// Same checks as saveShelf but without a user id, since shelf_noenter rows belong to no
		// account.
		if (comicId == null || comicName == null || imageUrl == null ||  
				keywordSpell == null || keywordUpperSpell == null || author == null ||
				authorSpell == null || authorUpperSpell == null || newId == null ) {
			return false;
		}
		
		String userMarkQuery = 
       			"select * from shelf_noenter where comic_id = ?;";
               
		Cursor cursor = database.rawQuery(userMarkQuery, new String[] { comicId });
		if (cursor.moveToFirst()) {
			this.updateShelfNoEnter(comicName, comicId, isLocal, imageUrl, position, 
					keywordSpell, keywordUpperSpell, author, authorSpell, authorUpperSpell, newId, isUpdater, newTime);
		} else {
			this.insertShelfNoEnter(comicName, comicId, isLocal, imageUrl, position, 
					keywordSpell, keywordUpperSpell, author, authorSpell, authorUpperSpell, newId, isUpdater, newTime); 
		}
		cursor.close();
		return true;
	}  

	public synchronized boolean saveAppSettings(boolean only_wifi_download, boolean is_first_openapp, boolean receive_book_update) { 
		// Keeps the settings table at one row: if any row exists it is updated, otherwise a first
		// row is inserted. Always returns true.
		Cursor cursor = queryAppSettings();
		if (cursor.moveToFirst()) {
			updateAppSettings(only_wifi_download, is_first_openapp, receive_book_update);
		} else {
			insertAppSettings(only_wifi_download, is_first_openapp, receive_book_update);
		}
		cursor.close();
		return true;
	}
	
	/**
	 * Uses the same inverted 0/1 encoding as insertAppSettings.
	 */
	private synchronized int updateAppSettings(boolean only_wifi_download, boolean is_first_openapp, boolean receive_book_update) {
		ContentValues cv = new ContentValues();
		int temp = only_wifi_download?0:1; 
		cv.put("only_wifi_download", temp);
		temp = is_first_openapp?0:1;			
		cv.put("is_first_openapp", temp);
		temp = receive_book_update?0:1;
		cv.put("receive_book_update",temp); 
		// A null where clause rewrites every row of the settings table.
		return database.update(TableNames.appSetTable, cv, null, null);
	}
	
	/**
	 * Rewrites all columns of the rows matching comic and user; returns the number of rows
	 * changed, 0 when none matched.
	 */
	public synchronized long updateShelf(String comicName, String comicId, boolean isLocal, String imageUrl,int position, String userId, 
			String keywordSpell, String keywordUpperSpell, String author, String authorSpell, String authorUpperSpell, String newId, boolean isUpdater, int newTime) {
		String whereClause = "comic_id =? and userid_single =?";
		String[] whereArgs = new String[] { comicId, userId };
		ContentValues cv = new ContentValues();
		
		cv.put("comic_name", comicName);
		cv.put("comic_id", comicId); 
		cv.put("image_url", imageUrl);
		cv.put("userid_single", userId);
		cv.put("bookshelf_position", position); 
		cv.put("new_time", newTime);
		cv.put("keyword_spell", keywordSpell);
		cv.put("keyword_upper_spell", keywordUpperSpell);
		cv.put("bookshelf_author", author);
		cv.put("bookshelf_authorspell", authorSpell);
		cv.put("bookshelf_upper_authorspell", authorUpperSpell);
		cv.put("bookshelf_newid", newId);	
		cv.put("bookshelf_isupdater", isUpdater ? "true" : "false");
		
		if(isLocal) {
			cv.put("islocalbook", "true");
		} else {
			cv.put("islocalbook", "false");
		}
		
		return database.update("shelf", cv, whereClause, whereArgs);
	}
	
	/**
	 * Rewrites all columns of every shelf_noenter row with this comic id; returns the count
	 * changed.
	 */
	public synchronized long updateShelfNoEnter(String comicName, String comicId, boolean isLocal, String imageUrl,int position, 
			String keywordSpell, String keywordUpperSpell, String author, String authorSpell, String authorUpperSpell, String newId, boolean isUpdater, int newTime) {
		String whereClause = "comic_id =?";
		String[] whereArgs = new String[] { comicId };
		ContentValues cv = new ContentValues();
		
		cv.put("comic_name", comicName);
		cv.put("comic_id", comicId); 
		cv.put("image_url", imageUrl);
		cv.put("bookshelf_position", position); 
		cv.put("new_time", newTime);
		cv.put("keyword_spell", keywordSpell);
		cv.put("keyword_upper_spell", keywordUpperSpell);
		cv.put("bookshelf_author", author);
		cv.put("bookshelf_authorspell", authorSpell);
		cv.put("bookshelf_upper_authorspell", authorUpperSpell);
		cv.put("bookshelf_newid", newId);	
		cv.put("bookshelf_isupdater", isUpdater ? "true" : "false");
		
		if(isLocal) {
			cv.put("islocalbook", "true");
		} else {
			cv.put("islocalbook", "false");
		}
		
		return database.update("shelf_noenter", cv, whereClause, whereArgs);
	}
	
	/** 保存关键字 
	 * @return **/
	public synchronized long insertKeywordIfAbsent(String keyword) {
		// Return codes: -3 for a null keyword, -2 when the exact keyword is already stored,
		// otherwise the new row id, or -1 if the insert fails.
		if(null == keyword){
			return -3;
		}
		long rowId = -1;
		Cursor cursor = database.query(TableNames.keywordsTable, null, "keys = ?", new String[]{keyword}, null, null, null);
		if (cursor.moveToFirst()) {
			rowId = -2;
		} else {
 			rowId = this.insertKeyword(keyword);
		}
		
		cursor.close();
		 
		return rowId;
	}
 	 
	/** 关闭数据库 **/
	public synchronized void close() {
		// The helper is closed first, then the database if still open. Both fields are set to
		// null, so a second close skips them.
		if (helper != null) {
			helper.close();
			helper = null;
		}
		if (isDatabaseOpen()) {
			database.close();
			database = null;
		}
	}    
}
