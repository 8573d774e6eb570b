/*
 * SimpleAdapter for the file browser that recolours each row from the activity's theme helper
 * after the base class has bound the row's data.
 */
package com.torsavel.vcomic;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.torsavel.vcomic.util.ThemeMode;

import java.util.List;
import java.util.Map;

class ThemedSimpleAdapter extends SimpleAdapter {

	final FileBrowserActivity activity;
	ThemedSimpleAdapter(FileBrowserActivity activity, Context context, List<? extends Map<String, ?>> docs,
			int layout, String[] strings, int[] is) {
		super(context, docs, layout, strings, is);
		 this.activity=activity;
	}
	@Override
    public View getView(int position, View convertView, final ViewGroup parent) {
		View curView= super.getView(position, convertView, parent);
		if(curView!=null)
		{
			// The row layout must contain nameText, pathText and filerowroot, or the calls below
			// throw NullPointerException.
			TextView itemText=(TextView) curView.findViewById(R.id.nameText);
			TextView sizeText=(TextView) curView.findViewById(R.id.pathText);
			View rowView=curView.findViewById(R.id.filerowroot);

			// Daytime mode gives black text and night mode gives gray, matched by ThemeMode
			// ordinal. Any other mode leaves whatever colours the reused view already had.
			if (activity.themeHelper.getMode() == ThemeMode.DAYTIME.ordinal()) {
				itemText.setTextColor(Color.BLACK);
				sizeText.setTextColor(Color.BLACK);
			} else if (activity.themeHelper.getMode() == ThemeMode.NIGHT
					.ordinal()) {
				itemText.setTextColor(Color.GRAY);
				sizeText.setTextColor(Color.GRAY);
			}
			
			// Every row gets the same itemBackground drawable as its background, whatever the
			// mode.
			rowView.setBackgroundDrawable(activity.themeHelper.itemBackground);
			
			
		}
		
		return curView;
		
	}
}
