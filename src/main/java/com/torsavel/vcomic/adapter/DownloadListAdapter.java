/*
 * Drives the download manager's expandable list from the shared DownloadTaskList. Each
 * DownloadQueue with chapters (mode 1001) or waiting tasks (mode 1002) becomes a group, and its
 * tasks become child rows with a title, size, progress bar and state icon. rebuildGroups maps each
 * visible group position to an index in dataList through a PageState stored on the queue, and the
 * group lookups go through that mapping, so refresh has to run after the data changes. Outside
 * ItemMode.NORMAL the rows show delete icons and group buttons whose listeners open a confirm
 * dialog handled by ActionDialogCallback. The PageState flags completed and locked record whether
 * the user has clicked a group and whether it should stay expanded.
 */
package com.torsavel.vcomic.adapter;

import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.torsavel.vcomic.DLManagerActivity;
import com.torsavel.vcomic.R;
import com.torsavel.vcomic.download.ChapterDownloadTask;
import com.torsavel.vcomic.download.DownloadFilter;
import com.torsavel.vcomic.download.DownloadManager;
import com.torsavel.vcomic.download.DownloadQueue;
import com.torsavel.vcomic.download.DownloadTaskList;
import com.torsavel.vcomic.model.PageState;
import com.torsavel.vcomic.util.DialogHelper;
import com.torsavel.vcomic.util.StringUtils;
import com.torsavel.vcomic.util.ThemeMode;
import com.torsavel.vcomic.util.ThemeResources;

import java.util.ArrayList;
import java.util.Vector;

