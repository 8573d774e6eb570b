/*
 * Syncs the local bookshelf database from a PageList delivered through onFailure, while onSuccess
 * and onEmpty do nothing and other result types are ignored. For a known user with an auto-retry
 * client, it deletes per-user shelf entries missing from the server list, then saves server items
 * that updateShelf does not handle, with positions continuing after the local entries. Without a
 * user and with a non-retrying client, it saves new items into the guest shelf database instead.
 * Items are saved with lowercase and uppercase letter forms of the title and nickname for later
 * lookups.
 */
package com.torsavel.vcomic;

import com.torsavel.vcomic.database.BookshelfStore;
import com.torsavel.vcomic.model.ChapterStore;
import com.torsavel.vcomic.model.PageList;
import com.torsavel.vcomic.model.UserAuthToken;
import com.torsavel.vcomic.util.ApiClient;
import com.torsavel.vcomic.util.ApiListener;
import com.torsavel.vcomic.util.FeedbackNotifier;
import com.torsavel.vcomic.util.LoginHelper;
import com.torsavel.vcomic.util.NumberParser;

import java.util.ArrayList;
import java.util.HashMap;

class ShelfSyncListener implements ApiListener {
    final MainActivityGroup activity;

    ShelfSyncListener(MainActivityGroup activity) {
        this.activity = activity;
    }

    @Override
    public void onEmpty(ApiClient apiClient, int params) {
    }

    @Override
    public void onSuccess(ApiClient api, Object results, int type) {
    }

    @Override
    public void onFailure(ApiClient apiClient, Object results, int params) {
        PageList pl = new PageList();

        if (results instanceof PageList) {
            pl = (PageList) results;

            // currentUserId is overwritten only when a valid session exists, so otherwise it keeps
            // any earlier value.
            UserAuthToken session = LoginHelper.getValidSession(this.activity);
            if (session != null) {
                this.activity.currentUserId = session.getUid();
            }

            String sessionExist = this.activity.currentUserId;

            // A known user with an auto-retry client syncs the per-user shelf, and no user with a
            // non-retrying client syncs the guest shelf. The other two combinations do nothing.
            if (sessionExist != null && apiClient.isAutoRetry()) {
                // Ids are loaded once before any deletion, so each stored id is tested against the
                // server list exactly once.
                ArrayList<String> shelfIds = activity.loadShelfComicIds(this.activity.currentUserId);

                int shelfSize = shelfIds.size();
                BookshelfStore bookknownentryDB = new BookshelfStore(this.activity, "shelf.db", "shelf");

                // Drop local shelf entries that are no longer on the server list.
                if (shelfSize > 0) {
                    for (int j = 0; j < shelfSize; ++j) {
                        String id = shelfIds.get(j);

                        if (!activity.containsComic(id, pl)) {
                            bookknownentryDB.deleteBookshelf("shelf", id, activity.currentUserId);
                        }
                    }
                }

                // Ids are reloaded after the deletions so updateShelf sees the pruned shelf, and
                // their count seeds the position counter.
                ArrayList<String> localIds = activity.loadShelfComics(this.activity.currentUserId);
                int localSize = localIds.size();
                if (pl != null && pl.items.size() > 0) {

                    int index = localSize;
                    // Items are walked from last to first with ++index, so positions continue
                    // after the local entries. With 3 local entries and 2 new items, the last
                    // server item is saved at 4 and the first at 5.
                    for (int k = pl.items.size() - 1; k > -1; k--) {

                        // Items for which updateShelf returns true are not added.
                        boolean bool = activity.updateShelf(pl, localIds, k);

                        if (!bool) {
                            try {
                                HashMap index2 = ((ChapterStore) pl.items.get(k)).index;

                                String comicId = (String) index2.get("comic_id");
                                String comicNewId = (String) index2.get("new_id");
                                String comicName = (String) index2.get("name");
                                String controlId = (String) index2.get("cover");
                                // The nickname comes from the first pending entry, so an empty
                                // pending list throws here and is caught below.
                                String newName = (String) ((HashMap) ((ChapterStore) pl.items.get(k)).pending.get(0)).get("sina_nickname");
                                String newTime = (String) index2.get("new_time");

                                String spellName = activity.toLowerLetters(comicName);
                                String spellNew = activity.toLowerLetters(newName);
                                String firstSpellName = activity.toUpperLetters(comicName);
                                String firstSpellNewName = activity.toUpperLetters(newName);

                                this.activity.saveComicForUser(bookknownentryDB, comicName, spellName, firstSpellName, comicId, false, controlId, ++index, newName, spellNew, firstSpellNewName, comicNewId, false, NumberParser.parseInt(newTime));
                            } catch (NullPointerException | IndexOutOfBoundsException e) {
                                // A missing field skips the item. The store is reopened so later
                                // items are still saved.
                                bookknownentryDB.close();
                                bookknownentryDB = new BookshelfStore(this.activity, "shelf.db", "shelf");
                            }
                        }

                    }
                }

                bookknownentryDB.close();

                // The sync notification is shown only when the shelf is the top activity.
                if (activity.isShelfTopActivity()) {
                    FeedbackNotifier.showSyncNotification(activity.getApplicationContext(), R.drawable.app_notify, R.id.notification);
                }


            } else if (sessionExist == null && !apiClient.isAutoRetry()) {

                // This store is used to read the guest ids and is closed after the loop.
                BookshelfStore bookknownentryDB = new BookshelfStore(
                        this.activity, "shelf_noenter.db", "shelf_noenter");
                ArrayList<String> localIds = activity.loadNoEnterComics(bookknownentryDB);
                // Guest positions start at the local count and use a post-increment, so with 3
                // entries the first new item gets 3 and the next 4. Unlike the user path, items
                // are walked from first to last.
                int shelfSize = localIds.size();

                if (pl != null && pl.items.size() > 0) {
                    for (int i = 0; i < pl.items.size(); ++i) {
                        boolean bool = activity.updateNoEnterShelf(pl, localIds, i);
                        if (!bool) {
                            try {


                                HashMap item = ((ChapterStore) pl.items
                                        .get(i)).index;
                                String id = (String) item.get("comic_id");
                                String nnew_id = (String) item.get("new_id");
                                String title = (String) item.get("name");
                                String imgURI = (String) item.get("cover");
                                String fc_name = (String) ((HashMap) ((ChapterStore) pl.items
                                        .get(i)).pending.get(0)).get("sina_nickname");
                                String new_time = (String) item
                                        .get("new_time");

                                String smallSpellTitle = activity.toLowerLetters(title);
                                String smallSpellFC = activity.toLowerLetters(fc_name);
                                String bigTitle = activity.toUpperLetters(title);
                                String bigFC = activity.toUpperLetters(fc_name);

                                // saveComic closes the store it is given, so each item gets its own.
                                this.activity.saveComic(new BookshelfStore(this.activity, "shelf_noenter.db", "shelf_noenter"),
                                        title, smallSpellTitle, bigTitle, id,
                                        false, imgURI, shelfSize++, fc_name,
                                        smallSpellFC, bigFC, nnew_id, false,
                                        NumberParser.parseInt(new_time));
                            } catch (NullPointerException e) {
                                // A null field skips the item, and the reading store is closed
                                // here as well as after the loop.
                                bookknownentryDB.close();
                            }
                        }
                    }
                }

                bookknownentryDB.close();
            }
        }
    }
}
