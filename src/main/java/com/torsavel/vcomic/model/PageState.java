/*
 * Per-page reading record with id, name and index, plus completed and locked flags that both
 * default to false.
 */
package com.torsavel.vcomic.model;

/***
 * 标识阅读某章节某业漫画的状态，包括：是否已看完，是否已锁定
 */
public class PageState {
	public String id;
	public String name;
	public int index;
	public boolean completed = false;
	public boolean locked = false;
	
	@Override
	public String toString(){
		// For id p1, name Cover and index 3 this yields "[p1, Cover,, 3, false,false]".
		return ("[" + this.id + ", " + this.name + ",, " + this.index + ", " + completed +","+ locked + "]");
	}
}
