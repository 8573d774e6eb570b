/*
 * Binds a list of posts to timeline rows, or shows a single placeholder row for special display
 * types. getView inflates a row once and caches its views in a ViewHolder. On each bind it applies
 * theme resources, fills in author, text and counts, and loads either the post's own image or its
 * retweet's image through loadThumbnail. Tags set during binding carry positions, image data and
 * share data to onClick, which routes by view id to a profile, an image or GIF viewer, or the
 * comment and share flow. That flow keeps actionMode and pendingView across clicks, so
 * performAction can act on them later.
 */
package com.torsavel.vcomic.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.process.BitmapProcessor;
import com.torsavel.vcomic.BaseActivity;
import com.torsavel.vcomic.ComicPlayActivity;
import com.torsavel.vcomic.GifPlayActivity;
import com.torsavel.vcomic.R;
import com.torsavel.vcomic.WeiboCommentActivity;
import com.torsavel.vcomic.WeiboWinnowActivity;
import com.torsavel.vcomic.WriteCommentActivity;
import com.torsavel.vcomic.config.ScreenMetrics;
import com.torsavel.vcomic.interact.SharePopup;
import com.torsavel.vcomic.model.CategoryList;
import com.torsavel.vcomic.model.ComicLibrary;
import com.torsavel.vcomic.model.ComicSummary;
import com.torsavel.vcomic.model.ReadingSession;
import com.torsavel.vcomic.image.HttpRequest;
import com.torsavel.vcomic.image.RequestManager;
import com.torsavel.vcomic.util.AppHelper;
import com.torsavel.vcomic.util.BitmapUtils;
import com.torsavel.vcomic.util.LayoutMetrics;
import com.torsavel.vcomic.util.LoginHelper;
import com.torsavel.vcomic.util.ThemeResources;
import com.torsavel.vcomic.util.ToastHelper;
import com.torsavel.vcomic.util.WeiboProfileUtil;
import com.torsavel.vcomic.view.UniversalImageView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Vector;

