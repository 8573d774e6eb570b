package com.torsavel.vcomic.util;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;

import com.torsavel.common.PrefsUtil;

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
	public Drawable backIconDrawable;
	public Drawable forwardIconDrawable;
	public Drawable refreshIconDrawable;
	public Drawable shareIconDrawable;
	public int bookmarkIconRes;
	public Drawable downloadIconDrawable;
	public Drawable deleteIconDrawable;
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
	public Drawable coverPlaceholderDrawable;
	public Drawable loadingDrawable;
	public Drawable emptyDrawable;
	public Drawable avatarPlaceholderDrawable;
	public Drawable errorPlaceholderDrawable;
	public Drawable retryPlaceholderDrawable;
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
	 * Despite the Res suffix, the reader*ColorRes, panel*ColorRes, bg*ColorRes and
	 * readerPanelTintRes fields hold resolved colors from getColor or the base colors, not
	 * resource ids.
	 */
	public int readerTextColorRes;
	public int readerBgColorRes;
	public int readerLinkColorRes;
	public int readerSelectColorRes;
	public int readerHintColorRes;
	public int readerDividerColorRes;
	public int readerAccentColorRes;
	public ColorStateList readerTextStates;
	public int nightToggleRes;
	public int nightToggleAltRes;
	public int panelTextColorRes;
	public int panelBgColorRes;
	public int panelBorderColorRes;
	public int panelHintColorRes;
	public ColorStateList panelTextStateRes;
	public ColorStateList panelIconStateRes;
	public int bgColorRes;
	public int bgAltColorRes;
	public int bgSurfaceColorRes;
	public int listBgColor;
	public int listTextColor;
	public int listSubColor;
	public int listDividerColor;
	public int listHighlightColor;
	public int listPressedColor;
	public int listSelectedColor;
	public int listHintColor;
	public int listAccentColor;
	public int listIconColor;
	public int listTintColor;
	public Drawable readerNextDrawable;
	public Drawable readerPrevDrawable;
	public Drawable readerMenuDrawable;
	public Drawable readerZoomDrawable;
	public Drawable readerBrightDrawable;
	public Drawable readerFontDrawable;
	public Drawable readerTocDrawable;
	public Drawable readerBookmarkDrawable;
	public Drawable readerSearchDrawable;
	public Drawable readerShareDrawable;
	public Drawable readerBatteryDrawable;
	public Drawable readerClockDrawable;
	public Drawable readerSignalDrawable;
	public Drawable readerWifiDrawable;
	public Drawable readerCoverDrawable;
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
	public int readerHighlightColorRes;
	public Drawable readerPanelDrawable;
	public Drawable readerPanelAltDrawable;
	public int readerPanelIconRes;
	public int readerPanelTintRes;
	public int readerPanelShadowRes;
	public int readerPanelBorderRes;
	public int readerPanelCloseRes;
	public int readerPanelOpenRes;
	public int readerPanelToggleRes;
	public Drawable readerPanelBgDrawable;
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
	public int colorNeutral;
	public int colorSoft;
	public int colorMuted;
	public int colorFaint;
	public int colorDim;
	public int colorPale;
	public int colorBright;
	public int colorVivid;
	public int colorDeep;
	public int colorRich;
	public int colorWarm;
	public int colorCool;
	public int colorCalm;

	/**
	 * The base colors must be loaded before a theme is applied, because both apply methods copy
	 * them. The starting mode comes from the stored preference, and applying it writes the same
	 * value back.
	 */
	private ThemeResources(Context context) {
		this.context = context;
		resources = this.context.getResources();
		colorNeutral = resources.getColor(2131165209);
		colorSoft = resources.getColor(2131165214);
		colorMuted = resources.getColor(2131165211);
		colorFaint = resources.getColor(2131165212);
		colorDim = resources.getColor(2131165213);
		colorPale = resources.getColor(2131165215);
		colorBright = resources.getColor(2131165210);
		colorVivid = resources.getColor(2131165219);
		colorDeep = resources.getColor(2131165221);
		colorRich = resources.getColor(2131165216);
		colorWarm = resources.getColor(2131165217);
		colorCool = resources.getColor(2131165218);
		colorCalm = resources.getColor(2131165219);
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
		primaryIconRes = 2130837568;
		secondaryIconRes = 2130837533;
		tertiaryIconRes = 2130837506;
		accentIconRes = 2130837730;
		searchIconRes = 2130838157;
		menuIconRes = 2130837825;
		backIconDrawable = resources.getDrawable(2130837831);
		forwardIconDrawable = resources.getDrawable(2130837833);
		refreshIconDrawable = resources.getDrawable(2130837827);
		shareIconDrawable = resources.getDrawable(2130837829);
		bookmarkIconRes = 2130837822;
		downloadIconDrawable = resources.getDrawable(2130837776);
		deleteIconDrawable = resources.getDrawable(2130837774);
		listIconRes = 2130837531;
		gridIconRes = 2130837913;
		homeIconRes = 2130837915;
		profileIconRes = 2130837917;
		settingsIconRes = 2130837919;
		dividerRes = 2130837544;
		shadowRes = 2130837540;
		chapterIconRes = 2130837789;
		pageIconRes = 2130837797;
		pagerIconRes = 2130837795;
		toolbarIconRes = 2130837791;
		toolbarBgRes = 2130837787;
		tabIconRes = 2130837793;
		tabBgRes = 2130837907;
		cardBgRes = 2130837755;
		cardShadowRes = 2130837924;
		coverPlaceholderDrawable = resources.getDrawable(2130837540);
		loadingDrawable = resources.getDrawable(2130837538);
		emptyDrawable = resources.getDrawable(2130837542);
		avatarPlaceholderDrawable = resources.getDrawable(2130837909);
		errorPlaceholderDrawable = resources.getDrawable(2130837911);
		retryPlaceholderDrawable = resources.getDrawable(2130837850);
		badgeRes = 2130837812;
		textPrimaryColorRes = 2130838052;
		textSecondaryColorRes = 2130837659;
		textHintColorRes = 2130837921;
		dividerColorRes = 2130837849;
		accentColorRes = 2130837850;
		highlightColorRes = 2130838032;
		selectedColorRes = 2130838049;
		selectedIconRes = 2130837877;
		disabledColorRes = 2130837875;
		iconTintRes = 2130837847;
		backgroundColorRes = 2130837674;
		surfaceColorRes = 2130837674;
		overlayColorRes = 2130837729;
		overlayColorRes = 2130837729;
		toastBgRes = 2130837853;
		snackbarBgRes = 2130837856;
		dialogBgRes = 2130837859;
		menuBgRes = 2130837861;
		listItemBgRes = 2130837869;
		gridItemBgRes = 2130837872;
		tagBgRes = 2130837867;
		switchOnRes = 2130837549;
		switchOffRes = 2130837551;
		checkboxRes = 2130837513;
		radioRes = 2130837511;
		progressRes = 2130837703;
		seekThumbRes = 2130837713;
		seekTrackRes = 2130837717;
		ratingStarRes = 2130837726;
		favoriteRes = 2130837905;
		primaryColorStates = resources.getColorStateList(2131165232);
		secondaryColorStates = resources.getColorStateList(2131165239);
		keyLineRes = 2130837573;
		keyLineAltRes = 2130837575;
		keyLineHoverRes = 2130837580;
		likeRes = 2130837590;
		commentRes = 2130837600;
		viewCountRes = 2130837604;
		downloadStateRes = 2130837606;
		updateStateRes = 2130837608;
		readProgressRes = 2130837610;
		unreadBadgeRes = 2130837612;
		lockIconRes = 2130837614;
		vipIconRes = 2130837616;
		coinIconRes = 2130837618;
		giftIconRes = 2130837592;
		navBarBgRes = 2130837594;
		statusBarBgRes = 2130837596;
		titleBarBgRes = 2130837624;
		bottomBarBgRes = 2130837620;
		sideMenuBgRes = 2130837622;
		readerTextColorRes = resources.getColor(2131165200);
		readerBgColorRes = resources.getColor(2131165201);
		readerLinkColorRes = resources.getColor(2131165202);
		readerSelectColorRes = resources.getColor(2131165203);
		readerHintColorRes = resources.getColor(2131165204);
		readerDividerColorRes = resources.getColor(2131165205);
		readerAccentColorRes = resources.getColor(2131165206);
		readerTextStates = resources.getColorStateList(2131165234);
		nightToggleRes = 2130838159;
		nightToggleAltRes = 2130838161;
		panelTextColorRes = resources.getColor(2131165208);
		panelBgColorRes = resources.getColor(2131165207);
		panelBorderColorRes = resources.getColor(2131165230);
		panelHintColorRes = resources.getColor(2131165239);
		panelTextStateRes = resources.getColorStateList(2131165239);
		panelIconStateRes = resources.getColorStateList(2131165238);
		// Copies the base colors loaded in the constructor. In the day theme several list fields
		// share one color.
		bgColorRes = colorNeutral;
		bgAltColorRes = colorSoft;
		bgSurfaceColorRes = colorNeutral;
		listBgColor = colorNeutral;
		listTextColor = colorDim;
		listSubColor = colorSoft;
		listDividerColor = colorNeutral;
		listHighlightColor = colorMuted;
		listPressedColor = colorBright;
		listSelectedColor = colorMuted;
		listHintColor = colorNeutral;
		listAccentColor = colorMuted;
		listIconColor = colorMuted;
		listTintColor = colorBright;
		readerNextDrawable = resources.getDrawable(2130837526);
		readerPrevDrawable = resources.getDrawable(2130837528);
		readerMenuDrawable = resources.getDrawable(2130837520);
		readerZoomDrawable = resources.getDrawable(2130837524);
		readerBrightDrawable = resources.getDrawable(2130837522);
		readerFontDrawable = resources.getDrawable(2130837527);
		readerTocDrawable = resources.getDrawable(2130837529);
		readerBookmarkDrawable = resources.getDrawable(2130837521);
		readerSearchDrawable = resources.getDrawable(2130837525);
		readerShareDrawable = resources.getDrawable(2130837523);
		readerBatteryDrawable = resources.getDrawable(2130837757);
		readerClockDrawable = resources.getDrawable(2130837759);
		readerSignalDrawable = resources.getDrawable(2130837818);
		readerWifiDrawable = resources.getDrawable(2130837816);
		readerCoverDrawable = resources.getDrawable(2130837808);
		// This resource must be a layer-list, or the cast throws ClassCastException in the middle
		// of the switch, leaving some fields updated and others not.
		readerProgressDrawable = (LayerDrawable) resources.getDrawable(2130837736);
		readerPageStyleRes = 2131296257;
		readerStyleIconRes = 2130837566;
		readerFontSizeRes = 2130837985;
		readerLineSpaceRes = 2130837983;
		readerMarginRes = 2130837989;
		readerParaSpaceRes = 2130837987;
		readerIndentRes = 2130837981;
		readerAlignRes = 2130837953;
		readerJustifyRes = 2130837951;
		readerWeightRes = 2130838003;
		readerItalicRes = 2130838001;
		readerUnderlineRes = 2130837979;
		readerHighlightColorRes = resources.getColor(2131165205);
		readerPanelDrawable = resources.getDrawable(2130837740);
		readerPanelAltDrawable = resources.getDrawable(2130837742);
		readerPanelIconRes = 2130837559;
		readerPanelTintRes = colorMuted;
		readerPanelShadowRes = 2130838147;
		readerPanelBorderRes = 2130838018;
		readerPanelCloseRes = 2130837564;
		readerPanelOpenRes = 2130837838;
		readerPanelToggleRes = 2130837840;
		readerPanelBgDrawable = resources.getDrawable(2130837648);
		readerTopBarRes = 2130837783;
		readerBottomBarRes = 2130837785;
		readerSideBarRes = 2130837780;
		readerSliderRes = 2130838140;
		readerSliderThumbRes = 2130838142;
		readerSliderTrackRes = 2130837677;
		readerSliderFillRes = 2130837901;
		readerSliderBgRes = 2130837738;
		readerTabRes = 2130837628;
		readerTabSelectedRes = 2130837629;
		readerTabTextRes = 2130837670;
		readerTabIconRes = 2130837681;
		readerTabBgRes = 2130837683;
		readerTabBorderRes = 2130837685;
		readerChapterRes = 2130837800;
		readerChapterAltRes = 2130837835;
		readerChapterBgRes = 2130838038;
		readerChapterIconRes = 2130837772;
		readerChapterTextRes = 2130837766;
		readerChapterMarkRes = 2130838167;
		readerChapterCountRes = 2130837589;
		dottedDividerRes = 2130837516;
		saveIconRes = leftButtonIcon = 2130837776;
		overviewDisabledIcon = 2130837975;
		itemBackground = resources.getDrawable(2130837936);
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
		primaryIconRes = 2130837569;
		secondaryIconRes = 2130837534;
		tertiaryIconRes = 2130837507;
		accentIconRes = 2130837731;
		searchIconRes = 2130838158;
		menuIconRes = 2130837826;
		backIconDrawable = resources.getDrawable(2130837832);
		forwardIconDrawable = resources.getDrawable(2130837834);
		refreshIconDrawable = resources.getDrawable(2130837828);
		shareIconDrawable = resources.getDrawable(2130837830);
		bookmarkIconRes = 2130837823;
		downloadIconDrawable = resources.getDrawable(2130837777);
		deleteIconDrawable = resources.getDrawable(2130837775);
		listIconRes = 2130837532;
		gridIconRes = 2130837914;
		homeIconRes = 2130837916;
		profileIconRes = 2130837918;
		settingsIconRes = 2130837920;
		dividerRes = 2130837545;
		shadowRes = 2130837541;
		chapterIconRes = 2130837790;
		pageIconRes = 2130837798;
		pagerIconRes = 2130837796;
		toolbarIconRes = 2130837792;
		toolbarBgRes = 2130837788;
		tabIconRes = 2130837794;
		tabBgRes = 2130837908;
		cardBgRes = 2130837756;
		cardShadowRes = 2130837925;
		coverPlaceholderDrawable = resources.getDrawable(2130837541);
		loadingDrawable = resources.getDrawable(2130837539);
		emptyDrawable = resources.getDrawable(2130837543);
		avatarPlaceholderDrawable = resources.getDrawable(2130837910);
		errorPlaceholderDrawable = resources.getDrawable(2130837912);
		retryPlaceholderDrawable = resources.getDrawable(2130837851);
		badgeRes = 2130837813;
		textPrimaryColorRes = 2130838053;
		textSecondaryColorRes = 2130837660;
		textHintColorRes = 2130837922;
		dividerColorRes = 2130837849;
		accentColorRes = 2130837851;
		highlightColorRes = 2130838033;
		selectedColorRes = 2130838050;
		selectedIconRes = 2130837878;
		disabledColorRes = 2130837876;
		iconTintRes = 2130837847;
		backgroundColorRes = 2130837675;
		surfaceColorRes = 2130837675;
		overlayColorRes = 2130837729;
		overlayColorRes = 2130837729;
		toastBgRes = 2130837854;
		snackbarBgRes = 2130837857;
		dialogBgRes = 2130837860;
		menuBgRes = 2130837862;
		listItemBgRes = 2130837870;
		gridItemBgRes = 2130837873;
		tagBgRes = 2130837868;
		switchOnRes = 2130837548;
		switchOffRes = 2130837550;
		checkboxRes = 2130837512;
		radioRes = 2130837510;
		progressRes = 2130837712;
		seekThumbRes = 2130837714;
		seekTrackRes = 2130837717;
		ratingStarRes = 2130837727;
		favoriteRes = 2130837906;
		primaryColorStates = resources.getColorStateList(2131165233);
		// Night reuses one ColorStateList object for both primary and secondary. Changing one
		// changes the other.
		secondaryColorStates = primaryColorStates;
		keyLineRes = 2130837574;
		keyLineAltRes = 2130837576;
		keyLineHoverRes = 2130837581;
		likeRes = 2130837590;
		commentRes = 2130837599;
		viewCountRes = 2130837603;
		downloadStateRes = 2130837605;
		updateStateRes = 2130837607;
		readProgressRes = 2130837609;
		unreadBadgeRes = 2130837611;
		lockIconRes = 2130837613;
		vipIconRes = 2130837615;
		coinIconRes = 2130837617;
		giftIconRes = 2130837591;
		navBarBgRes = 2130837593;
		statusBarBgRes = 2130837595;
		titleBarBgRes = 2130837623;
		bottomBarBgRes = 2130837619;
		sideMenuBgRes = 2130837621;
		readerTextColorRes = resources.getColor(2131165200);
		readerBgColorRes = resources.getColor(2131165201);
		readerLinkColorRes = resources.getColor(2131165202);
		readerSelectColorRes = resources.getColor(2131165224);
		readerHintColorRes = resources.getColor(2131165204);
		readerDividerColorRes = resources.getColor(2131165205);
		readerAccentColorRes = resources.getColor(2131165206);
		readerTextStates = resources.getColorStateList(2131165235);
		nightToggleRes = 2130838160;
		nightToggleAltRes = 2130838162;
		// Must stay after the readerHintColorRes assignment above. Both panel colors copy its
		// night value; moved earlier, they would take the previous theme's value.
		panelTextColorRes = readerHintColorRes;
		panelBgColorRes = readerHintColorRes;
		panelBorderColorRes = resources.getColor(2131165231);
		panelHintColorRes = resources.getColor(2131165238);
		panelTextStateRes = resources.getColorStateList(2131165239);
		panelIconStateRes = resources.getColorStateList(2131165238);
		// Night draws its bg and list colors from different base colors than day. Most list fields
		// share colorRich.
		bgColorRes = colorDeep;
		bgAltColorRes = colorCalm;
		bgSurfaceColorRes = colorCalm;
		listBgColor = colorDeep;
		listTextColor = colorFaint;
		listSubColor = colorVivid;
		listDividerColor = colorRich;
		listHighlightColor = colorRich;
		listPressedColor = colorWarm;
		listSelectedColor = colorRich;
		listHintColor = colorRich;
		listAccentColor = colorRich;
		listIconColor = colorRich;
		listTintColor = colorSoft;
		readerNextDrawable = resources.getDrawable(2130837695);
		readerPrevDrawable = resources.getDrawable(2130837697);
		readerMenuDrawable = resources.getDrawable(2130837689);
		readerZoomDrawable = resources.getDrawable(2130837693);
		readerBrightDrawable = resources.getDrawable(2130837691);
		readerFontDrawable = resources.getDrawable(2130837695);
		readerTocDrawable = resources.getDrawable(2130837697);
		readerBookmarkDrawable = resources.getDrawable(2130837689);
		readerSearchDrawable = resources.getDrawable(2130837693);
		readerShareDrawable = resources.getDrawable(2130837691);
		readerBatteryDrawable = resources.getDrawable(2130837758);
		readerClockDrawable = resources.getDrawable(2130837760);
		readerSignalDrawable = resources.getDrawable(2130837819);
		readerWifiDrawable = resources.getDrawable(2130837817);
		readerCoverDrawable = resources.getDrawable(2130837809);
		// As in the day theme, this must be a layer-list or the cast throws.
		readerProgressDrawable = (LayerDrawable) resources.getDrawable(2130837737);
		readerPageStyleRes = 2131296258;
		readerStyleIconRes = 2130837567;
		readerFontSizeRes = 2130837986;
		readerLineSpaceRes = 2130837984;
		readerMarginRes = 2130837990;
		readerParaSpaceRes = 2130837988;
		readerIndentRes = 2130837982;
		readerAlignRes = 2130837954;
		readerJustifyRes = 2130837952;
		readerWeightRes = 2130838004;
		readerItalicRes = 2130838002;
		readerUnderlineRes = 2130837980;
		readerHighlightColorRes = resources.getColor(2131165205);
		readerPanelDrawable = resources.getDrawable(2130837741);
		readerPanelAltDrawable = resources.getDrawable(2130837743);
		readerPanelIconRes = 2130837560;
		readerPanelTintRes = colorMuted;
		readerPanelShadowRes = 2130838148;
		readerPanelBorderRes = 2130838019;
		readerPanelCloseRes = 2130837565;
		readerPanelOpenRes = 2130837839;
		readerPanelToggleRes = 2130837841;
		readerPanelBgDrawable = resources.getDrawable(2130837649);
		readerTopBarRes = 2130837784;
		readerBottomBarRes = 2130837786;
		readerSideBarRes = 2130837781;
		readerSliderRes = 2130838141;
		readerSliderThumbRes = 2130838143;
		readerSliderTrackRes = 2130837678;
		readerSliderFillRes = 2130837902;
		readerSliderBgRes = 2130837739;
		readerTabRes = 2130837631;
		readerTabSelectedRes = 2130837630;
		readerTabTextRes = 2130837671;
		readerTabIconRes = 2130837682;
		readerTabBgRes = 2130837684;
		readerTabBorderRes = 2130837686;
		readerChapterRes = 2130837801;
		readerChapterAltRes = 2130837836;
		readerChapterBgRes = 2130838039;
		readerChapterIconRes = 2130837769;
		readerChapterTextRes = 2130837763;
		readerChapterMarkRes = 2130838168;
		readerChapterCountRes = 2130837588;
		dottedDividerRes = 2130837515;
		saveIconRes = leftButtonIcon = 2130837777;
		overviewDisabledIcon = 2130837976;
		itemBackground = resources.getDrawable(2130837937);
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
		titleTextColor = hintTextColor = listBgColor;
		inputTextColor = listAccentColor;
		buttonTextColor = cancelButtonTextColor = readerTextColorRes;
		updateButtonTextColor = readerLinkColorRes;
		logoutTextColor = readerBgColorRes;
		shelfTitleTextColor = listSubColor;
		selectedItemTextColor = readerSelectColorRes;
		normalItemTextColor = readerHintColorRes;
		secondaryTextColor = readerTextStates;
		shareIcon = coverPlaceholderDrawable;
		monthlyTicketIcon = loadingDrawable;
		urgeTicketIcon = emptyDrawable;
		skinIconDrawable = readerCoverDrawable;
		updateButtonTopDrawable = readerMenuDrawable;
	}

}
