package com.torsavel.vcomic;

import com.torsavel.vcomic.download.ChapterDatabase;

/**
 * Started on its own thread by XYZApplication.onCreate. Loads the shared resources that
 * onTerminate releases: the pinyin table and the chapter database.
 */
class ResourceInitTask implements Runnable {

	final XYZApplication application;

	ResourceInitTask(XYZApplication application) {
		this.application = application;
	}

	@Override
	public void run() {
		PinyinDictionary.getSharedInstance();
		ChapterDatabase.getInstance(application);
	}
}
