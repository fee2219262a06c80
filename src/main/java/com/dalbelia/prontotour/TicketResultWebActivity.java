/*
 * Shows one ticket's detail page on its own screen. The detail web fragment declared in the layout
 * is given this activity as its callback in onCreate. On the first onStart it receives the
 * launching intent. Its back action becomes a normal Back press, and starts after the first one
 * launch LoginService.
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

import com.dalbelia.prontotour.fragments.TicketDetailWebFragment;
import com.dalbelia.prontotour.fragments.listener.ScreenCommunicationInterface;
import com.dalbelia.prontotour.service.LoginService;
import com.dorsabex.utility.AppUtility;

public class TicketResultWebActivity extends FragmentActivity implements ScreenCommunicationInterface {

	TicketDetailWebFragment webFragment;
	boolean onFirstStart;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Called after requestWindowFeature, which Android requires to come before content is set.
		setContentView(R.layout.activity_ticket_result_web);
		
		ScreenManager scrMGR = ScreenManager.getSharedInstance();
		
		if (scrMGR.isTablet()) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		} else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);			
		}
		
		AppUtility.setAppContext(getApplicationContext());
		
		initControls();
		onFirstStart = true;
	}
	
	private void initControls() {
		
		FragmentManager fm = getSupportFragmentManager();		
		webFragment = (TicketDetailWebFragment) fm.findFragmentById(R.id.FragmentTicketDetailWeb);
		// Lets the fragment reach goBackFromWebDetail; the fragment must be present in the layout,
		// or this dereference fails.
		webFragment.sci = this;		
	}
	
	
	@Override
	protected void onStart()
	{
		ScreenManager scrMgr = ScreenManager.getSharedInstance();
		scrMgr.setCurrentActivity(this);
		
		// Only the first start loads the page, so returning to this screen does not reload it.
		if (onFirstStart) {
			
			onFirstStart = false;
			
			Intent searchIntent = getIntent();
			if (searchIntent != null) {
				webFragment.loadWithIntent(searchIntent);
			}
		} else {
        	// Load Service
			Intent serviceIntent = new Intent(this, LoginService.class); 
			startService(serviceIntent);
		}	
		
		super.onStart();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_ticket_result_web, menu);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    boolean retVal = true;
	    if(item.getItemId() == R.id.menu_member){
	    	ScreenManager.getSharedInstance().loadMemberMenu(this);
	    } else if(item.getItemId() == R.id.menu_main){
	    	ScreenManager.getSharedInstance().loadMainMenu(this);
	    } else{
	        retVal = super.onOptionsItemSelected(item);        
	    }
	    return retVal;
	}

	
	/**
	 * No-op here.
	 */
	@Override
	public void TicketOptionResults(int requestCode, int resultCode, Intent data) {
		
	}

	/**
	 * Every type, ticket or tour, is treated the same: the screen simply goes back.
	 */
	@Override
	public void goBackFromWebDetail(String type) {
		onBackPressed();		
	}

	
	
	
}
