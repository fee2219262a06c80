/*
 * Hosts a TicketFilterFragment and feeds it the launch intent on every start. The fragment calls
 * back through TicketOptionResults, which returns the intent it passes as this activity's result
 * and closes the screen. Orientation follows ScreenManager's tablet flag.
 */
package com.dalbelia.prontotour;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.Menu;
import android.view.Window;

import com.dalbelia.prontotour.fragments.TicketFilterFragment;
import com.dalbelia.prontotour.fragments.listener.ScreenCommunicationInterface;

public class FlightFilterActivity extends FragmentActivity implements ScreenCommunicationInterface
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
        
        setContentView(R.layout.activity_flight_filter);
        
        initControls();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) 
	{
		getMenuInflater().inflate(R.menu.activity_flight_filter, menu);
		return true;
	}

	TicketFilterFragment filterFragment;
	void initControls()
	{
		FragmentManager fm = getSupportFragmentManager();
		// Runs in onCreate, so filterFragment is set before onStart uses it. Registering this
		// activity is what lets the fragment call TicketOptionResults.
		filterFragment = (TicketFilterFragment) fm.findFragmentById(R.id.FragmentTicketFilter);
		
		filterFragment.setCommInterface(this);
	}
	
	@Override
	protected void onStart() 
	{
		Intent intt = getIntent();
		// The fragment reloads from the launch intent on every start, not only the first, before
		// super.onStart starts the fragment.
		if(intt != null)
			filterFragment.loadWithIntent(intt);	
		
		super.onStart();
			
		ScreenManager.getSharedInstance().setCurrentActivity(this);
	}

	/**
	 * Web detail callbacks are ignored on this screen.
	 */
	@Override
	public void goBackFromWebDetail(String data) {}

	@Override
	public void TicketOptionResults(int returnCode, int action, Intent intent) 
	{
		// The action argument is used as the result code, and returnCode is not used.
		setResult(action, intent);
		finish();
	}

}
