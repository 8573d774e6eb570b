package com.torsavel.play.comic;

import com.torsavel.vcomic.interact.CommentSentCallback;

/**
 * Defined a Listener which implements {@link com.torsavel.vcomic.interact.CommentSentCallback }
 * 
 *
 */
class RecommandLayoutListener implements CommentSentCallback
{
	final RecommandLayout cLayout;

	/**
	 * Constructor
	 * @param layout
	 */
	RecommandLayoutListener (RecommandLayout layout )
	{
		cLayout = layout ;
	}
	
	/**
	 * When this method is called, the count of comments will increase by 1.
	 * 
	 * @see com.torsavel.vcomic.interact.CommentSentCallback#onCommentSent()
	 */
	@Override
	public void onCommentSent()
	{
		// totalCount is kept as a decimal string, e.g. "41" becomes "42". An empty or null count
		// is left as it is.
		if (cLayout.activity.totalCount != null && cLayout.activity.totalCount.length()>0 ){
			
			Long t= (Long.parseLong(cLayout.activity.totalCount)+1);
			cLayout.activity.totalCount=String.valueOf(t);
			if ( cLayout.activity.comicMenu !=null )
			{
				cLayout.activity.comicMenu.updateCommentButton();

			}
		}
		// The input and the draft are cleared even when the count could not be updated.
		cLayout.commentInput.setText(null);
		cLayout.draftText=null ;
	}
}
