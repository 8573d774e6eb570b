/*
 * Handles messages for RecommandLayout: what 2 stores a ComicInfo obj as comicDetail and fills the
 * grid, and what 3 shows a String obj through ToastHelper; other codes are ignored.
 */
package com.torsavel.play.comic;

import android.os.Handler;
import android.os.Message;

import com.torsavel.vcomic.model.ComicInfo;
import com.torsavel.vcomic.util.ToastHelper;

class RecommandHandler extends Handler{
	final RecommandLayout layout;
	
	RecommandHandler(RecommandLayout recommandLayout) {
		layout = recommandLayout;
	}
	
	public void handleMessage(Message msg) {
		switch(msg.what) {
			case 2:{
				layout.comicDetail = (ComicInfo)msg.obj;
				layout.populateGrid();
				break;
			}
			case 3:{
				ToastHelper.getInstance(layout.activity).showText((String)msg.obj, false);
				break;	
			}
		}
		super.handleMessage(msg);
	}
}
