package com.torsavel.vcomic.util;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;

import com.torsavel.common.PrefsUtil;
import com.torsavel.vcomic.R;

/**
 * Process-wide holder for the current theme's resource ids, resolved colors and drawables. Its
 * public fields are rewritten in place by applyDayTheme and applyNightTheme, so values copied out
 * earlier keep the old theme until they are read again.
 */
public class ThemeResources {

	private static ThemeResources instance;

	public int primaryIconRes;
	public int secondaryIconRes;
	public int tertiaryIconRes;
	public int accentIconRes;
	public int searchIconRes;
	public int menuIconRes;
	public Drawable icDlManagerTabIngFocusDrawable;
	public Drawable icDlManagerTabIngUnfocusDrawable;
	public Drawable icDlManagerTabEdFocusDrawable;
	public Drawable icDlManagerTabEdUnfocusDrawable;
	public int bookmarkIconRes;
	public Drawable dlmgAllstartDrawable;
	public Drawable dlmgAllpauseDrawable;
	public int listIconRes;
	public int gridIconRes;
	public int homeIconRes;
	public int profileIconRes;
	public int settingsIconRes;
	public int dividerRes;
	public int shadowRes;
	public int chapterIconRes;
	public int pageIconRes;
	public int pagerIconRes;
	public int toolbarIconRes;
	public int toolbarBgRes;
	public int tabIconRes;
	public int tabBgRes;
	public int cardBgRes;
	public int cardShadowRes;
	public Drawable appTitleShareDrawable;
	public Drawable appTitleMonthDrawable;
	public Drawable appTitleUpdateDrawable;
	public Drawable icStateCommNumDrawable;
	public Drawable icStateRepoNumDrawable;
	public Drawable icHorizontalDividingLine2Drawable;
	public int badgeRes;
	public int textPrimaryColorRes;
	public int textSecondaryColorRes;
	public int textHintColorRes;
	public int dividerColorRes;
	public int accentColorRes;
	public int highlightColorRes;
	public int selectedColorRes;
	public int selectedIconRes;
	public int disabledColorRes;
	public int iconTintRes;
	public int backgroundColorRes;
	public int surfaceColorRes;
	public int overlayColorRes;
	public int toastBgRes;
	public int snackbarBgRes;
	public int dialogBgRes;
	public int menuBgRes;
	public int listItemBgRes;
	public int gridItemBgRes;
	public int tagBgRes;
	public int switchOnRes;
	public int switchOffRes;
	public int checkboxRes;
	public int radioRes;
	public int progressRes;
	public int seekThumbRes;
	public int seekTrackRes;
	public int ratingStarRes;
	public int favoriteRes;
	public ColorStateList primaryColorStates;
	public ColorStateList secondaryColorStates;
	public int keyLineRes;
	public int keyLineAltRes;
	public int keyLineHoverRes;
	public int likeRes;
	public int commentRes;
	public int viewCountRes;
	public int downloadStateRes;
	public int updateStateRes;
	public int readProgressRes;
	public int unreadBadgeRes;
	public int lockIconRes;
	public int vipIconRes;
	public int coinIconRes;
	public int giftIconRes;
	public int navBarBgRes;
	public int statusBarBgRes;
	public int titleBarBgRes;
	public int bottomBarBgRes;
	public int sideMenuBgRes;
	/**
	 * From here to the screens' names, the int fields whose names do not end in Res hold resolved
	 * colors from getColor or the base colors, not resource ids.
	 */
	public int textBtnTextColor1;
	public int textBtnTextColor2;
	public int textBtnTextColor3;
	public int textBtnTextColor4;
	public int textBtnTextColor5;
	public int textBtnTextColor6;
	public int textBtnTextColor7;
	public ColorStateList resCleanAllSearchHistoryStates;
	public int nightToggleRes;
	public int nightToggleAltRes;
	public int dlManagerGroupTextColor;
	public int dlManagerChildTextColor;
	public int primaryTextHoloColor;
	public int textColorRedOrGray;
	public ColorStateList textColorRedSelectorStates;
	public ColorStateList textColorGraySelectorStates;
	public int restoreButtonTextColor;
	public int colorFFFFFFOrC8C8C8;
	public int color323232OrC8C8C8;
	public int titleColor;
	public int listTextColor;
	public int imageTitleColor;
	public int listNameColor;
	public int listAuthorColor;
	public int listLabelColor;
	public int listContentColor;
	public int weiboNameColor;
	public int weiboSourceColor;
	public int weiboTextColor;
	public int mentionColor;
	public Drawable shelfTabDrawable;
	public Drawable weiboTabDrawable;
	public Drawable comicTabDrawable;
	public Drawable plazaTabDrawable;
	public Drawable moreTabDrawable;
	public Drawable shelfTabSelectedDrawable;
	public Drawable weiboTabSelectedDrawable;
	public Drawable comicTabSelectedDrawable;
	public Drawable plazaTabSelectedDrawable;
	public Drawable moreTabSelectedDrawable;
	public Drawable detailTipAscDrawable;
	public Drawable detailTipDescDrawable;
	public Drawable icComicStateRedDrawable;
	public Drawable icComicStateGrayDrawable;
	public Drawable icChangeThemeDrawable;
	public LayerDrawable readerProgressDrawable;
	public int readerPageStyleRes;
	public int readerStyleIconRes;
	public int readerFontSizeRes;
	public int readerLineSpaceRes;
	public int readerMarginRes;
	public int readerParaSpaceRes;
	public int readerIndentRes;
	public int readerAlignRes;
	public int readerJustifyRes;
	public int readerWeightRes;
	public int readerItalicRes;
	public int readerUnderlineRes;
	public int unusedTextBtnTextColor6;
	public Drawable comicSeekBarDrawable;
	public Drawable comicSeekThumbDrawable;
	public int readerPanelIconRes;
	public int pullHintColor;
	public int readerPanelShadowRes;
	public int readerPanelBorderRes;
	public int readerPanelCloseRes;
	public int readerPanelOpenRes;
	public int readerPanelToggleRes;
	public Drawable bgExpanderGroupSelectorDrawable;
	public int readerTopBarRes;
	public int readerBottomBarRes;
	public int readerSideBarRes;
	public int readerSliderRes;
	public int readerSliderThumbRes;
	public int readerSliderTrackRes;
	public int readerSliderFillRes;
	public int readerSliderBgRes;
	public int readerTabRes;
	public int readerTabSelectedRes;
	public int readerTabTextRes;
	public int readerTabIconRes;
	public int readerTabBgRes;
	public int readerTabBorderRes;
	public int readerChapterRes;
	public int readerChapterAltRes;
	public int readerChapterBgRes;
	public int readerChapterIconRes;
	public int readerChapterTextRes;
	public int readerChapterMarkRes;
	public int readerChapterCountRes;
	public int dottedDividerRes;
	/**
	 * The names the screens use. Most stand for a resource held above under another name and are
	 * copied from it by copyScreenNames; saveIconRes, overviewDisabledIcon and itemBackground are
	 * loaded by the apply methods, and leftButtonIcon copies saveIconRes. textColor and the other
	 * *Color fields are resolved colors.
	 */
	public int backIcon, backIconRes, closeIcon, editIcon, editDoneIcon, forwardIcon, webBackIcon;
	public int refreshIcon, shelfButtonIcon, sendIcon, writeButtonBg, shareButtonBg, saveIconRes;
	public int autoPlayIcon, autoPlayOnIcon, lockedIcon, unlockedIcon, scaleIcon, settingIcon;
	public int overviewIcon, overviewDisabledIcon, tucaoIcon, loadingIconRes, indicatorImage;
	public int backButtonBackground, barButtonBg, barButtonActiveBg, buttonBackground;
	public int cancelButtonBackground, commentButtonBackground, commentButtonBg, logoutBackgroundRes;
	public int shelfAddButtonBackground, updateButtonBackground, itemBackgroundRes;
	public int headerBackground, barBg, topPanelBg, searchLayoutBackground, bottomBarBackground;
	public int bottomPanelBg, buttonBarBackground, pageBackground, pageBg, popupBg;
	public int lineDividerRes, groupDividerRes, dividerBg, countBackground, scrollbarThumb;
	public int selectedItemBg, normalItemBg, selectedTabBackground, unselectedTabBackground;
	public int tabBarBackground, tagPanelBackground, searchInputBackground, badgeBackgroundRes;
	public int tipCollapsedBg, tipExpandedBg, ticketCountBackground, shelfUpdateIcon;
	public int shelfTitleBackground, summaryItemBackground, shareIconLeft, shareIconRight;
	public int updateImage1, updateImage2, updateImage3, messageFooterImageRes, dialogTheme;
	public int leftButtonIcon, rightButtonIcon, dialogButtonBackground, dialogStyle;
	public int textColor, titleTextColor, hintTextColor, inputTextColor, buttonTextColor;
	public int cancelButtonTextColor, updateButtonTextColor, logoutTextColor, shelfTitleTextColor;
	public int selectedItemTextColor, normalItemTextColor;
	public ColorStateList secondaryTextColor;
	public Drawable shareIcon, monthlyTicketIcon, urgeTicketIcon, skinIconDrawable;
	public Drawable updateButtonTopDrawable, itemBackground;