public class WeiboTimelineAdapter extends ComicImageAdapter implements
		View.OnClickListener, BitmapProcessor {

	private CategoryList model = null;
	/**
	 * When a model is given this is the same Vector as model.items, so addItems appends into the
	 * model's list. Otherwise it stays null until addItems creates one.
	 */
	private Vector items = null;
	private DisplayImageOptions imageOptions;
	/**
	 * Target widths for a post's own image and for a quoted repost's image: the screen width minus
	 * a padding dimension for each.
	 */
	private int singleImageWidth;
	private int multiImageWidth;
	private int gifHeight;
	private Context context = null;
	private WeiboWinnowActivity winnowActivity = null;
	/**
	 * The view whose tag carries the comment id or the six-string share array, kept by onClick for
	 * handleAction and performAction.
	 */
	private View pendingView;
	private final int MODE_REPOST = 2;
	private final int MODE_COMMENT = 1;
	/**
	 * Set by the last comment or repost click; performAction treats any value other than
	 * MODE_REPOST as comment.
	 */
	private int actionMode = MODE_COMMENT;
	/**
	 * The loading-image resource that getDisplayOptions last built imageOptions with; a different
	 * theme value triggers a rebuild.
	 */
	private int lastImageStyle;

	public WeiboTimelineAdapter(Context context, CategoryList model) {
		this.context = context;
		// The context must be a WeiboWinnowActivity, since it is cast both to BaseActivity and to
		// WeiboWinnowActivity.
		super.activity = (BaseActivity) this.context;
		this.winnowActivity = (WeiboWinnowActivity) this.context;
		this.model = model;
		if (this.model != null)
			items = model.items;
		int contentWidthWithGap = LayoutMetrics.getInstance(this.context).getContentWidthWithGap();
		// Stored in scrollState, which getView uses as the height of the single spacer row for
		// display types 1002 and 1003.
		super.scrollState = contentWidthWithGap;
		singleImageWidth = ScreenMetrics.rawScreenWidth
				- this.context.getResources().getDimensionPixelSize(R.dimen.demin_dip_width_14);
		multiImageWidth = ScreenMetrics.rawScreenWidth
				- this.context.getResources().getDimensionPixelSize(R.dimen.demin_dip_width_20);
		gifHeight = this.context.getResources().getDimensionPixelSize(
				R.dimen.gif_height);
		// Built last because getDisplayOptions reads winnowActivity's theme.
		imageOptions = getDisplayOptions();
	}
	
	@Override
	public Bitmap process(Bitmap bitmap) {
		// Identity processor: bitmaps pass through unchanged.
		return bitmap;
	}

	/**
	 * Returns null when the parent is missing or is not a View; callers that dereference the
	 * result need the view to be attached.
	 */
	private View getParentView(View view) {
		ViewParent viewParent = view.getParent();
		if (viewParent != null && viewParent instanceof View)
			return (View) viewParent;
		else
			return null;
	}

	@Override
	public int getCount() {
		// Display types 1001, 1002 and 1003 show one placeholder row instead of the posts;
		// otherwise the count is the item count, or 0 with no items.
		if (displayType != 1002 && displayType != 1001 && displayType != 1003)
			return items != null ? items.size() : 0;
		return 1;
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int id) {
		// The position itself serves as the id.
		return id;
	}

	private String setAtMentionText(ComicLibrary retweetedStatus,
			TextView repostQuoteText) {
		String retweetedAuthor = AppHelper.getMapValue(retweetedStatus.user.user, "name");
				
		String retweetedText = AppHelper.getMapValue(retweetedStatus.byId, "text");
				
		// Builds "@author:text" and colours only the "@author" prefix; author ann with text hi
		// gives "@ann:hi" with the span over characters 0 to 4.
		StringBuffer richRetweetedText = new StringBuffer("@")
				.append(retweetedAuthor).append(":").append(retweetedText);
		SpannableString rrtSpan = new SpannableString(richRetweetedText);
		if (rrtSpan != null && rrtSpan.length() != 0) {
			String atMention = "@" + retweetedAuthor;
			ForegroundColorSpan atmSpan = new ForegroundColorSpan(
					winnowActivity.themeManager.mentionColor);
			rrtSpan.setSpan(atmSpan, 0, atMention.length(),
					Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
			repostQuoteText.setText(rrtSpan);
		}
		// Returns whatever the view now shows.
		return repostQuoteText.getText().toString();
	}

	private void resizeViewByRatio(View thumbnailImage,
			int outerContainerWidth, float whRatio) {
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) thumbnailImage
				.getLayoutParams();
		layoutParams.width = outerContainerWidth;
		// Keeps the aspect ratio at the container width: a ratio of 1.5 at width 600 gives height
		// 400. The cast requires the view to sit in a RelativeLayout.
		layoutParams.height = (int) (outerContainerWidth / whRatio);
		thumbnailImage.setLayoutParams(layoutParams);
	}

	private void resizeView(View thumbnailImage, int outerContainerWidth,
			int outerContainerHeight) {
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) thumbnailImage
				.getLayoutParams();
		layoutParams.width = outerContainerWidth;
		layoutParams.height = outerContainerHeight;
		thumbnailImage.setLayoutParams(layoutParams);
	}

	private void loadThumbnail(ImageView thumbnailImage, String thumbnailPic,
			String bmiddlePic, float imageWidth, float imageHeight,
			int outerContainerWidth, View outerContainer) {

		thumbnailImage.setScaleType(ScaleType.FIT_XY);
		// A GIF gets a box of fixed gifHeight and a visible overlay, and the overlay's parent is
		// tagged with both URLs. onClick finds that String[] through the overlay's parent and
		// starts the GIF player.
		if (bmiddlePic.endsWith(".gif")) {
			View tagView = getParentView(outerContainer);
			tagView.setTag(new String[] { thumbnailPic, bmiddlePic });
			resizeView(thumbnailImage, outerContainerWidth, gifHeight);
			((UniversalImageView) thumbnailImage)
					.setDisplayScaleType(ScaleType.FIT_CENTER);
			outerContainer.setVisibility(View.VISIBLE);
		} else {
			// A still image tags its own parent with a ComicSummary built around the middle-size
			// URL, and onClick looks for that type to open the image viewer. The GIF overlay is
			// hidden.
			View tagView = getParentView(thumbnailImage);
			ComicSummary imageData = new ComicSummary(null, null,
					null, null, null, null, null, null, bmiddlePic);
			tagView.setTag(imageData);
			// With no known width, the layout size stays as the recycled row left it. A wide image
			// is scaled to the container width, so 1200x800 into 700 gives 700x466. A narrower
			// image spans the container width at its own height and is centred.
			if (imageWidth != 0) {
				if (imageWidth >= outerContainerWidth) {
					resizeViewByRatio(thumbnailImage, outerContainerWidth,
							imageWidth / imageHeight);
					((UniversalImageView) thumbnailImage)
							.setDisplayScaleType(ScaleType.FIT_XY);
				} else {
					resizeView(thumbnailImage, outerContainerWidth,
							(int) imageHeight);
					((UniversalImageView) thumbnailImage)
							.setDisplayScaleType(ScaleType.FIT_CENTER);
				}
			}
			outerContainer.setVisibility(View.GONE);
		}
		thumbnailImage.setOnClickListener(this);
		// A single listener object serves as both the loading listener and the progress listener,
		// driving the progress bar chained in the image view's tag.
		ProgressImageListener progressListener = new ProgressImageListener((BaseActivity) context);
		((BaseActivity) context).imageLoader.displayImage(bmiddlePic, thumbnailImage,
				getDisplayOptions(), progressListener, progressListener);
	}

	/**
	 * Leaves the view untouched and reports false when either argument is null.
	 */
	private boolean setTextIfNotNull(TextView textView, String testText) {
		boolean success = true;
		if (textView != null && testText != null)
			textView.setText(testText);
		else
			success = false;
		return success;
	}

	// Encodes a downscaled copy of the shown bitmap as PNG bytes for the viewer screens
	private byte[] getImageBytes(ImageView image) {
		// Only a BitmapDrawable can be encoded; anything else yields null.
		if (image == null || !(image.getDrawable() instanceof BitmapDrawable))
			return null;
		ByteArrayOutputStream boas = null;
		byte[] pngBytes = null;

		try {
			BitmapDrawable drawable = (BitmapDrawable) image.getDrawable();
			boas = new ByteArrayOutputStream();
			// First pass: scale to a third of the view's size, so a 900x600 view gives 300x200.
			Bitmap scaledBitmap = BitmapUtils.scaleBitmap(drawable.getBitmap(), image.getWidth() / 3, image
					.getHeight() / 3);
			scaledBitmap.compress(Bitmap.CompressFormat.PNG, 100, boas);
			boas.flush();
			pngBytes = boas.toByteArray();
			boas.close();

			boas = new ByteArrayOutputStream();
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inPurgeable = true;
			// Second pass: decode those bytes at half size again and re-encode as PNG, so 300x200
			// becomes 150x100.
			options.inSampleSize = 2;
			scaledBitmap = BitmapFactory.decodeByteArray(pngBytes, 0,
					pngBytes.length, options);
			scaledBitmap.compress(Bitmap.CompressFormat.PNG, 100, boas);
			boas.flush();
			pngBytes = boas.toByteArray();

		} catch (IOException e) {
			e.printStackTrace();
		} catch (OutOfMemoryError oom) {
			oom.printStackTrace();
		} finally {
			if (boas != null) {
				try {
					boas.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		// After an exception or out-of-memory error the trace is printed and the bytes so far are
		// returned: null if the first pass failed, the first-pass bytes if the second pass failed.
		return pngBytes;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// Type 1001 inflates a footer of zero height; 1002 and 1003 inflate a spacer of
		// scrollState height whose icon depends on the type. Neither path reuses the given
		// convertView.
		if (displayType == 1001){ 
			LayoutInflater inflater = LayoutInflater.from(context);
			convertView = inflater.inflate(R.layout.footer_view, null);
			AbsListView.LayoutParams layout = new AbsListView.LayoutParams(
					AbsListView.LayoutParams.FILL_PARENT, 0);
			convertView.setLayoutParams(layout);
		} else if (displayType == 1002
				|| displayType == 1003) {
			LayoutInflater inflater = LayoutInflater.from(context);
			convertView = inflater.inflate(R.layout.pull_spacer, null);
			AbsListView.LayoutParams layout = new AbsListView.LayoutParams(
					AbsListView.LayoutParams.FILL_PARENT,
					scrollState);
			convertView.setLayoutParams(layout);
			ImageView pullIcon = (ImageView) convertView
					.findViewById(R.id.common_pull_icon);
			pullIcon.setImageResource(displayType == 1002
					? winnowActivity.themeManager.icRectBuildingRes
					: winnowActivity.themeManager.comicDownloadErrorRes);
		} else {
			ViewHolder holder = null;

			// A fresh row is inflated and its views are cached in a ViewHolder; a recycled row
			// reuses the holder stored in its tag.
			if (convertView == null) {
				holder = new ViewHolder();

				LayoutInflater inflater = LayoutInflater.from(context);
				convertView = inflater.inflate(
						R.layout.weibo_timeline_list_item, parent, false);

				holder.avatar = (ImageView) convertView
						.findViewById(R.id.status_poster_avatar);
				holder.verifiedIcon = (ImageView) convertView
						.findViewById(R.id.status_poster_verified);
				holder.nameText = (TextView) convertView
						.findViewById(R.id.status_poster_name);
				holder.sourceText = (TextView) convertView
						.findViewById(R.id.status_source);
				holder.createdText = (TextView) convertView
						.findViewById(R.id.status_created);
				holder.contentBox = convertView
						.findViewById(R.id.status_content_box);
				holder.contentText = (TextView) convertView
						.findViewById(R.id.status_content);
				holder.thumbnailContainer = convertView
						.findViewById(R.id.status_thumbnail_container);
				holder.thumbnailImage = (UniversalImageView) convertView
						.findViewById(R.id.status_thumbnail_image);
				holder.thumbnailProgress = (ProgressBar) convertView
						.findViewById(R.id.status_thumbnail_image_progress);				
				holder.thumbnailProgressText = (TextView) convertView
						.findViewById(R.id.status_thumbnail_image_progress_text);
				holder.gifContainer = convertView
						.findViewById(R.id.status_thumbnail_gif_container);
				// tag chain: container -> image -> progress bar -> progress text
				holder.gifContainer.setTag(holder.thumbnailImage);
				// ProgressImageListener walks this chain from the image view, and onClick reads
				// the image view back from the GIF container's tag.
				holder.thumbnailImage.setTag(holder.thumbnailProgress);
				holder.thumbnailProgress.setTag(holder.thumbnailProgressText);

				holder.repostBar = convertView
						.findViewById(R.id.status_retweeted_quotation);
				holder.repostQuoteText = (TextView) convertView
						.findViewById(R.id.status_retweeted_qcontent);
				holder.quoteContainer = convertView
						.findViewById(R.id.status_qthumbnail_container);
				holder.quoteImage = (UniversalImageView) convertView
						.findViewById(R.id.status_retweeted_qimage);
				holder.quoteProgress = (ProgressBar) convertView
						.findViewById(R.id.status_retweeted_qimage_progress);
				holder.quoteProgressText = (TextView) convertView
						.findViewById(R.id.status_retweeted_qimage_progress_text);
				holder.quoteGifContainer = convertView
						.findViewById(R.id.status_retweeted_gif_container);
				holder.quoteGifContainer.setTag(holder.quoteImage);
				holder.quoteImage.setTag(holder.quoteProgress);
				holder.quoteProgress.setTag(holder.quoteProgressText);

				holder.commentButton = (TextView) convertView
						.findViewById(R.id.weibo_comment);
				holder.repostButton = (TextView) convertView
						.findViewById(R.id.weibo_repost);
				holder.actionIconLeft = (ImageView) convertView
						.findViewById(R.id.weibo_repost_icon);
				holder.actionIconRight = (ImageView) convertView
						.findViewById(R.id.weibo_comment_icon);

				holder.rootBackground = convertView
						.findViewById(R.id.weibo_timeline_root);

				holder.avatar.setOnClickListener(this);
				holder.nameText.setOnClickListener(this);
				holder.thumbnailImage.setOnClickListener(this);
				holder.quoteImage.setOnClickListener(this);
				// The parents of both action buttons take clicks; onClick tells them apart by
				// container id, not by the variable names used here.
				View repostButtonContainer = (View)holder.commentButton.getParent();
				repostButtonContainer.setOnClickListener(this);
				final View commentContainer = (View)holder.repostButton.getParent();
				commentContainer.setOnClickListener(this);
				holder.gifContainer.setOnClickListener(this);
				holder.quoteGifContainer.setOnClickListener(this);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			// Theme resources and colours are applied on every bind, fresh or recycled, so each
			// row reflects the theme active when it is bound.
			final ThemeResources themeRes = ((BaseActivity) context).themeManager;
			holder.repostBar.setBackgroundResource(themeRes.replylistLinearBackgroundRes);
			holder.actionIconRight.setImageDrawable(themeRes.icStateRepoNumDrawable);
			holder.actionIconLeft.setImageDrawable(themeRes.icStateCommNumDrawable);
			View repostButtonContainer = (View)holder.repostButton.getParent();
			repostButtonContainer.setBackgroundResource(themeRes.btnStyle2Res);
			final View commentContainer = (View)holder.commentButton.getParent();
			commentContainer.setBackgroundResource(themeRes.btnStyle2Res);
			holder.rootBackground.setBackgroundDrawable(winnowActivity.themeManager.icHorizontalDividingLine2Drawable);
			holder.nameText.setTextColor(themeRes.weiboNameColor);
			holder.createdText.setTextColor(themeRes.weiboSourceColor);
			holder.sourceText.setTextColor(themeRes.weiboSourceColor);
			holder.contentText.setTextColor(themeRes.weiboTextColor);
			holder.repostQuoteText.setTextColor(themeRes.weiboTextColor);
			holder.repostButton.setTextColor(themeRes.listNameColor);
			holder.commentButton.setTextColor(themeRes.listNameColor);
			holder.thumbnailProgressText.setTextColor(themeRes.weiboTextColor);
			holder.quoteProgressText.setTextColor(themeRes.weiboTextColor);
			// Marked as downloading until ProgressImageListener reports completion; onClick passes
			// this state to the viewer screens.
			holder.thumbnailImage.setDownloading(true);
			holder.quoteImage.setDownloading(true);


			View avatarContainer = getParentView(holder.avatar);
			// Position tags on the parents of the avatar and the name let onClick find the post.
			avatarContainer.setTag(Integer.valueOf(position));

			View nameTextContainer = getParentView(holder.nameText);
			nameTextContainer.setTag(Integer.valueOf(position));

			if (position < getCount()) {
				ReadingSession csFeed = (ReadingSession) items
						.get(position);

				if (csFeed != null) {
					HashMap hm = csFeed.content;
					// The user map must hold a Boolean under verified, and an Integer under
					// verified_type when verified. Type 0 shows the enterprise badge, a positive
					// type shows the personal badge, and a negative type shows none.
					Boolean verifiedUser = (Boolean) csFeed.prefs.user.get("verified");
					if (verifiedUser) {
						int verifiedType = ((Integer) csFeed.prefs.user.get("verified_type")).intValue();
						if (verifiedType == 0) {
							holder.verifiedIcon
									.setImageResource(R.drawable.avatar_enterprise_vip);
							holder.verifiedIcon.setVisibility(View.VISIBLE);
						} else if (verifiedType > 0) {
							holder.verifiedIcon
									.setImageResource(R.drawable.avatar_vip);
							holder.verifiedIcon.setVisibility(View.VISIBLE);
						} else {
							holder.verifiedIcon.setVisibility(View.GONE);
						}
					} else {
						holder.verifiedIcon.setVisibility(View.GONE);
					}
					
					String avatarURL = AppHelper.getMapValue(csFeed.prefs.user, "profile_image_url");
					((BaseActivity) context).imageLoader.displayImage(avatarURL,
							holder.avatar, defaultOptions);

					String userName = AppHelper.getMapValue(csFeed.prefs.user, "name");
					setTextIfNotNull(holder.nameText, userName);

					String statusSource = AppHelper.getMapValue(hm, "source");
					setTextIfNotNull(holder.sourceText, "来自:" + statusSource);
					String statusContent = AppHelper.getMapValue(hm, "text");
					setTextIfNotNull(holder.contentText, statusContent);

					UniversalImageView statusThumbnailImage = holder.thumbnailImage;
					View statusThumbnailContainer = holder.thumbnailContainer;

					HashMap statusPages = csFeed.content;
					String thumbnailPic = AppHelper.getMapValue(statusPages, "thumbnail_pic");
					String bmiddlePic = AppHelper.getMapValue(statusPages, "bmiddle_pic");
					String hasRetweeted = "false";

					// A post without both of its own image URLs falls back to its retweet. The
					// quote bar appears only when the retweet map is non-empty, and its image only
					// when that map has both URLs. hasRetweeted records this case for the share
					// and compose screens.
					if (thumbnailPic == null || bmiddlePic == null) {
						statusThumbnailContainer.setVisibility(View.GONE);

						UniversalImageView quotedImage = holder.quoteImage;
						View quotedImageContainer = holder.quoteContainer;
						ComicLibrary repostedStatus = csFeed.retweeted;

						HashMap repostedPages = repostedStatus.byId;
						if (repostedPages != null && repostedPages.size() != 0) {
							setAtMentionText(repostedStatus, holder.repostQuoteText);
							thumbnailPic = AppHelper.getMapValue(repostedPages, "thumbnail_pic");
							bmiddlePic = AppHelper.getMapValue(repostedPages, "bmiddle_pic");
							if (thumbnailPic != null && bmiddlePic != null) {
								float imageWidth = 0;
								float imageHeight = 0;
								// Width and height stay 0 unless both keys exist, which leaves the
								// layout size unchanged; a NullPointerException while sizing or
								// loading hides the container instead of failing the row.
								try {
									if (repostedPages.containsKey("bmiddle_pic_width")
											&& repostedPages.containsKey("bmiddle_pic_height")) {

										imageWidth = ((Integer) repostedPages
												.get("bmiddle_pic_width")).intValue();
										imageHeight = ((Integer) repostedPages
												.get("bmiddle_pic_height")).intValue();
									}
									loadThumbnail(quotedImage, thumbnailPic, bmiddlePic,
											imageWidth, imageHeight, multiImageWidth,
											holder.quoteGifContainer);
									quotedImageContainer.setVisibility(View.VISIBLE);
								} catch (NullPointerException e) {
									quotedImageContainer.setVisibility(View.GONE);
								}
							} else {
								quotedImageContainer.setVisibility(View.GONE);
							}
							holder.repostBar.setVisibility(View.VISIBLE);
							hasRetweeted = "true";
						} else {
							holder.repostBar.setVisibility(View.GONE);
						}
					} else {
						holder.repostBar.setVisibility(View.GONE);

						float imageWidth = 0;
						float imageHeight = 0;
						// Same sizing as the retweet case, but against singleImageWidth and the
						// post's own GIF overlay.
						try {
							if (statusPages.containsKey("bmiddle_pic_width")
									&& statusPages.containsKey("bmiddle_pic_height")) {
								imageWidth = ((Integer) statusPages.get("bmiddle_pic_width"))
										.intValue();
								imageHeight = ((Integer) statusPages
										.get("bmiddle_pic_height")).intValue();
							}
							loadThumbnail(statusThumbnailImage, thumbnailPic, bmiddlePic,
									imageWidth, imageHeight, singleImageWidth,
									holder.gifContainer);
							statusThumbnailContainer.setVisibility(View.VISIBLE);
						} catch (NullPointerException e) {
							statusThumbnailContainer.setVisibility(View.GONE);
						}
					}

					String repostCount = AppHelper.getMapValue(hm, "reposts_count");
					String shareContent = AppHelper.getMapValue(csFeed.bookmarks,
							"share_content");

					// An empty or missing share text falls back to the default message resource.
					if (shareContent == null || shareContent.length() == 0) {
						shareContent = winnowActivity.getResources().getString(
								R.string.share_default_message);
					}
					if (repostCount != null) {
						// Six strings in a fixed order: id, name, text, retweet flag, share text,
						// thumbnail URL. handleAction and openWriteCommentActivity check for
						// length 6 before reading them by index. After a retweet fallback, the
						// thumbnail URL is the retweet's.
						holder.repostButton.setTag(new String[] {
								AppHelper.getMapValue(hm, "id"), userName, statusContent,
								hasRetweeted, shareContent, thumbnailPic });
						setTextIfNotNull(holder.repostButton, "分享 ");
					}

					String commentCount = AppHelper.getMapValue(hm, "comments_count");
					if (commentCount != null) {
						// The comment button's tag holds only the post id, which
						// openCommentActivity reads back as a String.
						holder.commentButton.setTag(AppHelper.getMapValue(hm, "id"));
						setTextIfNotNull(holder.commentButton, "评论 " + commentCount);
					}
				}
			}
		}
		return convertView;
	}

	/**
	 * Appends without removing duplicates; a null argument is ignored.
	 */
	public void addItems(Vector model) {
		if (model != null) {
			if (items == null)
				items = new Vector<ReadingSession>();
			items.addAll(model);
		}
	}

	@Override
	public void onClick(View view) {
		// Avatar and name positions, still-image data and GIF URLs are all read from the clicked
		// view's parent tag, as set up in getView and loadThumbnail.
		View parentView = getParentView(view);

		switch (view.getId()) {
		case R.id.status_poster_avatar:
		case R.id.status_poster_name:
			Integer avatarPosition = (Integer) parentView.getTag();
			ReadingSession csFeed = (ReadingSession) items.get(avatarPosition
					.intValue());
			if (csFeed != null) {
				String uid = AppHelper.getMapValue(csFeed.prefs.user, "idstr");
				WeiboProfileUtil.openWeiboProfile(context, uid);
			}
			break;
		case R.id.status_thumbnail_image:
		case R.id.status_retweeted_qimage:
			Object tag = parentView.getTag();
			// Only a ComicSummary tag opens the image viewer, which receives the download state, a
			// downscaled copy of the shown bitmap and the stored URL.
			if (tag != null && tag instanceof ComicSummary) {
				UniversalImageView imageView = (UniversalImageView) view;
				ComicSummary imageData = (ComicSummary) tag;

				Intent intent = new Intent();
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.setClass(context, ComicPlayActivity.class);
				intent.putExtra("comic_play_way", 3);
				intent.putExtra("stateDLing", imageView.getDownloadState());
				intent.putExtra("comic_play_imgdata", getImageBytes(imageView));
				intent.putExtra("json_url", imageData.jsonUrl);
				context.startActivity(intent);
			}
			break;
		case R.id.status_retweeted_gif_container:
		case R.id.status_thumbnail_gif_container:
			tag = parentView.getTag();
			// The clicked view is the GIF overlay, whose own tag is the image view; index 1 of the
			// URL pair is the middle-size GIF.
			if (tag != null && tag instanceof String[]) {
				UniversalImageView imageView = (UniversalImageView) view
						.getTag();
				String[] gifPicUrls = (String[]) tag;

				Intent intent = new Intent();
				intent.setClass(context, GifPlayActivity.class);
				intent.putExtra("gifUrl", gifPicUrls[1]);
				intent.putExtra("stateDLing", imageView.getDownloadState());
				intent.putExtra("gifData", getImageBytes(imageView));
				context.startActivity(intent);
			}
			break;
		case R.id.weibo_comment_container:
			actionMode = MODE_COMMENT;
			ViewGroup commentButtonContainer = (ViewGroup) view;
			// Child 1 of the container is kept as pendingView, and handleAction and performAction
			// read its tag.
			pendingView = commentButtonContainer.getChildAt(1);
			handleAction();
			break;
		case R.id.weibo_repost_container:
			actionMode = MODE_REPOST;
			ViewGroup repostButtonContainer = (ViewGroup) view;
			pendingView = repostButtonContainer.getChildAt(1);
			handleAction();
			break;
		default:
			break;
		}
	}

	private void handleAction() {
		// Without a network, only a toast appears. Otherwise, comment mode starts a login with the
		// activity as the callback, and repost mode opens the share popup straight from the
		// six-string tag, passing indices 0, 4, 2, 1, 3 and 5 as its arguments.
		if (RequestManager.getNetworkType(winnowActivity) == HttpRequest.MODE_DEFAULT) {
			ToastHelper.getInstance(winnowActivity).showResId(
					R.string.content_fetch_error, false);
		} else {
			if (winnowActivity.loginHelper == null) {
				// Created on first use and kept on the activity for later clicks.
				winnowActivity.loginHelper = new LoginHelper(winnowActivity);
			}
			if (actionMode == MODE_COMMENT) {
				winnowActivity.loginHelper.login(winnowActivity,
						2, null, null,
						winnowActivity);
			} else if (actionMode == MODE_REPOST && pendingView != null) {
				String[] tagInfo = (String[]) pendingView.getTag();
				if (tagInfo != null && tagInfo.length == 6) {
					new SharePopup(winnowActivity, tagInfo[0],
							tagInfo[4], tagInfo[2],
							tagInfo[1], Boolean.valueOf(Boolean
									.parseBoolean(tagInfo[3])), tagInfo[5])
							.show();
				}
			}
		}
	}

	/**
	 * Acts on the mode and pendingView left by the last button click. Repost mode opens the
	 * compose screen from the six-string tag, and any other mode opens the comment list for the id
	 * tag; a null pendingView does nothing.
	 */
	public void performAction() {
		switch (actionMode) {
		case MODE_REPOST:
			openWriteCommentActivity(pendingView);
			break;
		default:
			openCommentActivity(pendingView);
			break;
		}
	}

	private void openWriteCommentActivity(View view) {
		if (view != null) {
			String[] tag = (String[]) view.getTag();
			if (tag != null && tag.length == 6) {
				Intent intent = new Intent();
				intent.setClass(context, WriteCommentActivity.class);
				intent.putExtra("id", tag[0]);
				intent.putExtra("name", tag[1]);
				intent.putExtra("text", tag[2]);
				// The retweet flag travels as a boolean parsed from its string, so anything other
				// than "true" in any case gives false.
				intent.putExtra("eta_text", Boolean.parseBoolean(tag[3]));
				intent.putExtra("type", 1);
				context.startActivity(intent);
			}
		}
	}

	private void openCommentActivity(View view) {
		if (view != null) {
			Intent intent = new Intent();
			intent.setClass(context, WeiboCommentActivity.class);
			// The tag must be the id string set in getView for the cast to succeed.
			intent.putExtra("id", (String) view.getTag());
			context.startActivity(intent);
		}
	}

	private DisplayImageOptions getDisplayOptions() {
		// The cached options are rebuilt only when none exist or the theme's loading image has
		// changed; they scale by powers of two and cache both in memory and on disk.
		if (imageOptions == null || lastImageStyle != winnowActivity.themeManager.weiboImageLoadingRes) {
			lastImageStyle = winnowActivity.themeManager.weiboImageLoadingRes;
			imageOptions = new DisplayImageOptions.Builder()
					.showImageOnLoading(winnowActivity.themeManager.weiboImageLoadingRes)
					.showImageForEmptyUri(winnowActivity.themeManager.weiboImageFailRes)
					.showImageOnFail(winnowActivity.themeManager.weiboImageFailRes)
					.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2).cacheInMemory(true).cacheOnDisk(true)
					.build();
		}
		return imageOptions;
	}

	public CategoryList getModel() {
		return model;
	}
}
