/*
 * Shows ticket search results as a standalone screen. The result list fragment comes from the
 * layout. On the first onStart it receives the launching intent and this activity as its filter
 * callback. A filter fragment is toggled over MasterFrameLayout, and a result it reports goes to
 * the list before the filter is popped. A tap on a result opens the ticket web activity through
 * ScreenManager, and later starts launch LoginService.
 */
package com.dalbelia.prontotour;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;

import com.dalbelia.prontotour.fragments.TicketFilterFragment;
import com.dalbelia.prontotour.fragments.TicketResultListFragment;
import com.dalbelia.prontotour.fragments.listener.FilterInterface;
import com.dalbelia.prontotour.fragments.listener.LoadScreenInterface;
import com.dalbelia.prontotour.fragments.listener.ScreenCommunicationInterface;
import com.dalbelia.prontotour.service.LoginService;
import com.dorsabex.utility.AppUtility;

public class TicketResultActivity extends FragmentActivity implements ScreenCommunicationInterface, FilterInterface, LoadScreenInterface {
	
	/**
	 * Found in the layout by initControls; onStart dereferences it without a null check.
	 */
	TicketResultListFragment resultFragment;
	TicketFilterFragment filterFragment = null;
	/**
	 * Set after initControls; the first onStart clears it and loads the list.
	 */
	private boolean onFirstStart;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
		// Must precede setContentView, since window features can't be requested after content is
		// set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		ScreenManager scrMGR = ScreenManager.getSharedInstance();
		
		if (scrMGR.isTablet()) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		} else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);			
		}
		
		setContentView(R.layout.activity_ticket_result);
		AppUtility.setAppContext(getApplicationContext());
		
		initControls();
		
		onFirstStart = true;
		
	}
	
	@Override
	protected void onStart()
	{
		ScreenManager scrMgr = ScreenManager.getSharedInstance();
		scrMgr.setCurrentActivity(this);
		
		if (onFirstStart) {
			
			onFirstStart = false;
			
			// The intent that launched this activity carries the search data. The list gets its
			// filter callback before loading, so its filter action can reach showFilter.
			Intent searchIntent = getIntent();
			if (searchIntent != null) {
				resultFragment.setFilterInterface(this);
				resultFragment.loadWithIntent(searchIntent);
			}
		} else {
        	// Load Service
			Intent serviceIntent = new Intent(this, LoginService.class); 
			startService(serviceIntent);
		}	
		
		super.onStart();
	}
	
	private void initControls()
	{
		FragmentManager fm = getSupportFragmentManager();
		
		resultFragment = (TicketResultListFragment) fm.findFragmentById(R.id.FragmentTicketResult);
	}
	
	/**
	 * Toggles the filter: closes it when open, otherwise adds a new one loaded with the intent.
	 */
	public void showFilters(Intent filterIntent)
	{
		FragmentManager fm = getSupportFragmentManager();
		
		if (filterFragment != null) {
			fm.popBackStack("Filter_Back", FragmentManager.POP_BACK_STACK_INCLUSIVE);
			filterFragment = null;
		} else {
			FragmentTransaction ft = fm.beginTransaction();
			filterFragment = new TicketFilterFragment();
			filterFragment.setCommInterface(this);
			filterFragment.loadWithIntent(filterIntent);
			ft.add(R.id.MasterFrameLayout, filterFragment, "Filter");
			ft.addToBackStack("Filter_Back");
			ft.commit();
		} 
		
	}
	
	
	/**
	 * Only called while a filter is shown; TicketOptionResults checks this first. Popping its
	 * back-stack entry removes it and leaves no entry for a later Back.
	 */
	public void closeFilters()
	{
		FragmentManager fm = getSupportFragmentManager();
		
		fm.popBackStack("Filter_Back", FragmentManager.POP_BACK_STACK_INCLUSIVE);
		filterFragment = null;
	}

	@Override
	public void onBackPressed()
	{
		// Back closes an open filter as its buttons do, so the next filter tap shows it again.
		if (filterFragment != null)
			closeFilters();
		else
			super.onBackPressed();
	}
	
	/**
	 * The request code is not checked. Any result that arrives while a filter is open goes to the
	 * list, and results arriving with no filter open are dropped.
	 */
	@Override
	public void TicketOptionResults(int requestCode, int resultCode, Intent data) {
		if (filterFragment != null) {
			resultFragment.handleReturnedActivityResult(requestCode, resultCode, data);
			closeFilters();
		}		
	}

	@Override
	public void showFilter(Intent filterData) {
		showFilters(filterData);		
	}

	@Override
	public void loadWebDetail(Intent data) {
		ScreenManager scrMgr = ScreenManager.getSharedInstance();
		scrMgr.LoadActivity(ScreenManager.TicketSearchResultWebActivity, data, this);		
	}

	/**
	 * No-op on this screen.
	 */
	@Override
	public void loadSearchResult(Intent data) {
		
	}

	@Override
	public void changeSearchInputState(boolean enable) {
		
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_ticket_result, menu);
		return true;
	}
	
	/**
	 * Member and main-menu items are handled through ScreenManager, and others go to the
	 * superclass.
	 */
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
	 * No-op on this screen.
	 */
	@Override
	public void goBackFromWebDetail(String type) {

	}

}
