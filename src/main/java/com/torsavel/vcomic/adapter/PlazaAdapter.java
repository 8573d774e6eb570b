/*
 * Lays out plaza entries two per list row. getCount turns the entry count into rows, and getView
 * binds entries position*2 and position*2+1 into the left and right slots of a recycled
 * PlazaViewHolder. bindItem tags each slot with a ComicItem, so onClick can log an analytics event
 * and navigate to the tapped comic. A special displayType replaces the list with one placeholder
 * or footer row.
 */
package com.torsavel.vcomic.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.torsavel.vcomic.BaseActivity;
import com.torsavel.vcomic.PlazaActivity;
import com.torsavel.vcomic.R;
import com.torsavel.vcomic.config.ScreenMetrics;
import com.torsavel.vcomic.model.ComicItem;
import com.torsavel.vcomic.util.AppHelper;
import com.torsavel.vcomic.util.LayoutMetrics;
import com.torsavel.vcomic.util.ThemeResources;

import java.util.HashMap;
import java.util.Vector;

public class PlazaAdapter extends ComicImageAdapter implements OnClickListener {
	private PlazaActivity plazaActivity;
	private Vector items;
	private com.torsavel.vcomic.model.ResultList plazaData;
	private Context context;
	private ThemeResources imageRes;
	/**
	 * Entry count cached by getCount and read by bindItem to blank slots past the end; it only
	 * changes when getCount runs.
	 */
	private int itemCount = 0;

	public PlazaAdapter(Context context, com.torsavel.vcomic.model.ResultList plazaData) {
		this.context = context;
		this.plazaData = plazaData;
		// The activity and theme fields are filled only when the context is a PlazaActivity.
		if (context instanceof PlazaActivity) {
			plazaActivity = (PlazaActivity) context;
			activity = (BaseActivity) context;
			imageRes = activity.themeManager;
		}

		if (plazaData != null) {
			// The adapter shares the entries vector of plazaData, so addItems also appends to that
			// vector.
			this.items = plazaData.entries;
		}
		// Placeholder rows are sized to the column width with gap minus bottomOffset.
		scrollState = LayoutMetrics.getInstance(context).getColumnWidthWithGap()
				- LayoutMetrics.getInstance(context).bottomOffset;

	}

	@Override
	public int getCount() {
		int size = 0;
		if (displayType == 1002
				|| displayType == 1001
				|| displayType == 1003) {
			size = 1;
		} else if (items != null) {
			itemCount = items.size();
			size = getRowCount(itemCount);
		}
		return size;
	}

	/**
	 * Rounds count / 2 up: 5 entries need 3 rows, 4 need 2, and 0 need none.
	 */
	public int getRowCount(int count) {
		if (count != 0) {
			if (count % 2 != 0) {
				return count / 2 + 1;
			} else {
				return count / 2;
			}
		} else {
			return 0;
		}
	}