	/** Theme mode */
	private ThemeMode mode = ThemeMode.DAYTIME;
	/**
	 * Kept for the singleton's whole lifetime. Every preference write and resource lookup goes
	 * through it.
	 */
	private Context context;
	private Resources resources;

	/** Base colors shared by both themes */
	public int color323232;
	public int colorFFFFFF;
	public int color5A5A5A;
	public int colorE5E5E5;
	public int color787878;
	public int colorF15A24;
	public int colorFE4300;
	public int colorC8C8C8;
	public int colorBEBEBE;
	public int color7A8495;
	public int colorB32B2A;
	public int colorCC0000;
	public int colorC8C8C8Alt;

	/**
	 * The base colors must be loaded before a theme is applied, because both apply methods copy
	 * them. The starting mode comes from the stored preference, and applying it writes the same
	 * value back.
	 */
	private ThemeResources(Context context) {
		this.context = context;
		resources = this.context.getResources();
		color323232 = resources.getColor(R.color.color_323232);
		colorFFFFFF = resources.getColor(R.color.color_ffffff);
		color5A5A5A = resources.getColor(R.color.color_5a5a5a);
		colorE5E5E5 = resources.getColor(R.color.color_e5e5e5);
		color787878 = resources.getColor(R.color.color_787878);
		colorF15A24 = resources.getColor(R.color.color_f15a24);
		colorFE4300 = resources.getColor(R.color.color_fe4300);
		colorC8C8C8 = resources.getColor(R.color.color_c8c8c8);
		colorBEBEBE = resources.getColor(R.color.color_bebebe);
		color7A8495 = resources.getColor(R.color.color_7A8495);
		colorB32B2A = resources.getColor(R.color.color_B32B2A);
		colorCC0000 = resources.getColor(R.color.color_cc0000);
		colorC8C8C8Alt = resources.getColor(R.color.color_c8c8c8);
		if (PrefsUtil.isDayMode(context)) {
			applyDayTheme();
		} else {
			applyNightTheme();
		}
	}

	/**
	 * Not synchronized. Only the first caller's context is used; later arguments are ignored.
	 */
	public static ThemeResources getInstance(Context context) {
		if (instance == null) {
			instance = new ThemeResources(context);
		}
		return instance;
	}

