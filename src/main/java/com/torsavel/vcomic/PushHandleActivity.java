/*
 * An activity whose only override, handleMessage, does nothing.
 */
package com.torsavel.vcomic;

import android.os.Message;

public class PushHandleActivity extends BaseActivity{
	@Override
	void handleMessage(Message message)
	{
	}
}
