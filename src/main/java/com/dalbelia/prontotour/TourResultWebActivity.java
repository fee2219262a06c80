/*
 * Single-pane host for the tour detail web fragment in its layout. initControls points the
 * fragment's sci back at this activity, so a back request from the fragment ends up in
 * onBackPressed. The first onStart loads the launching intent into the fragment, and later starts
 * restart LoginService instead.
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

import com.dalbelia.prontotour.fragments.TourDetailWebFragment;
import com.dalbelia.prontotour.fragments.listener.ScreenCommunicationInterface;
import com.dalbelia.prontotour.service.LoginService;
import com.dorsabex.utility.AppUtility;

public class TourResultWebActivity extends FragmentActivity implements ScreenCommunicationInterface
{
	/**
	 * Comes from the layout via FragmentTourDetailWeb; initControls dereferences it at once, so
	 * the layout must contain it.
	 */
	TourDetailWebFragment webFragment;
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
		
		setContentView(R.layout.activity_tour_result_web);	
		AppUtility.setAppContext(getApplicationContext());
		
		initControls();
		onFirstStart = true;
	}
	
	private void initControls()
	{
			FragmentManager fm = getSupportFragmentManager();
			webFragment = (TourDetailWebFragment) fm.findFragmentById(R.id.FragmentTourDetailWeb);
			// Without this the fragment could not reach goBackFromWebDetail.
			webFragment.sci = this;
	}

	@Override
	protected void onStart() 
	{
		ScreenManager.getSharedInstance().setCurrentActivity(this);
		// Loading happens once per instance; a return from another screen restarts LoginService
		// instead of reloading the page.
		if(onFirstStart)
		{
			onFirstStart = false;
			Intent searchIntent = getIntent();
			if(searchIntent != null)
			{
				webFragment.loadWithIntent(searchIntent);
			}
		}
		else
		{
			Intent serviceIntent = new Intent(this,LoginService.class);
			startService(serviceIntent);
		}
		super.onStart();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) 
	{
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_tour_result_web, menu);
		return true;
	}

	/**
	 * Member and main items go through ScreenManager; other items fall to the superclass.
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
	public void TicketOptionResults(int requestCode, int resultCode,Intent data) 
	{
	}

	/**
	 * The type is ignored, as this screen only shows a tour detail; Back leaves it.
	 */
	@Override
	public void goBackFromWebDetail(String type) 
	{
		onBackPressed();
	}
}
