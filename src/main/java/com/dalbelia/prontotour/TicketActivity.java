/*
 * Runs the ticket search screen. It also hosts the results, details and pickers that grow out of a
 * search. When the layout contains the advantage fragment, result lists and detail web views are
 * added as fragments in DetailFrameLayout, and the airport picker, passenger picker, filter and
 * member menu are added over MasterFrameLayout. Without it, results and details open as separate
 * activities through ScreenManager. Each picker or filter field is non-null only while that
 * fragment is open, and its close method pops its named back-stack entry. Child fragments call
 * back through the three listener interfaces, and TicketOptionResults routes their results by
 * request code.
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
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;

import com.dalbelia.prontotour.data.ticket.TicketSearchCriteria;
import com.dalbelia.prontotour.fragments.AdvantageFragment;
import com.dalbelia.prontotour.fragments.AirportSearchFragment;
import com.dalbelia.prontotour.fragments.MemberFragment;
import com.dalbelia.prontotour.fragments.PassengerSearchFragment;
import com.dalbelia.prontotour.fragments.TicketDetailWebFragment;
import com.dalbelia.prontotour.fragments.TicketFilterFragment;
import com.dalbelia.prontotour.fragments.TicketResultListFragment;
import com.dalbelia.prontotour.fragments.TicketSearchFragment;
import com.dalbelia.prontotour.fragments.TourDetailWebFragment;
import com.dalbelia.prontotour.fragments.TourResultListFragment;
import com.dalbelia.prontotour.fragments.listener.FilterInterface;
import com.dalbelia.prontotour.fragments.listener.LoadScreenInterface;
import com.dalbelia.prontotour.fragments.listener.ScreenCommunicationInterface;
import com.dalbelia.prontotour.service.LoginService;

public class TicketActivity extends FragmentActivity implements ScreenCommunicationInterface, FilterInterface, LoadScreenInterface {

	
	/**
	 * Set true in onCreate and cleared by the first onStart, so LoginService is started only on
	 * later starts.
	 */
	boolean onFirstStart;
	
	/**
	 * Each fragment field also acts as a flag: non-null means this activity added it and has not
	 * yet removed or popped it.
	 */
	TicketResultListFragment resultFragment = null;
	AdvantageFragment advFragment = null;
	TicketDetailWebFragment detailFragment = null;
	TourDetailWebFragment tdetailFragment = null;
	TourResultListFragment tResultFragment = null;
	TicketFilterFragment filterFragment = null;
	AirportSearchFragment airportFragment = null;
	PassengerSearchFragment passengerFragment = null;
	MemberFragment memberFragment = null;
	TicketSearchFragment searchFragment;
	
	/**
	 * menuButton may be missing from the layout and is null-checked, while the other three are
	 * dereferenced without a check.
	 */
	Button memberButton, menuButton, ticketButton, tourButton;
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		// A window feature has to be requested before content is set, so this must stay ahead of
		// setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		ScreenManager scrMGR = ScreenManager.getSharedInstance();
		
		if (scrMGR.isTablet()) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		} else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);			
		}		

		onFirstStart = true;

		// Inflating the layout creates the fragments that initControls looks up, so initControls
		// must run after this.
		this.setContentView(R.layout.activity_ticket);

		initControls();
	}
	
	private void initControls() {

		FragmentManager fm = getSupportFragmentManager();		
		// A null result here decides the rest of the class: searches and details then open as
		// separate activities instead of fragments on this screen.
		advFragment = (AdvantageFragment) fm.findFragmentById(R.id.FragmentAdvantage);

		searchFragment = (TicketSearchFragment) fm.findFragmentById(R.id.FragmentTicketSearch);
		
		memberButton = (Button) findViewById(R.id.gradientHeaderMemberButton);
		menuButton = (Button) findViewById(R.id.gradientHeaderMenuButton);
		ticketButton = (Button) findViewById(R.id.TicketButton);
		tourButton = (Button) findViewById(R.id.TourButton);
		
		// Both header buttons share one listener, which tells them apart by comparing the clicked
		// view.
		memberButton.setOnClickListener(headerClickListener);

		if(menuButton != null)
			menuButton.setOnClickListener(headerClickListener);
		
		ticketButton.setOnClickListener(tabClickListener);
		tourButton.setOnClickListener(tabClickListener);
	}

	/**
	 * Opens at most one passenger picker; a call while one is open does nothing. The picker
	 * receives the criteria and reports through TicketOptionResults, which closes it.
	 */
	public void showPassengerActivity(TicketSearchCriteria criteria){
		if (passengerFragment == null) {
			FragmentManager fm = getSupportFragmentManager();
			FragmentTransaction ft = fm.beginTransaction();			
			passengerFragment = new PassengerSearchFragment();
			passengerFragment.setCriteria(criteria);
			passengerFragment.setCommInterface(this);
			ft.add(R.id.MasterFrameLayout, passengerFragment, "PassengerSelect");
			ft.addToBackStack("Passenger_Back");
			ft.commit();
		}		
	}

	/**
	 * Opens at most one airport picker. The search form and both tab buttons are disabled until
	 * closeAutoComplete turns them back on.
	 */
	public void showAutoComplete()
	{
		if (airportFragment == null) {

			FragmentManager fm = getSupportFragmentManager();

			FragmentTransaction ft = fm.beginTransaction();
			
			airportFragment = new AirportSearchFragment();
			airportFragment.setCommInterface(this);
			changeSearchInputState(false);
			tourButton.setEnabled(false);
			ticketButton.setEnabled(false);
						
			ft.add(R.id.MasterFrameLayout, airportFragment, "AirportSearch");
			ft.addToBackStack("Airport_Back");
			ft.commit();
		} 
		
	}
	
	/**
	 * Toggles the filter: a call while it is open closes it, and otherwise opens a new one loaded
	 * with the given intent.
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
			// The fragment is handed its data before the transaction adding it is committed.
			filterFragment.loadWithIntent(filterIntent);
			ft.add(R.id.MasterFrameLayout, filterFragment, "Filter");
			ft.addToBackStack("Filter_Back");
			ft.commit();
		} 
		
	}
	
	
	/**
	 * A no-op when no filter is open.
	 */
	public void closeFilters()
	{
		FragmentManager fm = getSupportFragmentManager();
		
		if (filterFragment != null) {
			fm.popBackStack("Filter_Back", FragmentManager.POP_BACK_STACK_INCLUSIVE);
			filterFragment = null;
		} 
		
	}
	
	/**
	 * Expects airportFragment to be set. Popping its back-stack entry removes it and leaves no entry
	 * for a later Back. The null assignment at the end lets showAutoComplete open a new picker next
	 * time.
	 */
	public void closeAutoComplete()
	{
		FragmentManager fm = getSupportFragmentManager();

		fm.popBackStack("Airport_Back", FragmentManager.POP_BACK_STACK_INCLUSIVE);		
		tourButton.setEnabled(true);
		ticketButton.setEnabled(true);
		changeSearchInputState(true);
		airportFragment = null;		
	}
	
	public void closePassenger()
	{		
		FragmentManager fm = getSupportFragmentManager();
		
		fm.popBackStack("Passenger_Back", FragmentManager.POP_BACK_STACK_INCLUSIVE);
		passengerFragment = null;		
	}

	@Override
	public void onBackPressed()
	{
		// Back closes an open picker or filter as its own buttons do, so the form works again.
		if (airportFragment != null)
			closeAutoComplete();
		else if (passengerFragment != null)
			closePassenger();
		else if (filterFragment != null)
			closeFilters();
		else
			super.onBackPressed();
	}
	
	/**
	 * A Serializable "Criteria" extra marks a tour search; an intent without it is treated as a
	 * ticket search.
	 */
	public void searchForCriteria(Intent searchIntent){
		
		Object tourCriteria = searchIntent.getSerializableExtra("Criteria");
		
		if(tourCriteria != null)
			searchForTourCriteria(searchIntent);
		else
			searchForTicketCriteria(searchIntent);
	}
	
	/**
	 * Removes every result or detail fragment still tracked, each in its own transaction, and
	 * nulls each field so later checks see it as closed. The tour list has its data cleared before
	 * it is removed.
	 */
	private void clearForFragmentChange(FragmentManager fm)
	{
		if (tResultFragment != null) {
			tResultFragment.clearData();
			FragmentTransaction ft = fm.beginTransaction();
			ft.remove(tResultFragment);
			ft.commit();
			tResultFragment = null;
		}
		
		if (detailFragment != null) {
			FragmentTransaction ft = fm.beginTransaction();
			ft.remove(detailFragment);
			ft.commit();
			detailFragment = null;
		}
		
		if(tdetailFragment != null){
			FragmentTransaction ft = fm.beginTransaction();
			ft.remove(tdetailFragment);
			ft.commit();
			tdetailFragment = null;
		}
		
		if(resultFragment != null){
			FragmentTransaction ft = fm.beginTransaction();
			ft.remove(resultFragment);
			ft.commit();
			resultFragment = null;
		}
	}
	
	/**
	 * With the advantage fragment present, its input is disabled and a ticket detail web fragment
	 * is stacked in DetailFrameLayout. Otherwise the same intent opens the ticket web activity.
	 */
	public void loadTicketDetail(Intent searchIntent)
	{
		FragmentManager fm = getSupportFragmentManager();
		
		if (advFragment != null) {

			advFragment.disableInput();			
			detailFragment = new TicketDetailWebFragment();			
			// Pointing sci here lets the detail fragment call goBackFromWebDetail on this
			// activity.
			detailFragment.sci = this;
			FragmentTransaction ft = fm.beginTransaction();
			ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);			
			
			ft.add(R.id.DetailFrameLayout, detailFragment);
			ft.addToBackStack("ticket_web_back");
			ft.commit();
			// commit only schedules the transaction, so the fragment may get its intent before it
			// is attached.
			detailFragment.loadWithIntent(searchIntent);
		} else {
			ScreenManager scrMgr = ScreenManager.getSharedInstance();
			scrMgr.LoadActivity(ScreenManager.TicketSearchResultWebActivity, searchIntent, this);
		}
		
		
	}
	
	/**
	 * Re-registers this activity with ScreenManager on every start. Only starts after the first
	 * one launch LoginService.
	 */
	@Override
	protected void onStart()
	{
		ScreenManager scrMgr = ScreenManager.getSharedInstance();
		scrMgr.setCurrentActivity(this);
		
		if (onFirstStart) {
			
			onFirstStart = false;						
		} else {
        	// Load Service
			Intent serviceIntent = new Intent(this, LoginService.class); 
			startService(serviceIntent);
		}	
		
		super.onStart();
	}
	
	@Override
	public void TicketOptionResults(int requestCode, int resultCode, Intent data) {
		// Request codes pick the receiver. The airport picker's goes to the search form and closes
		// the picker. The filter's goes to the result list and closes the filter. Any other code is
		// handled as a passenger-picker result.
		if (requestCode == ScreenManager.AirportAutoCompleteActivity) {
			searchFragment.handleReturnedActivityResult(requestCode, resultCode, data);
			// Besides removing the picker, closeAutoComplete re-enables the tabs and search form
			// that showAutoComplete disabled.
			closeAutoComplete();
		} else if (requestCode == ScreenManager.TicketFilterActivity){
			// A filter result is passed on only while the filter is open; closeFilters is a no-op
			// when it is not.
			if(filterFragment != null){				
				resultFragment.handleReturnedActivityResult(requestCode, resultCode,data);
			}
			closeFilters();
		} else {
			searchFragment.handleReturnedActivityResult(requestCode, resultCode, data);
			closePassenger();
		}
		
	}

	/**
	 * With the advantage fragment present, any tracked member fragment is removed and a fresh one
	 * is added over MasterFrameLayout and loaded with a null intent. Otherwise ScreenManager opens
	 * the member menu.
	 */
	public void loadMemberMenu(){
	
			FragmentManager fm = getSupportFragmentManager();
			
			if(advFragment != null){
				
				if(memberFragment != null){
					FragmentTransaction ft = fm.beginTransaction();
					ft.remove(memberFragment);
					ft.commit();
					memberFragment = null;
				}
				
				memberFragment = new MemberFragment();
				
				FragmentTransaction ft = fm.beginTransaction();
				
				ft.add(R.id.MasterFrameLayout, memberFragment);
				ft.addToBackStack("ticket_result_back");
				ft.commit();		
				memberFragment.loadWithIntent(null);
			} else {
				ScreenManager scrMgr = ScreenManager.getSharedInstance();
				scrMgr.loadMemberMenu(this);
				
			}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_ticket, menu);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    // Member and main-menu items count as handled, and any other item falls through to the
	    // superclass.
	    boolean retVal = true;
	    if(item.getItemId() == R.id.menu_member){
	    	loadMemberMenu();
	    } else if(item.getItemId() == R.id.menu_main){
	    	ScreenManager scrMgr = ScreenManager.getSharedInstance();
	    	scrMgr.loadMainMenu(this);
	    } else{
	        retVal = super.onOptionsItemSelected(item);        
	    }
	    return retVal;
	}


	@Override
	public void showFilter(Intent filterData) {
		showFilters(filterData);		
	}


	@Override
	public void loadWebDetail(Intent data) {		
		
		// A "TourId" string extra selects the tour detail, and any intent without it gets the
		// ticket detail.
		if(data.getStringExtra("TourId") != null)
			loadTourDetail(data);
		else
			loadTicketDetail(data);
	}


	@Override
	public void loadSearchResult(Intent data) {
		searchForCriteria(data);
	}


	/**
	 * A no-op when the layout has no search fragment.
	 */
	@Override
	public void changeSearchInputState(boolean enable) {
		
		if(enable){
			if(searchFragment != null)
				searchFragment.enableInput();
		} else {
			if(searchFragment != null)
				searchFragment.disableInput();
		}
		
	}

	/**
	 * Each tab passes this activity to the matching ScreenManager loader. Clicks from any other
	 * view are ignored.
	 */
	OnClickListener tabClickListener = new OnClickListener() {		
		@Override
		public void onClick(View v) {
			
			if(v.equals(ticketButton)){
				ScreenManager screenMGR = ScreenManager.getSharedInstance();
				screenMGR.loadTicketActivity(TicketActivity.this);
			}else if(v.equals(tourButton)){
				ScreenManager scrMGR = ScreenManager.getSharedInstance();
				scrMGR.loadTourActivity(TicketActivity.this);
			}
			
		}
	};
	
	private OnClickListener headerClickListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if(v.equals(memberButton))
				loadMemberMenu();
			else if(v.equals(menuButton)){
				ScreenManager screenMGR = ScreenManager.getSharedInstance();
				screenMGR.loadMainMenu(TicketActivity.this);
			}
			
		}
	};

	/**
	 * Only the exact string "Ticket" takes the ticket path, and every other value takes the tour
	 * path. type must be non-null, since equals is called on it.
	 */
	@Override
	public void goBackFromWebDetail(String type) {
		
		if(type.equals("Ticket"))
			goBackTicketResults();
		else
			goBackTourResults();
	}

	/**
	 * With the advantage fragment present, its input is re-enabled only when no ticket result list
	 * is showing, and the detail fragment is removed. Without it, this behaves like a Back press.
	 */
	void goBackTicketResults(){
		FragmentManager fm = getSupportFragmentManager();
		if(advFragment != null)
		{
			
			if(resultFragment == null)
				advFragment.enableInput();
			
			if(detailFragment != null){
				FragmentTransaction ft = fm.beginTransaction();
				ft.remove(detailFragment);
				ft.commit();
				detailFragment = null;
			}
			
		} else {
			
			onBackPressed();				
		}	 
		
	}
	
	/**
	 * Tour counterpart of goBackTicketResults, checking the tour list and tour detail fields
	 * instead.
	 */
	void goBackTourResults(){
		
		FragmentManager fm = getSupportFragmentManager();
		if(advFragment != null){	
			
			if(tResultFragment == null)
				advFragment.enableInput();
			
			if(tdetailFragment != null)
			{
				FragmentTransaction ft = fm.beginTransaction();
				ft.remove(tdetailFragment);
				ft.commit();
				tdetailFragment = null;
			}
			
		} else {
			onBackPressed();
		}
				
	}
	
	
