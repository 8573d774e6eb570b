/*
 * Holds one shared set of theme-dependent resource ids, loaded drawables and resolved colors for
 * the day or night look. The constructor resolves the base colors, then applies the mode stored in
 * preferences. applyDayTheme and applyNightTheme each persist their mode, reassign the themed
 * fields and end with copyScreenNames, which copies them into the names the screens read. Screens
 * read the public fields directly, so a value read before a mode change keeps the old theme until
 * it is read again.
 */
package com.torsavel.vcomic.util;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;

import com.torsavel.common.PrefsUtil;
import com.torsavel.vcomic.R;

public class ThemeResources {

	/**
	 * Created on the first getInstance call and kept in this static field, so every caller reads
	 * and changes the same fields.
	 */
	private static ThemeResources instance;

	/**
	 * Fields ending in Res hold ids only; the apply methods load nothing for them, and whoever
	 * uses an id resolves it.
	 */
	public int bgAppBgRepeatRes;
	public int appTitleBgRes;
	public int appBottomBgRes;
	public int checkboxStyle1SelectorRes;
	public int colorDrawableTabItemRes;
	public int icDlManagerTabBgRes;
	/**
	 * The Drawable fields, by contrast, are loaded with getDrawable inside each apply call and
	 * replaced on every later call, so a view handed the earlier object keeps the earlier theme's
	 * image.
	 */
	public Drawable icDlManagerTabIngFocusDrawable;
	public Drawable icDlManagerTabIngUnfocusDrawable;
	public Drawable icDlManagerTabEdFocusDrawable;
	public Drawable icDlManagerTabEdUnfocusDrawable;
	public int icDlManagerProgressBgRes;
	public Drawable dlmgAllstartDrawable;
	public Drawable dlmgAllpauseDrawable;
	public int appTitleBackRes;
	public int icStateRubishCloseRes;
	public int icStateRubishOpenRes;
	public int icStateSearchRes;
	public int icStateUpdateRes;
	public int appTitleWriteCommentRes;
	public int appTitleShareRes;
	public int downloadItemStateFailedRes;
	public int downloadItemStateWaitRes;
	public int downloadItemStatePauseRes;
	public int downloadItemStateIdleRes;
	public int downloadItemStateDownloadingRes;
	public int downloadItemStateNoneRes;
	public int icStateComicCommNumRes;
	public int detailImageDefaultRes;
	public int icVoteNumberRes;
	public Drawable appTitleShareDrawable;
	public Drawable appTitleMonthDrawable;
	public Drawable appTitleUpdateDrawable;
	public Drawable icStateCommNumDrawable;
	public Drawable icStateRepoNumDrawable;
	public Drawable icHorizontalDividingLine2Drawable;
	public int icClickMeRes;
	public int scrollbarHandleVerticalRes;
	public int bgListSelectorStyle2Res;
	public int icVerticalDividingLineRes;
	public int icHorizontalDividingLineRes;
	public int icHorizontalDividingLine2Res;
	public int popShelfRecentChoiseRes;
	public int replylistLinearBackgroundRes;
	public int icItemPreRes;
	public int icItemNextRes;
	public int icGifSelectorRes;
	public int weiboImageLoadingRes;
	public int weiboImageFailRes;
	public int chatPicLoadingGrayRes;
	public int icImgHorizontalDefaultEdgeRes;
	public int icImgHorizontalErrorEdgeRes;
	public int icImgHorizontalHeaderDefaultEdgeRes;
	public int icImgHorizontalHeaderErrorEdgeRes;
	public int icImgVerticalDefaultEdgeRes;
	public int icImgVerticalErrorEdgeRes;
	public int icImgTypeDefaultBgRes;
	public int appTopTabFocusSelectorRes;
	public int appTopTabUnfocusSelectorRes;
	public int appBottomTabUnfocusSelectorRes;
	public int appBottomTabFocusSelectorRes;
	public int btnStyle1Res;
	public int btnStyle2Res;
	public int btnStyle4Res;
	public int btnStyle9Res;
	public int icSearchViewBgRes;
	/**
	 * Night makes secondaryColorStates the very same object as primaryColorStates, while day loads
	 * a separate red selector list for it.
	 */
	public ColorStateList primaryColorStates;
	public ColorStateList secondaryColorStates;
	public int bgBookshelfHeadTitleMoreRes;
	public int bgBookshelfHeadTitleMorePRes;
	public int bgBookshelfItemUpdateNoedgeRes;
	public int bgBtnStyle0n4pSelectorRes;
	public int bgBtnStyle1n2pSelectorRes;
	public int bgBtnStyle2n6pSelectorRes;
	public int bgBtnStyle2n8pSelectorRes;
	public int bgBtnStyle3n2pSelectorRes;
	public int bgBtnStyle3n9pSelectorRes;
	public int bgBtnStyle5n4pSelectorRes;
	public int bgBtnStyle5n6pSelectorRes;
	public int bgBtnStyle7n8pSelectorRes;
	public int bgBtnStyle8n7pSelectorRes;
	public int bgBtnStyle10n0pSelectorRes;
	public int bgBtnStyle11n12pSelectorRes;
	public int bgBtnStyle12n11pSelectorRes;
	public int bgBtnStyleSnSpSelectorRes;
	public int bgBtnStyleCnSpSelectorRes;
	public int bgBtnStyleSnCpSelectorRes;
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
	/**
	 * The ColorStateList fields keep the whole selector with its per-state colors; compare
	 * textColorRedOrGray, which keeps a single color taken from a selector.
	 */
	public ColorStateList resCleanAllSearchHistoryStates;
	public int colorDrawableTextNameRes;
	public int colorDrawableComicLeftTabRes;
	public int dlManagerGroupTextColor;
	public int dlManagerChildTextColor;
	public int primaryTextHoloColor;
	/**
	 * Resolved from the red selector in day and the gray selector at night; getColor on a selector
	 * resource yields that selector's default color only.
	 */
	public int textColorRedOrGray;
	public ColorStateList textColorRedSelectorStates;
	public ColorStateList textColorGraySelectorStates;
	public int restoreButtonTextColor;
	/**
	 * The two alternatives in each name are the day and night base colors it is copied from, e.g.
	 * colorFFFFFF in day and colorC8C8C8Alt at night.
	 */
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
	/**
	 * Both themes cast the loaded drawable to LayerDrawable, so each resource used here must be a
	 * layer list or the apply method throws ClassCastException.
	 */
	public LayerDrawable readerProgressDrawable;
	/**
	 * Holds a style id, not a drawable id; copyScreenNames hands it on to dialogTheme and
	 * dialogStyle.
	 */
	public int dialogStyleRes;
	public int bgAlertdialogStyle1Res;
	public int menuPlaySelectorRes;
	public int menuPauseSelectorRes;
	public int menuScreenlockSelectorRes;
	public int menuScreenfreeSelectorRes;
	public int menuLightingSelectorRes;
	public int menuBottomLightSelectRes;
	public int menuBottomLightRes;
	public int menuShareSelectorRes;
	public int menuSetupSelectorRes;
	public int menuHelpSelectorRes;
	/**
	 * Despite its Res ending, this holds a resolved color from getColor, the text_btn_text_color_6
	 * value in both themes, not an id.
	 */
	public int readerHighlightColorRes;
	public Drawable comicSeekBarDrawable;
	public Drawable comicSeekThumbDrawable;
	public int arrowDownRes;
	/**
	 * Set to the same base color, color5A5A5A, in both themes.
	 */
	public int pullHintColor;
	public int zishenTabSelectRes;
	public int playLoadingTextRes;
	public int bgAboutLayoutContentRes;
	public int icDoubleQuotationMarksLRes;
	public int icDoubleQuotationMarksRRes;
	public Drawable bgExpanderGroupSelectorDrawable;
	public int dotPreviewPointRes;
	public int dotSelectedRes;
	public int dotNoneRes;
	public int webviewNextImgSelectorRes;
	public int webviewPrevImgSelectorRes;
	public int bgWriteCommentRes;
	public int icRectBuildingRes;
	public int comicDownloadErrorRes;
	public int bgCommentEmptyRes;
	public int bgCommentEmpty2Res;
	public int bgSearchResultEmptyRes;
	public int bookshelfEmptyImageRes;
	public int bookshelfEmptyText1Res;
	public int bookshelfEmptyText2Res;
	public int endCommentTextRes;
	public int icDlmanagerEmptyRes;
	public int recentlyReadEmptyImgRes;
	public int detailVoteRedSelectorRes;
	public int detailVoteBlackSelectorRes;
	public int colorDrawableRecommandInputRes;
	public int bgBtnStyle0n1pSelectorRes;
	/**
	 * Day assigns the drawable named with a night suffix and night the one without, the reverse of
	 * most fields here.
	 */
	public int appIconShareRes;
	/**
	 * The names the screens use. Most stand for a resource held above under another name and are
	 * copied from it by copyScreenNames; saveIconRes, overviewDisabledIcon and itemBackground are
	 * loaded by the apply methods, and leftButtonIcon copies saveIconRes. textColor and the other
	 * *Color fields are resolved colors.
	 */
	public int backIcon, backIconRes, closeIcon, editIcon, editDoneIcon, forwardIcon, webBackIcon;
	/**
	 * saveIconRes is assigned together with leftButtonIcon in each apply method, so both hold the
	 * same id after either call.
	 */
	public int refreshIcon, shelfButtonIcon, sendIcon, writeButtonBg, shareButtonBg, saveIconRes;
	public int autoPlayIcon, autoPlayOnIcon, lockedIcon, unlockedIcon, scaleIcon, settingIcon;
	/**
	 * overviewDisabledIcon is loaded directly by the apply methods from menu_bottom_share or its
	 * night variant, not copied from a field above.
	 */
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
	/**
	 * A ColorStateList rather than a color int: copyScreenNames makes it the
	 * resCleanAllSearchHistoryStates object itself.
	 */
	public ColorStateList secondaryTextColor;
	public Drawable shareIcon, monthlyTicketIcon, urgeTicketIcon, skinIconDrawable;
	/**
	 * itemBackground is a loaded list-selector Drawable and is unrelated to the int
	 * itemBackgroundRes, which copyScreenNames takes from bgBtnStyle2n6pSelectorRes.
	 */
	public Drawable updateButtonTopDrawable, itemBackground;

