/*
 * Feeds the bookshelf grid. It loads shelf rows from SQLite stores into a list of maps, then lays
 * them out three per row with blank padding cells and one cell holding the login and import
 * buttons. loadShelfData or loadNoEnterShelf fill items and then call updateShelfState to set the
 * shelf group's edit controls. getCount must run before getView, because computeCount sets the
 * listMode, itemCount and rowOffset that getView reads. Each cover cell gets an ItemActionListener
 * whose click opens a delete dialog, and the shared dialogShowing flag keeps a second dialog from
 * opening; ShelfDeleteListener and ShelfDismissListener reset it.
 */
package com.torsavel.vcomic.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torsavel.vcomic.BaseActivity;
import com.torsavel.vcomic.BookShelfActivity;
import com.torsavel.vcomic.BookShelfGroup;
import com.torsavel.vcomic.FileBrowserActivity;
import com.torsavel.vcomic.R;
import com.torsavel.vcomic.config.ScreenMetrics;
import com.torsavel.vcomic.database.BookshelfStore;
import com.torsavel.vcomic.util.DialogHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class BookShelfItemAdapter extends ComicImageAdapter implements View.OnClickListener {
    private static final int TOP_ROW_COL_COUNT = 3;
    /**
     * Blank cells appended after the last cover so it fills its row of three. Only updateRowOffset
     * sets it; for example, 5 items give 1.
     */
    int rowOffset;
    Context context;
    /**
     * Row maps in shelf order: online entries from a shelf database first, then local books tagged
     * isLocal "true". It stays null until a load method or getItems runs. loadShelfData replaces
     * the list object, while loadNoEnterShelf clears and refills the existing one.
     */
    public ArrayList items;
    private boolean editMode;
    private LayoutInflater inflater;
    private RelativeLayout.LayoutParams badgeParams;
    private RelativeLayout.LayoutParams updateBadgeParams;
    private int coverWidth;
    private int coverHeight;
    private int badgeWidth;
    private int badgeHeight;
    /**
     * True while a delete dialog is open. ItemActionListener sets it, and ShelfDeleteListener and
     * ShelfDismissListener clear it, so taps on other delete icons are ignored meanwhile.
     */
    boolean dialogShowing;
    private Dialog currentDialog;
    BookShelfActivity shelfActivity;
    /**
     * Item count recorded by the last computeCount; left as it was when the list is empty.
     */
    int itemCount;
    private final int modeEmpty;
    private final int modeSingle;
    private final int modeMulti;
    /**
     * Layout mode chosen by computeCount: 0 for no items, 1 for one to three, 2 for more than
     * three.
     */
    private int listMode;
    /**
     * Cell that bindItem hides while selectionActive is true; -1 with selection off hides nothing.
     */
    private int selectedPosition;
    private boolean selectionActive;
    /**
     * Only loadNoEnterShelf sets this, and only when the local-book table returns at least one
     * row. updateShelfState reads it when syncVersionCode() is null.
     */
    private boolean hasLocalBooks;

    /**
     * Leaves items null, so the grid shows the empty nine-cell layout until a load method or
     * getItems creates the list.
     */
    public BookShelfItemAdapter(Context context) {
        this.rowOffset = 0;
        this.itemCount = 0;
        this.modeEmpty = 0;
        this.modeSingle = 1;
        this.modeMulti = 2;
        this.listMode = 0;
        this.selectedPosition = -1;
        this.selectionActive = false;
        this.hasLocalBooks = false;
        initFromContext(context);
    }

    /**
     * Same setup, then loads the shelf at once through loadShelfData, passing the tag on to
     * updateShelfState.
     */
    public BookShelfItemAdapter(Context context, String tag) {
        this.rowOffset = 0;
        this.itemCount = 0;
        this.modeEmpty = 0;
        this.modeSingle = 1;
        this.modeMulti = 2;
        this.listMode = 0;
        this.selectedPosition = -1;
        this.selectionActive = false;
        this.hasLocalBooks = false;
        initFromContext(context);
        loadShelfData("init BookShelfItemAdapter " + tag);
    }

    /**
     * The context must be a BookShelfActivity, since it is cast both to BaseActivity and to
     * BookShelfActivity. The inflater, dimensions and theme all come from that activity.
     */
    private void initFromContext(Context context) {
        this.context = context;
        this.activity = (BaseActivity) context;
        this.shelfActivity = (BookShelfActivity) context;
        this.inflater = this.shelfActivity.layoutInflater;
        this.coverWidth = (int) this.shelfActivity.resources.getDimension(R.dimen.shelf_item_comic_width);
        this.coverHeight = (int) this.shelfActivity.resources.getDimension(R.dimen.shelf_item_comic_width);
        this.badgeWidth = (int) this.shelfActivity.resources.getDimension(R.dimen.shelf_icon_new_width);
        this.badgeHeight = (int) this.shelfActivity.resources.getDimension(R.dimen.shelf_icon_new_height);
        this.badgeParams = new RelativeLayout.LayoutParams(this.badgeWidth, this.badgeHeight);
        // Rule verbs 7 and 6 are RelativeLayout.ALIGN_RIGHT and ALIGN_TOP, pinning the badge to
        // the top-right corner of the cover view.
        this.badgeParams.addRule(7, R.id.shelf_item_cover);
        this.badgeParams.addRule(6, R.id.shelf_item_cover);
        // The update badge takes the cover dimensions but the same two rules, so its top and right
        // edges line up with the cover's.
        this.updateBadgeParams = new RelativeLayout.LayoutParams(this.coverWidth, this.coverHeight);
        this.updateBadgeParams.addRule(7, R.id.shelf_item_cover);
        this.updateBadgeParams.addRule(6, R.id.shelf_item_cover);
    }

    /**
     * Shows buttons only on the single cell at plusTarget. The login button appears only when
     * syncVersionCode() is null; the import button appears whenever the position matches. Callers
     * first hide both through setPlaceholderVisible, so every other cell keeps them gone.
     */
    private void updateAddButtons(BookShelfViewHolder holder, int position, int plusTarget) {
        if (position == plusTarget) {
            if (this.shelfActivity.syncVersionCode() == null) {
                holder.actionButton.setVisibility(View.VISIBLE);
            }
            holder.importButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Switches a cell between a cover (visible true) and a blank or button cell (item layout
     * invisible but still taking its space). Both buttons are hidden either way, so a recycled
     * view never keeps buttons from its previous position.
     */
    private void setPlaceholderVisible(BookShelfViewHolder holder, boolean visible) {
        if (visible) {
            holder.itemLayout.setVisibility(View.VISIBLE);
            holder.actionButton.setVisibility(View.GONE);
            holder.importButton.setVisibility(View.GONE);
            return;
        }
        holder.itemLayout.setVisibility(View.INVISIBLE);
        holder.actionButton.setVisibility(View.GONE);
        holder.importButton.setVisibility(View.GONE);
    }

    /**
     * Fills a cover cell from items[position], which must be in range; getView only calls it below
     * comicEnd. Local books and online comics differ in cover source, badge and when the delete
     * icon shows. Both kinds hide the cell at selectedPosition during selection and attach a fresh
     * ItemActionListener on each bind, because the view may be recycled.
     */
    private void bindItem(int position, BookShelfViewHolder holder, View convertView) {
        HashMap<String, String> itemMap = (HashMap) this.items.get(position);
        if ("true".equals(itemMap.get("isLocal"))) {
            String localCompressPath = itemMap.get("local_compress_path");
            String localImagePath = itemMap.get("local_image_path");
            String localCompressName = itemMap.get("local_compress_name");
            String localRootPath = itemMap.get("local_root_path");
            // Local covers are loaded from the file path stored in local_image_path.
            this.shelfActivity.imageLoader.displayImage("file://" + localImagePath, holder.coverView, getThumbOptions());
            holder.titleView.setText(localCompressName);
            // For local books the delete icon follows edit mode alone, without checking
            // syncVersionCode().
            if (this.editMode) {
                holder.editDeleteView.setVisibility(View.VISIBLE);
            } else {
                holder.editDeleteView.setVisibility(View.INVISIBLE);
            }
            if (this.selectionActive) {
                if (this.selectedPosition == position) {
                    convertView.setVisibility(View.INVISIBLE);
                } else {
                    convertView.setVisibility(View.VISIBLE);
                }
            } else {
                convertView.setVisibility(View.VISIBLE);
            }
            // Local books always show the local badge with badgeParams, replacing any update icon
            // and layout a recycled view may carry.
            holder.badgeView.setVisibility(View.VISIBLE);
            holder.badgeView.setBackgroundResource(R.drawable.shelf_icon_local);
            holder.badgeView.setLayoutParams(this.badgeParams);
            // The compressed file path is the key for deletion; the root path is set separately so
            // the book's folder can be removed too.
            ItemActionListener actionListener = new ItemActionListener(this, localCompressName, localCompressPath, true);
            actionListener.setRootPath(localRootPath);
            holder.editDeleteView.setTag(actionListener);
            holder.editDeleteView.setOnClickListener(actionListener);
            return;
        }
        String comicId = itemMap.get("comic_id");
        String comicName = itemMap.get("name");
        String coverUrl = itemMap.get("cover");
        // Boolean.parseBoolean yields false for null or for any text other than "true" (in any
        // case), so rows without the column show no badge.
        boolean isUpdate = Boolean.parseBoolean(itemMap.get("isupdate"));
        holder.titleView.setText(comicName);
        ((BaseActivity) this.context).imageLoader.displayImage(ScreenMetrics.withImageSizeSuffix(coverUrl, "_m"), holder.coverView, getThumbOptions());
        if (this.editMode) {
            // Online entries show the delete icon only when syncVersionCode() is non-null;
            // otherwise it stays hidden even in edit mode.
            if (this.shelfActivity.syncVersionCode() == null) {
                holder.editDeleteView.setVisibility(View.INVISIBLE);
            } else {
                holder.editDeleteView.setVisibility(View.VISIBLE);
            }
        } else {
            holder.editDeleteView.setVisibility(View.INVISIBLE);
        }
        if (isUpdate) {
            holder.badgeView.setLayoutParams(this.updateBadgeParams);
            holder.badgeView.setVisibility(View.VISIBLE);
            holder.badgeView.setBackgroundResource(this.shelfActivity.themeManager.shelfUpdateIcon);
        } else {
            holder.badgeView.setVisibility(View.INVISIBLE);
        }
        if (this.selectionActive) {
            if (this.selectedPosition == position) {
                convertView.setVisibility(View.INVISIBLE);
            } else {
                convertView.setVisibility(View.VISIBLE);
            }
        } else {
            convertView.setVisibility(View.VISIBLE);
        }
        // For online comics the listener gets the comic id in its path argument and isLocal false,
        // so ShelfDeleteListener sends a shelf request instead of deleting files.
        ItemActionListener offlineActionListener = new ItemActionListener(this, comicName, comicId, false);
        holder.editDeleteView.setTag(offlineActionListener);
        holder.editDeleteView.setOnClickListener(offlineActionListener);
    }

    // Number of empty cells needed to complete the last row of three.
    private void updateRowOffset(int count) {
        int remainder = count % TOP_ROW_COL_COUNT;
        if (remainder == 0) {
            this.rowOffset = 0;
        } else if (remainder == 1) {
            // Example: 7 items leave one cover on the last row, so two blanks fill it.
            this.rowOffset = 2;
        } else {
            // Remainder 2, as with 5 items, needs one blank.
            this.rowOffset = 1;
        }
    }

    /**
     * Returns the grid cell count and, as a side effect, sets listMode, itemCount and rowOffset
     * for getView. Up to three items keep a fixed nine-cell grid of three rows. Beyond that the
     * count is items plus padding plus one extra row of three for the buttons: 5 items give 5 + 1
     * + 3 = 9, and 7 items give 7 + 2 + 3 = 12.
     */
    private int computeCount() {
        if (this.items == null || this.items.size() == 0) {
            this.listMode = 0;
            return 0 + 9;
        } else if (this.items.size() <= TOP_ROW_COL_COUNT) {
            this.listMode = 1;
            this.itemCount = this.items.size();
            return 0 + 9;
        } else {
            this.itemCount = this.items.size();
            updateRowOffset(this.itemCount);
            this.listMode = 2;
            return this.items.size() + this.rowOffset + TOP_ROW_COL_COUNT + 0;
        }
    }

    /**
     * Returns null for positions past the list, which covers the padding and button cells.
     */
    public HashMap getItemMap(int position) {
        if (this.items == null || position >= this.items.size()) {
            return null;
        }
        return (HashMap) this.items.get(position);
    }

    /**
     * Hides the cell at positionSel while show is true, then redraws; bindItem reads both values.
     */
    public void setSelection(int positionSel, boolean show) {
        this.selectedPosition = positionSel;
        this.selectionActive = show;
        notifyDataSetChanged();
    }

    /**
     * Only keeps a reference for dismissDialog; a dialog held before is not closed here.
     */
    public void setCurrentDialog(Dialog dialog) {
        if (this.currentDialog != null) {
            this.currentDialog = null;
        }
        this.currentDialog = dialog;
    }

    /**
     * Sets the shelf group's edit button and edit bar, and the toolbar, from syncVersionCode() and
     * the list contents. The tag is only passed through, with a numeric prefix per branch. The
     * toolbar arguments 0 and 8 match the values of View.VISIBLE and View.GONE.
     */
    public void updateShelfState(String tag) {
        BookShelfGroup group = this.shelfActivity.getShelfGroup();
        // With syncVersionCode() null, the edit button is enabled only if local books exist, and
        // is left alone if edit mode is already on. The edit bar is disabled and the toolbar
        // hidden in every case.
        if (this.shelfActivity.syncVersionCode() == null) {
            if (this.hasLocalBooks) {
                group.setEditButtonClickable(true, "9 " + tag);
                group.setEditBarClickable(false, "9 " + tag);
            } else if (!this.editMode) {
                group.setEditButtonClickable(false, "11 " + tag);
                group.setEditBarClickable(false, "11 " + tag);
            } else {
                group.setEditBarClickable(false, "11 " + tag);
            }
            this.shelfActivity.setToolbarVisibility(8);
            return;
        }
        // An empty synced shelf shows the toolbar, disables the edit button and switches the group
        // mode. A non-empty one hides the toolbar and enables both controls.
        if (this.items == null || this.items.size() <= 0) {
            this.shelfActivity.setToolbarVisibility(0);
            group.setEditButtonClickable(false, "8 " + tag);
            group.setEditBarClickable(true, "8 " + tag);
            group.setMode(1001);
            return;
        }
        this.shelfActivity.setToolbarVisibility(8);
        group.setEditButtonClickable(true, "7 " + tag);
        group.setEditBarClickable(true, "7 " + tag);
    }

    /**
     * Redraws so every cell updates its delete icon; setEditModeQuietly changes the flag without
     * redrawing.
     */
    public void setEditMode(boolean mode) {
        this.editMode = mode;
        notifyDataSetChanged();
    }

    public boolean isEditMode() {
        return this.editMode;
    }

    /**
     * Swaps two entries in items when both indexes are non-negative, differ, and fall within both
     * the list and the grid count; otherwise it returns false. It does not call
     * notifyDataSetChanged. Calling getCount here also refreshes listMode and rowOffset.
     */
    public boolean swapItems(int from, int to) {
        int lastIndex = this.items.size() - 1;
        int lastPosition = getCount() - 1;
        if (from > lastIndex || to > lastIndex || from == to || from < 0 || to < 0 || from > lastPosition || to > lastPosition) {
            return false;
        }
        HashMap<String, String> fromMap = (HashMap) this.items.get(from);
        HashMap<String, String> toMap = (HashMap) this.items.get(to);
        this.items.set(from, toMap);
        this.items.set(to, fromMap);
        return true;
    }

    public ArrayList getItems() {
        if (this.items == null) {
            this.items = new ArrayList();
        }
        return this.items;
    }

    /**
     * Fills the shelf for the case ShelfDeleteListener uses when syncVersionCode() is null. It
     * loads rows from shelf_noenter.db in queryTimeList order, then every local book, then calls
     * updateShelfState. hasLocalBooks ends true only if the local table returned a row.
     */
    public void loadNoEnterShelf(String source) {
        this.hasLocalBooks = false;
        if (this.items == null) {
            this.items = new ArrayList();
        }
        this.items.clear();
        BookshelfStore store = new BookshelfStore(this.context, "shelf_noenter.db", "shelf_noenter");
        Cursor resultCursor = store.queryTimeList("shelf_noenter");
        if (resultCursor != null) {
            while (resultCursor.moveToNext()) {
                HashMap<String, Object> itemMap = new HashMap();
                itemMap.put("comic_id", resultCursor.getString(resultCursor.getColumnIndex("comic_id")));
                itemMap.put("name", resultCursor.getString(resultCursor.getColumnIndex("comic_name")));
                itemMap.put("spell", resultCursor.getString(resultCursor.getColumnIndex("keyword_spell")));
                itemMap.put("upperSpell", resultCursor.getString(resultCursor.getColumnIndex("keyword_upper_spell")));
                itemMap.put("cover", resultCursor.getString(resultCursor.getColumnIndex("image_url")));
                itemMap.put("authorName", resultCursor.getString(resultCursor.getColumnIndex("bookshelf_author")));
                itemMap.put("authorSpell", resultCursor.getString(resultCursor.getColumnIndex("bookshelf_authorspell")));
                itemMap.put("authorUpperSpell", resultCursor.getString(resultCursor.getColumnIndex("bookshelf_upper_authorspell")));
                itemMap.put("islocalbook", resultCursor.getString(resultCursor.getColumnIndex("islocalbook")));
                itemMap.put("newId", resultCursor.getString(resultCursor.getColumnIndex("bookshelf_newid")));
                itemMap.put("isupdate", resultCursor.getString(resultCursor.getColumnIndex("bookshelf_isupdater")));
                // position and new_time are stored as Integer objects, unlike the string values
                // elsewhere in the map.
                itemMap.put("position", Integer.valueOf(resultCursor.getInt(resultCursor.getColumnIndex("bookshelf_position"))));
                itemMap.put("new_time", Integer.valueOf(resultCursor.getInt(resultCursor.getColumnIndex("new_time"))));
                this.items.add(itemMap);
            }
        }
        resultCursor.close();
        store.close();
        // Local books are appended after the online rows, so they follow them in the grid.
        BookshelfStore localStore = new BookshelfStore(this.context, "local_shelf.db", "local_book");
        Cursor localCursor = localStore.queryAll("local_book");
        if (localCursor != null) {
            while (localCursor.moveToNext()) {
                this.hasLocalBooks = true;
                String rootPath = localCursor.getString(localCursor.getColumnIndex("local_root_path"));
                String compressPath = localCursor.getString(localCursor.getColumnIndex("local_compress_path"));
                String imagePath = localCursor.getString(localCursor.getColumnIndex("local_image_path"));
                String compressName = localCursor.getString(localCursor.getColumnIndex("local_compress_name"));
                HashMap<String, String> localItemMap = new HashMap();
                localItemMap.put("isLocal", "true");
                localItemMap.put("local_root_path", rootPath);
                localItemMap.put("local_compress_path", compressPath);
                localItemMap.put("local_image_path", imagePath);
                localItemMap.put("local_compress_name", compressName);
                this.items.add(localItemMap);
            }
        }
        localCursor.close();
        localStore.close();
        updateShelfState(source);
    }

    /**
     * Changes edit mode without redrawing; the next notifyDataSetChanged or getView picks it up.
     */
    public void setEditModeQuietly(boolean mode) {
        this.editMode = mode;
    }

    public void dismissDialog() {
        if (this.currentDialog != null && this.currentDialog.isShowing()) {
            this.currentDialog.dismiss();
        }
    }

    /**
     * Reloads the synced shelf: rows from shelf.db filtered by syncVersionCode(), then all local
     * books, then updateShelfState. A new list replaces items, so a list obtained earlier from
     * getItems no longer reflects the adapter. hasLocalBooks is left as it was.
     */
    public void loadShelfData(String source) {
        if (this.items != null) {
            this.items = null;
        }
        if (this.items == null) {
            this.items = new ArrayList();
        }
        this.items.clear();
        BookshelfStore store = new BookshelfStore(this.context, "shelf.db", "shelf");
        Cursor resultCursor = store.queryShelfbyuserid("shelf", this.shelfActivity.syncVersionCode());
        if (resultCursor != null) {
            while (resultCursor.moveToNext()) {
                HashMap<String, Object> itemMap = new HashMap();
                itemMap.put("comic_id", resultCursor.getString(resultCursor.getColumnIndex("comic_id")));
                itemMap.put("name", resultCursor.getString(resultCursor.getColumnIndex("comic_name")));
                itemMap.put("cover", resultCursor.getString(resultCursor.getColumnIndex("image_url")));
                itemMap.put("spell", resultCursor.getString(resultCursor.getColumnIndex("keyword_spell")));
                itemMap.put("upperSpell", resultCursor.getString(resultCursor.getColumnIndex("keyword_upper_spell")));
                itemMap.put("authorName", resultCursor.getString(resultCursor.getColumnIndex("bookshelf_author")));
                itemMap.put("authorSpell", resultCursor.getString(resultCursor.getColumnIndex("bookshelf_authorspell")));
                itemMap.put("authorUpperSpell", resultCursor.getString(resultCursor.getColumnIndex("bookshelf_upper_authorspell")));
                itemMap.put("islocalbook", resultCursor.getString(resultCursor.getColumnIndex("islocalbook")));
                itemMap.put("newId", resultCursor.getString(resultCursor.getColumnIndex("bookshelf_newid")));
                itemMap.put("position", Integer.valueOf(resultCursor.getInt(resultCursor.getColumnIndex("bookshelf_position"))));
                itemMap.put("new_time", Integer.valueOf(resultCursor.getInt(resultCursor.getColumnIndex("new_time"))));
                itemMap.put("isupdate", resultCursor.getString(resultCursor.getColumnIndex("bookshelf_isupdater")));
                this.items.add(itemMap);
            }
        }
        resultCursor.close();
        store.close();
        BookshelfStore localStore = new BookshelfStore(this.context, "local_shelf.db", "local_book");
        Cursor localCursor = localStore.queryAll("local_book");
        if (localCursor != null) {
            while (localCursor.moveToNext()) {
                String rootPath = localCursor.getString(localCursor.getColumnIndex("local_root_path"));
                String compressPath = localCursor.getString(localCursor.getColumnIndex("local_compress_path"));
                String imagePath = localCursor.getString(localCursor.getColumnIndex("local_image_path"));
                String compressName = localCursor.getString(localCursor.getColumnIndex("local_compress_name"));
                HashMap<String, String> localItemMap = new HashMap();
                localItemMap.put("isLocal", "true");
                localItemMap.put("local_root_path", rootPath);
                localItemMap.put("local_compress_path", compressPath);
                localItemMap.put("local_image_path", imagePath);
                localItemMap.put("local_compress_name", compressName);
                this.items.add(localItemMap);
            }
        }
        localCursor.close();
        localStore.close();
        updateShelfState(source);
    }

    @Override
    public int getCount() {
        return computeCount();
    }

    @Override
    public Object getItem(int position) {
        return getItemMap(position);
    }

    @Override
    public long getItemId(int position) {
        return (long) position;
    }

    /**
     * Recycles the cell view through its BookShelfViewHolder and reapplies theme colors on each
     * call. It then picks the cell's role from listMode, which computeCount set during getCount.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        BookShelfViewHolder holder;
        if (convertView == null) {
            holder = new BookShelfViewHolder(this);
            convertView = this.inflater.inflate(R.layout.shelf_gridview_item, null);
            holder.itemLayout = (RelativeLayout) convertView.findViewById(R.id.shelf_item_layout);
            holder.coverView = (ImageView) convertView.findViewById(R.id.shelf_item_cover);
            holder.editDeleteView = (ImageView) convertView.findViewById(R.id.shelf_item_edit_delete);
            holder.titleView = (TextView) convertView.findViewById(R.id.shelf_book_title);
            holder.badgeView = (ImageView) convertView.findViewById(R.id.shelf_book_new);
            holder.actionButton = (Button) convertView.findViewById(R.id.add_btn_login);
            holder.importButton = (Button) convertView.findViewById(R.id.add_btn_import);
            // Both buttons share this adapter as click handler; onClick tells them apart by view
            // id.
            holder.actionButton.setOnClickListener(this);
            holder.importButton.setOnClickListener(this);
            convertView.setTag(holder);
        } else {
            holder = (BookShelfViewHolder) convertView.getTag();
        }
        holder.titleView.setTextColor(this.shelfActivity.themeManager.shelfTitleTextColor);
        holder.titleView.setBackgroundResource(this.shelfActivity.themeManager.shelfTitleBackground);
        holder.actionButton.setBackgroundResource(this.shelfActivity.themeManager.shelfAddButtonBackground);
        holder.importButton.setBackgroundResource(this.shelfActivity.themeManager.shelfAddButtonBackground);
        // Reset to visible because bindItem may have hidden this recycled view for a selection.
        convertView.setVisibility(View.VISIBLE);
        // Empty shelf: all nine cells are blank, and position 7, the middle of the third row,
        // carries the buttons.
        if (this.listMode == 0) {
            setPlaceholderVisible(holder, false);
            updateAddButtons(holder, position, 7);
        } else if (this.listMode == 2 || this.listMode == 1) {
            int comicEnd;
            int addPos;
            switch (this.listMode) {
                case 2:
                    comicEnd = this.items.size();
                    // The buttons go to the middle of the extra row after the padding; for
                    // example, 5 items with 1 blank put them at 5 + 1 + 1 = 7.
                    addPos = (this.itemCount + this.rowOffset) + 1;
                    break;
                default:
                    comicEnd = this.itemCount;
                    // With one to three items the grid stays at nine cells and the buttons stay at
                    // position 7.
                    addPos = 7;
                    break;
            }
            if (position < comicEnd) {
                setPlaceholderVisible(holder, true);
                bindItem(position, holder, convertView);
            } else {
                setPlaceholderVisible(holder, false);
                updateAddButtons(holder, position, addPos);
            }
        }
        return convertView;
    }

    /**
     * The login cell asks the activity to sign in. The import cell opens FileBrowserActivity
     * through the parent activity with request code 200, so the result returns to that parent.
     */
    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.add_btn_login:
                this.shelfActivity.requestLogin();
                return;
            case R.id.add_btn_import:
                Activity parentContext = (Activity) this.context;
                intent = new Intent(parentContext, FileBrowserActivity.class);
                parentContext.getParent().startActivityForResult(intent, 200);
                return;
            default:
                return;
        }
    }

    /**
     * Builds the delete confirmation for one entry through DialogHelper on the parent activity,
     * with the title in the prompt. Confirming runs ShelfDeleteListener, and any dismissal clears
     * dialogShowing.
     */
    final Dialog createDeleteDialog(String title, String comicId, boolean isLocal, String rootPath) {
        Dialog dialog = DialogHelper.showChoiceDialog(this.activity.getParent(), "是否删除  《 " + title + " 》 ?", "确定", "取消", new ShelfDeleteListener(this, isLocal, comicId, rootPath));
        dialog.setOnDismissListener(new ShelfDismissListener(this));
        return dialog;
    }

    /**
     * Removes the local-book row keyed by compressPath, then deletes the files directly under
     * rootPath and the folder itself. File.delete removes a folder only when it is empty, so any
     * entry left inside keeps the folder on disk.
     */
    void deleteLocalBook(String compressPath, String rootPath) {
        BookshelfStore store = new BookshelfStore(this.context, "local_shelf.db", "local_book");
        store.deleteLocalBook(new String[]{compressPath});
        store.close();
        File rootFile = new File(rootPath);
        if (rootFile.exists()) {
            File[] childFiles = rootFile.listFiles();
            if (childFiles != null) {
                int length = childFiles.length;
                for (int i = 0; i < length; i++) {
                    childFiles[i].delete();
                }
            }
            rootFile.delete();
        }
    }
}