/**
 * Tour counterpart of loadTicketDetail: a tour detail fragment here, or the tour web activity when
 * the advantage fragment is absent.
 */
private void loadTourDetail(Intent data) {
		
		FragmentManager fm = getSupportFragmentManager();
		if(advFragment != null){
			advFragment.disableInput();
			tdetailFragment = new TourDetailWebFragment();
			tdetailFragment.sci = this;
			FragmentTransaction ft = fm.beginTransaction();
			
			ft.add(R.id.DetailFrameLayout, tdetailFragment);
			ft.addToBackStack("tour_web_back");
			ft.commit();
			tdetailFragment.loadWithIntent(data);
		} else {
			ScreenManager.getSharedInstance().LoadActivity(ScreenManager.TourSearchResultWebActivity, data, this);
		}
		
	}

/**
 * Clearing first keeps only one result or detail set in DetailFrameLayout. The new list gets this
 * activity as its filter interface, so its filter action reaches showFilter. Without the advantage
 * fragment, the ticket result activity opens instead.
 */
public void searchForTicketCriteria(Intent searchIntent) {
		
		FragmentManager fm = getSupportFragmentManager();
		
		if (advFragment != null) {			
			advFragment.disableInput();			
			clearForFragmentChange(fm);
			
			resultFragment = new TicketResultListFragment();			
			resultFragment.setFilterInterface(this);
			
			FragmentTransaction ft = fm.beginTransaction();
			ft.add(R.id.DetailFrameLayout, resultFragment, "TicketResult");
			ft.addToBackStack("ticket_result_back");
			ft.commit();
			
			resultFragment.loadWithIntent(searchIntent);
		} else {
			
			ScreenManager scrMgr = ScreenManager.getSharedInstance();
			scrMgr.LoadActivity(ScreenManager.TicketSearchResultActivity, searchIntent, this);
		}	
	}

