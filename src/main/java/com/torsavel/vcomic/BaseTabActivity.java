/*
 * Base for tab screens: onCreate sets up screen metrics and theme resources and registers the
 * activity with the application object, and onDestroy unregisters it. applyTheme does nothing
 * here, and appliedTheme starts at -1 for subclasses to compare against the theme mode.
 */
package com.torsavel.vcomic;

import android.app.TabActivity;
import android.os.Bundle;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.torsavel.vcomic.config.ScreenMetrics;
import com.torsavel.vcomic.util.ThemeResources;

public class BaseTabActivity extends TabActivity {

	protected int appliedTheme = -1;
	public ImageLoader imageLoader = ImageLoader.getInstance();
	public ThemeResources themeManager;

	protected void applyTheme() {
	}

	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		ScreenMetrics.initMetrics(this);
		this.themeManager = ThemeResources.getInstance(this);
		((XYZApplication) getApplication()).addActivity(this);
	}

	protected void onDestroy() {
		super.onDestroy();
		((XYZApplication) getApplication()).removeActivity(this);
	}

}
