/*
 * Shows or hides a loading indicator made of the progress bar and text view from its layout.
 * startLoading and stopLoading post the change to the owner activity's UI thread, so they may be
 * called from other threads. Because initView sets the owner to null, both do nothing until
 * setOwnerActivity supplies an activity.
 */
package com.dalbelia.prontotour.ui;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dalbelia.prontotour.R;

public class LoadingActivityView extends LinearLayout {
	
	TextView loadingTextView;
	ProgressBar activityBar;
	private Activity ownerActivity;
	
	void initView(Context context){
		LayoutInflater.from(context).inflate(R.layout.loading_activity_view, this, true);
		loadingTextView = (TextView) findViewById(R.id.LoadingTextView);
		activityBar = (ProgressBar) findViewById(R.id.ActivityprogressBar);
		setOwnerActivity(null);
	}
	public Activity getOwnerActivity() {
		return ownerActivity;
	}
	public void setOwnerActivity(Activity ownerActivity) {
		this.ownerActivity = ownerActivity;
	}
	public LoadingActivityView(Context context) {
		super(context);
		initView(context);
	}
	public LoadingActivityView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}
	
	public void startLoading(){
		
		if(ownerActivity != null){
			ownerActivity.runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					activityBar.setVisibility(VISIBLE);
					setVisibility(VISIBLE);
				}
			});
		}
		
	}
	
	/**
	 * Hides both the bar and the whole view with GONE, so the idle view takes no layout space.
	 */
	public void stopLoading(){
		
		if(ownerActivity != null){
			ownerActivity.runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					activityBar.setVisibility(GONE);
					setVisibility(GONE);
				}
			});
		}
	}

}
