/*
 * Shows the location search as its own screen. onCreate sets no-title and the orientation before
 * inflating the layout, and only then connects the fragment to this activity. The fragment answers
 * through TicketOptionResults, and the other callback does nothing here.
 */
package com.dalbelia.prontotour;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Window;

import com.dalbelia.prontotour.fragments.TourLocationSearchFragment;
import com.dalbelia.prontotour.fragments.listener.ScreenCommunicationInterface;

/**
 * Fixes the orientation, registers itself with ScreenManager and hands the fragment's pick back
 * to the caller as this activity's result.
 */
public class TourAutoCompleteActivity extends FragmentActivity implements ScreenCommunicationInterface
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
	
	/**
	 * The cast assumes the layout holds FragmentTourLocationSearch. The interface must be set
	 * before the fragment can report a pick.
	 */
	private void initControls()
	{
		((TourLocationSearchFragment) getSupportFragmentManager().findFragmentById(R.id.FragmentTourLocationSearch)).setCommInterface(this);
	}

	@Override
	protected void onStart() 
	{
		ScreenManager.getSharedInstance().setCurrentActivity(this);
		super.onStart();
	}

	@Override
	public void goBackFromWebDetail(String data) {}

	/**
	 * The request code is ignored; the fragment's action becomes this activity's result code.
	 */
	@Override
	public void TicketOptionResults(int returnCode, int action, Intent intent) 
	{
		setResult(action, intent);
		finish();
	}
}
