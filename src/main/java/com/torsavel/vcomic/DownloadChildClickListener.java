package com.torsavel.vcomic;

import android.view.View;
import android.widget.ExpandableListView;

import com.torsavel.vcomic.adapter.DownloadListAdapter;
import com.torsavel.vcomic.adapter.ItemMode;
import com.torsavel.vcomic.download.ChapterDownloadTask;

class DownloadChildClickListener implements ExpandableListView.OnChildClickListener {
	private final DownloadListAdapter adapter;
	final DLManagerActivity activity;
	DownloadChildClickListener(DLManagerActivity activity, DownloadListAdapter adapter)
	{
		this.activity=activity;
		this.adapter=adapter;
	}
	
	@Override
	public boolean onChildClick(ExpandableListView parent, View v,
			int groupPosition, int childPosition, long id) {
		// Only rows that contain the select view react, and only while the list is in NORMAL mode.
		View edit = v.findViewById(R.id.download_item_select);
		if (edit != null) {

			if (adapter != null) {
				if (adapter.getListMode() == ItemMode.NORMAL) {
					ChapterDownloadTask download = adapter
							.getDownloadItemOfKind(groupPosition,
									childPosition, adapter.getMode());
					if (download != null) {
						// A task with status 0 is restarted in place after its context and
						// listener are reattached. Any other status re-queues it through addChapter
						// with its own fields and the existing task.
						if (download.state != 0)
						{
							activity.downloadManager.addChapter(
									download.chapterPosition, download.comicName2,
									download.comicId2, download.comicCover,
									download.chapterName, download.chapterId,
									download.configLink, download.authorId,
									false, download);
						} else {
							download.setContext(activity);
							download.setListener(activity);
							download.startAvailable();
						} // endif status judgement
					} // end if null condition

				}// if mode judgement
			}// end if list is not null
		}

		// the click never consumes the event
		return false;
	}
}
