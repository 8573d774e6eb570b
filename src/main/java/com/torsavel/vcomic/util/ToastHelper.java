/*
 * Shows toast text through one shared helper bound to the first BaseActivity it receives: text
 * from a resource id or an error code is either passed straight to that activity's handler or
 * posted to its UI thread as a ToastTask.
 */
package com.torsavel.vcomic.util;

import android.content.res.Resources;
import android.os.Message;

import com.torsavel.vcomic.BaseActivity;
import com.torsavel.vcomic.R;

public class ToastHelper {
    private BaseActivity activity;
    private Resources resources;
    private static ToastHelper instance;
    
    private ToastHelper(BaseActivity activity) {
        this.activity = activity;
        if(this.activity != null) {
            this.resources = activity.getResources();
        }
    }
    
    /**
     * Later calls return the existing helper and ignore their argument, so showText always targets
     * the first activity.
     */
    public static ToastHelper getInstance(BaseActivity activity) {
        if(instance == null) {
            instance = new ToastHelper(activity);
        }
        
        return instance;
    }

    public void showResId(int resId, boolean isDirectly) {
        String text = null;
        if(resources != null) {
            text = resources.getString(resId);    
        }
        showText(text,isDirectly);
    }

    public void showOnActivity(BaseActivity activity, String text, boolean isDirectly) {
        // Direct mode calls handleMessage on the calling thread with what 0 and the text in obj;
        // otherwise the work is posted through runOnUiThread.
        if(isDirectly) {
            Message msg = new Message();
            msg.obj = text;
            msg.what = 0;
            activity.handler.handleMessage(msg);
        } else {
            activity.runOnUiThread(new ToastTask(this,activity,text));
        }
    }
    
    public void showError(Object error, int errorCode) {
		if(resources != null) {
		    // Codes 2 and -1 show the network-unavailable text, 6 shows nothing, any other code
		    // shows the connection error; nothing shows if resources are null.
		    if (errorCode == 2
			    || errorCode == -1) {
    			showText(resources.getString(R.string.error_network_unavailable), true);
		    } else if(errorCode == 6) {
			    return;
		    } else {
                showText(resources.getString(R.string.error_result_connection), true);
            }
		}
    }
	
    public void showText(String text, boolean isDirectly) {
        showOnActivity(activity, text, isDirectly);
    }
}