public class DownloadListAdapter extends BaseExpandableListAdapter implements
        ExpandableListView.OnGroupClickListener, ExpandableListView.OnGroupCollapseListener {
    /**
     * These are package-visible so that the listener, callback and runnable classes can reach the
     * manager, the activity and the mode.
     */
    DownloadManager downloadManager;
    DLManagerActivity activity;
    private final int groupAction = 1;
    private final int itemAction = 2;
    /**
     * The same mode numbers are compared as literals in ActionDialogCallback, ActionRunnable and
     * getDownloadItemOfKind.
     */
    private final int kindFirst = 1001;
    private final int kindSecond = 1002;
    private ExpandableListView expandableList;
    private ItemMode listMode = ItemMode.NORMAL;
    private LayoutInflater inflater;
    private DownloadTaskList store;
    /**
     * The list returned by DownloadTaskList.getItems; each PageState in groups stores an index
     * into it.
     */
    private Vector dataList;
    /**
     * Holds one PageState per visible group in dataList order, and each one's index points back
     * into dataList.
     */
    private ArrayList groups;
    /**
     * Set by the constructor, this decides which list of each queue supplies both the groups and
     * their children.
     */
    int mode = kindFirst;
    private ThemeResources settings;

    /**
     * The action code and payload are handed to ActionDialogCallback, which acts on them only when
     * the first choice is picked.
     */
    void showConfirmDialog(int action, Object payload, String title) {
        Dialog pickDialog = DialogHelper.showChoiceDialog(activity, "" + title + "", "", "", new ActionDialogCallback(this, action, payload));
        pickDialog.show();
    }

    /**
     * Used for a missing or failed task: it hides the size and empties the bar so a recycled row
     * shows no old values.
     */
    private void resetChildRow(ChildViewHolder holder) {
        holder.sizeText.setVisibility(View.GONE);
        holder.progressBar.setMax(0);
        holder.progressBar.setProgress(0);
    }

    private void clearGroupCount(ItemHolder itemHolder) {
        itemHolder.subtitleView.setText("");
    }

    /**
     * Clears and refills groups, dropping the PageState of any queue whose list for the current
     * mode is empty so that queue disappears. A PageState is reused across rebuilds, so completed
     * and locked survive a refresh, while name (taking comicId), id (taking comicName) and index
     * are rewritten each time. A queue at dataList index 3 keeps index 3 even when earlier queues
     * are skipped.
     */
    private void rebuildGroups() {
        DownloadQueue dataItem;
        // A null dataList leaves groups as they were, old contents included.
        if (this.dataList != null) {
            if (this.groups == null) {
                this.groups = new ArrayList();
            }
            this.groups.clear();
            int n = this.dataList.size();
            for (int i = 0; i < n; i++) {
                dataItem = (DownloadQueue) this.dataList.get(i);
                if (dataItem != null) {
                    // Each mode keeps its own PageState field on the queue, source for 1001 and
                    // reader for 1002, so adapters in the two modes do not share expansion flags.
                    if (mode == kindFirst) {
                        if (dataItem.chapters.size() != 0) {
                            if (dataItem.source == null) {
                                dataItem.source = new PageState();
                            }
                            dataItem.source.name = dataItem.comicId;
                            dataItem.source.id = dataItem.comicName;
                            dataItem.source.index = i;
                            this.groups.add(dataItem.source);
                        } else {
                            dataItem.source = null;
                        }
                    } else if (mode == kindSecond) {
                        if (dataItem.waitingTasks.size() != 0) {
                            if (dataItem.reader == null) {
                                dataItem.reader = new PageState();
                            }
                            dataItem.reader.name = dataItem.comicId;
                            dataItem.reader.id = dataItem.comicName;
                            dataItem.reader.index = i;
                            this.groups.add(dataItem.reader);
                        } else {
                            dataItem.reader = null;
                        }
                    }
                }
            }
        }
    }

    public int getMode() {
        return mode;
    }

    /**
     * Reads the task through DownloadQueue.getOrCreateList with the current mode's filter, whereas
     * getChildView reads chapters or waitingTasks directly. It returns null for an out-of-range
     * group, a stale index or a position past the end.
     */
    public ChapterDownloadTask getDownloadItem(int group, int position) {
        Vector realDataList;
        PageState state;
        DownloadQueue now;
        if (this.groups != null && group < this.groups.size() && this.dataList != null) {
            state = (PageState) this.groups.get(group);
            if (state != null && state.index < this.dataList.size()) {
                now = (DownloadQueue) this.dataList.get(state.index);
                if (now != null) {
                    if (mode == kindFirst) {
                        realDataList = now.getOrCreateList(DownloadFilter.DOWNLOADING);
                    } else {
                        if (mode == kindSecond) {
                            realDataList = now.getOrCreateList(DownloadFilter.DOWNLOADED);
                        } else {
                            realDataList = null;
                        }
                    }
                    if (realDataList != null && position < realDataList.size()) {
                        return (ChapterDownloadTask) realDataList.get(position);
                    }
                }
            }
        }
        return null;
    }

    /**
     * Like getChildList, but the list is picked by the given kind instead of the adapter's mode,
     * and the single task is returned, or null when the position is past the end.
     */
    public ChapterDownloadTask getDownloadItemOfKind(int group, int position, int kind) {
        Vector list;
        DownloadQueue item = getGroupItem(group);
        if (item != null) {
            if (kind == 1001) {
                list = item.chapters;
            } else if (kind == 1002) {
                list = item.waitingTasks;
            } else {
                list = null;
            }
            if (list != null && position < list.size()) {
                return (ChapterDownloadTask) list.get(position);
            }
        }
        return null;
    }

    public DownloadQueue getGroupItem(int position) {
        PageState state;
        if (this.groups != null && position < this.groups.size() && this.dataList != null) {
            state = (PageState) this.groups.get(position);
            if (state != null) {
                return (DownloadQueue) this.dataList.get(state.index);
            }
        }
        return null;
    }

    /**
     * Switching the item mode rebuilds and redraws the list, while setting the same mode again
     * does nothing.
     */
    public void setListMode(ItemMode itemMode) {
        if (this.listMode != itemMode) {
            this.listMode = itemMode;
            refresh("setListMode");
        }
    }

    /**
     * Groups are rebuilt before notifyDataSetChanged, so the list reads group positions that match
     * the current dataList.
     */
    public void refresh(String msg) {
        rebuildGroups();
        super.notifyDataSetChanged();
    }

    public ItemMode getListMode() {
        return this.listMode;
    }

    public Vector getChildList(int group, int kind) {
        DownloadQueue item = getGroupItem(group);
        if (item != null) {
            if (kind == kindFirst) {
                return item.chapters;
            }
            if (kind == kindSecond) {
                return item.waitingTasks;
            }
        }
        return null;
    }

    @Override
    public Object getChild(int group, int position) {
        return getDownloadItem(group, position);
    }

    /**
     * Ids are plain positions and hasStableIds returns false, so the list does not track rows
     * across data changes.
     */
    @Override
    public long getChildId(int group, int position) {
        return (long) position;
    }

    @Override
    public View getChildView(int group, int position, boolean isLast, View convertView, ViewGroup parent) {
        ChildViewHolder holder;
        if (convertView == null) {
            holder = new ChildViewHolder(this);
            convertView = this.inflater.inflate(R.layout.downer_list_item, null);
            holder.title = (TextView) convertView.findViewById(R.id.listItemTitle);
            holder.sizeText = (TextView) convertView.findViewById(R.id.listItemSize);
            holder.detailText = (TextView) convertView.findViewById(R.id.listItemDetail);
            holder.speedText = (TextView) convertView.findViewById(R.id.listItemSpeed);
            holder.statusIcon = (ImageView) convertView.findViewById(R.id.listItemIcon);
            holder.actionIcon = (ImageView) convertView.findViewById(R.id.listActionIcon);
            holder.progressBar = (ProgressBar) convertView.findViewById(R.id.progress_horizontal);
            holder.progressBarAlt = (ProgressBar) convertView.findViewById(R.id.progressbar);
            holder.rowView = convertView.findViewById(R.id.listMainLayout);
            // In night theme the row hides the first bar and uses the second. This happens only
            // when the row is created, so a recycled row keeps the bar chosen at creation.
            if (this.settings.getMode() == ThemeMode.NIGHT.ordinal()) {
                holder.progressBar.setVisibility(View.GONE);
                holder.progressBar = holder.progressBarAlt;
                holder.progressBar.setVisibility(View.VISIBLE);
            }
            holder.rowView.setBackgroundResource(this.settings.icDlManagerProgressBgRes);
            holder.title.setTextColor(this.settings.dlManagerChildTextColor);
            holder.sizeText.setTextColor(this.settings.dlManagerChildTextColor);
            holder.actionIcon.setImageResource(this.settings.icStateRubishCloseRes);
            convertView.setTag(holder);
        } else {
            holder = (ChildViewHolder) convertView.getTag();
        }
        // NORMAL shows the state icon; any other item mode shows the delete icon in its place.
        if (this.listMode == ItemMode.NORMAL) {
            holder.actionIcon.setVisibility(View.GONE);
            holder.statusIcon.setVisibility(View.VISIBLE);
        } else {
            holder.actionIcon.setVisibility(View.VISIBLE);
            holder.statusIcon.setVisibility(View.GONE);
        }
        int statusIconRes = this.settings.downloadItemStateNoneRes;
        // Children come from the adapter's own mode, meaning chapters in 1001 and waitingTasks in
        // 1002.
        Vector list = getChildList(group, this.mode);
        if (list == null || position >= list.size()) {
            resetChildRow(holder);
        } else {
            ChapterDownloadTask dataItem = (ChapterDownloadTask) list.get(position);
            if (dataItem != null) {
                String title = StringUtils.extractBetween(dataItem.chapterName, "", "");
                holder.title.setText(title);
                // Both sizes are divided by 1024 twice before formatting; for example, a totalSize
                // of 3145728 gives 3.0. A zero total hides the size text instead.
                if (dataItem.totalSize != 0) {
                    float size = ((float) dataItem.totalSize) / 1024.0f;
                    float rsize = ((float) dataItem.receivedSize) / 1024.0f;
                    StringBuffer sb = new StringBuffer();
                    sb.append(String.format("", new Object[]{Float.valueOf(rsize / 1024.0f)}));
                    sb.append(String.format("", new Object[]{Float.valueOf(size / 1024.0f)}));
                    holder.sizeText.setText(sb.toString());
                    holder.sizeText.setVisibility(View.VISIBLE);
                } else {
                    holder.sizeText.setVisibility(View.GONE);
                }
                // The bar takes the raw sizes cast to int, and the state switch below may
                // overwrite them.
                holder.progressBar.setMax((int) dataItem.totalSize);
                holder.progressBar.setProgress((int) dataItem.receivedSize);
                // State 0 shows the idle icon and a full bar, 1 and 4 the waiting icon, 2 the
                // downloading icon, 3 the paused icon, and 5 the failed icon with the bar and size
                // cleared. Any other value keeps the none icon.
                switch (dataItem.state) {

                    case 0:
                        statusIconRes = this.settings.downloadItemStateIdleRes;
                        holder.progressBar.setMax(100);
                        holder.progressBar.setProgress(100);
                        break;
                    case 1:

                    case 4:
                        statusIconRes = this.settings.downloadItemStateWaitRes;
                        break;
                    case 2:
                        statusIconRes = this.settings.downloadItemStateDownloadingRes;
                        break;
                    case 3:
                        statusIconRes = this.settings.downloadItemStatePauseRes;
                        break;
                    case 5:
                        resetChildRow(holder);
                        statusIconRes = this.settings.downloadItemStateFailedRes;
                        break;

                    default:
                        break;
                }
                // New listeners are attached on every bind, so a recycled row acts on the task it
                // now shows.
                holder.statusIcon.setOnClickListener(new StartDownloadListener(this, dataItem));
                holder.actionIcon.setOnClickListener(new DeleteItemListener(this, dataItem));
            } else {
                resetChildRow(holder);
            }
        }
        // The icon is set after all branches, so rows without a task fall back to the none icon.
        holder.statusIcon.setImageResource(statusIconRes);
        convertView.setBackgroundResource(this.settings.bgListSelectorStyle2Res);
        return convertView;
    }

    /**
     * Returns 0 for an out-of-range group, a stale index or a null queue, and getGroupView shows
     * this count in the subtitle.
     */
    @Override
    public int getChildrenCount(int groupPosition) {
        PageState state;
        DownloadQueue dataItem;
        if (this.groups != null && groupPosition < this.groups.size() && this.dataList != null) {
            state = (PageState) this.groups.get(groupPosition);
            if (state != null && state.index < this.dataList.size()) {
                dataItem = (DownloadQueue) this.dataList.get(state.index);
                if (dataItem != null) {
                    if (mode == kindFirst) {
                        return dataItem.chapters.size();
                    }
                    if (mode == kindSecond) {
                        return dataItem.waitingTasks.size();
                    }
                }
            }
        }
        return 0;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return getGroupItem(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return this.groups != null ? this.groups.size() : 0;
    }

    @Override
    public long getGroupId(int groupPosition) {
        return (long) groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        ItemHolder itemHolder;
        if (convertView == null) {
            itemHolder = new ItemHolder(this);
            convertView = this.inflater.inflate(R.layout.downer_list_group_item, null);
            itemHolder.itemView = convertView.findViewById(R.id.item_view);
            itemHolder.titleView = (TextView) convertView.findViewById(R.id.item_title);
            itemHolder.subtitleView = (TextView) convertView.findViewById(R.id.item_summary);
            itemHolder.actionButton = (Button) convertView.findViewById(R.id.item_action_btn);
            convertView.setTag(itemHolder);
        } else {
            itemHolder = (ItemHolder) convertView.getTag();
        }
        itemHolder.titleView.setTextColor(this.settings.dlManagerGroupTextColor);
        itemHolder.subtitleView.setTextColor(this.settings.dlManagerGroupTextColor);
        if (this.listMode == ItemMode.NORMAL) {
            itemHolder.actionButton.setVisibility(View.GONE);
            itemHolder.subtitleView.setVisibility(View.VISIBLE);
        } else {
            itemHolder.actionButton.setVisibility(View.VISIBLE);
            itemHolder.subtitleView.setVisibility(View.GONE);
        }
        if (this.groups == null || groupPosition >= this.groups.size() || this.dataList == null) {
            clearGroupCount(itemHolder);
        } else {
            PageState dataItem = (PageState) this.groups.get(groupPosition);
            if (dataItem != null) {
                int groupIndex = dataItem.index;
                if (groupIndex < this.dataList.size()) {
                    DownloadQueue target = (DownloadQueue) this.dataList.get(groupIndex);
                    if (target != null) {
                        String title = target.comicName;
                        itemHolder.titleView.setText(title);
                        // In mode 1001, a queue with pending work that the user has not clicked is
                        // forced open and marked locked, while a clicked one is left as the user
                        // set it. Without pending work, the group opens or closes to match locked.
                        if (this.mode == kindFirst) {
                            if (target.hasPending()) {
                                if (!dataItem.completed) {
                                    dataItem.locked = true;
                                    this.expandableList.expandGroup(groupPosition);
                                }
                            } else if (dataItem.locked) {
                                this.expandableList.expandGroup(groupPosition);
                            } else {
                                this.expandableList.collapseGroup(groupPosition);
                            }
                        } else if (this.mode == kindSecond && !dataItem.completed) {
                            if (dataItem.locked) {
                                this.expandableList.expandGroup(groupPosition);
                            } else {
                                this.expandableList.collapseGroup(groupPosition);
                            }
                        }
                    }
                    // The subtitle shows the child count from getChildrenCount, which falls back
                    // to 0 when the queue lookup fails.
                    itemHolder.subtitleView.setText("" + getChildrenCount(groupPosition) + "");
                } else {
                    clearGroupCount(itemHolder);
                }
                // The group button opens the action 1 confirm dialog for this PageState, passing
                // its name as payload and its id as title.
                itemHolder.actionButton.setOnClickListener(new GroupActionListener(this, dataItem));
            } else {
                clearGroupCount(itemHolder);
            }
        }
        convertView.setBackgroundResource(this.settings.bgListSelectorStyle2Res);
        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * Runs before the list toggles the group. locked becomes true when the group is about to open
     * and false when it is about to close, and completed stops getGroupView from forcing the
     * state; returning false lets the list expand or collapse as usual.
     */
    @Override
    public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
        if (this.groups != null && groupPosition < this.groups.size() && this.expandableList != null) {
            PageState anchor = (PageState) this.groups.get(groupPosition);
            if (anchor != null) {
                anchor.completed = true;
                anchor.locked = !this.expandableList.isGroupExpanded(groupPosition);
            }
        }
        return false;
    }

    /**
     * A collapse of a locked group clears locked and marks the group completed, so getGroupView
     * does not expand it again on the next bind.
     */
    @Override
    public void onGroupCollapse(int groupPosition) {
        if (this.groups != null && groupPosition < this.groups.size()) {
            PageState anchor = (PageState) this.groups.get(groupPosition);
            if (anchor != null) {
                boolean isLocked = anchor.locked;
                if (isLocked) {
                    anchor.completed = true;
                    anchor.locked = !isLocked;
                }
            }
        }
    }

    public DownloadListAdapter(DLManagerActivity activity, DownloadManager downloadManager, ExpandableListView expandableList, int mode) {
        this.activity = activity;
        this.settings = activity.themeManager;
        this.downloadManager = downloadManager;
        this.expandableList = expandableList;
        // Long clicks are turned off for the whole list, so row actions go through the icons and
        // buttons only.
        this.expandableList.setOnLongClickListener(null);
        this.expandableList.setLongClickable(false);
        this.mode = mode;
        this.inflater = this.activity.getLayoutInflater();
        this.store = DownloadTaskList.getInstance();
        this.dataList = this.store.getItems();
        // Groups are built before the list first asks for counts.
        rebuildGroups();
    }
}
