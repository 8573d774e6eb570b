package com.torsavel.vcomic;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.shadows.ShadowContentResolver;

/**
 * Host setting: the media store as the app's platform (targetSdk below 24) kept it, taking a row
 * with any image type ("image/*") and the file path in "_data". Robolectric's own media store
 * follows scoped storage and refuses both. install() puts it in place for the running test.
 */
public final class LegacyMediaStore extends ContentProvider {

	/** The rows inserted, in order. */
	public final List<ContentValues> rows = new ArrayList<>();

	public static LegacyMediaStore install() {
		LegacyMediaStore store = new LegacyMediaStore();
		ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, store);
		return store;
	}

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		rows.add(new ContentValues(values));
		return ContentUris.withAppendedId(uri, rows.size());
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		return null;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}
}