	/**
	 * A null mode falls back to 0, the ordinal of DAYTIME.
	 */
	public int getMode() {
		return mode != null ? mode.ordinal() : 0;
	}

	/** The same as getMode. */
	public int getThemeId() {
		return getMode();
	}

	/** The same as getMode. */
	public int getThemeMode() {
		return getMode();
	}

	/**
	 * An ordinal that matches neither mode is ignored, leaving the mode, fields and preference
	 * unchanged.
	 */
	public void setModeOrdinal(int ordinal) {
		if (ordinal == ThemeMode.DAYTIME.ordinal())
			setMode(ThemeMode.DAYTIME);
		else if (ordinal == ThemeMode.NIGHT.ordinal())
			setMode(ThemeMode.NIGHT);
	}

	/**
	 * Anything other than DAYTIME, null included, applies the night theme. That method then sets
	 * mode to NIGHT.
	 */
	public void setMode(ThemeMode mode) {
		this.mode = mode;
		if (mode == ThemeMode.DAYTIME) {
			applyDayTheme();
		} else {
			applyNightTheme();
		}
	}

	/**
	 * Relies on the apply methods to update mode and persist the new choice.
	 */
	public void toggleMode() {
		if (this.mode == ThemeMode.DAYTIME) {
			applyNightTheme();
		} else {
			applyDayTheme();
		}
	}

