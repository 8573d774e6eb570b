/*
 * Feeds the home-screen list with an optional banner carousel row at position 0, followed by one
 * row per chapter group. Each row shows two or three comic covers depending on dualLayout. getView
 * first picks a layout from displayType, then from getItemViewType, and reuses recycled rows
 * through view holders stored as tags. The banner row hands the banners vector to a MyPagerAdapter
 * and a BannerPageListener, and redraws the indicator dots through initBanner and updateDots.
 * Banner pages and row covers carry a ComicItem tag, so the shared onClick can send a block
 * statistic and navigate to the tapped comic.
 */
package com.torsavel.vcomic.adapter;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.torsavel.vcomic.BaseActivity;
import com.torsavel.vcomic.R;
import com.torsavel.vcomic.config.ScreenMetrics;
import com.torsavel.vcomic.model.ComicItem;
import com.torsavel.vcomic.model.ComicRowData;
import com.torsavel.vcomic.model.UserAuthToken;
import com.torsavel.vcomic.util.ApiClient;
import com.torsavel.vcomic.util.AppHelper;
import com.torsavel.vcomic.util.LayoutMetrics;
import com.torsavel.vcomic.util.LoginHelper;
import com.torsavel.vcomic.view.xlview.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;

public class HomeAdapter extends ComicImageAdapter implements OnClickListener {

	/**
	 * View type ids returned by getItemViewType; they must stay below getViewTypeCount, which is 2
	 * only while banners exist.
	 */
	private final int viewTypeBanner = 0;
	private final int viewTypeRow = 1;

	private final String typeOne = "1";
	private final String typeTwo = "2";
	/**
	 * When true, rows use the two-cover layout and cover image options; otherwise they use the
	 * three-cover layout with thumbnail options.
	 */
	private boolean dualLayout;
	/**
	 * Each element is a Vector of HashMap entries that fills one list row; getView reads at most
	 * the group's first two or three entries.
	 */
	private Vector chapterGroups;
	private Vector recommendList;
	/**
	 * Banner entries are HashMaps; a non-empty vector adds the banner row at position 0 and shifts
	 * every chapter row down by one.
	 */
	private Vector banners;
	private String sourceId;

	/**
	 * Carousel page index; initBanner resets it to 0, and getView reuses it as the starting page
	 * when it runs while the list is refreshing.
	 */
	int currentPage;
	/**
	 * Number of indicator dots drawn by updateDots; getView overwrites it with the banner count
	 * before the banner is set up.
	 */
	private int dotCount = 3;
	private int dotLayoutId = R.layout.vs_comic_reader_dot_item;
	private DisplayImageOptions imageOptions;
	private XListView listView;
	private BaseActivity activity2;

	/**
	 * Keeps the activity both as activity2 and as the inherited activity field, and sets the
	 * inherited scrollState to the content width with gap, which getView uses as the height of the
	 * placeholder image row.
	 */
	public HomeAdapter(BaseActivity activity, Vector categories,
			Vector recommendList, String sourceId, XListView listView) {
		this.activity2 = activity;
		this.listView = listView;
		this.chapterGroups = categories;
		this.recommendList = recommendList;
		this.sourceId = sourceId;
		LayoutMetrics metrics = LayoutMetrics.getInstance(activity);
		scrollState = metrics.getContentWidthWithGap();
		this.activity = activity;
	}

	public int getRecommendCount() {
		return recommendList.size();
	}

	/**
	 * Resets the carousel to page 0 and redraws the dots with the first one highlighted; the
	 * number of dots comes from the dotCount field.
	 */
	public void initBanner(ViewGroup locationOfDots, int dotCount,
			BannerPageListener listener) {
		currentPage = 0;
		updateDots(locationOfDots, currentPage);

	}

	public void setBanners(Vector banners) {
		this.banners = banners;
	}

	public void setDualLayout(boolean dualLayout) {
		this.dualLayout = dualLayout;
	}

