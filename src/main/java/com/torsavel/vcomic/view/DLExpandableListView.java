/*
 * Expandable list view whose group, child, selection and listener methods each forward unchanged
 * to ExpandableListView, so it behaves as the platform class; the one-argument constructor passes
 * a null attribute set to the two-argument one.
 */
package com.torsavel.vcomic.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ExpandableListView;

public class DLExpandableListView extends ExpandableListView{
	
	public DLExpandableListView(Context context){
		this(context,null);
	}

	public DLExpandableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public boolean collapseGroup(int groupPos){
		return super.collapseGroup(groupPos);
	}
	
	public boolean expandGroup(int groupPos){
		return super.expandGroup(groupPos);
	}
	
	public boolean isGroupExpanded(int groupPos){
		return super.isGroupExpanded(groupPos);
	}
	
	public void setOnChildClickListener(OnChildClickListener onChildClickListener)
	{
		super.setOnChildClickListener(onChildClickListener);
	}
	
	public void setOnGroupClickListener(OnGroupClickListener onGroupClickListener)
	{
		super.setOnGroupClickListener(onGroupClickListener);
	}

	public void setOnGroupCollapseListener(OnGroupCollapseListener onGroupCollapseListener)
	{
		super.setOnGroupCollapseListener(onGroupCollapseListener);
	}

	public void setOnGroupExpandListener(OnGroupExpandListener onGroupExpandListener)
	{
		super.setOnGroupExpandListener(onGroupExpandListener);
	}
	
	/**
	 * The third argument is the platform's shouldExpandGroup flag: when true a collapsed group is
	 * expanded so the child can be selected; the result is false if the child cannot be selected.
	 */
	public boolean setSelectedChild(int groupPos,int childPos,boolean sildeTop)
	{
		return super.setSelectedChild(groupPos,childPos,sildeTop);
	}
	
	public void setSelectedGroup(int groupPos)
	{
		super.setSelectedGroup(groupPos);
	}

}
