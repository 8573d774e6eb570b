/*
 * Shows the recent-reading history, where each entry is a HashMap of string fields for one comic.
 * getView returns a placeholder row for display types 1001 to 1003, or binds an item row through
 * RecentReadViewHolder and bindItemView. In delete mode each row's button opens a confirmation
 * from createDeleteDialog; DeleteConfirmListener then calls deleteHistory, and
 * DismissResetListener clears dialogShowing. updateShelfFooter enables the host's shelf edit
 * button only when there are rows to edit.
 */
package com.torsavel.vcomic.adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torsavel.vcomic.BaseActivity;
import com.torsavel.vcomic.BookShelfGroup;
import com.torsavel.vcomic.ComicDetailActivity;
import com.torsavel.vcomic.R;
import com.torsavel.vcomic.RecentReadActivity;
import com.torsavel.vcomic.config.ScreenMetrics;
import com.torsavel.vcomic.model.ComicItem;
import com.torsavel.vcomic.model.ComicSummary;
import com.torsavel.vcomic.util.ThemeResources;
import com.torsavel.vcomic.util.DateUtils;
import com.torsavel.vcomic.util.ApiClient;
import com.torsavel.vcomic.util.DialogHelper;
import com.torsavel.vcomic.util.LayoutMetrics;

import java.util.ArrayList;
import java.util.HashMap;

public class RecentReadAdapter extends ComicImageAdapter {

	/**
	 * Each element is a HashMap keyed by strings such as comic_id, comic_name, chapter_name and
	 * insertdate_time.
	 */
	public ArrayList items = null;
	RecentReadActivity recentActivity;
	Context context;
	private LayoutInflater inflater;
	private Dialog dialog;
	/**
	 * Row listeners read this at click time, so toggling it changes the behaviour of rows that are
	 * already bound.
	 */
	boolean deleteMode;
	/**
	 * Set by ItemClickListener when a delete dialog opens and cleared when it closes; it stops a
	 * second dialog from opening.
	 */
	boolean dialogShowing;

	/**
	 * recentActivity stays null unless context is a RecentReadActivity. getView, deleteHistory and
	 * updateShelfFooter dereference it, so the adapter needs that host.
	 */
	public RecentReadAdapter(Context context, ArrayList items2) {
		this.context = context;
		this.activity = (BaseActivity) context;
		if (context instanceof RecentReadActivity) {
			this.recentActivity = (RecentReadActivity) context;
		} 
		this.items = items2;
		this.inflater = LayoutInflater.from(context);
		LayoutMetrics metrics = LayoutMetrics.getInstance(context);
		// scrollState holds the content width with gap and sets the height of the 1002 and 1003
		// placeholder rows.
		scrollState = metrics.getContentWidthWithGap();
	}

	Dialog createDeleteDialog(String comic_name, final String comic_id) {
		// Shown on the host's parent activity; it asks whether to remove the named comic from
		// reading history and offers confirm and cancel buttons.
		Dialog dialog = DialogHelper.showChoiceDialog(activity.getParent(), "确定从阅读历史中删除“" + comic_name
				+ "”吗", "确定", "取消", new DeleteConfirmListener(this, comic_id));
		dialog.setOnDismissListener(new DismissResetListener(this));
		return dialog;
	}

