/*
 * Runs the layout's timed bubble work through a message queue. Message 1 pops the layout's bubbles
 * in one at a time, 800 ms apart. Message 3 refreshes the layout in view mode 5, and message 4
 * adds an edit image to the play container.
 */
package com.torsavel.play.comic;

import android.os.Handler;
import android.os.Message;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.torsavel.vcomic.R;

class ItemAnimHandler extends Handler {
	
	final TucaoRelativeLayout layout;
	
	ItemAnimHandler(TucaoRelativeLayout parent) {
		layout = parent;
	}
	
	@Override
	public void handleMessage(Message message) {
		switch (message.what) {
		case 1:
			
			// arg1 and arg2 carry the page and index the sequence was started for. A message from
			// an older page or index, or one arriving while suppressed, is dropped, which ends
			// that chain.
			if (!layout.suppressed && message.arg1 == layout.loader.currentPage
					&& message.arg2 == layout.pendingIndex) {
				
				layout.offset++;
				if (layout.offset > layout.bubbles.size()) {
					break;
				}
				
				TucaoEditTextView bubble = (TucaoEditTextView) layout.bubbles.elementAt(layout.offset - 1);
				layout.addView(bubble);
				
				Animation animation = AnimationUtils.loadAnimation(layout.activity, R.anim.tucao_popup_in);
				bubble.startAnimation(animation);
				
				if (layout.offset < layout.bubbles.size()) {
					Message replyMessage = new Message();
					replyMessage.what = 1;
					replyMessage.arg1 = message.arg1;
					replyMessage.arg2 = layout.pendingIndex;
					sendMessageDelayed(replyMessage, 800L);
					break;
				}
			}
			break;
			
		case 3:
			
			if (layout.activity.viewMode == 5) {
				layout.refresh();
			}
			
			break;
			
		case 4:
			
			TucaoEditImageView editImage = (TucaoEditImageView) message.obj;
			layout.activity.playContainer.addView(editImage);
			break;
			
		default:
			break;
		}
		
		super.handleMessage(message);
	}

}