	/** Theme mode */
	private ThemeMode mode = ThemeMode.DAYTIME;
	/**
	 * The context passed to the first getInstance call; it supplies the resources and the day-mode
	 * preference for as long as the instance lives.
	 */
	private Context context;
	/**
	 * Fetched once in the constructor and used by every later getColor, getColorStateList and
	 * getDrawable call in both apply methods.
	 */
	private Resources resources;

	/** Base colors shared by both themes */
	public int color323232;
	/**
	 * Each base color is resolved once in the constructor and never reassigned, so the apply
	 * methods can copy from them on every switch.
	 */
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
	/**
	 * Read from the same color resource as colorC8C8C8, so the two hold equal values; night copies
	 * this one into the Or fields.
	 */
	public int colorC8C8C8Alt;

	/**
	 * The base colors must be resolved before an apply method runs, because the apply methods copy
	 * them into the themed color fields; in the other order those fields would be copied while
	 * still 0.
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
		// The chosen apply method writes the same preference back, so the stored mode and the
		// loaded fields agree from the start.
		if (PrefsUtil.isDayMode(context)) {
			applyDayTheme();
		} else {
			applyNightTheme();
		}
	}

	/**
	 * Later calls ignore their context argument and return the existing instance, so its resources
	 * and preferences always come from the first caller's context.
	 */
	public static ThemeResources getInstance(Context context) {
		if (instance == null) {
			instance = new ThemeResources(context);
		}
		return instance;
	}