	private void bindItemView(RecentReadViewHolder holder, int position) {
		// When the list or the entry map is null, the row keeps whatever its recycled view already
		// showed.
		if (items == null) {
			return;
		}
		HashMap hm = (HashMap) items.get(position);
		if (hm == null) {
			return;
		}

		final String comic_id = (String) hm.get("comic_id");
		final String comic_name = (String) hm.get("comic_name");
		final String prev_image = (String) hm.get("prev_image");

		final String chapter_id = (String) hm.get("chapter_id");
		final String chapter_name = (String) hm.get("chapter_name");
		final String jsonUrl = (String) hm.get("JsonUrl");
		final String author_id = (String) hm.get("author_id");
		final String insertdate_time = (String) hm.get("insertdate_time");

		holder.title.setText(comic_name);

		// insertdate_time must be a decimal string because Long.parseLong throws otherwise; a null
		// formatted time is shown as "未知".
		String readTime = DateUtils.formatTimestamp(Long.parseLong(insertdate_time));

		if (readTime == null) {
			readTime = "未知";
		}
		holder.readTime.setText("阅读时间：" + readTime);
		SpannableStringBuilder ssb = new SpannableStringBuilder("上次看到：" + chapter_name);
		// The label "上次看到：" is five characters including the full-width colon, so span 0 to 5
		// colours only the label and leaves the chapter name in the content colour.
		ssb.setSpan(new ForegroundColorSpan(activity.themeManager.listLabelColor), 0, 5,
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		holder.lastReadText.setText(ssb);

		final String imgUrl_b = ScreenMetrics.withImageSizeSuffix(prev_image, "_b");
		activity.imageLoader.displayImage(imgUrl_b, holder.cover, getThumbOptions());

		// One ItemClickListener serves row clicks and, in delete mode, the button, which calls its
		// onLongClick to open the confirmation.
		final ItemClickListener itemListener = new ItemClickListener(this, comic_id, comic_name);
		holder.continueButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// In delete mode the "删除" button opens the delete confirmation.
				if (!deleteMode) {
					openComicDetail(comic_id, comic_name, imgUrl_b, chapter_id, chapter_name, jsonUrl, author_id);
				} else {
					itemListener.onLongClick(v);
				}
			}
		});
		holder.itemLayout.setOnClickListener(itemListener);
	}

	final void deleteHistory(String comic_id) {
		// Runs against the host activity and its list view, and the same one-element list goes to
		// both setData and the delete request; DeleteConfirmListener has already shown the loading
		// dialog.
		ApiClient apiClient = new ApiClient(recentActivity, recentActivity.listView);
		ArrayList list = new ArrayList();
		list.add(comic_id);
		apiClient.setData(list);
		apiClient.deleteHistory(list);
	}

	/**
	 * Keeps the dialog so dismissDialog can close it later; the earlier reference is dropped, not
	 * dismissed.
	 */
	public void setDialog(Dialog dialog) {
		if (this.dialog != null) {
			this.dialog = null;
		}
		this.dialog = dialog;
	}

	public void updateShelfFooter(String parent) {
		BookShelfGroup footer = recentActivity.getBookShelfGroup();
		// Placeholder display types and an empty list switch the footer to mode 1003 and disable
		// its edit button; otherwise the button is enabled. Each branch puts a different leading
		// digit before parent.
		if (displayType == 1002 || displayType == 1001 || displayType == 1003) {
			footer.setMode(1003);
			footer.setEditButtonClickable(false, "4" + parent);
		} else {
			if (getCount() == 0) {
				footer.setMode(1003);
				footer.setEditButtonClickable(false, "5" + parent);
			} else {
				footer.setEditButtonClickable(true, "6" + parent);
			}
		}
	}

	public void openComicDetail(String comicId, String comicName, String praviousImage, String chapterId,
			String chapterName, String jsonUrl, String authorId) {
		// The two "0" arguments are fixed. The summary is wrapped in a ComicItem with clickType 3
		// and selected set, then sent under the extra key intent_extra.
		ComicSummary comic = new ComicSummary(comicId, comicName, chapterId, chapterName, praviousImage, authorId, "0",
				"0", jsonUrl);
		Intent intent = new Intent();
		intent.setClass(context, ComicDetailActivity.class);
		ComicItem item = new ComicItem(comic);
		item.clickType = 3;
		item.selected = true;

		intent.putExtra("intent_extra", item);
		context.startActivity(intent);
	}

	public void addItems(ArrayList items) {
		// Null input adds nothing but still refreshes the footer; this method does not call
		// notifyDataSetChanged itself.
		if (items != null) {
			if (this.items == null) {
				this.items = new ArrayList();
			}
			this.items.addAll(items);
		}
		updateShelfFooter(" addList");
	}

	@Override
	public int getCount() {
		if (displayType == 1002 || displayType == 1001 || displayType == 1003) {
			return 1;
		}

		return items != null ? items.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// Placeholder rows are inflated fresh and ignore convertView. 1001 is a zero-height
		// header; 1003 and 1002 are full-width blocks showing the download-error image or the
		// empty-history image.
		if (displayType == 1001) {
			convertView = LayoutInflater.from(context).inflate(R.layout.view_empty_header, null);
			convertView.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.FILL_PARENT, 0));
			return convertView;
		} else if (displayType == 1003) {
			convertView = LayoutInflater.from(context).inflate(R.layout.view_recent_read_without_items, null);
			convertView.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.FILL_PARENT, scrollState));
			ImageView imgv = (ImageView) convertView.findViewById(R.id.for_divider);
			imgv.setImageResource(recentActivity.themeManager.comicDownloadErrorRes);
			return convertView;
		} else if (displayType == 1002) {
			convertView = LayoutInflater.from(context).inflate(R.layout.view_recent_read_without_items, null);
			convertView.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.FILL_PARENT, scrollState));
			ImageView imgv = (ImageView) convertView.findViewById(R.id.for_divider);
			imgv.setImageResource(recentActivity.themeManager.recentlyReadEmptyImgRes);
			return convertView;
		}

		RecentReadViewHolder holder = null;
		// A new row caches its views in a RecentReadViewHolder stored as the view tag, and
		// recycled rows read it back.
		if (convertView == null) {
			holder = new RecentReadViewHolder(this);
			convertView = inflater.inflate(R.layout.item_recent_read, null);
			holder.cover = (ImageView) convertView.findViewById(R.id.recent_read_item_cover);
			holder.title = (TextView) convertView.findViewById(R.id.recent_read_item_title);
			holder.readTime = (TextView) convertView.findViewById(R.id.recent_read_item_time);
			holder.lastReadText = (TextView) convertView.findViewById(R.id.recent_read_item_last_chapter);
			holder.continueButton = (Button) convertView.findViewById(R.id.item_rr_continue_btn);
			holder.itemLayout = (RelativeLayout) convertView.findViewById(R.id.item_rr_rl_layout);
			holder.divider = convertView.findViewById(R.id.menu_item_divider);
			convertView.setTag(holder);
		} else {
			holder = (RecentReadViewHolder) convertView.getTag();
		}
		ThemeResources resources = ((BaseActivity) context).themeManager;

		holder.continueButton.setBackgroundResource(resources.btnStyle2Res);
		holder.title.setTextColor(resources.listNameColor);
		holder.readTime.setTextColor(resources.listAuthorColor);
		holder.lastReadText.setTextColor(resources.listContentColor);
		holder.divider.setBackgroundDrawable(recentActivity.themeManager.icHorizontalDividingLine2Drawable);

		bindItemView(holder, position);
		// Runs after bindItemView so the button label matches the current mode; in delete mode the
		// row body stops taking clicks.
		if (deleteMode) {
			holder.itemLayout.setClickable(false);
			holder.continueButton.setText("删除");
		} else {
			holder.itemLayout.setClickable(true);
			holder.continueButton.setText("继续看");
		}

		convertView.setBackgroundResource(resources.bgListSelectorStyle2Res);
		return convertView;
	}

	public void setDeleteMode(boolean deleteMode) {
		// Refreshing the list rebinds the visible rows, so their button labels and clickability
		// switch with the mode.
		this.deleteMode = deleteMode;
		notifyDataSetChanged();
	}

	public boolean getDeleteMode() {
		return this.deleteMode;
	}

	/**
	 * Does nothing when no dialog was stored or when the stored one is not showing.
	 */
	public void dismissDialog() {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}
}