	public void addItems(Vector items) {
		if (items != null) {
			if (this.items == null) {
				this.items = new Vector();
			}
			this.items.addAll(items);

		}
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
	public View getView(int position, View row, ViewGroup parent) {
		// Placeholder modes inflate a new row instead of reusing one; 1002 shows
		// imageRes.icRectBuildingRes and 1003 shows comicDownloadErrorRes.
		if (displayType == 1002 || displayType == 1003) {
			row = LayoutInflater.from(context).inflate(
					R.layout.vs_comic_row_image, null);
			ViewGroup.LayoutParams param = new AbsListView.LayoutParams(
					LayoutParams.MATCH_PARENT, scrollState);
			row.setLayoutParams(param);
			ImageView imageView = (ImageView) row
					.findViewById(R.id.comic_row_image);
			int resId = displayType == 1002 ? imageRes.icRectBuildingRes
					: imageRes.comicDownloadErrorRes;
			imageView.setImageResource(resId);

		} else if (displayType == 1001) {
			row = LayoutInflater.from(context).inflate(
					R.layout.vs_common_pull_to_refresh_footer, null);
			ViewGroup.LayoutParams param = new AbsListView.LayoutParams(
					LayoutParams.MATCH_PARENT, 0);
			row.setLayoutParams(param);

		} else {
			PlazaViewHolder holder;
			if (row == null) {
				holder = new PlazaViewHolder(this);
				row = LayoutInflater.from(context).inflate(
						R.layout.vs_plaza_row, null);
				holder.leftContainer = row.findViewById(R.id.plaza_left_item);

				// Each slot is half the screen width, with height width * 41 / 61, e.g. 360 gives
				// 241; the containers need LinearLayout params for this cast.
				setHeightByRatio(holder.leftContainer,
						ScreenMetrics.rawScreenWidth / 2, 41, 61, false);
				holder.rightContainer = row.findViewById(R.id.plaza_right_item);

				setHeightByRatio(holder.rightContainer,
						ScreenMetrics.rawScreenWidth / 2, 41, 61, false);
				holder.leftCover = (ImageView) row
						.findViewById(R.id.plaza_left_item_cover);
				holder.leftTitle = (TextView) row
						.findViewById(R.id.plaza_left_item_title);
				holder.rightCover = (ImageView) row
						.findViewById(R.id.plaza_right_item_cover);
				holder.rightTitle = (TextView) row
						.findViewById(R.id.plaza_right_item_title);

				holder.leftContainer.setOnClickListener(this);
				holder.rightContainer.setOnClickListener(this);
				row.setTag(holder);

			} else {
				holder = (PlazaViewHolder) row.getTag();
			}
			// Theme colours are applied on every bind so recycled rows follow the current theme.
			holder.leftTitle
					.setBackgroundResource(plazaActivity.themeManager.colorDrawableTextNameRes);
			holder.rightTitle
					.setBackgroundResource(plazaActivity.themeManager.colorDrawableTextNameRes);
			holder.leftTitle
					.setTextColor(plazaActivity.themeManager.imageTitleColor);
			holder.rightTitle
					.setTextColor(plazaActivity.themeManager.imageTitleColor);
			// For 5 entries, row 2 binds entry 4 on the left and entry 5 on the right, which
			// bindItem hides.
			bindItem(position * 2, holder.leftContainer, holder.leftTitle,
					holder.leftCover);
			bindItem(position * 2 + 1, holder.rightContainer, holder.rightTitle,
					holder.rightCover);
		}

		return row;
	}

	private void bindItem(int position, View container, TextView title,
			ImageView cover) {

		// Indexes past the cached itemCount, and null entries, make the slot INVISIBLE, so the row
		// keeps its two-column spacing.
		if (position > itemCount - 1) {
			container.setVisibility(View.INVISIBLE);
		} else {
			HashMap item = (HashMap) items.get(position);
			if (item != null) {
				// onClick reads this tag to navigate; the title goes through setTextOrHide and the
				// image url comes from the img key.
				container.setTag(new ComicItem(item));
				setTextOrHide(title,
						AppHelper.getMapValue(item, "title"));
				String imageUrl = AppHelper.getMapValue(item,
						"img");
				((BaseActivity) context).imageLoader.displayImage(imageUrl, cover,
						getCoverOptions());
				container.setVisibility(View.VISIBLE);
			} else {
				container.setVisibility(View.INVISIBLE);
			}
		}
	}

	/**
	 * Hides the view and returns false for null, empty or the literal text "null"; otherwise shows
	 * the text and returns true.
	 */
	private boolean setTextOrHide(TextView textView, String text) {
		boolean result = false;
		if (textView == null || text == null || "".equals(text)
				|| "null".equals(text)) {
			textView.setVisibility(View.GONE);
		} else {
			textView.setText(text);
			textView.setVisibility(View.VISIBLE);
			result = true;
		}
		return result;
	}

	/**
	 * Height is width * rw / rh in integer arithmetic; isRL must match the kind of layout params
	 * the view already has.
	 */
	private void setHeightByRatio(View view, int width, int rw, int rh,
			boolean isRL) {
		if (isRL) {
			android.widget.RelativeLayout.LayoutParams param = (android.widget.RelativeLayout.LayoutParams) view
					.getLayoutParams();
			param.height = (width * rw) / rh;
			view.setLayoutParams(param);
		} else {
			android.widget.LinearLayout.LayoutParams param = (android.widget.LinearLayout.LayoutParams) view
					.getLayoutParams();
			param.height = (width * rw) / rh;
			view.setLayoutParams(param);
		}
	}

	@Override
	public void onClick(View view) {
		{
			// The PlazaClickItem event is logged for every tap, and navigation happens only when
			// the tapped slot carries a ComicItem.
			MobclickAgent.onEvent(plazaActivity, "PlazaClickItem");
		}
		Object tag = view.getTag();

		if (tag != null && tag instanceof ComicItem) {
			ComicItem comic = (ComicItem) tag;
			AppHelper.dispatchNavigation(plazaActivity, comic);
		}

	}

}
