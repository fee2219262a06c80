package com.dalbelia.prontotour;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Window;

/**
 * Only fixes the orientation and registers itself with ScreenManager; its initControls does
 * nothing.
 */
public class TourAutoCompleteActivity extends FragmentActivity 
{
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		ScreenManager screenManager = ScreenManager.getSharedInstance();
		
		if(screenManager.isTablet() == true)
		{
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}
		else
		{
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		
		setContentView(R.layout.activity_tour_auto_complete);
		
		initControls();
	}
	
	private void initControls()
	{
		
	}

	@Override
	protected void onStart() 
	{
		ScreenManager.getSharedInstance().setCurrentActivity(this);
		super.onStart();
	}
}
