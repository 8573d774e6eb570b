/*
 * Stores per-chapter download records in one SQLite table named chapter, with one row per comic
 * and chapter pair, through a single helper obtained from getInstance. saveChapter is the write
 * entry point: it probes for the pair, then hands off to the private update or insert, which use
 * the same column mapping. The column names in those two methods must therefore stay in step with
 * onCreate. Reads return open Cursors that the caller must close, and deleteChapter removes rows
 * by the same pair key. Each query and write method is synchronized on the one instance, so calls
 * from different threads run one at a time.
 */
package com.torsavel.vcomic.download;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 章节列表
 */
public class ChapterDatabase extends SQLiteOpenHelper {

	private static final String DB_NAME = "chapter.db";
	/**
	 * SQLiteOpenHelper calls onUpgrade only when this number is raised above the version stored in
	 * the file; onCreate runs only for a fresh file, so a column added in onCreate alone does not
	 * reach existing databases.
	 */
	private static final int DB_VERSION = 1;
	/**
	 * Lazily created shared instance, guarded by the class lock in getInstance and release.
	 */
	private static ChapterDatabase instance;

	private ChapterDatabase(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	/**
	 * Only the first caller's Context is used; later calls ignore their argument and return the
	 * same helper.
	 */
	public synchronized static ChapterDatabase getInstance(Context context) {
		if (instance == null) {
			instance = new ChapterDatabase(context);
		}
		return instance;
	}

	/**
	 * Closes the open database connection but keeps the object in the field, so the next
	 * getReadableDatabase or getWritableDatabase call on it opens the database again.
	 */
	public synchronized static void release() {
		if (instance != null) {
			instance.close();
		}
	}

	/**
	 * 插入一条章节信息
	 * 
	 * @param comicId
	 * @param comicName
	 * @param chapterId
	 * @param chapterName
	 * @param chapterCover
	 * @param cursor
	 *            章节位置
	 * @param chapterState
	 *            下载状态
	 * @param langConfig
	 * @param size_config
	 * @param totalSize
	 * @param receivedSize
	 * @return _id 行id
	 */
	private synchronized long insertChapter(String comicId, String comicName,
			String chapterId, String chapterName, String chapterCover,
			int cursor, int chapterState, String langConfig, int size_config,
			int chapterReadNum,long totalSize, long receivedSize,String authorId) {
		// comic_cover receives chapterCover and chapter_position receives the cursor argument. The
		// return is the new _id, or -1 when SQLite rejects the row, for example because of a null
		// in a not null column.
		final String TABLE_NAME = "chapter";
		ContentValues values = new ContentValues();
		values.put("comic_id", comicId);
		values.put("comic_name", comicName);
		values.put("chapter_id", chapterId);
		values.put("chapter_name", chapterName);
		values.put("author_id", authorId);
		values.put("comic_cover", chapterCover);
		values.put("chapter_position", cursor);
		values.put("chapter_state", chapterState);
		values.put("config_link", langConfig);
		values.put("config_size", size_config);
		values.put("chapter_readnum", chapterReadNum);
		values.put("total_size", totalSize);
		values.put("receive_size", receivedSize);
		SQLiteDatabase db = getWritableDatabase();
		return db.insert(TABLE_NAME, null, values);
	}

	/**
	 * 更新一条章节信息
	 * 
	 * @param comicId
	 * @param comicName
	 * @param chapterId
	 * @param chapterName
	 * @param chapterCover
	 * @param position
	 * @param chapterState
	 * @param langConfig
	 * @param size_config
	 * @param chapterReadNum
	 * @param totalSize
	 * @param receivedSize
	 * @return 影响的行数
	 */
	private synchronized long updateChapter(String comicId, String comicName,
			String chapterId, String chapterName, String chapterCover,
			int position, int chapterState, String langConfig, int size_config,
			int chapterReadNum, long totalSize, long receivedSize,String authorId) {
		final String TABLE_NAME = "chapter";
		// Matches on the same comic_id and chapter_id pair that saveChapter probes with; every
		// column, including the two key columns, is rewritten, and the return is the number of
		// rows changed.
		String where = "comic_id =? and chapter_id =?";
		String where_params[] = { comicId, chapterId };
		ContentValues values = new ContentValues();
		values.put("comic_id", comicId);
		values.put("comic_name", comicName);
		values.put("chapter_id", chapterId);
		values.put("chapter_name", chapterName);
		values.put("author_id", authorId);
		values.put("comic_cover", chapterCover);
		values.put("chapter_position", position);
		values.put("chapter_state", chapterState);
		values.put("config_link", langConfig);
		values.put("config_size", size_config);
		values.put("chapter_readnum", chapterReadNum);
		values.put("total_size", totalSize);
		values.put("receive_size", receivedSize);
		SQLiteDatabase db = getWritableDatabase();
		return db.update(TABLE_NAME, values, where, where_params);
	}

	/**
	 * 删除一条章节信息
	 * 
	 * @param comicId
	 * @param chapterId
	 * @return
	 */
	public synchronized int deleteChapter(String comicId, String chapterId) {
		SQLiteDatabase db;
		final String TABLE_NAME = "chapter";
		db = getWritableDatabase();
		// Returns the count of deleted rows, or 0 when the pair is absent; because the table has
		// no unique constraint on the pair, every row with that pair is removed.
		String selection = "comic_id =? and chapter_id =?";
		String selectionArgs[] = { comicId, chapterId };
		return db.delete(TABLE_NAME, selection, selectionArgs);
	}

	/**
	 * 查询指定漫画的章节，按章节ID升序排列
	 * 
	 * @param comicId
	 * @return
	 */
	public synchronized Cursor queryChapters(String comicId) {
		Cursor crsCursor = null;
		SQLiteDatabase db;
		// chapter_id is a text column, so the sort compares strings: "10" comes before "9".
		String sql = "select * from chapter where comic_id = ? order by chapter_id asc";
		db = getReadableDatabase();
		// comicId为null时参数不绑定，按NULL比较，不匹配任何行
		crsCursor = db.rawQuery(sql, comicId == null ? null : new String[] { comicId });
		return crsCursor;
	}

	/**
	 * 保存章节信息，智能判断已存在则更新，不存在则插入。
	 * 
	 * @param task
	 * @return 参数完整时返回true,否则false
	 */
	public synchronized boolean saveChapter(ChapterDownloadTask task) {
		return saveChapter(task.comicId2, task.comicName2, task.chapterId,
				task.chapterName, task.comicCover, task.chapterPosition,
				task.state, task.configLink, task.configSize, task.readNum,
				task.totalSize, task.receivedSize,task.authorId);
	}

	/**
	 * 保存章节信息，智能判断已存在则更新，不存在则插入。
	 * 
	 * @param comicId
	 * @param comicName
	 * @param chapterId
	 * @param chapterName
	 * @param chapterCover
	 * @param position
	 * @param chapterState
	 * @param langConfig
	 * @param configSize
	 * @param chapterReadNum
	 * @param totalSize
	 * @param receivedSize
	 * @return 参数完整时返回true,否则false
	 */
	public synchronized boolean saveChapter(String comicId, String comicName,
			String chapterId, String chapterName, String chapterCover,
			int position, int chapterState, String langConfig, int configSize,
			int chapterReadNum, long totalSize, long receivedSize,String authorId) {
		// These five fields map to the not null columns in onCreate, so rejecting nulls here keeps
		// the insert from failing; the cover and config link may be null.
		if (comicId == null || comicName == null || chapterId == null
				|| chapterName == null||authorId == null) {
			return false;
		}
		Cursor crsCursor = null;
		SQLiteDatabase db;
		String sql = "select * from chapter where comic_id = ? and chapter_id = ?;";
		String sqlArgs[] = { comicId, chapterId };
		try {
			// The probe and the write run under this method's lock, so another saveChapter call
			// for the same pair cannot insert between the check and the write.
			db = getReadableDatabase();
			crsCursor = db.rawQuery(sql, sqlArgs);
			if (crsCursor.moveToFirst()) {// 该章已存在则更新
				updateChapter(comicId, comicName, chapterId, chapterName,
						chapterCover, position, chapterState, langConfig,
						configSize, chapterReadNum, totalSize, receivedSize,authorId);
			} else {// 不存在则插入
				insertChapter(comicId, comicName, chapterId, chapterName,
						chapterCover, position, chapterState, langConfig,
						configSize, chapterReadNum, totalSize, receivedSize,authorId);
			}
		} catch (Exception ex) {
		} finally {
			// The probe cursor is closed whichever branch ran, including after a caught exception.
			if (crsCursor != null && !crsCursor.isClosed()) {
				crsCursor.close();
			}
		}
		// true only means the arguments passed the null check; it does not reflect the insert or
		// update result or any caught exception.
		return true;
	}

	/**
	 * 查询所有漫画章节，按照漫画ID分组，按照_id升序
	 * 
	 * @return Cursor
	 */
	public synchronized Cursor queryGroupedChapters() {
		SQLiteDatabase db;
		// Returns one row per distinct comic_id; for the non-grouped columns SQLite takes the
		// values from one row of each group, and the groups are ordered by that row's _id. The
		// caller owns the Cursor and must close it.
		String sql = "select * from chapter GROUP BY comic_id ORDER BY  _id asc";
		db = getReadableDatabase();
		return db.rawQuery(sql, null);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// _id is the auto-increment key that queryGroupedChapters orders by. No unique index
		// exists on comic_id and chapter_id, so uniqueness depends on the probe in saveChapter.
		// chapter_state defaults to 1, the same as the initial value of DownloadInfo.state.
		db.execSQL("create table chapter("
				+ " _id integer primary key AUTOINCREMENT,"
				+ "comic_id text not null," + "comic_name text not null,"
				+ "chapter_id text not null," + "chapter_name text not null,"
				+ "author_id text not null,"
				+ "comic_cover text," + "chapter_position integer default 0,"
				+ "chapter_state integer default 1,"
				+ // 下载状态
				"config_link text,"
				+ // 章节配置下载链接
				"config_size integer default 0,"
				+ // 章节配置大小
				"chapter_readnum integer default 0,"
				+ "receive_size integer default 0," +

				"total_size integer default 0" + ");");// 总大小
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
