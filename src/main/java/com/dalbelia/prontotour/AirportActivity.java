/*
 * Hosts the AirportSearchFragment declared in the layout, hooks it up to call back into this
 * activity, and registers the activity with ScreenManager on each start.
 */
package com.dalbelia.prontotour;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Window;

import com.dalbelia.prontotour.fragments.AirportSearchFragment;
import com.dalbelia.prontotour.fragments.listener.ScreenCommunicationInterface;

/**
 * Orientation follows the tablet flag that MainActivity stores in ScreenManager. It hands the
 * fragment's pick back to the caller as this activity's result.
 */
public class AirportActivity extends FragmentActivity implements ScreenCommunicationInterface
{
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        
        ScreenManager man = ScreenManager.getSharedInstance();
        if(man.isTablet())
        	setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        else
        	setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        
        setContentView(R.layout.activity_airport);
        
        ((AirportSearchFragment) getSupportFragmentManager().findFragmentById(R.id.FragmentAirportSearch)).setCommInterface(this);
	}

	@Override
	protected void onStart() 
	{
		// Registered before super.onStart, so ScreenManager already points here when the fragment
		// starts.
		ScreenManager.getSharedInstance().setCurrentActivity(this);
		super.onStart();
	}

	@Override
	public void goBackFromWebDetail(String data) {}

	@Override
	public void TicketOptionResults(int returnCode, int action, Intent intent) 
	{
		// The fragment's action argument becomes the result code, and returnCode is not used.
		setResult(action, intent);
		finish();
	}
}
