package com.torsavel.play.comic;

public interface PagerListener {
	
	/**
	 * 已经在最后一页，不能往下翻
	 */
	abstract void onLastPage();
	
	/**
	 * 已经在第一页，不能往上翻
	 */
	abstract void onFirstPage();
	
	/**
	 * 页码已变化
	 * @param currentPage 新的页码
	 */
	abstract void onPageChanged(int currentPage);
}