	/**
	 * Stores the daytime mode and loads its resources.
	 */
	public void applyDayTheme() {
		// The preference is written before any lookup, so the next instance starts in this mode.
		// Every field assigned here must also be assigned in applyNightTheme, or switching leaves
		// this theme's value behind.
		PrefsUtil.setDayMode(context, true);
		mode = ThemeMode.DAYTIME;
		primaryIconRes = R.drawable.bg_app_bg_repeat;
		secondaryIconRes = R.drawable.app_title_bg;
		tertiaryIconRes = R.drawable.app_bottom_bg;
		accentIconRes = R.drawable.checkbox_style_1_selector;
		searchIconRes = R.drawable.color_drawable_tab_item;
		menuIconRes = R.drawable.ic_dl_manager_tab_bg;
		icDlManagerTabIngFocusDrawable = resources.getDrawable(R.drawable.ic_dl_manager_tab_ing_focus);
		icDlManagerTabIngUnfocusDrawable = resources.getDrawable(R.drawable.ic_dl_manager_tab_ing_unfocus);
		icDlManagerTabEdFocusDrawable = resources.getDrawable(R.drawable.ic_dl_manager_tab_ed_focus);
		icDlManagerTabEdUnfocusDrawable = resources.getDrawable(R.drawable.ic_dl_manager_tab_ed_unfocus);
		bookmarkIconRes = R.drawable.ic_dl_manager_progress_bg;
		dlmgAllstartDrawable = resources.getDrawable(R.drawable.dlmg_allstart);
		dlmgAllpauseDrawable = resources.getDrawable(R.drawable.dlmg_allpause);
		listIconRes = R.drawable.app_title_back;
		gridIconRes = R.drawable.ic_state_rubish_close;
		homeIconRes = R.drawable.ic_state_rubish_open;
		profileIconRes = R.drawable.ic_state_search;
		settingsIconRes = R.drawable.ic_state_update;
		dividerRes = R.drawable.app_title_write_comment;
		shadowRes = R.drawable.app_title_share;
		chapterIconRes = R.drawable.download_item_state_failed;
		pageIconRes = R.drawable.download_item_state_wait;
		pagerIconRes = R.drawable.download_item_state_pause;
		toolbarIconRes = R.drawable.download_item_state_idle;
		toolbarBgRes = R.drawable.download_item_state_downloading;
		tabIconRes = R.drawable.download_item_state_none;
		tabBgRes = R.drawable.ic_state_comic_comm_num;
		cardBgRes = R.drawable.detail_image_default;
		cardShadowRes = R.drawable.ic_vote_number;
		appTitleShareDrawable = resources.getDrawable(R.drawable.app_title_share);
		appTitleMonthDrawable = resources.getDrawable(R.drawable.app_title_month);
		appTitleUpdateDrawable = resources.getDrawable(R.drawable.app_title_update);
		icStateCommNumDrawable = resources.getDrawable(R.drawable.ic_state_comm_num);
		icStateRepoNumDrawable = resources.getDrawable(R.drawable.ic_state_repo_num);
		icHorizontalDividingLine2Drawable = resources.getDrawable(R.drawable.ic_horizontal_dividing_line_2);
		badgeRes = R.drawable.ic_click_me;
		textPrimaryColorRes = R.drawable.scrollbar_handle_vertical;
		textSecondaryColorRes = R.drawable.bg_list_selector_style_2;
		textHintColorRes = R.drawable.ic_vertical_dividing_line;
		dividerColorRes = R.drawable.ic_horizontal_dividing_line;
		accentColorRes = R.drawable.ic_horizontal_dividing_line_2;
		highlightColorRes = R.drawable.pop_shelf_recent_choise;
		selectedColorRes = R.drawable.replylist_linear_background;
		selectedIconRes = R.drawable.ic_item_pre;
		disabledColorRes = R.drawable.ic_item_next;
		iconTintRes = R.drawable.ic_gif_selector;
		backgroundColorRes = R.drawable.bg_weibo_image_default;
		surfaceColorRes = R.drawable.bg_weibo_image_default;
		overlayColorRes = R.drawable.chat_pic_loading_gray;
		overlayColorRes = R.drawable.chat_pic_loading_gray;
		toastBgRes = R.drawable.ic_img_horizontal_default_edge;
		snackbarBgRes = R.drawable.ic_img_horizontal_error_edge;
		dialogBgRes = R.drawable.ic_img_horizontal_header_default_edge;
		menuBgRes = R.drawable.ic_img_horizontal_header_error_edge;
		listItemBgRes = R.drawable.ic_img_vertical_default_edge;
		gridItemBgRes = R.drawable.ic_img_vertical_error_edge;
		tagBgRes = R.drawable.ic_img_type_default_bg;
		switchOnRes = R.drawable.app_top_tab_focus_selector;
		switchOffRes = R.drawable.app_top_tab_unfocus_selector;
		checkboxRes = R.drawable.app_bottom_tab_unfocus_selector;
		radioRes = R.drawable.app_bottom_tab_focus_selector;
		progressRes = R.drawable.btn_style_1;
		seekThumbRes = R.drawable.btn_style_2;
		seekTrackRes = R.drawable.btn_style_4;
		ratingStarRes = R.drawable.btn_style_9;
		favoriteRes = R.drawable.ic_search_view_bg;
		primaryColorStates = resources.getColorStateList(R.color.primary_text_hot_light);
		secondaryColorStates = resources.getColorStateList(R.color.text_color_red_selector);
		keyLineRes = R.drawable.bg_bookshelf_head_title_more;
		keyLineAltRes = R.drawable.bg_bookshelf_head_title_more_p;
		keyLineHoverRes = R.drawable.bg_bookshelf_item_update_noedge;
		likeRes = R.drawable.bg_btn_style_0n_4p_selector;
		commentRes = R.drawable.bg_btn_style_1n_2p_selector;
		viewCountRes = R.drawable.bg_btn_style_2n_6p_selector;
		downloadStateRes = R.drawable.bg_btn_style_2n_8p_selector;
		updateStateRes = R.drawable.bg_btn_style_3n_2p_selector;
		readProgressRes = R.drawable.bg_btn_style_3n_9p_selector;
		unreadBadgeRes = R.drawable.bg_btn_style_5n_4p_selector;
		lockIconRes = R.drawable.bg_btn_style_5n_6p_selector;
		vipIconRes = R.drawable.bg_btn_style_7n_8p_selector;
		coinIconRes = R.drawable.bg_btn_style_8n_7p_selector;
		giftIconRes = R.drawable.bg_btn_style_10n_0p_selector;
		navBarBgRes = R.drawable.bg_btn_style_11n_12p_selector;
		statusBarBgRes = R.drawable.bg_btn_style_12n_11p_selector;
		titleBarBgRes = R.drawable.bg_btn_style_sn_sp_selector;
		bottomBarBgRes = R.drawable.bg_btn_style_cn_sp_selector;
		sideMenuBgRes = R.drawable.bg_btn_style_sn_cp_selector;
		textBtnTextColor1 = resources.getColor(R.color.text_btn_text_color_1);
		textBtnTextColor2 = resources.getColor(R.color.text_btn_text_color_2);
		textBtnTextColor3 = resources.getColor(R.color.text_btn_text_color_3);
		textBtnTextColor4 = resources.getColor(R.color.text_btn_text_color_4);
		textBtnTextColor5 = resources.getColor(R.color.text_btn_text_color_5);
		textBtnTextColor6 = resources.getColor(R.color.text_btn_text_color_6);
		textBtnTextColor7 = resources.getColor(R.color.text_btn_text_color_7);
		resCleanAllSearchHistoryStates = resources.getColorStateList(R.color.res_clean_all_search_history);
		nightToggleRes = R.drawable.color_drawable_text_name;
		nightToggleAltRes = R.drawable.color_drawable_comic_left_tab;
		dlManagerGroupTextColor = resources.getColor(R.color.text_dl_manager_group_item);
		dlManagerChildTextColor = resources.getColor(R.color.text_dl_manager_child_item);
		primaryTextHoloColor = resources.getColor(R.color.primary_text_holo_light);
		textColorRedOrGray = resources.getColor(R.color.text_color_red_selector);
		textColorRedSelectorStates = resources.getColorStateList(R.color.text_color_red_selector);
		textColorGraySelectorStates = resources.getColorStateList(R.color.text_color_gray_selector);
		// Copies the base colors loaded in the constructor. In the day theme several list fields
		// share one color.
		restoreButtonTextColor = color323232;
		colorFFFFFFOrC8C8C8 = colorFFFFFF;
		color323232OrC8C8C8 = color323232;
		titleColor = color323232;
		listTextColor = color787878;
		imageTitleColor = colorFFFFFF;
		listNameColor = color323232;
		listAuthorColor = color5A5A5A;
		listLabelColor = colorFE4300;
		listContentColor = color5A5A5A;
		weiboNameColor = color323232;
		weiboSourceColor = color5A5A5A;
		weiboTextColor = color5A5A5A;
		mentionColor = colorFE4300;
		shelfTabDrawable = resources.getDrawable(R.drawable.app_tab_icon_shelf_n);
		weiboTabDrawable = resources.getDrawable(R.drawable.app_tab_icon_weibo_n);
		comicTabDrawable = resources.getDrawable(R.drawable.app_tab_icon_comic_n);
		plazaTabDrawable = resources.getDrawable(R.drawable.app_tab_icon_plaza_n);
		moreTabDrawable = resources.getDrawable(R.drawable.app_tab_icon_more_n);
		shelfTabSelectedDrawable = resources.getDrawable(R.drawable.app_tab_icon_shelf_p);
		weiboTabSelectedDrawable = resources.getDrawable(R.drawable.app_tab_icon_weibo_p);
		comicTabSelectedDrawable = resources.getDrawable(R.drawable.app_tab_icon_comic_p);
		plazaTabSelectedDrawable = resources.getDrawable(R.drawable.app_tab_icon_plaza_p);
		moreTabSelectedDrawable = resources.getDrawable(R.drawable.app_tab_icon_more_p);
		detailTipAscDrawable = resources.getDrawable(R.drawable.detail_tip_asc);
		detailTipDescDrawable = resources.getDrawable(R.drawable.detail_tip_desc);
		icComicStateRedDrawable = resources.getDrawable(R.drawable.ic_comic_state_red);
		icComicStateGrayDrawable = resources.getDrawable(R.drawable.ic_comic_state_gray);
		icChangeThemeDrawable = resources.getDrawable(R.drawable.ic_change_theme);
		// This resource must be a layer-list, or the cast throws ClassCastException in the middle
		// of the switch, leaving some fields updated and others not.
		readerProgressDrawable = (LayerDrawable) resources.getDrawable(R.drawable.comic_detail_chapter_progressdrawable);
		readerPageStyleRes = R.style.dialog_style_day;
		readerStyleIconRes = R.drawable.bg_alertdialog_style_1;
		readerFontSizeRes = R.drawable.menu_play_selector;
		readerLineSpaceRes = R.drawable.menu_pause_selector;
		readerMarginRes = R.drawable.menu_screenlock_selector;
		readerParaSpaceRes = R.drawable.menu_screenfree_selector;
		readerIndentRes = R.drawable.menu_lighting_selector;
		readerAlignRes = R.drawable.menu_bottom_light_select;
		readerJustifyRes = R.drawable.menu_bottom_light;
		readerWeightRes = R.drawable.menu_share_selector;
		readerItalicRes = R.drawable.menu_setup_selector;
		readerUnderlineRes = R.drawable.menu_help_selector;
		unusedTextBtnTextColor6 = resources.getColor(R.color.text_btn_text_color_6);
		comicSeekBarDrawable = resources.getDrawable(R.drawable.comic_seek_bar);
		comicSeekThumbDrawable = resources.getDrawable(R.drawable.comic_seek_thumb);
		readerPanelIconRes = R.drawable.arrow_down;
		pullHintColor = color5A5A5A;
		readerPanelShadowRes = R.drawable.zishen_tab_select;
		readerPanelBorderRes = R.drawable.play_loading_text;
		readerPanelCloseRes = R.drawable.bg_about_layout_content;
		readerPanelOpenRes = R.drawable.ic_double_quotation_marks_l;
		readerPanelToggleRes = R.drawable.ic_double_quotation_marks_r;
		bgExpanderGroupSelectorDrawable = resources.getDrawable(R.drawable.bg_expander_group_selector);
		readerTopBarRes = R.drawable.dot_preview_point;
		readerBottomBarRes = R.drawable.dot_selected;
		readerSideBarRes = R.drawable.dot_none;
		readerSliderRes = R.drawable.webview_next_img_selector;
		readerSliderThumbRes = R.drawable.webview_prev_img_selector;
		readerSliderTrackRes = R.drawable.bg_write_comment;
		readerSliderFillRes = R.drawable.ic_rect_building;
		readerSliderBgRes = R.drawable.comic_download_error;
		readerTabRes = R.drawable.bg_comment_empty;
		readerTabSelectedRes = R.drawable.bg_comment_empty2;
		readerTabTextRes = R.drawable.bg_search_result_empty;
		readerTabIconRes = R.drawable.bookshelf_empty_image;
		readerTabBgRes = R.drawable.bookshelf_empty_text1;
		readerTabBorderRes = R.drawable.bookshelf_empty_text2;
		readerChapterRes = R.drawable.end_comment_text;
		readerChapterAltRes = R.drawable.ic_dlmanager_empty;
		readerChapterBgRes = R.drawable.recently_read_empty_img;
		readerChapterIconRes = R.drawable.detail_vote_red_selector;
		readerChapterTextRes = R.drawable.detail_vote_black_selector;
		readerChapterMarkRes = R.drawable.color_drawable_recommand_input;
		readerChapterCountRes = R.drawable.bg_btn_style_0n_1p_selector;
		dottedDividerRes = R.drawable.app_icon_share_night;
		saveIconRes = leftButtonIcon = R.drawable.dlmg_allstart;
		overviewDisabledIcon = R.drawable.menu_bottom_share;
		itemBackground = resources.getDrawable(R.drawable.list_selector_style_2);
		copyScreenNames();
	}

