package com.torsavel.vcomic.config;

import android.content.Context;
import android.database.Cursor;

import com.torsavel.vcomic.database.BookshelfStore;
import com.torsavel.vcomic.database.DbFileNames;
import com.torsavel.vcomic.database.TableNames;

/**
 * The user's settings, loaded from app_set.db once per process. AppSetActivity changes the
 * fields and saves all three to the same store.
 */
public class AppSettings {

	private static AppSettings instance;

	public static boolean onlyWifiDownload = false;
	public static boolean firstOpenApp = true;
	public static boolean receiveBookUpdate = true;

	/**
	 * The store keeps each flag inverted (0 for true), as BookshelfStore writes them. With no row
	 * stored, the defaults above stay.
	 */
	private AppSettings(Context context) {
		BookshelfStore store = new BookshelfStore(context, DbFileNames.appSetDbName,
				TableNames.appSetTable);
		Cursor cursor = store.queryAppSettings();
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				onlyWifiDownload = cursor.getInt(cursor.getColumnIndex("only_wifi_download")) == 0;
				firstOpenApp = cursor.getInt(cursor.getColumnIndex("is_first_openapp")) == 0;
				receiveBookUpdate = cursor.getInt(cursor.getColumnIndex("receive_book_update")) == 0;
			}
			cursor.close();
		}
		store.close();
	}

	public static AppSettings getInstance(Context context) {
		if (instance == null) {
			instance = new AppSettings(context);
		}
		return instance;
	}
}
