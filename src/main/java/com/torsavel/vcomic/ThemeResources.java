package com.torsavel.vcomic;

import android.graphics.drawable.Drawable;

/**
 * The main tab bar's view of the current theme. The values are copied from the shared
 * util.ThemeResources each time currentThemeId is called, so callers read the mode first and the
 * fields after it.
 */
public class ThemeResources {

	public static int bottomBarBackground;
	public static int bottomImageBackground;
	public static int tabHostBackground;
	public static int tabSelectedBackground;
	public static int tabNormalBackground;
	public static Drawable shelfIcon;
	public static Drawable weiboIcon;
	public static Drawable storeIcon;
	public static Drawable plazaIcon;
	public static Drawable settingIcon;
	public static Drawable shelfIconSelected;
	public static Drawable weiboIconSelected;
	public static Drawable storeIconSelected;
	public static Drawable plazaIconSelected;
	public static Drawable settingIconSelected;
	public static int tabSelectedTextColor;
	public static int tabNormalTextColor;

	/**
	 * Returns the theme mode (the ThemeMode ordinal) after copying that theme's tab bar values.
	 */
	public static int currentThemeId() {
		com.torsavel.vcomic.util.ThemeResources theme = com.torsavel.vcomic.util.ThemeResources
				.getInstance(XYZApplication.getInstance());
		bottomBarBackground = theme.appBottomBgRes;
		bottomImageBackground = theme.icHorizontalDividingLineRes;
		tabHostBackground = theme.bgAppBgRepeatRes;
		tabSelectedBackground = theme.appBottomTabFocusSelectorRes;
		tabNormalBackground = theme.appBottomTabUnfocusSelectorRes;
		shelfIcon = theme.shelfTabDrawable;
		weiboIcon = theme.weiboTabDrawable;
		storeIcon = theme.comicTabDrawable;
		plazaIcon = theme.plazaTabDrawable;
		settingIcon = theme.moreTabDrawable;
		shelfIconSelected = theme.shelfTabSelectedDrawable;
		weiboIconSelected = theme.weiboTabSelectedDrawable;
		storeIconSelected = theme.comicTabSelectedDrawable;
		plazaIconSelected = theme.plazaTabSelectedDrawable;
		settingIconSelected = theme.moreTabSelectedDrawable;
		tabSelectedTextColor = theme.textBtnTextColor4;
		tabNormalTextColor = theme.textBtnTextColor5;
		return theme.getMode();
	}
}