	/**
	 * Installs a fresh MyPagerAdapter over the banners, with this adapter as page click listener,
	 * plus a BannerPageListener. The caller captures index before initBanner resets currentPage to
	 * 0. The pager jumps only when index is non-zero and within the banner count; otherwise it
	 * stays where setAdapter put it.
	 */
	private void setupBanner(ViewPager viewPager,
			ArrayList sizeList, ViewGroup dots, TextView descriptionTxt,
			String[] textInfo, int index) {

		MyPagerAdapter adapter = new MyPagerAdapter(activity2, banners, this);
		viewPager.setAdapter(adapter);

		BannerPageListener pageListener = new BannerPageListener(this, dots,
				descriptionTxt, textInfo);
		initBanner(dots, dotCount, pageListener);
		viewPager.setOnPageChangeListener(pageListener);
		if (index != 0 && index < banners.size()) {
			viewPager.setCurrentItem(index, true);
		}
	}

	/**
	 * Sets the view's height to width * rw / rh with integer division, e.g. 720, 8, 15 gives 384.
	 * isRL says whether the existing layout params are RelativeLayout or LinearLayout params, and
	 * the cast must match.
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

	/**
	 * Rebuilds the page indicator dots, highlighting the one at the given
	 * index.
	 */
	final void updateDots(ViewGroup locationOfDots, int index) {
		// Remove previous dots.
		locationOfDots.removeAllViews();

		// Create dots layout.
		for (int i = 0; i < dotCount; i++) {
			View dotsLayout = activity2.layoutInflater.inflate(dotLayoutId,
					null);
			final ImageView dotImg = (ImageView) dotsLayout
					.findViewById(R.id.imageItem);
			// One dot is selected when index lies in 0..dotCount-1; an index outside that range
			// leaves every dot unselected.
			if (i == index) {
				dotImg.setImageResource(activity2.themeManager.dotSelectedRes);
			} else {

				dotImg.setImageResource(activity2.themeManager.dotNoneRes);
			}

			locationOfDots.addView(dotsLayout);
		}
	}

	/**
	 * Leaves the text unchanged when data is null or too short for index.
	 */
	void setTextIfPresent(TextView textView, String[] data, int index) {
		if (data != null && data.length > index) {
			textView.setText(data[index]);
		}
	}

	/**
	 * Each of the three special display types collapses the list to a single row. Otherwise there
	 * is one row per chapter group plus one for the banner, e.g. 4 groups with banners gives 5.
	 * With no groups the list is empty.
	 */
	@Override
	public int getCount() {
		int size = 0;
		if (displayType == 1001) {
			size = 1;
		} else if (displayType == 1002
				|| displayType == 1003) {
			size = 1;
		} else if (chapterGroups != null) {
			if (banners == null || banners.size() == 0) {
				size = chapterGroups.size();
			} else {
				size = chapterGroups.size() + 1;
			}
		}
		return size;
	}