/**
 * Same flow as the ticket search, but the tour list is given no filter interface.
 */
public void searchForTourCriteria(Intent searchIntent){
	
	FragmentManager fm = getSupportFragmentManager();
	
	if(advFragment != null){
		
		advFragment.disableInput();
		clearForFragmentChange(fm);
		
		tResultFragment = new TourResultListFragment();
		
		FragmentTransaction ft = fm.beginTransaction();
		ft.add(R.id.DetailFrameLayout, tResultFragment, "TourResult");
		ft.addToBackStack("tour_result_back");
		ft.commit();
		
		tResultFragment.loadWithIntent(searchIntent);
		
	} else{
		
		ScreenManager scrMgr = ScreenManager.getSharedInstance();
		scrMgr.LoadActivity(ScreenManager.TourSearchResultActivity, searchIntent, this);
	}
}

public void enableAdvantageInput()
{
	if(advFragment != null)
		advFragment.enableInput();
	
}

/**
 * With the advantage fragment present, re-enables its input and drops all result and detail
 * fragments; otherwise acts as Back.
 */
public void removeResultList(){
	
	FragmentManager fm = getSupportFragmentManager();
	if(advFragment != null){
		advFragment.enableInput();
		clearForFragmentChange(fm);
		
	} else {
		onBackPressed();
	}
}
	
}
