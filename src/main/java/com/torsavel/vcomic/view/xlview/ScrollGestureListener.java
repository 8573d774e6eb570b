/*
 * Records each scroll step's distances for XListView and reports the step as handled only when it
 * moves both ways and at least as much vertically as horizontally.
 */
package com.torsavel.vcomic.view.xlview;

import android.view.MotionEvent;

class ScrollGestureListener extends android.view.GestureDetector.SimpleOnGestureListener
{

    ScrollGestureListener(XListView xlistview)
    {
    	distanceX = 0.0F;
    	distanceY = 0.0F;
    	listView = xlistview;
    }

    public boolean onScroll(MotionEvent motionevent, MotionEvent motionevent1, float f, float f1)
    {
        boolean flag = false;
        distanceX = f;
        distanceY = f1;
        // For example dx 3 with dy 5 passes, while dx 0 or dx 6 with dy 5 does not.
        if(distanceY != 0.0F && distanceX != 0.0F && Math.abs(distanceY) >= Math.abs(distanceX))
        {
            motionevent1.setAction(0);
            listView.lastRawY = motionevent1.getRawY();
            flag = true;
        }
        return flag;
    }

    public float distanceX;
    public float distanceY;

    final XListView listView;
}
