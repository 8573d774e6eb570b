package com.torsavel.vcomic;

import com.torsavel.vcomic.database.BookshelfStore;
import com.torsavel.vcomic.util.ApiClient;
import com.torsavel.vcomic.util.ApiListener;

/**
 * Result of the offline reading history upload. The server's answer arrives through onFailure,
 * or through onEmpty when it is JSON (no parser case reads type 41); the rows it took are then
 * cleared, so the next resume does not send them again. An HTTP error keeps the rows for the next
 * try.
 */
class OfflineSyncCallback implements ApiListener {
	final BaseActivity activity;

	OfflineSyncCallback(BaseActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onFailure(ApiClient client, Object result, int type) {
		BookshelfStore store = new BookshelfStore(activity, "offlinehistory.db",
				"offlinehistory");
		store.clearReadRecordTable();
		store.close();
	}

	@Override
	public void onSuccess(ApiClient client, Object error, int type) {
	}

	@Override
	public void onEmpty(ApiClient client, int type) {
		onFailure(client, null, type);
	}
}