	@Override
	public Object getItem(int position) {
		return chapterGroups.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getItemViewType(int position) {
		// Position 0 is the banner only while banners exist, which matches the one-row shift in
		// getCount and in the data index used by getView.
		if (banners == null || banners.size() == 0) {
			return viewTypeRow;
		} else if (position == 0) {
			return viewTypeBanner;
		}
		return viewTypeRow;
	}

	/**
	 * Must cover every value getItemViewType returns; the count goes from 1 to 2 once banners
	 * exist.
	 */
	@Override
	public int getViewTypeCount() {
		if (banners == null || banners.size() == 0) {
			return 1;
		}
		return 2;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		// Placeholder modes ignore convertView and inflate a new row of height scrollState; 1002
		// shows the theme's icRectBuildingRes and 1003 its comicDownloadErrorRes.
		if (displayType == 1002 || displayType == 1003) {
			row = LayoutInflater.from(activity2).inflate(
					R.layout.vs_comic_row_image, null);
			ViewGroup.LayoutParams param = new AbsListView.LayoutParams(
					LayoutParams.MATCH_PARENT, scrollState);
			row.setLayoutParams(param);
			ImageView imageView = (ImageView) row
					.findViewById(R.id.comic_row_image);
			imageView
					.setImageResource(displayType == 1002 ? activity2.themeManager.icRectBuildingRes
							: activity2.themeManager.comicDownloadErrorRes);

		} else if (displayType == 1001) {
			// Mode 1001 yields a single footer row of zero height.
			row = LayoutInflater.from(activity2).inflate(
					R.layout.vs_common_pull_to_refresh_footer, null);
			ViewGroup.LayoutParams param = new AbsListView.LayoutParams(
					LayoutParams.MATCH_PARENT, 0);
			row.setLayoutParams(param);

		} else {
			int type = getItemViewType(position);
			switch (type) {
			case viewTypeBanner:
				// A new holder is allocated even for a recycled row, and in that case the tagged
				// holder replaces it.
				BannerViewHolder bannerViewHolder = new BannerViewHolder();
				if (row == null) {
					row = LayoutInflater.from(activity2).inflate(
							R.layout.vs_comic_row_banner, null);
					// The banner container's height is 8/15 of the full screen width, e.g. 1080
					// wide gives 576.
					setHeightByRatio((RelativeLayout) row
							.findViewById(R.id.comic_banner_container),
							ScreenMetrics.rawScreenWidth, 8, 15, false);
					bannerViewHolder.pager = (ViewPager) row
							.findViewById(R.id.comic_banner_pager);
					bannerViewHolder.container = (ViewGroup) row
							.findViewById(R.id.comic_banner_dots_container);
					bannerViewHolder.titleText = (TextView) row
							.findViewById(R.id.comic_banner_text);
					row.setTag(bannerViewHolder);

				} else {
					bannerViewHolder = (BannerViewHolder) row.getTag();
				}
				// Theme colours are applied on every bind, so a recycled row follows the current
				// theme.
				bannerViewHolder.titleText.setBackgroundResource(activity2.themeManager.colorDrawableTextNameRes);
				bannerViewHolder.titleText.setTextColor(activity2.themeManager.imageTitleColor);
				if (banners != null) {
					// dotCount must be set here, before setupBanner calls initBanner, so that
					// updateDots draws one dot per banner; each page title comes from the entry's
					// comic_name.
					dotCount = banners.size();
					String[] textInfo = new String[dotCount];

					for (int i = 0; i < dotCount; i++) {
						HashMap item = (HashMap) banners.elementAt(i);
						String title = (String) item
								.get("comic_name");
						textInfo[i] = title;
					}

					// With a single banner the dot row is hidden.
					if (dotCount == 1) {
						bannerViewHolder.container.setVisibility(View.GONE);
					} else {
						bannerViewHolder.container.setVisibility(View.VISIBLE);
					}
					// During a refresh the carousel keeps its current page, e.g. page 2 of 4 stays
					// on 2; otherwise it starts at page 0.
					int index = 0;
					if (listView.refreshing) {
						index = currentPage;
					}

					setTextIfPresent(bannerViewHolder.titleText, textInfo,
							index);
					setupBanner(bannerViewHolder.pager, null,
							bannerViewHolder.container,
							bannerViewHolder.titleText, textInfo, index);
				}
				break;
			case viewTypeRow:
				CategoryItemHolder holder;
				// Views are looked up only when the row is first inflated, so the dualLayout value
				// at that moment fixes the layout of the row; recycled rows keep it even if
				// dualLayout changes later.
				if (row == null) {
					holder = new CategoryItemHolder();
					if (dualLayout) {
						row = LayoutInflater.from(activity2).inflate(
								R.layout.vs_comic_home_row, null);
						holder.firstCover = (ImageView) row
								.findViewById(R.id.comic_first_cover);
						// Two-column covers are half the screen width, with height width * 41 /
						// 66, e.g. 360 gives 223.
						setHeightByRatio(holder.firstCover,
								ScreenMetrics.rawScreenWidth / 2, 41, 66, true);
						holder.firstCover.setOnClickListener(this);

						holder.firstTitle = (TextView) row
								.findViewById(R.id.comic_first_title);
						holder.secondCover = (ImageView) row
								.findViewById(R.id.comic_second_cover);

						setHeightByRatio(holder.secondCover,
								ScreenMetrics.rawScreenWidth / 2, 41, 66, true);
						holder.secondCover.setOnClickListener(this);

						holder.secondTitle = (TextView) row
								.findViewById(R.id.comic_second_title);
						holder.headerView = row
								.findViewById(R.id.comic_body_header_divider);
					} else {
						row = LayoutInflater.from(activity2).inflate(
								R.layout.vs_comic_home_three_row, null);
						holder.firstCover = (ImageView) row
								.findViewById(R.id.comic_first_cover);
						// Three-column covers are a third of the screen width, with height width *
						// 61 / 41, e.g. 240 gives 357.
						setHeightByRatio(holder.firstCover,
								ScreenMetrics.rawScreenWidth / 3, 61, 41, true);

						holder.firstTitle = (TextView) row
								.findViewById(R.id.comic_first_title);
						holder.secondCover = (ImageView) row
								.findViewById(R.id.comic_second_cover);
						setHeightByRatio(holder.secondCover,
								ScreenMetrics.rawScreenWidth / 3, 61, 41, true);

						holder.secondTitle = (TextView) row
								.findViewById(R.id.comic_second_title);
						holder.thirdCover = (ImageView) row
								.findViewById(R.id.comic_third_cover);
						setHeightByRatio(holder.thirdCover,
								ScreenMetrics.rawScreenWidth / 3, 61, 41, true);

						holder.thirdTitle = (TextView) row
								.findViewById(R.id.comic_third_title);
						// Only the three-cover layout fills footerView and thirdCover; in the
						// two-cover layout both stay null, which the later thirdCover check relies
						// on.
						holder.footerView = row
								.findViewById(R.id.comic_body_footer_divider);
						holder.headerView = row
								.findViewById(R.id.comic_body_header_divider);

						holder.firstCover.setOnClickListener(this);
						holder.secondCover.setOnClickListener(this);
						holder.thirdCover.setOnClickListener(this);
					}

					row.setTag(holder);
				} else {
					holder = (CategoryItemHolder) row.getTag();
				}

				// Skips the banner row: with banners, list position 3 reads chapter group 2.
				int dataIndex;
				if (banners == null || banners.size() == 0) {
					dataIndex = position;
				} else {
					dataIndex = position - 1;
				}
				Vector group = (Vector) chapterGroups.elementAt(dataIndex);
				int itemCount = group.size();
				ComicRowData item = new ComicRowData();
				// In the three-cover layout the second entry fills the third slot and the third
				// entry fills the second slot, so entries A, B, C land in the first, third and
				// second slots. Entries beyond the slots of the layout are ignored.
				for (int i = 0; i < itemCount; i++) {
					HashMap data = (HashMap) group.elementAt(i);
					if (i == 0) {
						item.firstCoverUrl = (String) data.get("");
						item.firstName = (String) data.get("name");

						Object o = data
								.get("pass_chapter_num");
						// pass_chapter_num is turned into text with toString and stays null when
						// the key is absent.
						item.firstPassChapterNum = o != null ? o.toString() : null;
						ComicItem comic = new ComicItem(data);

						holder.firstCover.setTag(R.id.image_model, comic);
					} else if (i == 1) {
						if (dualLayout) {
							item.secondCoverUrl = (String) data.get("");
							item.secondName = (String) data.get("name");
							Object o = data
									.get("pass_chapter_num");
							item.secondPassChapterNum = o != null ? o.toString() : null;
							ComicItem comic = new ComicItem(data);
							holder.secondCover.setTag(R.id.image_model, comic);
						} else {
							item.thirdCoverUrl = (String) data
									.get("");
							item.thirdName = (String) data.get("name");
							Object o = data
									.get("pass_chapter_num");
							item.thirdPassChapterNum = o != null ? o.toString() : null;
							ComicItem comic = new ComicItem(data);

							holder.thirdCover.setTag(R.id.image_model, comic);
						}
					} else if (i == 2 && !dualLayout) {
						item.secondCoverUrl = (String) data.get("");
						item.secondName = (String) data.get("name");
						Object o = data.get("pass_chapter_num");
						item.secondPassChapterNum = o != null ? o.toString() : null;
						ComicItem comic = new ComicItem(data);
						holder.secondCover.setTag(R.id.image_model, comic);
					}
				}
				// In the two-cover layout a single entry hides the header divider. In the
				// three-cover layout one entry hides both dividers, two hide the header, and three
				// or more show both.
				if (dualLayout) {
					if (itemCount == 1) {
						holder.headerView.setVisibility(View.INVISIBLE);
					} else {
						holder.headerView.setVisibility(View.VISIBLE);
					}

				} else {
					if (itemCount == 1) {
						holder.footerView.setVisibility(View.INVISIBLE);
						holder.headerView.setVisibility(View.INVISIBLE);
					} else if (itemCount == 2) {
						holder.headerView.setVisibility(View.INVISIBLE);
					} else {
						holder.footerView.setVisibility(View.VISIBLE);
						holder.headerView.setVisibility(View.VISIBLE);
					}

				}

				// The chosen options are kept in the imageOptions field and used for every cover
				// in this row.
				if (dualLayout) {
					imageOptions = getCoverOptions();
				} else {
					imageOptions = getThumbOptions();
				}
				activity2.imageLoader.displayImage(item.firstCoverUrl, holder.firstCover,
						imageOptions);
				activity2.imageLoader.displayImage(item.secondCoverUrl, holder.secondCover,
						imageOptions);
				holder.firstTitle.setBackgroundResource(activity2.themeManager.colorDrawableTextNameRes);
				holder.secondTitle.setBackgroundResource(activity2.themeManager.colorDrawableTextNameRes);
				holder.firstTitle.setTextColor(activity2.themeManager.imageTitleColor);
				holder.secondTitle.setTextColor(activity2.themeManager.imageTitleColor);
				holder.firstTitle.setText(item.firstName);
				holder.secondTitle.setText(item.secondName);

				// thirdCover is non-null only in rows built from the three-cover layout.
				if (holder.thirdCover != null) {
					activity2.imageLoader.displayImage(item.thirdCoverUrl, holder.thirdCover,
							imageOptions);

					holder.thirdTitle.setText(item.thirdName);
					holder.thirdTitle.setBackgroundResource(activity2.themeManager.colorDrawableTextNameRes);
					holder.thirdTitle.setTextColor(activity2.themeManager.imageTitleColor);
				}
				break;

			default:
				break;
			}
		}
		return row;
	}

	/**
	 * Banner pages carry their ComicItem as the plain tag and have the id comic_child_cover, while
	 * row covers carry it under the image_model key, so the two branches read different tags. Both
	 * branches send the block statistic first, so a view without a ComicItem is counted but does
	 * not navigate.
	 */
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.comic_child_cover:
			Object o = view.getTag();
			sendBlockStat("");

			if (o != null && o instanceof ComicItem) {
				ComicItem comic = (ComicItem) o;
				AppHelper.dispatchNavigation(activity2, comic);
			}
			break;
		default:
			Object tag = view.getTag(R.id.image_model);
			sendBlockStat("");

			if (tag != null && tag instanceof ComicItem) {
				ComicItem comic = (ComicItem) tag;
				AppHelper.dispatchNavigation(activity2, comic);
			}

			break;

		}

	}

	/**
	 * Appends groups and creates the vector on first use; null input is ignored.
	 */
	public void addChapters(Vector chapters) {
		if (chapters != null) {
			if (chapterGroups == null) {
				chapterGroups = new Vector();
			}
			chapterGroups.addAll(chapters);
		}
	}

	public void addRecommendations(Vector recommendations) {
		if (recommendations != null) {
			if (recommendList == null) {
				recommendList = new Vector();
			}
			recommendList.addAll(recommendations);

		}

	}

	/**
	 * Fires a request of type 1 reporting the block id, the source id and the uid of the logged-in
	 * user. The uid is null when LoginHelper finds no valid session, and the response is not read
	 * here.
	 */
	private void sendBlockStat(final String block) {
		UserAuthToken oAuthToken = LoginHelper.getValidSession((Context) activity2);
		String userId = oAuthToken != null ? oAuthToken.getUid() : null;
		ApiClient apiClient = new ApiClient(activity2, null);
		apiClient.setRequestType(1);
		apiClient
				.setUrl("http://api.comic.example/tj/api/set_phclient_block");
		apiClient.putParam("sina_user_id", userId);
		apiClient.putParam("", sourceId);
		apiClient.putParam("block_id", block);
		apiClient.requestDefault(true);
	}
}