	/**
	 * Stores the night mode and loads its resources.
	 */
	public void applyNightTheme() {
		// The preference is written first, as in applyDayTheme. Keep the set of fields assigned
		// here identical to the day list.
		PrefsUtil.setDayMode(context, false);
		mode = ThemeMode.NIGHT;
		primaryIconRes = R.drawable.bg_app_bg_repeat_night;
		secondaryIconRes = R.drawable.app_title_bg_night;
		tertiaryIconRes = R.drawable.app_bottom_bg_night;
		accentIconRes = R.drawable.checkbox_style_1_selector_night;
		searchIconRes = R.drawable.color_drawable_tab_item_night;
		menuIconRes = R.drawable.ic_dl_manager_tab_bg_night;
		icDlManagerTabIngFocusDrawable = resources.getDrawable(R.drawable.ic_dl_manager_tab_ing_focus_night);
		icDlManagerTabIngUnfocusDrawable = resources.getDrawable(R.drawable.ic_dl_manager_tab_ing_unfocus_night);
		icDlManagerTabEdFocusDrawable = resources.getDrawable(R.drawable.ic_dl_manager_tab_ed_focus_night);
		icDlManagerTabEdUnfocusDrawable = resources.getDrawable(R.drawable.ic_dl_manager_tab_ed_unfocus_night);
		bookmarkIconRes = R.drawable.ic_dl_manager_progress_bg_night;
		dlmgAllstartDrawable = resources.getDrawable(R.drawable.dlmg_allstart_night);
		dlmgAllpauseDrawable = resources.getDrawable(R.drawable.dlmg_allpause_night);
		listIconRes = R.drawable.app_title_back_night;
		gridIconRes = R.drawable.ic_state_rubish_close_night;
		homeIconRes = R.drawable.ic_state_rubish_open_night;
		profileIconRes = R.drawable.ic_state_search_night;
		settingsIconRes = R.drawable.ic_state_update_night;
		dividerRes = R.drawable.app_title_write_comment_night;
		shadowRes = R.drawable.app_title_share_night;
		chapterIconRes = R.drawable.download_item_state_failed_night;
		pageIconRes = R.drawable.download_item_state_wait_night;
		pagerIconRes = R.drawable.download_item_state_pause_night;
		toolbarIconRes = R.drawable.download_item_state_idle_night;
		toolbarBgRes = R.drawable.download_item_state_downloading_night;
		tabIconRes = R.drawable.download_item_state_none_night;
		tabBgRes = R.drawable.ic_state_comic_comm_num_night;
		cardBgRes = R.drawable.detail_image_default_night;
		cardShadowRes = R.drawable.ic_vote_number_night;
		appTitleShareDrawable = resources.getDrawable(R.drawable.app_title_share_night);
		appTitleMonthDrawable = resources.getDrawable(R.drawable.app_title_month_night);
		appTitleUpdateDrawable = resources.getDrawable(R.drawable.app_title_update_night);
		icStateCommNumDrawable = resources.getDrawable(R.drawable.ic_state_comm_num_night);
		icStateRepoNumDrawable = resources.getDrawable(R.drawable.ic_state_repo_num_night);
		icHorizontalDividingLine2Drawable = resources.getDrawable(R.drawable.ic_horizontal_dividing_line_2_night);
		badgeRes = R.drawable.ic_click_me_night;
		textPrimaryColorRes = R.drawable.scrollbar_handle_vertical_night;
		textSecondaryColorRes = R.drawable.bg_list_selector_style_2_night;
		textHintColorRes = R.drawable.ic_vertical_dividing_line_night;
		dividerColorRes = R.drawable.ic_horizontal_dividing_line;
		accentColorRes = R.drawable.ic_horizontal_dividing_line_2_night;
		highlightColorRes = R.drawable.pop_shelf_recent_choise_night;
		selectedColorRes = R.drawable.replylist_linear_background_night;
		selectedIconRes = R.drawable.ic_item_pre_night;
		disabledColorRes = R.drawable.ic_item_next_night;
		iconTintRes = R.drawable.ic_gif_selector;
		backgroundColorRes = R.drawable.bg_weibo_image_default_night;
		surfaceColorRes = R.drawable.bg_weibo_image_default_night;
		overlayColorRes = R.drawable.chat_pic_loading_gray;
		overlayColorRes = R.drawable.chat_pic_loading_gray;
		toastBgRes = R.drawable.ic_img_horizontal_default_edge_night;
		snackbarBgRes = R.drawable.ic_img_horizontal_error_edge_night;
		dialogBgRes = R.drawable.ic_img_horizontal_header_default_edge_night;
		menuBgRes = R.drawable.ic_img_horizontal_header_error_edge_night;
		listItemBgRes = R.drawable.ic_img_vertical_default_edge_night;
		gridItemBgRes = R.drawable.ic_img_vertical_error_edge_night;
		tagBgRes = R.drawable.ic_img_type_default_bg_night;
		switchOnRes = R.drawable.app_top_tab_focus_night_selector;
		switchOffRes = R.drawable.app_top_tab_unfocus_night_selector;
		checkboxRes = R.drawable.app_bottom_tab_unfocus_night_selector;
		radioRes = R.drawable.app_bottom_tab_focus_night_selector;
		progressRes = R.drawable.btn_style_1_night;
		seekThumbRes = R.drawable.btn_style_2_night;
		seekTrackRes = R.drawable.btn_style_4;
		ratingStarRes = R.drawable.btn_style_9_night;
		favoriteRes = R.drawable.ic_search_view_bg_night;
		primaryColorStates = resources.getColorStateList(R.color.primary_text_hot_night);
		// Night reuses one ColorStateList object for both primary and secondary. Changing one
		// changes the other.
		secondaryColorStates = primaryColorStates;
		keyLineRes = R.drawable.bg_bookshelf_head_title_more_night;
		keyLineAltRes = R.drawable.bg_bookshelf_head_title_more_p_night;
		keyLineHoverRes = R.drawable.bg_bookshelf_item_update_noedge_night;
		likeRes = R.drawable.bg_btn_style_0n_4p_selector;
		commentRes = R.drawable.bg_btn_style_1n_2p_night_selector;
		viewCountRes = R.drawable.bg_btn_style_2n_6p_night_selector;
		downloadStateRes = R.drawable.bg_btn_style_2n_8p_night_selector;
		updateStateRes = R.drawable.bg_btn_style_3n_2p_night_selector;
		readProgressRes = R.drawable.bg_btn_style_3n_9p_night_selector;
		unreadBadgeRes = R.drawable.bg_btn_style_5n_4p_night_selector;
		lockIconRes = R.drawable.bg_btn_style_5n_6p_night_selector;
		vipIconRes = R.drawable.bg_btn_style_7n_8p_night_selector;
		coinIconRes = R.drawable.bg_btn_style_8n_7p_night_selector;
		giftIconRes = R.drawable.bg_btn_style_10n_0p_night_selector;
		navBarBgRes = R.drawable.bg_btn_style_11n_12p_night_selector;
		statusBarBgRes = R.drawable.bg_btn_style_12n_11p_night_selector;
		titleBarBgRes = R.drawable.bg_btn_style_sn_sp_night_selector;
		bottomBarBgRes = R.drawable.bg_btn_style_cn_sp_night_selector;
		sideMenuBgRes = R.drawable.bg_btn_style_sn_cp_night_selector;
		textBtnTextColor1 = resources.getColor(R.color.text_btn_text_color_1);
		textBtnTextColor2 = resources.getColor(R.color.text_btn_text_color_2);
		textBtnTextColor3 = resources.getColor(R.color.text_btn_text_color_3);
		textBtnTextColor4 = resources.getColor(R.color.text_btn_text_color_4_night);
		textBtnTextColor5 = resources.getColor(R.color.text_btn_text_color_5);
		textBtnTextColor6 = resources.getColor(R.color.text_btn_text_color_6);
		textBtnTextColor7 = resources.getColor(R.color.text_btn_text_color_7);
		resCleanAllSearchHistoryStates = resources.getColorStateList(R.color.res_clean_all_search_history_night);
		nightToggleRes = R.drawable.color_drawable_text_name_night;
		nightToggleAltRes = R.drawable.color_drawable_comic_left_tab_night;
		// Must stay after the textBtnTextColor5 assignment above. Both download manager colors copy
		// its night value; moved earlier, they would take the previous theme's value.
		dlManagerGroupTextColor = textBtnTextColor5;
		dlManagerChildTextColor = textBtnTextColor5;
		primaryTextHoloColor = resources.getColor(R.color.primary_text_holo_night);
		textColorRedOrGray = resources.getColor(R.color.text_color_gray_selector);
		textColorRedSelectorStates = resources.getColorStateList(R.color.text_color_red_selector);
		textColorGraySelectorStates = resources.getColorStateList(R.color.text_color_gray_selector);
		// Night draws these colors from different base colors than day. Most list and weibo colors
		// share color7A8495.
		restoreButtonTextColor = colorBEBEBE;
		colorFFFFFFOrC8C8C8 = colorC8C8C8Alt;
		color323232OrC8C8C8 = colorC8C8C8Alt;
		titleColor = colorBEBEBE;
		listTextColor = colorE5E5E5;
		imageTitleColor = colorC8C8C8;
		listNameColor = color7A8495;
		listAuthorColor = color7A8495;
		listLabelColor = colorB32B2A;
		listContentColor = color7A8495;
		weiboNameColor = color7A8495;
		weiboSourceColor = color7A8495;
		weiboTextColor = color7A8495;
		mentionColor = colorFFFFFF;
		shelfTabDrawable = resources.getDrawable(R.drawable.bottom_tab_shelf_1);
		weiboTabDrawable = resources.getDrawable(R.drawable.bottom_tab_weibo_1);
		comicTabDrawable = resources.getDrawable(R.drawable.bottom_tab_comic_1);
		plazaTabDrawable = resources.getDrawable(R.drawable.bottom_tab_plaza_1);
		moreTabDrawable = resources.getDrawable(R.drawable.bottom_tab_more_1);
		shelfTabSelectedDrawable = resources.getDrawable(R.drawable.bottom_tab_shelf_1);
		weiboTabSelectedDrawable = resources.getDrawable(R.drawable.bottom_tab_weibo_1);
		comicTabSelectedDrawable = resources.getDrawable(R.drawable.bottom_tab_comic_1);
		plazaTabSelectedDrawable = resources.getDrawable(R.drawable.bottom_tab_plaza_1);
		moreTabSelectedDrawable = resources.getDrawable(R.drawable.bottom_tab_more_1);
		detailTipAscDrawable = resources.getDrawable(R.drawable.detail_tip_asc_night);
		detailTipDescDrawable = resources.getDrawable(R.drawable.detail_tip_desc_night);
		icComicStateRedDrawable = resources.getDrawable(R.drawable.ic_comic_state_red_night);
		icComicStateGrayDrawable = resources.getDrawable(R.drawable.ic_comic_state_gray_night);
		icChangeThemeDrawable = resources.getDrawable(R.drawable.ic_change_theme_night);
		// As in the day theme, this must be a layer-list or the cast throws.
		readerProgressDrawable = (LayerDrawable) resources.getDrawable(R.drawable.comic_detail_chapter_progressdrawable_night);
		readerPageStyleRes = R.style.dialog_style_night;
		readerStyleIconRes = R.drawable.bg_alertdialog_style_1_night;
		readerFontSizeRes = R.drawable.menu_play_selector_night;
		readerLineSpaceRes = R.drawable.menu_pause_selector_night;
		readerMarginRes = R.drawable.menu_screenlock_selector_night;
		readerParaSpaceRes = R.drawable.menu_screenfree_selector_night;
		readerIndentRes = R.drawable.menu_lighting_selector_night;
		readerAlignRes = R.drawable.menu_bottom_light_select_night;
		readerJustifyRes = R.drawable.menu_bottom_light_night;
		readerWeightRes = R.drawable.menu_share_selector_night;
		readerItalicRes = R.drawable.menu_setup_selector_night;
		readerUnderlineRes = R.drawable.menu_help_selector_night;
		unusedTextBtnTextColor6 = resources.getColor(R.color.text_btn_text_color_6);
		comicSeekBarDrawable = resources.getDrawable(R.drawable.comic_seek_bar_night);
		comicSeekThumbDrawable = resources.getDrawable(R.drawable.comic_seek_thumb_night);
		readerPanelIconRes = R.drawable.arrow_down_night;
		pullHintColor = color5A5A5A;
		readerPanelShadowRes = R.drawable.zishen_tab_select_night;
		readerPanelBorderRes = R.drawable.play_loading_text_night;
		readerPanelCloseRes = R.drawable.bg_about_layout_content_night;
		readerPanelOpenRes = R.drawable.ic_double_quotation_marks_l_night;
		readerPanelToggleRes = R.drawable.ic_double_quotation_marks_r_night;
		bgExpanderGroupSelectorDrawable = resources.getDrawable(R.drawable.bg_expander_group_selector_night);
		readerTopBarRes = R.drawable.dot_preview_point_night;
		readerBottomBarRes = R.drawable.dot_selected_night;
		readerSideBarRes = R.drawable.dot_none_night;
		readerSliderRes = R.drawable.webview_next_img_selector_night;
		readerSliderThumbRes = R.drawable.webview_prev_img_selector_night;
		readerSliderTrackRes = R.drawable.bg_write_comment_night;
		readerSliderFillRes = R.drawable.ic_rect_building_night;
		readerSliderBgRes = R.drawable.comic_download_error_night;
		readerTabRes = R.drawable.bg_comment_empty_night;
		readerTabSelectedRes = R.drawable.bg_comment_empty2_night;
		readerTabTextRes = R.drawable.bg_search_result_empty_night;
		readerTabIconRes = R.drawable.bookshelf_empty_image_night;
		readerTabBgRes = R.drawable.bookshelf_empty_text1_night;
		readerTabBorderRes = R.drawable.bookshelf_empty_text2_night;
		readerChapterRes = R.drawable.end_comment_text_night;
		readerChapterAltRes = R.drawable.ic_dlmanager_empty_night;
		readerChapterBgRes = R.drawable.recently_read_empty_img_night;
		readerChapterIconRes = R.drawable.detail_vote_red_night_selector;
		readerChapterTextRes = R.drawable.detail_vote_black_night_selector;
		readerChapterMarkRes = R.drawable.color_drawable_recommand_input_night;
		readerChapterCountRes = R.drawable.bg_btn_style_0n_1p_night_selector;
		dottedDividerRes = R.drawable.app_icon_share;
		saveIconRes = leftButtonIcon = R.drawable.dlmg_allstart_night;
		overviewDisabledIcon = R.drawable.menu_bottom_share_night;
		itemBackground = resources.getDrawable(R.drawable.list_selector_style_2_night);
		copyScreenNames();
	}