	/**
	 * Ordinals follow ThemeMode's declaration order: DAYTIME gives 0 and NIGHT gives 1.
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
	 * Only ordinals 0 and 1 act. Example: setModeOrdinal(1) loads the night theme, while
	 * setModeOrdinal(5) leaves the mode, the preference and every field unchanged.
	 */
	public void setModeOrdinal(int ordinal) {
		if (ordinal == ThemeMode.DAYTIME.ordinal())
			setMode(ThemeMode.DAYTIME);
		else if (ordinal == ThemeMode.NIGHT.ordinal())
			setMode(ThemeMode.NIGHT);
	}

	/**
	 * Any value other than DAYTIME, null included, takes the night branch; the apply method then
	 * sets mode again and persists it, so the assignment above is overwritten.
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
	 * Reads the current mode and applies the other one; the mode field and the stored preference
	 * change only inside the apply method that runs.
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
		// Persisting first means an instance built later by the constructor starts in daytime
		// again.
		PrefsUtil.setDayMode(context, true);
		mode = ThemeMode.DAYTIME;
		// From here each field receives its day value: int fields get ids and Drawable fields get
		// objects loaded now.
		bgAppBgRepeatRes = R.drawable.bg_app_bg_repeat;
		appTitleBgRes = R.drawable.app_title_bg;
		appBottomBgRes = R.drawable.app_bottom_bg;
		checkboxStyle1SelectorRes = R.drawable.checkbox_style_1_selector;
		colorDrawableTabItemRes = R.drawable.color_drawable_tab_item;
		icDlManagerTabBgRes = R.drawable.ic_dl_manager_tab_bg;
		icDlManagerTabIngFocusDrawable = resources.getDrawable(R.drawable.ic_dl_manager_tab_ing_focus);
		icDlManagerTabIngUnfocusDrawable = resources.getDrawable(R.drawable.ic_dl_manager_tab_ing_unfocus);
		icDlManagerTabEdFocusDrawable = resources.getDrawable(R.drawable.ic_dl_manager_tab_ed_focus);
		icDlManagerTabEdUnfocusDrawable = resources.getDrawable(R.drawable.ic_dl_manager_tab_ed_unfocus);
		icDlManagerProgressBgRes = R.drawable.ic_dl_manager_progress_bg;
		dlmgAllstartDrawable = resources.getDrawable(R.drawable.dlmg_allstart);
		dlmgAllpauseDrawable = resources.getDrawable(R.drawable.dlmg_allpause);
		appTitleBackRes = R.drawable.app_title_back;
		icStateRubishCloseRes = R.drawable.ic_state_rubish_close;
		icStateRubishOpenRes = R.drawable.ic_state_rubish_open;
		icStateSearchRes = R.drawable.ic_state_search;
		icStateUpdateRes = R.drawable.ic_state_update;
		appTitleWriteCommentRes = R.drawable.app_title_write_comment;
		appTitleShareRes = R.drawable.app_title_share;
		downloadItemStateFailedRes = R.drawable.download_item_state_failed;
		downloadItemStateWaitRes = R.drawable.download_item_state_wait;
		downloadItemStatePauseRes = R.drawable.download_item_state_pause;
		downloadItemStateIdleRes = R.drawable.download_item_state_idle;
		downloadItemStateDownloadingRes = R.drawable.download_item_state_downloading;
		downloadItemStateNoneRes = R.drawable.download_item_state_none;
		icStateComicCommNumRes = R.drawable.ic_state_comic_comm_num;
		detailImageDefaultRes = R.drawable.detail_image_default;
		icVoteNumberRes = R.drawable.ic_vote_number;
		appTitleShareDrawable = resources.getDrawable(R.drawable.app_title_share);
		appTitleMonthDrawable = resources.getDrawable(R.drawable.app_title_month);
		appTitleUpdateDrawable = resources.getDrawable(R.drawable.app_title_update);
		icStateCommNumDrawable = resources.getDrawable(R.drawable.ic_state_comm_num);
		icStateRepoNumDrawable = resources.getDrawable(R.drawable.ic_state_repo_num);
		icHorizontalDividingLine2Drawable = resources.getDrawable(R.drawable.ic_horizontal_dividing_line_2);
		icClickMeRes = R.drawable.ic_click_me;
		scrollbarHandleVerticalRes = R.drawable.scrollbar_handle_vertical;
		bgListSelectorStyle2Res = R.drawable.bg_list_selector_style_2;
		icVerticalDividingLineRes = R.drawable.ic_vertical_dividing_line;
		icHorizontalDividingLineRes = R.drawable.ic_horizontal_dividing_line;
		icHorizontalDividingLine2Res = R.drawable.ic_horizontal_dividing_line_2;
		popShelfRecentChoiseRes = R.drawable.pop_shelf_recent_choise;
		replylistLinearBackgroundRes = R.drawable.replylist_linear_background;
		icItemPreRes = R.drawable.ic_item_pre;
		icItemNextRes = R.drawable.ic_item_next;
		icGifSelectorRes = R.drawable.ic_gif_selector;
		// The loading and failure images share one drawable; night does the same with its own
		// variant.
		weiboImageLoadingRes = R.drawable.bg_weibo_image_default;
		weiboImageFailRes = R.drawable.bg_weibo_image_default;
		chatPicLoadingGrayRes = R.drawable.chat_pic_loading_gray;
		chatPicLoadingGrayRes = R.drawable.chat_pic_loading_gray;
		icImgHorizontalDefaultEdgeRes = R.drawable.ic_img_horizontal_default_edge;
		icImgHorizontalErrorEdgeRes = R.drawable.ic_img_horizontal_error_edge;
		icImgHorizontalHeaderDefaultEdgeRes = R.drawable.ic_img_horizontal_header_default_edge;
		icImgHorizontalHeaderErrorEdgeRes = R.drawable.ic_img_horizontal_header_error_edge;
		icImgVerticalDefaultEdgeRes = R.drawable.ic_img_vertical_default_edge;
		icImgVerticalErrorEdgeRes = R.drawable.ic_img_vertical_error_edge;
		icImgTypeDefaultBgRes = R.drawable.ic_img_type_default_bg;
		appTopTabFocusSelectorRes = R.drawable.app_top_tab_focus_selector;
		appTopTabUnfocusSelectorRes = R.drawable.app_top_tab_unfocus_selector;
		appBottomTabUnfocusSelectorRes = R.drawable.app_bottom_tab_unfocus_selector;
		appBottomTabFocusSelectorRes = R.drawable.app_bottom_tab_focus_selector;
		btnStyle1Res = R.drawable.btn_style_1;
		btnStyle2Res = R.drawable.btn_style_2;
		btnStyle4Res = R.drawable.btn_style_4;
		btnStyle9Res = R.drawable.btn_style_9;
		icSearchViewBgRes = R.drawable.ic_search_view_bg;
		// Day loads two different lists here, the hot-light text list and the red selector list.
		primaryColorStates = resources.getColorStateList(R.color.primary_text_hot_light);
		secondaryColorStates = resources.getColorStateList(R.color.text_color_red_selector);
		bgBookshelfHeadTitleMoreRes = R.drawable.bg_bookshelf_head_title_more;
		bgBookshelfHeadTitleMorePRes = R.drawable.bg_bookshelf_head_title_more_p;
		bgBookshelfItemUpdateNoedgeRes = R.drawable.bg_bookshelf_item_update_noedge;
		bgBtnStyle0n4pSelectorRes = R.drawable.bg_btn_style_0n_4p_selector;
		bgBtnStyle1n2pSelectorRes = R.drawable.bg_btn_style_1n_2p_selector;
		bgBtnStyle2n6pSelectorRes = R.drawable.bg_btn_style_2n_6p_selector;
		bgBtnStyle2n8pSelectorRes = R.drawable.bg_btn_style_2n_8p_selector;
		bgBtnStyle3n2pSelectorRes = R.drawable.bg_btn_style_3n_2p_selector;
		bgBtnStyle3n9pSelectorRes = R.drawable.bg_btn_style_3n_9p_selector;
		bgBtnStyle5n4pSelectorRes = R.drawable.bg_btn_style_5n_4p_selector;
		bgBtnStyle5n6pSelectorRes = R.drawable.bg_btn_style_5n_6p_selector;
		bgBtnStyle7n8pSelectorRes = R.drawable.bg_btn_style_7n_8p_selector;
		bgBtnStyle8n7pSelectorRes = R.drawable.bg_btn_style_8n_7p_selector;
		bgBtnStyle10n0pSelectorRes = R.drawable.bg_btn_style_10n_0p_selector;
		bgBtnStyle11n12pSelectorRes = R.drawable.bg_btn_style_11n_12p_selector;
		bgBtnStyle12n11pSelectorRes = R.drawable.bg_btn_style_12n_11p_selector;
		bgBtnStyleSnSpSelectorRes = R.drawable.bg_btn_style_sn_sp_selector;
		bgBtnStyleCnSpSelectorRes = R.drawable.bg_btn_style_cn_sp_selector;
		bgBtnStyleSnCpSelectorRes = R.drawable.bg_btn_style_sn_cp_selector;
		// Resolved color values, not ids. Night resolves the same resources for all of these
		// except textBtnTextColor4, so only that one differs between themes.
		textBtnTextColor1 = resources.getColor(R.color.text_btn_text_color_1);
		textBtnTextColor2 = resources.getColor(R.color.text_btn_text_color_2);
		textBtnTextColor3 = resources.getColor(R.color.text_btn_text_color_3);
		textBtnTextColor4 = resources.getColor(R.color.text_btn_text_color_4);
		textBtnTextColor5 = resources.getColor(R.color.text_btn_text_color_5);
		textBtnTextColor6 = resources.getColor(R.color.text_btn_text_color_6);
		textBtnTextColor7 = resources.getColor(R.color.text_btn_text_color_7);
		resCleanAllSearchHistoryStates = resources.getColorStateList(R.color.res_clean_all_search_history);
		colorDrawableTextNameRes = R.drawable.color_drawable_text_name;
		colorDrawableComicLeftTabRes = R.drawable.color_drawable_comic_left_tab;
		dlManagerGroupTextColor = resources.getColor(R.color.text_dl_manager_group_item);
		dlManagerChildTextColor = resources.getColor(R.color.text_dl_manager_child_item);
		primaryTextHoloColor = resources.getColor(R.color.primary_text_holo_light);
		// Takes the default color of the red selector; night takes the gray one instead.
		textColorRedOrGray = resources.getColor(R.color.text_color_red_selector);
		textColorRedSelectorStates = resources.getColorStateList(R.color.text_color_red_selector);
		textColorGraySelectorStates = resources.getColorStateList(R.color.text_color_gray_selector);
		// These colors are copied from the base colors resolved in the constructor rather than
		// looked up again, so no resource call happens for them on a switch.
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
		// Day loads separate normal and selected tab icons, from the _n and _p resources
		// respectively.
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
		// Same cast as night; the day progress resource must also be a layer list.
		readerProgressDrawable = (LayerDrawable) resources.getDrawable(R.drawable.comic_detail_chapter_progressdrawable);
		dialogStyleRes = R.style.dialog_style_day;
		bgAlertdialogStyle1Res = R.drawable.bg_alertdialog_style_1;
		menuPlaySelectorRes = R.drawable.menu_play_selector;
		menuPauseSelectorRes = R.drawable.menu_pause_selector;
		menuScreenlockSelectorRes = R.drawable.menu_screenlock_selector;
		menuScreenfreeSelectorRes = R.drawable.menu_screenfree_selector;
		menuLightingSelectorRes = R.drawable.menu_lighting_selector;
		menuBottomLightSelectRes = R.drawable.menu_bottom_light_select;
		menuBottomLightRes = R.drawable.menu_bottom_light;
		menuShareSelectorRes = R.drawable.menu_share_selector;
		menuSetupSelectorRes = R.drawable.menu_setup_selector;
		menuHelpSelectorRes = R.drawable.menu_help_selector;
		// Stores a color value, not an id, and the same resource as at night.
		readerHighlightColorRes = resources.getColor(R.color.text_btn_text_color_6);
		comicSeekBarDrawable = resources.getDrawable(R.drawable.comic_seek_bar);
		comicSeekThumbDrawable = resources.getDrawable(R.drawable.comic_seek_thumb);
		arrowDownRes = R.drawable.arrow_down;
		pullHintColor = color5A5A5A;
		zishenTabSelectRes = R.drawable.zishen_tab_select;
		playLoadingTextRes = R.drawable.play_loading_text;
		bgAboutLayoutContentRes = R.drawable.bg_about_layout_content;
		icDoubleQuotationMarksLRes = R.drawable.ic_double_quotation_marks_l;
		icDoubleQuotationMarksRRes = R.drawable.ic_double_quotation_marks_r;
		bgExpanderGroupSelectorDrawable = resources.getDrawable(R.drawable.bg_expander_group_selector);
		dotPreviewPointRes = R.drawable.dot_preview_point;
		dotSelectedRes = R.drawable.dot_selected;
		dotNoneRes = R.drawable.dot_none;
		webviewNextImgSelectorRes = R.drawable.webview_next_img_selector;
		webviewPrevImgSelectorRes = R.drawable.webview_prev_img_selector;
		bgWriteCommentRes = R.drawable.bg_write_comment;
		icRectBuildingRes = R.drawable.ic_rect_building;
		comicDownloadErrorRes = R.drawable.comic_download_error;
		bgCommentEmptyRes = R.drawable.bg_comment_empty;
		bgCommentEmpty2Res = R.drawable.bg_comment_empty2;
		bgSearchResultEmptyRes = R.drawable.bg_search_result_empty;
		bookshelfEmptyImageRes = R.drawable.bookshelf_empty_image;
		bookshelfEmptyText1Res = R.drawable.bookshelf_empty_text1;
		bookshelfEmptyText2Res = R.drawable.bookshelf_empty_text2;
		endCommentTextRes = R.drawable.end_comment_text;
		icDlmanagerEmptyRes = R.drawable.ic_dlmanager_empty;
		recentlyReadEmptyImgRes = R.drawable.recently_read_empty_img;
		detailVoteRedSelectorRes = R.drawable.detail_vote_red_selector;
		detailVoteBlackSelectorRes = R.drawable.detail_vote_black_selector;
		colorDrawableRecommandInputRes = R.drawable.color_drawable_recommand_input;
		bgBtnStyle0n1pSelectorRes = R.drawable.bg_btn_style_0n_1p_selector;
		appIconShareRes = R.drawable.app_icon_share_night;
		// Chained assignment: leftButtonIcon gets the id first and saveIconRes takes the same
		// value.
		saveIconRes = leftButtonIcon = R.drawable.dlmg_allstart;
		overviewDisabledIcon = R.drawable.menu_bottom_share;
		itemBackground = resources.getDrawable(R.drawable.list_selector_style_2);
		// Must run last, so every alias copies the day value just assigned; called earlier, the
		// aliases would keep the previous theme's values.
		copyScreenNames();
	}

	/**
	 * Stores the night mode and loads its resources.
	 */
	public void applyNightTheme() {
		// Writes false, so the next construction restores night; the fields below follow the same
		// order as in day, with night resources and night base colors.
		PrefsUtil.setDayMode(context, false);
		mode = ThemeMode.NIGHT;
		bgAppBgRepeatRes = R.drawable.bg_app_bg_repeat_night;
		appTitleBgRes = R.drawable.app_title_bg_night;
		appBottomBgRes = R.drawable.app_bottom_bg_night;
		checkboxStyle1SelectorRes = R.drawable.checkbox_style_1_selector_night;
		colorDrawableTabItemRes = R.drawable.color_drawable_tab_item_night;
		icDlManagerTabBgRes = R.drawable.ic_dl_manager_tab_bg_night;
		icDlManagerTabIngFocusDrawable = resources.getDrawable(R.drawable.ic_dl_manager_tab_ing_focus_night);
		icDlManagerTabIngUnfocusDrawable = resources.getDrawable(R.drawable.ic_dl_manager_tab_ing_unfocus_night);
		icDlManagerTabEdFocusDrawable = resources.getDrawable(R.drawable.ic_dl_manager_tab_ed_focus_night);
		icDlManagerTabEdUnfocusDrawable = resources.getDrawable(R.drawable.ic_dl_manager_tab_ed_unfocus_night);
		icDlManagerProgressBgRes = R.drawable.ic_dl_manager_progress_bg_night;
		dlmgAllstartDrawable = resources.getDrawable(R.drawable.dlmg_allstart_night);
		dlmgAllpauseDrawable = resources.getDrawable(R.drawable.dlmg_allpause_night);
		appTitleBackRes = R.drawable.app_title_back_night;
		icStateRubishCloseRes = R.drawable.ic_state_rubish_close_night;
		icStateRubishOpenRes = R.drawable.ic_state_rubish_open_night;
		icStateSearchRes = R.drawable.ic_state_search_night;
		icStateUpdateRes = R.drawable.ic_state_update_night;
		appTitleWriteCommentRes = R.drawable.app_title_write_comment_night;
		appTitleShareRes = R.drawable.app_title_share_night;
		downloadItemStateFailedRes = R.drawable.download_item_state_failed_night;
		downloadItemStateWaitRes = R.drawable.download_item_state_wait_night;
		downloadItemStatePauseRes = R.drawable.download_item_state_pause_night;
		downloadItemStateIdleRes = R.drawable.download_item_state_idle_night;
		downloadItemStateDownloadingRes = R.drawable.download_item_state_downloading_night;
		downloadItemStateNoneRes = R.drawable.download_item_state_none_night;
		icStateComicCommNumRes = R.drawable.ic_state_comic_comm_num_night;
		detailImageDefaultRes = R.drawable.detail_image_default_night;
		icVoteNumberRes = R.drawable.ic_vote_number_night;
		appTitleShareDrawable = resources.getDrawable(R.drawable.app_title_share_night);
		appTitleMonthDrawable = resources.getDrawable(R.drawable.app_title_month_night);
		appTitleUpdateDrawable = resources.getDrawable(R.drawable.app_title_update_night);
		icStateCommNumDrawable = resources.getDrawable(R.drawable.ic_state_comm_num_night);
		icStateRepoNumDrawable = resources.getDrawable(R.drawable.ic_state_repo_num_night);
		icHorizontalDividingLine2Drawable = resources.getDrawable(R.drawable.ic_horizontal_dividing_line_2_night);
		icClickMeRes = R.drawable.ic_click_me_night;
		scrollbarHandleVerticalRes = R.drawable.scrollbar_handle_vertical_night;
		bgListSelectorStyle2Res = R.drawable.bg_list_selector_style_2_night;
		icVerticalDividingLineRes = R.drawable.ic_vertical_dividing_line_night;
		// Some night fields keep the day resource unchanged: this divider, icGifSelectorRes,
		// chatPicLoadingGrayRes, btnStyle4Res and bgBtnStyle0n4pSelectorRes.
		icHorizontalDividingLineRes = R.drawable.ic_horizontal_dividing_line;
		icHorizontalDividingLine2Res = R.drawable.ic_horizontal_dividing_line_2_night;
		popShelfRecentChoiseRes = R.drawable.pop_shelf_recent_choise_night;
		replylistLinearBackgroundRes = R.drawable.replylist_linear_background_night;
		icItemPreRes = R.drawable.ic_item_pre_night;
		icItemNextRes = R.drawable.ic_item_next_night;
		icGifSelectorRes = R.drawable.ic_gif_selector;
		weiboImageLoadingRes = R.drawable.bg_weibo_image_default_night;
		weiboImageFailRes = R.drawable.bg_weibo_image_default_night;
		chatPicLoadingGrayRes = R.drawable.chat_pic_loading_gray;
		chatPicLoadingGrayRes = R.drawable.chat_pic_loading_gray;
		icImgHorizontalDefaultEdgeRes = R.drawable.ic_img_horizontal_default_edge_night;
		icImgHorizontalErrorEdgeRes = R.drawable.ic_img_horizontal_error_edge_night;
		icImgHorizontalHeaderDefaultEdgeRes = R.drawable.ic_img_horizontal_header_default_edge_night;
		icImgHorizontalHeaderErrorEdgeRes = R.drawable.ic_img_horizontal_header_error_edge_night;
		icImgVerticalDefaultEdgeRes = R.drawable.ic_img_vertical_default_edge_night;
		icImgVerticalErrorEdgeRes = R.drawable.ic_img_vertical_error_edge_night;
		icImgTypeDefaultBgRes = R.drawable.ic_img_type_default_bg_night;
		appTopTabFocusSelectorRes = R.drawable.app_top_tab_focus_night_selector;
		appTopTabUnfocusSelectorRes = R.drawable.app_top_tab_unfocus_night_selector;
		appBottomTabUnfocusSelectorRes = R.drawable.app_bottom_tab_unfocus_night_selector;
		appBottomTabFocusSelectorRes = R.drawable.app_bottom_tab_focus_night_selector;
		btnStyle1Res = R.drawable.btn_style_1_night;
		btnStyle2Res = R.drawable.btn_style_2_night;
		btnStyle4Res = R.drawable.btn_style_4;
		btnStyle9Res = R.drawable.btn_style_9_night;
		icSearchViewBgRes = R.drawable.ic_search_view_bg_night;
		primaryColorStates = resources.getColorStateList(R.color.primary_text_hot_night);
		// Reuses the primary list object, so at night secondary text follows the primary hot-night
		// selector.
		secondaryColorStates = primaryColorStates;
		bgBookshelfHeadTitleMoreRes = R.drawable.bg_bookshelf_head_title_more_night;
		bgBookshelfHeadTitleMorePRes = R.drawable.bg_bookshelf_head_title_more_p_night;
		bgBookshelfItemUpdateNoedgeRes = R.drawable.bg_bookshelf_item_update_noedge_night;
		bgBtnStyle0n4pSelectorRes = R.drawable.bg_btn_style_0n_4p_selector;
		bgBtnStyle1n2pSelectorRes = R.drawable.bg_btn_style_1n_2p_night_selector;
		bgBtnStyle2n6pSelectorRes = R.drawable.bg_btn_style_2n_6p_night_selector;
		bgBtnStyle2n8pSelectorRes = R.drawable.bg_btn_style_2n_8p_night_selector;
		bgBtnStyle3n2pSelectorRes = R.drawable.bg_btn_style_3n_2p_night_selector;
		bgBtnStyle3n9pSelectorRes = R.drawable.bg_btn_style_3n_9p_night_selector;
		bgBtnStyle5n4pSelectorRes = R.drawable.bg_btn_style_5n_4p_night_selector;
		bgBtnStyle5n6pSelectorRes = R.drawable.bg_btn_style_5n_6p_night_selector;
		bgBtnStyle7n8pSelectorRes = R.drawable.bg_btn_style_7n_8p_night_selector;
		bgBtnStyle8n7pSelectorRes = R.drawable.bg_btn_style_8n_7p_night_selector;
		bgBtnStyle10n0pSelectorRes = R.drawable.bg_btn_style_10n_0p_night_selector;
		bgBtnStyle11n12pSelectorRes = R.drawable.bg_btn_style_11n_12p_night_selector;
		bgBtnStyle12n11pSelectorRes = R.drawable.bg_btn_style_12n_11p_night_selector;
		bgBtnStyleSnSpSelectorRes = R.drawable.bg_btn_style_sn_sp_night_selector;
		bgBtnStyleCnSpSelectorRes = R.drawable.bg_btn_style_cn_sp_night_selector;
		bgBtnStyleSnCpSelectorRes = R.drawable.bg_btn_style_sn_cp_night_selector;
		textBtnTextColor1 = resources.getColor(R.color.text_btn_text_color_1);
		textBtnTextColor2 = resources.getColor(R.color.text_btn_text_color_2);
		textBtnTextColor3 = resources.getColor(R.color.text_btn_text_color_3);
		// Of the seven button text colors, only this one switches to a night color resource.
		textBtnTextColor4 = resources.getColor(R.color.text_btn_text_color_4_night);
		textBtnTextColor5 = resources.getColor(R.color.text_btn_text_color_5);
		textBtnTextColor6 = resources.getColor(R.color.text_btn_text_color_6);
		textBtnTextColor7 = resources.getColor(R.color.text_btn_text_color_7);
		resCleanAllSearchHistoryStates = resources.getColorStateList(R.color.res_clean_all_search_history_night);
		colorDrawableTextNameRes = R.drawable.color_drawable_text_name_night;
		colorDrawableComicLeftTabRes = R.drawable.color_drawable_comic_left_tab_night;
		// Must stay after the textBtnTextColor5 assignment above. Both download manager colors copy
		// its night value; moved earlier, they would take the previous theme's value.
		dlManagerGroupTextColor = textBtnTextColor5;
		dlManagerChildTextColor = textBtnTextColor5;
		primaryTextHoloColor = resources.getColor(R.color.primary_text_holo_night);
		// Night takes the default color of the gray selector where day takes the red one, though
		// both selector lists below are loaded the same in both themes.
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
		// Night loads the same resource for the normal and selected icon of each tab, so a tab's
		// icon looks the same whether or not it is selected.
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
		// Cast as in day; the night progress resource must be a layer list too.
		readerProgressDrawable = (LayerDrawable) resources.getDrawable(R.drawable.comic_detail_chapter_progressdrawable_night);
		dialogStyleRes = R.style.dialog_style_night;
		bgAlertdialogStyle1Res = R.drawable.bg_alertdialog_style_1_night;
		menuPlaySelectorRes = R.drawable.menu_play_selector_night;
		menuPauseSelectorRes = R.drawable.menu_pause_selector_night;
		menuScreenlockSelectorRes = R.drawable.menu_screenlock_selector_night;
		menuScreenfreeSelectorRes = R.drawable.menu_screenfree_selector_night;
		menuLightingSelectorRes = R.drawable.menu_lighting_selector_night;
		menuBottomLightSelectRes = R.drawable.menu_bottom_light_select_night;
		menuBottomLightRes = R.drawable.menu_bottom_light_night;
		menuShareSelectorRes = R.drawable.menu_share_selector_night;
		menuSetupSelectorRes = R.drawable.menu_setup_selector_night;
		menuHelpSelectorRes = R.drawable.menu_help_selector_night;
		readerHighlightColorRes = resources.getColor(R.color.text_btn_text_color_6);
		comicSeekBarDrawable = resources.getDrawable(R.drawable.comic_seek_bar_night);
		comicSeekThumbDrawable = resources.getDrawable(R.drawable.comic_seek_thumb_night);
		arrowDownRes = R.drawable.arrow_down_night;
		// Unchanged from day: the same base color.
		pullHintColor = color5A5A5A;
		zishenTabSelectRes = R.drawable.zishen_tab_select_night;
		playLoadingTextRes = R.drawable.play_loading_text_night;
		bgAboutLayoutContentRes = R.drawable.bg_about_layout_content_night;
		icDoubleQuotationMarksLRes = R.drawable.ic_double_quotation_marks_l_night;
		icDoubleQuotationMarksRRes = R.drawable.ic_double_quotation_marks_r_night;
		bgExpanderGroupSelectorDrawable = resources.getDrawable(R.drawable.bg_expander_group_selector_night);
		dotPreviewPointRes = R.drawable.dot_preview_point_night;
		dotSelectedRes = R.drawable.dot_selected_night;
		dotNoneRes = R.drawable.dot_none_night;
		webviewNextImgSelectorRes = R.drawable.webview_next_img_selector_night;
		webviewPrevImgSelectorRes = R.drawable.webview_prev_img_selector_night;
		bgWriteCommentRes = R.drawable.bg_write_comment_night;
		icRectBuildingRes = R.drawable.ic_rect_building_night;
		comicDownloadErrorRes = R.drawable.comic_download_error_night;
		bgCommentEmptyRes = R.drawable.bg_comment_empty_night;
		bgCommentEmpty2Res = R.drawable.bg_comment_empty2_night;
		bgSearchResultEmptyRes = R.drawable.bg_search_result_empty_night;
		bookshelfEmptyImageRes = R.drawable.bookshelf_empty_image_night;
		bookshelfEmptyText1Res = R.drawable.bookshelf_empty_text1_night;
		bookshelfEmptyText2Res = R.drawable.bookshelf_empty_text2_night;
		endCommentTextRes = R.drawable.end_comment_text_night;
		icDlmanagerEmptyRes = R.drawable.ic_dlmanager_empty_night;
		recentlyReadEmptyImgRes = R.drawable.recently_read_empty_img_night;
		detailVoteRedSelectorRes = R.drawable.detail_vote_red_night_selector;
		detailVoteBlackSelectorRes = R.drawable.detail_vote_black_night_selector;
		colorDrawableRecommandInputRes = R.drawable.color_drawable_recommand_input_night;
		bgBtnStyle0n1pSelectorRes = R.drawable.bg_btn_style_0n_1p_night_selector;
		appIconShareRes = R.drawable.app_icon_share;
		// As in day, leftButtonIcon and saveIconRes receive the same id, here the night one.
		saveIconRes = leftButtonIcon = R.drawable.dlmg_allstart_night;
		overviewDisabledIcon = R.drawable.menu_bottom_share_night;
		itemBackground = resources.getDrawable(R.drawable.list_selector_style_2_night);
		// Same final step as in day, so every alias takes its night value.
		copyScreenNames();
	}

