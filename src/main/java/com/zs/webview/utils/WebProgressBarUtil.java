/*
 * Shows a blocking loading overlay, a large spinner with a text label, over an activity's content
 * view and later removes it. The overlay and label live in static fields, so one overlay is shared
 * across calls. showProgressBar builds it once on the UI thread and attaches it when it has no
 * parent, and setProgressChange writes into the label. hideProgressBar detaches the overlay and
 * clears both fields, so the next show builds fresh views.
 */
package com.zs.webview.utils;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class WebProgressBarUtil {

	private static RelativeLayout relativeLayout = null;
	private static TextView sTv;
	private static View sLoadingView;
	
	/**
	 * 显示ProgressBar
	 */
	public static void showProgressBar(final Activity mActivity) {
		try {
			mActivity.runOnUiThread(new Runnable() {
				public void run() {
					// Views are built only once; later calls reuse the same overlay, even when a
					// different activity is passed.
					if(relativeLayout == null){ 
						relativeLayout = new RelativeLayout(mActivity);
						// A clickable layout consumes touches within its bounds, so views beneath
						// the overlay there do not receive them.
						relativeLayout.setClickable(true);

						RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
						relativeLayout.setLayoutParams(params);
						
						ProgressBar progressBar = new ProgressBar(mActivity, null, android.R.attr.progressBarStyleLarge);			
						RelativeLayout.LayoutParams progressParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
						// Both children are aligned to the parent's top, so the label, added
						// second, is drawn over the spinner.
						progressParams.addRule(RelativeLayout.ALIGN_PARENT_TOP,RelativeLayout.TRUE);   
						progressBar.setLayoutParams(progressParams);
						
						sTv = new TextView(mActivity);
						sTv.setText("");
						sTv.setTextSize(12);
						sTv.setGravity(Gravity.CENTER);
						sTv.setTextColor(Color.parseColor("#28bbff"));
						
						RelativeLayout.LayoutParams tvParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
						tvParams.addRule(RelativeLayout.ALIGN_PARENT_TOP,RelativeLayout.TRUE);
						sTv.setLayoutParams(tvParams);
						relativeLayout.addView(progressBar);
						relativeLayout.addView(sTv);
					}
		
					// The parent check keeps repeated show calls from adding the same view again,
					// which would throw IllegalStateException.
					if (relativeLayout.getParent() == null) {
						ViewGroup contentView = mActivity.findViewById(android.R.id.content);
						contentView.addView(relativeLayout);
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 设置ProgressBar文字
	 * @param text
	 */
	public static void setProgressChange(String text) {
		try {
			// Runs on the caller's thread; the null check makes it a no-op before the first show
			// or after a hide has run.
			if (sTv != null) {
				sTv.setText(text);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 隐藏ProgressBar
	 */
	public static void hideProgressBar(final Activity mActivity) {
		try {
			if(relativeLayout != null) {
				// The parent check runs on the calling thread and the removal runs on the UI
				// thread; the fields are cleared inside the runnable, after the removal.
				if(relativeLayout.getParent() != null) {
					mActivity.runOnUiThread(new Runnable() {
						public void run() {
							ViewGroup contentView = mActivity.findViewById(android.R.id.content);
							contentView.removeView(relativeLayout);

							// Clearing both fields makes the next showProgressBar rebuild the
							// views, and makes setProgressChange do nothing until then.
							relativeLayout = null;
							sTv = null;
						}
					});
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
