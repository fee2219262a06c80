/*
 * Single-pane host for the tour result list declared in its layout. On the first onStart it passes
 * the launching intent to that list. Later starts skip the list and restart LoginService, so the
 * list loads once per instance. A chosen result opens TourSearchResultWebActivity through
 * ScreenManager. The search, filter, input and back callbacks are empty here.
 */
package com.dalbelia.prontotour;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;

import com.dalbelia.prontotour.fragments.TourResultListFragment;
import com.dalbelia.prontotour.fragments.listener.LoadScreenInterface;
import com.dalbelia.prontotour.fragments.listener.ScreenCommunicationInterface;
import com.dalbelia.prontotour.service.LoginService;
import com.dorsabex.utility.AppUtility;

public class TourResultActivity extends FragmentActivity implements LoadScreenInterface, ScreenCommunicationInterface
{
	/**
	 * Found by id in initControls, not created here, so the layout must contain
	 * FragmentTourResult.
	 */
	TourResultListFragment resultFragment;
	/**
	 * Set after initControls so that the first onStart finds resultFragment ready.
	 */
	private boolean onFirstStart;
	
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
		
		setContentView(R.layout.activity_tour_result);	
		
		AppUtility.setAppContext(getApplicationContext());
		
		initControls();
		onFirstStart = true;
	}
	
	private void initControls()
	{
			FragmentManager fm = getSupportFragmentManager();
			resultFragment = (TourResultListFragment) fm.findFragmentById(R.id.FragmentTourResult);
	}

	@Override
	protected void onStart() 
	{
		ScreenManager.getSharedInstance().setCurrentActivity(this);
		// The launching intent is loaded only here and not in onCreate, and the flag stops a
		// return to this screen from loading it again.
		if(onFirstStart)
		{
			onFirstStart = false;
			
			Intent searchIntent = getIntent();
			if(searchIntent != null)
			{
				resultFragment.loadWithIntent(searchIntent);
			}
		}
		else
		{
			Intent serviceIntent = new Intent(this,LoginService.class);
			startService(serviceIntent);
		}
		super.onStart();
	}
	
	private void loadTourDetail(Intent data) 
	{
		ScreenManager screenManager = ScreenManager.getSharedInstance();
		screenManager.LoadActivity(ScreenManager.TourSearchResultWebActivity, data, this);
	}
	
	/**
	 * Every detail opened from this list is treated as a tour detail, with no check for "TourId".
	 */
	@Override
	public void loadWebDetail(Intent data) 
	{
		loadTourDetail(data);
	}

	@Override
	public void loadSearchResult(Intent data) 
	{	
	}

	@Override
	public void TicketOptionResults(int requestCode, int resultCode,Intent data) 
	{
	}

	@Override
	public void changeSearchInputState(boolean enabled) 
	{
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) 
	{
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_tour_result, menu);
		return true;
	}

	/**
	 * Unlike TourActivity, the member menu always opens as a separate screen through
	 * ScreenManager.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) 
	{
		boolean handled = true;
    	if(item.getItemId() == R.id.menu_member)
    	{
    		ScreenManager.getSharedInstance().loadMemberMenu(this);
    	}
    	else if(item.getItemId() == R.id.menu_main)
    	{
    		ScreenManager.getSharedInstance().loadMainMenu(this);
    	}		
    	else
    	{
    		handled = super.onOptionsItemSelected(item);
    	}		
    	return handled;
	}

	@Override
	public void goBackFromWebDetail(String type) 
	{		
	}
}
