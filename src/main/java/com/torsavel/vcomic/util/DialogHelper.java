/*
 * Builds and shows the app's themed dialogs: a plain alert, a loading dialog, a one-button confirm
 * and two layouts of two-button choice. Each method inflates a layout, fills its text, shows the
 * dialog and returns it. The confirm and choice dialogs take their style and button backgrounds
 * from ThemeResources and wire the buttons to listener classes that pass the dialog to a
 * ConfirmCallback or ChoiceCallback. Those listeners never dismiss the dialog, so the callback or
 * the caller must.
 */
package com.torsavel.vcomic.util;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.TabActivity;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.torsavel.play.comic.CustomDialog;
import com.torsavel.vcomic.BaseActivity;
import com.torsavel.vcomic.R;
import com.torsavel.vcomic.config.ScreenMetrics;

public class DialogHelper {
	
	/**
	 * An alert at the default height of 100 dp.
	 */
	public static AlertDialog showAlert(LayoutInflater inflater, Context context, String alertMsg) {
		return showSizedAlert(inflater, context, alertMsg, 100);
	}
	
	/**
	 * Sizes the window to 280 by height dp through ScreenMetrics.density, e.g. density 2.0 and
	 * height 100 give 560 by 200 px.
	 */
	public static AlertDialog showSizedAlert(LayoutInflater inflater, Context context, String alertMsg, int height) {
		View dialogView = inflater.inflate(R.layout.list_alert_dialog, null);
		BaseActivity baseActivity;
		try {
			// A TabActivity context takes its theme from its current child activity; a context
			// that is not a BaseActivity throws ClassCastException, caught below.
			if (context != null && context instanceof TabActivity) {
				baseActivity = (BaseActivity) ((TabActivity) context).getCurrentActivity();
	        } else {
	    		baseActivity = (BaseActivity) context;
	        }
			dialogView.setBackgroundResource(baseActivity.themeManager.bgAlertdialogStyle1Res);
		} catch(ClassCastException e) {
			// not a BaseActivity: the view keeps its default background
		}
		
		TextView alertTxt = (TextView) dialogView.findViewById(R.id.ad_txt);
        alertTxt.setText(alertMsg);
        AlertDialog d = new AlertDialog.Builder(context).create();
        // show() runs before the layout and content calls, so setContentView replaces the content
        // the AlertDialog builds when first shown.
        d.show();
        d.getWindow().setGravity(Gravity.CENTER);
        d.getWindow().setLayout((int)(280 * ScreenMetrics.density), (int)(height * ScreenMetrics.density));
        d.setContentView(dialogView);
        // Back and search are both consumed, so neither key closes this alert; code has to dismiss
        // it.
        d.setOnKeyListener(new BackOrSearchKeyListener());
        return d;
	}

	public static Dialog showLoadingDialog(Context context) {
		View dialogView = LayoutInflater.from(context).inflate(R.layout.loading, null);

		CustomDialog dialog = new CustomDialog(context, R.style.Dialog);
		int width = context.getResources().getDimensionPixelSize(R.dimen.loading_dialog_width);
		dialog.setDialogContent(dialogView, width);
		// Outside touches do not close it; only search is consumed below, so back keeps the
		// dialog's default handling.
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
		dialog.setOnKeyListener(new SearchKeyListener());

		return dialog;
	}


	public static Dialog showConfirmDialog(Context context, String title, String msg, final ConfirmCallback callback) {
		View dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_confirm, null);
		TextView titleTxt = (TextView) dialogView.findViewById(R.id.title);
		titleTxt.setText(title);

		TextView msgTxt = (TextView) dialogView.findViewById(R.id.msg);
		msgTxt.setText(msg);

		ThemeResources themeResources = ThemeResources.getInstance(context);
		Dialog dialog = new CustomDialog(context, themeResources.dialogStyleRes);

		((CustomDialog) dialog).setDialogView(dialogView);
		// Neither outside touches nor back close this dialog, leaving the confirm button as the
		// way out.
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(false);

		//注意您可以在该Activity的生命周期中调用此方法，但该Activity已经处于finish状态，不得进行显示
		if(context instanceof BaseActivity){
			BaseActivity baseActivity = (BaseActivity)context;
			if (!baseActivity.isFinishing()) {
				dialog.show();
			}
		}else {
			dialog.show();
		}


		// The button is wired even when the dialog was not shown, so the returned dialog is
		// complete either way.
		Button confirmButton = (Button) dialogView.findViewById(R.id.confirm_btn);
		confirmButton.setOnClickListener(new ConfirmClickListener(callback, (CustomDialog) dialog));
		confirmButton.setBackgroundResource(themeResources.btnStyle2Res);

		return dialog;
	}


	public static Dialog showChoiceDialog(Context context, String title,
										  String firstButtonText, String secondButtonText, final ChoiceCallback callback) {

		View dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_choice, null);

		TextView titleTxt = (TextView) dialogView.findViewById(R.id.choice_title);
		titleTxt.setText(title);

		ThemeResources themeResources = ThemeResources.getInstance(context);
		Dialog dialog = new CustomDialog(context, themeResources.dialogStyleRes);
		((CustomDialog) dialog).setDialogView(dialogView);
		// Only outside touches are disabled here; unlike the confirm dialog, cancelable is left as
		// the dialog sets it.
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();

		// A null callback leaves both buttons doing nothing.
		Button firstButton = (Button) dialogView.findViewById(R.id.first_btn);
		firstButton.setText(firstButtonText);
		firstButton.setOnClickListener(new ChoiceFirstListener(callback, (CustomDialog) dialog));

		Button secondButton = (Button) dialogView.findViewById(R.id.second_btn);
		secondButton.setText(secondButtonText);
		secondButton.setOnClickListener(new ChoiceSecondListener(callback, (CustomDialog) dialog));

		firstButton.setBackgroundResource(themeResources.btnStyle2Res);
		secondButton.setBackgroundResource(themeResources.btnStyle2Res);

		return dialog;
	}

	/**
	 * Same flow as showChoiceDialog, with an added subtitle and the double-choice layout's ids and
	 * listeners.
	 */
	public static Dialog showDoubleChoiceDialog(Context context, String title, String subtitle,

			String firstButtonText, String secondButtonText, final ChoiceCallback callback) {

		View dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_double_choice, null);

		TextView titleTxt = (TextView) dialogView.findViewById(R.id.double_title);
		titleTxt.setText(title);

		TextView subTitleTxt = (TextView) dialogView.findViewById(R.id.subtitle);
		subTitleTxt.setText(subtitle);

		ThemeResources themeResources = ThemeResources.getInstance(context);

		Dialog dialog = new CustomDialog(context, themeResources.dialogStyleRes);
		((CustomDialog) dialog).setDialogView(dialogView);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();

		Button firstButton = (Button) dialogView.findViewById(R.id.double_first_btn);
		firstButton.setText(firstButtonText);
		firstButton.setOnClickListener(new DoubleChoiceFirstListener(callback, (CustomDialog) dialog));

		Button secondButton = (Button) dialogView.findViewById(R.id.double_second_btn);
		secondButton.setText(secondButtonText);
		secondButton.setOnClickListener(new DoubleChoiceSecondListener(callback, (CustomDialog) dialog));

		firstButton.setBackgroundResource(themeResources.btnStyle2Res);
		secondButton.setBackgroundResource(themeResources.btnStyle2Res);

		return dialog;
	}

}
