/*
 * Key listener for a custom dialog that swallows the search key by returning true and returns
 * false for every other key, so those reach the dialog's normal handling.
 */
package com.torsavel.play.comic;

import android.content.DialogInterface;
import android.view.KeyEvent;

/**
 * OnKeyListener of Dialog
 * 
 *
 */
class DialogKeyListener implements DialogInterface.OnKeyListener
{
	final CustomDialog dialog;

	/**
	 * Constructor
	 * @param dialog
	 */
	DialogKeyListener ( CustomDialog dialog )
	{
		this.dialog = dialog ;
	}

	@Override
	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
	{
		// Consume the search key
		if ( keyCode ==KeyEvent.KEYCODE_SEARCH )
		{
			return true ;
		}
		
		return false ;
	}
}
