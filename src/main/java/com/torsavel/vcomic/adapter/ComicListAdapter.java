/*
 * Feeds a list with comic rows whose data and layout depend on a mode byte set by the
 * constructors. Mode 1 reads categoryItems of ChapterStore records. Mode 4 reads searchItems of
 * ComicVolume records and marks the search keyword in them. Mode 2 reads items as rows of up to
 * three category maps, drawn as a clickable grid. Modes 0, 3 and 5 read items as maps. The
 * inherited displayType can replace all of this with one footer row or one error row. Rows are
 * recycled through an ItemViewHolder kept as the view's tag. Each grid cell carries its category
 * map under a keyed tag, which onClick turns into an intent for TypeDetailsActivity.
 */
package com.torsavel.vcomic.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torsavel.vcomic.BaseActivity;
import com.torsavel.vcomic.R;
import com.torsavel.vcomic.SearchResultActivity;
import com.torsavel.vcomic.TypeDetailsActivity;
import com.torsavel.vcomic.config.ScreenMetrics;
import com.torsavel.vcomic.model.ChapterStore;
import com.torsavel.vcomic.model.ComicSection;
import com.torsavel.vcomic.model.ComicVolume;
import com.torsavel.vcomic.util.LayoutMetrics;
import com.torsavel.vcomic.util.ThemeResources;

import java.util.HashMap;
import java.util.Vector;

public class ComicListAdapter extends ComicImageAdapter implements View.OnClickListener {
	private Context context;
	private ThemeResources theme;
	private ComicSection listData;

	private Vector searchItems;
	private Vector categoryItems;
	/**
	 * Rows for modes 0, 2, 3 and 5; in mode 2 each element is itself a Vector of up to three
	 * category maps.
	 */
	private Vector items;
	private Vector secondaryItems;
	/**
	 * Set only by the constructors, so it never changes for a given adapter; it picks which list
	 * getCount, getItem and getView read and which row layout is inflated.
	 */
	private byte mode;

	/**
	 * The section's items become searchItems, but getCount and getItem read searchItems only when
	 * type is 4. A null section leaves searchItems null until addSearchItems creates it.
	 */
	public ComicListAdapter(Context context, ComicSection section, byte type) {
		this.context = context;
		// The context must be a BaseActivity, or this cast throws ClassCastException.
		this.activity = (BaseActivity) context;
		this.listData = section;
		this.mode = type;
		if (section != null) {
			this.searchItems = section.items;
		}
		this.initTheme();
	}

	/**
	 * Fixes mode 1, so counts and rows come from categoryItems, whose elements getView casts to
	 * ChapterStore.
	 */
	public ComicListAdapter(Context context, Vector items) {
		this.context = context;
		this.activity = (BaseActivity) context;
		this.categoryItems = items;
		this.mode = 1;
		this.initTheme();
	}

	public ComicListAdapter(final Context context, final Vector items, final byte type) {
		this(context, items, null, type);
	}

	/**
	 * getView never reads secondaryItems; it is only appended to and counted.
	 */
	public ComicListAdapter(final Context context, final Vector items, final Vector secondaryItems, final byte type) {
		this.context = context;
		this.activity = (BaseActivity) context;
		this.items = items;
		this.secondaryItems = secondaryItems;
		this.mode = type;
		this.initTheme();
	}

