/*
 * A Dialog that sizes its window to a fixed width, wraps the height and centers it. The width
 * defaults to 280 dp when no positive width is given. Content goes in through setDialogView or
 * setDialogContent, which set the view first and then apply the window layout. A DialogKeyListener
 * bound to this dialog handles key events, and touching outside the dialog cancels it.
 */
package com.torsavel.play.comic;

import android.app.Dialog;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.torsavel.vcomic.R;

public class CustomDialog extends Dialog {
    private Window window = null;
    private Context context;
    
    /**
     * Density is the display's pixels-per-dp factor, used to turn the 280 dp default into pixels.
     */
    private float getDensity(Context context) {  
        DisplayMetrics dm = context.getResources().getDisplayMetrics();  
        return dm.density;  
    }  
    
    public CustomDialog(Context context, int theme) {
        super(context, theme);
        this.context = context;
        
        setOnKeyListener(new DialogKeyListener(CustomDialog.this));
    }
    
    public void setWindowSize(int x, int y, int width) {  
        window = this.getWindow();
        float density = getDensity(context);
        // A width of zero or less falls back to 280 dp, for example 840 pixels at density 3.0.
        if(width <= 0)
        	width = (int) (280 * density);
        WindowManager.LayoutParams wl = window.getAttributes();  
        wl.width = width;
        wl.height = WindowManager.LayoutParams.WRAP_CONTENT;
        wl.gravity = Gravity.CENTER;

        window.setAttributes(wl);  
        window.setWindowAnimations(R.style.dialogNormalAnim);
    }
    
    public void setDialogView(View view) {  
    	float density = getDensity(context);
        // Always passes a positive width, so this path never reaches the fallback in
        // setWindowSize.
        setDialogContent(view, (int) (280 * density));  
    }
    
    public void setDialogContent(View view, int width) {  
        this.setContentView(view);  
        //获取窗口LayoutParams  
        setWindowSize(0, 0, width);
        
        setCanceledOnTouchOutside(true);  
    }
}