	/**
	 * Gives the screens' names the values of the fields they stand for; runs last in both apply
	 * methods, after those fields are set.
	 */
	private void copyScreenNames() {
		backIcon = backIconRes = closeIcon = rightButtonIcon = listIconRes;
		editIcon = gridIconRes;
		editDoneIcon = homeIconRes;
		forwardIcon = readerSliderRes;
		webBackIcon = readerSliderThumbRes;
		refreshIcon = shelfButtonIcon = settingsIconRes;
		sendIcon = writeButtonBg = dividerRes;
		shareButtonBg = shadowRes;
		autoPlayIcon = readerFontSizeRes;
		autoPlayOnIcon = readerLineSpaceRes;
		lockedIcon = readerMarginRes;
		unlockedIcon = readerParaSpaceRes;
		scaleIcon = readerIndentRes;
		settingIcon = readerItalicRes;
		overviewIcon = readerWeightRes;
		tucaoIcon = readerUnderlineRes;
		loadingIconRes = overlayColorRes;
		indicatorImage = readerPanelShadowRes;
		backButtonBackground = barButtonBg = progressRes;
		barButtonActiveBg = readProgressRes;
		buttonBackground = cancelButtonBackground = dialogButtonBackground = seekThumbRes;
		commentButtonBackground = commentButtonBg = commentRes;
		logoutBackgroundRes = giftIconRes;
		shelfAddButtonBackground = coinIconRes;
		updateButtonBackground = updateStateRes;
		itemBackgroundRes = viewCountRes;
		headerBackground = barBg = topPanelBg = searchLayoutBackground = secondaryIconRes;
		bottomBarBackground = bottomPanelBg = buttonBarBackground = tertiaryIconRes;
		pageBackground = pageBg = primaryIconRes;
		popupBg = highlightColorRes;
		lineDividerRes = dividerColorRes;
		groupDividerRes = accentColorRes;
		dividerBg = countBackground = textHintColorRes;
		scrollbarThumb = textPrimaryColorRes;
		selectedItemBg = selectedTabBackground = switchOnRes;
		normalItemBg = unselectedTabBackground = switchOffRes;
		tabBarBackground = searchIconRes;
		tagPanelBackground = titleBarBgRes;
		searchInputBackground = favoriteRes;
		badgeBackgroundRes = badgeRes;
		tipCollapsedBg = keyLineRes;
		tipExpandedBg = keyLineAltRes;
		ticketCountBackground = cardShadowRes;
		shelfUpdateIcon = keyLineHoverRes;
		shelfTitleBackground = nightToggleRes;
		summaryItemBackground = nightToggleAltRes;
		shareIconLeft = readerPanelOpenRes;
		shareIconRight = readerPanelToggleRes;
		updateImage1 = readerTabIconRes;
		updateImage2 = readerTabBgRes;
		updateImage3 = readerTabBorderRes;
		messageFooterImageRes = readerTabSelectedRes;
		dialogTheme = dialogStyle = readerPageStyleRes;
		textColor = listTextColor;
		titleTextColor = hintTextColor = titleColor;
		inputTextColor = weiboSourceColor;
		buttonTextColor = cancelButtonTextColor = textBtnTextColor1;
		updateButtonTextColor = textBtnTextColor3;
		logoutTextColor = textBtnTextColor2;
		shelfTitleTextColor = imageTitleColor;
		selectedItemTextColor = textBtnTextColor4;
		normalItemTextColor = textBtnTextColor5;
		secondaryTextColor = resCleanAllSearchHistoryStates;
		shareIcon = appTitleShareDrawable;
		monthlyTicketIcon = appTitleMonthDrawable;
		urgeTicketIcon = appTitleUpdateDrawable;
		skinIconDrawable = icChangeThemeDrawable;
		updateButtonTopDrawable = comicTabDrawable;
	}

}
