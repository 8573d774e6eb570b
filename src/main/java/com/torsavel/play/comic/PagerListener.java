package com.torsavel.play.comic;

public interface PagerListener {
	
	/**
	 * 已经在最后一页，不能往下翻
	 */
	void onLastPage();
	
	/**
	 * 已经在第一页，不能往上翻
	 */
	void onFirstPage();
	
	/**
	 * 页码已变化
	 * @param currentPage 新的页码
	 */
	void onPageChanged(int currentPage);
}
