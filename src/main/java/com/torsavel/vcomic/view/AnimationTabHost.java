/*
 * Tab host that counts tabs as they are added and otherwise passes tab adding and switching
 * straight to TabHost; setAnimationEnabled accepts a flag and does nothing with it.
 */
package com.torsavel.vcomic.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TabHost;

public class AnimationTabHost extends TabHost{
		
	public AnimationTabHost(Context context,AttributeSet attr) {
		super(context, attr);
	}

	public void setAnimationEnabled(boolean enabled) {
	}
	
	@Override
	public void addTab(TabSpec spec) {
		tabCount++;
		super.addTab(spec);
	}
	
	private int tabCount;

	@Override
	public void setCurrentTab(final int index) {
		super.setCurrentTab(index);
	}

}