	private void setViewHeight(final View view, final int height) {
		// The cast requires the view to sit in a LinearLayout; any other parent's LayoutParams
		// throw ClassCastException here.
		final LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) view.getLayoutParams();
		params.height = height;
		view.setLayoutParams(params);
	}

	// Colours the first occurrence of the current search keyword in red
	private void highlightText(final TextView textView, final String source) {
		// The context must be a SearchResultActivity; only mode 4 rows call this.
		final String keyWord = ((SearchResultActivity) this.context).getKeyword();
		// A null or empty keyword, or a null source, sets the text unchanged with no span.
		if (keyWord == null || source == null || keyWord.length() == 0) {
			textView.setText(source);
			return;
		}
		// Only the first match is coloured: for keyword "ab" and source "xabyab", indexOf gives 1,
		// the span covers characters 1 to 3, and the second "ab" stays plain.
		if (source.contains(keyWord)) {
			final int start = source.indexOf(keyWord);
			final SpannableString sp = new SpannableString(source);
			sp.setSpan(new ForegroundColorSpan(-65536), start, start + keyWord.length(), 34);
			textView.setText(sp);
		} else {
			textView.setText(source);
		}
	}

	private void initTheme() {
		// scrollState is used as a row height here: getView gives error rows this height. Modes 3
		// and 4 take the plain content width, and the other modes take the width with the gap.
		this.scrollState = LayoutMetrics.getInstance(this.context).getContentWidthWithGap();
		if (this.mode == 3 || this.mode == 4) {
			this.scrollState = LayoutMetrics.getInstance(this.context).getContentWidth();
		}
		// Every constructor calls this last, so theme is set before getView can use it.
		this.theme = ((BaseActivity) this.context).themeManager;
	}

	public int getSecondaryCount() {
		return this.secondaryItems != null ? this.secondaryItems.size() : 0;
	}

	/**
	 * Appends in place to the Vector that getItems returns; a null argument is ignored, and the
	 * first non-null call creates the list.
	 */
	public void addItems(final Vector newItems) {
		if (newItems != null) {
			if (this.items == null) {
				this.items = new Vector();
			}
			this.items.addAll(newItems);
		}
	}

	public Vector getItems() {
		return this.items;
	}

	public void addSecondaryItems(final Vector newItems) {
		if (newItems != null) {
			if (this.secondaryItems == null) {
				this.secondaryItems = new Vector();
			}
			this.secondaryItems.addAll(newItems);
		}
	}

	public Vector getCategoryItems() {
		return this.categoryItems;
	}

	public void addSearchItems(final Vector newItems) {
		if (newItems != null) {
			if (this.searchItems == null) {
				this.searchItems = new Vector();
			}
			this.searchItems.addAll(newItems);
		}
	}

	@Override
	public int getCount() {
		// Display types 1001-1003 show a single placeholder row
		if (this.displayType != 1002 && this.displayType != 1001 && this.displayType != 1003) {
			// Otherwise the count follows the mode's list, and a null list gives 0. In mode 2 this
			// counts rows of up to three categories, not the categories themselves.
			if (this.mode == 1) {
				if (this.categoryItems != null) {
					return this.categoryItems.size();
				}
			} else if (this.mode == 4) {
				if (this.searchItems != null) {
					return this.searchItems.size();
				}
			} else if (this.items != null) {
				return this.items.size();
			}
			return 0;
		}
		return 1;
	}

	@Override
	public Object getItem(final int position) {
		// Returns null instead of throwing when the position is outside the list (a header row's
		// position - 1 is -1) or the list is null.
		if (this.mode == 1) {
			if (this.categoryItems != null && position >= 0 && position < this.categoryItems.size()) {
				return this.categoryItems.get(position);
			}
		} else if (this.mode == 4) {
			if (this.searchItems != null && position >= 0 && position < this.searchItems.size()) {
				return this.searchItems.get(position);
			}
		} else if (this.items != null && position >= 0 && position < this.items.size()) {
			return this.items.get(position);
		}
		return null;
	}

	@Override
	public long getItemId(final int position) {
		// Ids equal positions, so an item's id shifts when items are inserted before it.
		return position;
	}

	@Override
	public View getView(final int position, final View convertView, final ViewGroup parent) {
		View view = convertView;
		// Footer and error rows are inflated afresh on every call and ignore convertView, and they
		// carry no holder tag.
		if (this.displayType == 1001) {
			view = LayoutInflater.from(this.context).inflate(R.layout.load_more_footer, null);
			// A height of 0 keeps the footer row in the list while taking no visible space.
			view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, 0));
			return view;
		}
		if (this.displayType == 1002 || this.displayType == 1003) {
			view = LayoutInflater.from(this.context).inflate(R.layout.list_error, null);
			// The height is the width that initTheme chose, so the error image area scales with
			// the screen.
			view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, this.scrollState));
			final ImageView errorView = (ImageView) view.findViewById(R.id.loading_frame_frame);
			// Later calls overwrite earlier ones. 1003 keeps comicDownloadErrorRes, 1002 shows
			// icRectBuildingRes, and 1002 in mode 4 shows bgSearchResultEmptyRes.
			errorView.setImageResource(this.theme.comicDownloadErrorRes);
			if (this.displayType == 1002) {
				errorView.setImageResource(this.theme.icRectBuildingRes);
				if (this.mode == 4) {
					errorView.setImageResource(this.theme.bgSearchResultEmptyRes);
				}
			}
			return view;
		}
		ItemViewHolder holder;
		// Mode only changes in the constructors, so a recycled view's holder always matches the
		// layout this mode inflates.
		if (view == null) {
			holder = new ItemViewHolder();
			if (this.mode == 2) {
				// Category grid: three cells per row
				view = LayoutInflater.from(this.context).inflate(R.layout.cata_item_4_cate, null);
				holder.firstCell = view.findViewById(R.id.v_first);
				holder.secondCell = view.findViewById(R.id.v_second);
				holder.thirdCell = view.findViewById(R.id.v_thrid);
				holder.firstImage = (ImageView) view.findViewById(R.id.iv_first);
				holder.secondImage = (ImageView) view.findViewById(R.id.iv_second);
				holder.thirdImage = (ImageView) view.findViewById(R.id.iv_thrid);
				holder.firstNameText = (TextView) view.findViewById(R.id.tv_type_name_first);
				holder.secondNameText = (TextView) view.findViewById(R.id.tv_type_name_second);
				holder.thirdNameText = (TextView) view.findViewById(R.id.tv_type_name_thrid);
				// Each cell's height is 85% of the raw screen width split three ways; for example,
				// 1080 px wide gives (int)(1080 × 0.85 / 3) = 306 px.
				final int h = (int) (ScreenMetrics.rawScreenWidth * 0.85f / 3.0f);
				this.setViewHeight(holder.firstCell, h);
				this.setViewHeight(holder.secondCell, h);
				this.setViewHeight(holder.thirdCell, h);
				// Clicks land in onClick, which reads the category map that the bind step below
				// tags onto each cell.
				holder.firstCell.setOnClickListener(this);
				holder.secondCell.setOnClickListener(this);
				holder.thirdCell.setOnClickListener(this);
			} else {
				view = LayoutInflater.from(this.context).inflate(R.layout.list_cate_item, null);
				holder.coverImage = (ImageView) view.findViewById(R.id.iv_comic_cover);
				holder.nameText = (TextView) view.findViewById(R.id.tv_comic_name);
				holder.authorText = (TextView) view.findViewById(R.id.tv_comic_author);
				holder.uploaderText = (TextView) view.findViewById(R.id.tv_comic_uploader);
				holder.countText = (TextView) view.findViewById(R.id.tv_comic_status);
				holder.labelText = (TextView) view.findViewById(R.id.tv_status);
				holder.divider = view.findViewById(R.id.v_line);
				// Modes 1 and 4 set the label once, at inflation; modes 0, 3 and 5 set it on every
				// bind, because it depends on the is_end value.
				if (this.mode == 1 || this.mode == 4) {
					holder.labelText.setText("\u6d4f\u89c8\u91cf:");
				}
			}
			view.setBackgroundResource(this.theme.bgListSelectorStyle2Res);
			view.setTag(holder);
		} else {
			holder = (ItemViewHolder) view.getTag();
		}
		// Theme colours are applied on every bind, not only at inflation, so recycled rows also
		// pick up whatever the theme fields currently hold.
		if (this.mode == 2) {
			holder.firstNameText.setBackgroundResource(this.theme.colorDrawableTextNameRes);
			holder.secondNameText.setBackgroundResource(this.theme.colorDrawableTextNameRes);
			holder.thirdNameText.setBackgroundResource(this.theme.colorDrawableTextNameRes);
			holder.firstNameText.setTextColor(this.theme.imageTitleColor);
			holder.secondNameText.setTextColor(this.theme.imageTitleColor);
			holder.thirdNameText.setTextColor(this.theme.imageTitleColor);
		} else {
			holder.nameText.setTextColor(this.theme.listNameColor);
			holder.authorText.setTextColor(this.theme.listAuthorColor);
			holder.uploaderText.setTextColor(this.theme.listAuthorColor);
			holder.countText.setTextColor(this.theme.listContentColor);
			holder.labelText.setTextColor(this.theme.listLabelColor);
			holder.divider.setBackgroundDrawable(this.theme.icHorizontalDividingLine2Drawable);
		}
		if (this.mode == 2) {
			final Vector categories = (Vector) this.items.elementAt(position);
			// 0 is View.VISIBLE and 4 is View.INVISIBLE, so unused cells keep their space. For
			// example, a row of two maps shows the first two cells, hides the third, and the loop
			// runs for i = 0 and 1.
			holder.firstCell.setVisibility(categories.size() > 0 ? 0 : 4);
			holder.secondCell.setVisibility(categories.size() > 1 ? 0 : 4);
			holder.thirdCell.setVisibility(categories.size() > 2 ? 0 : 4);
			// Any index of 2 or more goes to the else branch, so a row with more than three maps
			// leaves its last map in the third cell.
			for (int len = categories.size(), i = 0; i < len; ++i) {
				final HashMap category = (HashMap) categories.elementAt(i);
				String URL;
				String cataName;
				if (i == 0) {
					URL = (String) category.get("img");
					holder.firstImage.setBackgroundResource(((BaseActivity) this.context).themeManager.icImgTypeDefaultBgRes);
					((BaseActivity) this.context).imageLoader.displayImage(URL, holder.firstImage, this.getAvatarOptions());
					cataName = (String) category.get("cate_name");
					holder.firstNameText.setText(cataName);
					// The map is stored under the R.id.tv_type_name key, the same key onClick uses
					// to find the category.
					holder.firstCell.setTag(R.id.tv_type_name, categories.elementAt(i));
				} else if (i == 1) {
					final String URL2 = (String) category.get("img");
					holder.secondImage.setBackgroundResource(((BaseActivity) this.context).themeManager.icImgTypeDefaultBgRes);
					((BaseActivity) this.context).imageLoader.displayImage(URL2, holder.secondImage, this.getAvatarOptions());
					URL = (String) category.get("cate_name");
					holder.secondNameText.setText(URL);
					holder.secondCell.setTag(R.id.tv_type_name, categories.elementAt(i));
				} else {
					final String URL3 = (String) category.get("img");
					holder.thirdImage.setBackgroundResource(((BaseActivity) this.context).themeManager.icImgTypeDefaultBgRes);
					((BaseActivity) this.context).imageLoader.displayImage(URL3, holder.thirdImage, this.getAvatarOptions());
					cataName = (String) category.get("cate_name");
					holder.thirdNameText.setText(cataName);
					holder.thirdCell.setTag(R.id.tv_type_name, categories.elementAt(i));
				}
			}
			return view;
		}
		if (this.mode == 0 || this.mode == 5 || this.mode == 3) {
			final HashMap historyEntry = (HashMap) this.items.elementAt(position);
			final String title = (String) historyEntry.get("name");
			String label;
			// Mode 3 shows the sina_nickname value in the uploader field, while modes 0 and 5 show
			// the author.
			if (this.mode == 3) {
				label = (String) historyEntry.get("sina_nickname");
			} else {
				label = (String) historyEntry.get("author");
			}
			holder.nameText.setText(title);
			holder.uploaderText.setText(label);
			String count = (String) historyEntry.get("update_chapter");
			// The String cast throws ClassCastException if is_end holds another type; the catch
			// then falls back to the ongoing display with update_chapter.
			try {
				final String isEnd = (String) historyEntry.get("is_end");
				// Only the exact string "1" counts as finished.
				if ("1".equals(isEnd)) {
					holder.labelText.setText("\u5df2\u5b8c\u7ed3");
					// INVISIBLE hides the chapter count but keeps its space, so the label does not
					// shift.
					holder.countText.setVisibility(View.INVISIBLE);
				} else {
					holder.labelText.setText("\u66f4\u65b0:");
					holder.countText.setText(count);
					holder.countText.setVisibility(View.VISIBLE);
				}
			} catch (Exception e) {
				holder.labelText.setText("\u66f4\u65b0:");
				holder.countText.setText(count);
				holder.countText.setVisibility(View.VISIBLE);
			}
			// The count variable is reused to hold the cover URL from "cover_m".
			count = (String) historyEntry.get("cover_m");
			((BaseActivity) this.context).imageLoader.displayImage(count, holder.coverImage, this.getThumbOptions());
			return view;
		}
		if (this.mode == 4) {
			// A position past the end of searchItems, or a null entry, returns the view without
			// rebinding its contents.
			if (position < this.searchItems.size()) {
				final ComicVolume chapters = (ComicVolume) this.searchItems.get(position);
				if (chapters != null) {
					final HashMap item = chapters.attributes;
					final String title = (String) item.get("name");
					final String label = (String) item.get("sina_nickname");
					final String count = (String) item.get("read_num");
					final String imageUrl = (String) item.get("cover");
					// Both the title and the uploader name go through the keyword highlight; the
					// label text was fixed at inflation.
					this.highlightText(holder.nameText, title);
					this.highlightText(holder.uploaderText, label);
					holder.countText.setText(count);
					((BaseActivity) this.context).imageLoader.displayImage(imageUrl, holder.coverImage, this.getThumbOptions());
				}
			}
			return view;
		}
		// The remaining modes, mode 1 among them, read categoryItems; each entry is a
		// ChapterStore, and its index map supplies the fields.
		final ChapterStore store = (ChapterStore) this.categoryItems.elementAt(position);
		final HashMap record = store.index;
		final String title = (String) record.get("name");
		final String label = (String) record.get("uploader");
		final String count = (String) record.get("read_num");
		holder.nameText.setText(title);
		holder.uploaderText.setText(label);
		holder.countText.setText(count);
		final String imageUrl = (String) record.get("cover_m");
		((BaseActivity) this.context).imageLoader.displayImage(imageUrl, holder.coverImage, this.getThumbOptions());
		return view;
	}

	@Override
	public void onClick(final View view) {
		final HashMap item = (HashMap) view.getTag(R.id.tv_type_name);
		// Only grid cells carry this tag, so clicks on any other view with this listener do
		// nothing.
		if (item == null) {
			return;
		}
		final String id = (String) item.get("cate_id");
		final String name = (String) item.get("cate_name");
		final Intent intent = new Intent();
		intent.setClass(this.context, TypeDetailsActivity.class);
		// The id is read from "cate_id" but sent under the extra key "cata_id", so the receiving
		// activity must read "cata_id".
		intent.putExtra("cata_id", id);
		intent.putExtra("title", name);
		this.context.startActivity(intent);
	}
}