	/**
	 * Gives the screens' names the values of the fields they stand for; runs last in both apply
	 * methods, after those fields are set.
	 */
	private void copyScreenNames() {
		// Assigned right to left: rightButtonIcon, closeIcon, backIconRes and backIcon all end up
		// holding appTitleBackRes.
		backIcon = backIconRes = closeIcon = rightButtonIcon = appTitleBackRes;
		editIcon = icStateRubishCloseRes;
		editDoneIcon = icStateRubishOpenRes;
		forwardIcon = webviewNextImgSelectorRes;
		webBackIcon = webviewPrevImgSelectorRes;
		// Aliases copy whatever the apply method just set; after applyNightTheme, refreshIcon and
		// shelfButtonIcon both hold the ic_state_update_night id.
		refreshIcon = shelfButtonIcon = icStateUpdateRes;
		sendIcon = writeButtonBg = appTitleWriteCommentRes;
		shareButtonBg = appTitleShareRes;
		autoPlayIcon = menuPlaySelectorRes;
		autoPlayOnIcon = menuPauseSelectorRes;
		lockedIcon = menuScreenlockSelectorRes;
		unlockedIcon = menuScreenfreeSelectorRes;
		scaleIcon = menuLightingSelectorRes;
		settingIcon = menuSetupSelectorRes;
		overviewIcon = menuShareSelectorRes;
		tucaoIcon = menuHelpSelectorRes;
		loadingIconRes = chatPicLoadingGrayRes;
		indicatorImage = zishenTabSelectRes;
		// Several aliases share one source field, so changing that field in an apply method
		// changes every alias copied from it, e.g. three button backgrounds from btnStyle2Res.
		backButtonBackground = barButtonBg = btnStyle1Res;
		barButtonActiveBg = bgBtnStyle3n9pSelectorRes;
		buttonBackground = cancelButtonBackground = dialogButtonBackground = btnStyle2Res;
		commentButtonBackground = commentButtonBg = bgBtnStyle1n2pSelectorRes;
		logoutBackgroundRes = bgBtnStyle10n0pSelectorRes;
		shelfAddButtonBackground = bgBtnStyle8n7pSelectorRes;
		updateButtonBackground = bgBtnStyle3n2pSelectorRes;
		itemBackgroundRes = bgBtnStyle2n6pSelectorRes;
		// Four aliases share the title bar background and three share the bottom bar background.
		headerBackground = barBg = topPanelBg = searchLayoutBackground = appTitleBgRes;
		bottomBarBackground = bottomPanelBg = buttonBarBackground = appBottomBgRes;
		pageBackground = pageBg = bgAppBgRepeatRes;
		popupBg = popShelfRecentChoiseRes;
		lineDividerRes = icHorizontalDividingLineRes;
		groupDividerRes = icHorizontalDividingLine2Res;
		dividerBg = countBackground = icVerticalDividingLineRes;
		scrollbarThumb = scrollbarHandleVerticalRes;
		selectedItemBg = selectedTabBackground = appTopTabFocusSelectorRes;
		normalItemBg = unselectedTabBackground = appTopTabUnfocusSelectorRes;
		tabBarBackground = colorDrawableTabItemRes;
		tagPanelBackground = bgBtnStyleSnSpSelectorRes;
		searchInputBackground = icSearchViewBgRes;
		badgeBackgroundRes = icClickMeRes;
		tipCollapsedBg = bgBookshelfHeadTitleMoreRes;
		tipExpandedBg = bgBookshelfHeadTitleMorePRes;
		ticketCountBackground = icVoteNumberRes;
		shelfUpdateIcon = bgBookshelfItemUpdateNoedgeRes;
		shelfTitleBackground = colorDrawableTextNameRes;
		summaryItemBackground = colorDrawableComicLeftTabRes;
		shareIconLeft = icDoubleQuotationMarksLRes;
		shareIconRight = icDoubleQuotationMarksRRes;
		// The update images take the bookshelf empty-state image and its two text images.
		updateImage1 = bookshelfEmptyImageRes;
		updateImage2 = bookshelfEmptyText1Res;
		updateImage3 = bookshelfEmptyText2Res;
		messageFooterImageRes = bgCommentEmpty2Res;
		dialogTheme = dialogStyle = dialogStyleRes;
		// From here the aliases copy resolved colors, not ids; at night textColor becomes
		// colorE5E5E5 through listTextColor.
		textColor = listTextColor;
		titleTextColor = hintTextColor = titleColor;
		inputTextColor = weiboSourceColor;
		buttonTextColor = cancelButtonTextColor = textBtnTextColor1;
		updateButtonTextColor = textBtnTextColor3;
		logoutTextColor = textBtnTextColor2;
		shelfTitleTextColor = imageTitleColor;
		selectedItemTextColor = textBtnTextColor4;
		normalItemTextColor = textBtnTextColor5;
		// Copies the reference, so secondaryTextColor is the same ColorStateList object as
		// resCleanAllSearchHistoryStates.
		secondaryTextColor = resCleanAllSearchHistoryStates;
		shareIcon = appTitleShareDrawable;
		monthlyTicketIcon = appTitleMonthDrawable;
		urgeTicketIcon = appTitleUpdateDrawable;
		skinIconDrawable = icChangeThemeDrawable;
		// Drawable aliases share the loaded objects; updateButtonTopDrawable is the
		// comicTabDrawable instance itself, so both uses share one Drawable and its state.
		updateButtonTopDrawable = comicTabDrawable;
	}

}
