/*
 * Hosts the tour search screen. For each request it decides whether search results, detail pages
 * and the member menu open as fragments inside this activity or as separate activities through
 * ScreenManager. A non-null advFragment, found in the layout, selects the in-place path, and a
 * null one forwards each request to ScreenManager. Fragments call back through the three listener
 * interfaces: a search intent carrying "Criteria" leads to tour results and any other to ticket
 * results, while a detail intent carrying "TourId" leads to tour detail and any other to ticket
 * detail. The fragment fields double as open or closed flags, so every removal must also null its
 * field.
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
import android.view.Window;
import android.widget.Button;

import com.dalbelia.prontotour.fragments.AdvantageFragment;
import com.dalbelia.prontotour.fragments.MemberFragment;
import com.dalbelia.prontotour.fragments.TicketDetailWebFragment;
import com.dalbelia.prontotour.fragments.TicketFilterFragment;
import com.dalbelia.prontotour.fragments.TicketResultListFragment;
import com.dalbelia.prontotour.fragments.TourDetailWebFragment;
import com.dalbelia.prontotour.fragments.TourLocationSearchFragment;
import com.dalbelia.prontotour.fragments.TourResultListFragment;
import com.dalbelia.prontotour.fragments.TourSearchFragment;
import com.dalbelia.prontotour.fragments.listener.FilterInterface;
import com.dalbelia.prontotour.fragments.listener.LoadScreenInterface;
import com.dalbelia.prontotour.fragments.listener.ScreenCommunicationInterface;
import com.dalbelia.prontotour.service.LoginService;

public class TourActivity extends FragmentActivity implements ScreenCommunicationInterface, LoadScreenInterface, FilterInterface
{
	/**
	 * Looked up from the layout, not created here; stays null when the layout lacks
	 * FragmentTourSearch, and every use of it outside TicketOptionResults checks for that.
	 */
	TourSearchFragment searchFragment;
	/**
	 * Each of these fields is null while its fragment is not shown; the show, close and goBack
	 * methods test them to decide what to add, remove or re-enable.
	 */
	TourResultListFragment tResultFragment = null;
	TicketResultListFragment resultFragment = null;
	AdvantageFragment advFragment = null;
	TourDetailWebFragment tdetailFragment = null;
	TicketDetailWebFragment detailFragment = null;
	TourLocationSearchFragment locationFragment = null;
	MemberFragment memberFragment = null;
	TicketFilterFragment filterFragment = null;
	Button ticketButton,tourButton;
	/**
	 * True only until the first onStart, so LoginService is started on later starts but not on the
	 * first.
	 */
	private boolean onFirstStart;
	/**
	 * Both tab buttons go through ScreenManager, the tour button included, even though this
	 * activity is the tour screen.
	 */
	View.OnClickListener tabClickListener = new View.OnClickListener() 
	{			    
        @Override
        public void onClick(View v) 
        {
        	if(v.equals(ticketButton))
        	{
        		ScreenManager.getSharedInstance().loadTicketActivity(TourActivity.this);
        	}
        	else if(v.equals(tourButton))
        	{
        		ScreenManager.getSharedInstance().loadTourActivity(TourActivity.this);
        	}
        }
    };
    
    private Button memberButton;
    
    private Button menuButton;
    
    /**
     * The member button opens the member menu in place or as its own screen, following
     * loadMemberMenu; the menu button always leaves for the main menu.
     */
    private View.OnClickListener  headerClickListener = new View.OnClickListener()
    {
		@Override
		public void onClick(View button)
		{
			if(button.equals(memberButton))
			{
				loadMemberMenu();
			}
			else if(button.equals(menuButton))
			{
				ScreenManager screenManager = ScreenManager.getSharedInstance();
				screenManager.loadMainMenu(TourActivity.this);
			}
		}
    };
    
	/**
	 * Adds the location search only when none is open, so repeated taps do not stack copies. While
	 * it is open, search input and both tabs stay disabled until closeAutoComplete; the back-stack
	 * name "Location_Back" must match the one that method pops.
	 */
	public void showAutoComplete()
	{
		if(locationFragment == null)
		{
			FragmentManager fm = getSupportFragmentManager();
			FragmentTransaction ft = fm.beginTransaction();
			locationFragment = new TourLocationSearchFragment();
			locationFragment.setCommInterface(this);
			changeSearchInputState(false);
			tourButton.setEnabled(false);
			ticketButton.setEnabled(false);
			ft.add(R.id.MasterFrameLayout, locationFragment,"LocationSearch");
			ft.addToBackStack("Location_Back");
			ft.commit();			
		}		
	}
	
	/**
	 * Undoes what showAutoComplete disabled. Popping its back-stack entry removes the fragment and
	 * leaves no entry for a later Back. Clearing the field lets the next showAutoComplete add a
	 * fresh fragment.
	 */
	public void closeAutoComplete()
	{
		FragmentManager fm = getSupportFragmentManager();
		fm.popBackStack("Location_Back", FragmentManager.POP_BACK_STACK_INCLUSIVE);
		changeSearchInputState(true);
		
		tourButton.setEnabled(true);
		ticketButton.setEnabled(true);
		
		locationFragment = null;
	}
	
	/**
	 * Acts as a toggle: a call while a filter is open pops it, and a call while none is open
	 * creates one. The intent reaches the new fragment before the transaction commits.
	 */
	public void showFilters(Intent filterIntent)
	{
		FragmentManager fm = getSupportFragmentManager();
		
		if(filterFragment != null)
		{
			fm.popBackStack("Filter_Back", FragmentManager.POP_BACK_STACK_INCLUSIVE);
			filterFragment = null;
		}
		else
		{
			FragmentTransaction ft = fm.beginTransaction();
			filterFragment = new TicketFilterFragment();
			filterFragment.setCommInterface(this);
			filterFragment.loadWithIntent(filterIntent);
			ft.add(R.id.MasterFrameLayout, filterFragment,"Filter");
			ft.addToBackStack("Filter_Back");
			ft.commit();
		}		
	}
	
	/**
	 * Does nothing when no filter is open, which lets TicketOptionResults call it without checking
	 * first.
	 */
	public void closeFilters()
	{
		FragmentManager fm = getSupportFragmentManager();
		if(filterFragment != null)
		{
			fm.popBackStack("Filter_Back", FragmentManager.POP_BACK_STACK_INCLUSIVE);
			filterFragment = null;
		}
	}

	@Override
	public void onBackPressed()
	{
		// Back closes an open location search or filter as their own buttons do.
		if(locationFragment != null)
			closeAutoComplete();
		else if(filterFragment != null)
			closeFilters();
		else
			super.onBackPressed();
	}
	
	/**
	 * FilterInterface entry point used by the ticket result list; going through showFilters gives
	 * the same toggle behaviour.
	 */
	@Override
	public void showFilter(Intent filterData) 
	{		
		showFilters(filterData);
	}
	
	/**
	 * The member and menu buttons are null-checked because findViewById returns null when the
	 * layout lacks them; the tab buttons are used without a check.
	 */
	private void initControls()
	{
		ticketButton = (Button)findViewById(R.id.TicketButton);
		tourButton = (Button)findViewById(R.id.TourButton);
		ticketButton.setOnClickListener(tabClickListener);
		tourButton.setOnClickListener(tabClickListener);
		
		memberButton = (Button)findViewById(R.id.gradientHeaderMemberButton);
		if(memberButton != null)
		{
			memberButton.setOnClickListener(headerClickListener);
		}
		
		menuButton = (Button)findViewById(R.id.gradientHeaderMenuButton);
		if(menuButton != null)
		{
			menuButton.setOnClickListener(headerClickListener);
		}
		FragmentManager fm = getSupportFragmentManager();
		// Null when the layout has no FragmentAdvantage; that null sends results, details and the
		// member menu to separate activities in every method below.
		advFragment = (AdvantageFragment) fm.findFragmentById(R.id.FragmentAdvantage);
		searchFragment = (TourSearchFragment)fm.findFragmentById(R.id.FragmentTourSearch);
	}
	
	/**
	 * Example: an intent with a serializable "Criteria" extra goes to tour results; one without it
	 * goes to ticket results, whatever else it carries.
	 */
	public void searchForCriteria(Intent searchIntent)
	{
		if(searchIntent.getSerializableExtra("Criteria") != null)
		{
			searchForTourCriteria(searchIntent);
		}
		else
		{
			searchForTicketCriteria(searchIntent);
		}		
	}
	
	/**
	 * Removes whichever result and detail fragments are showing, each in its own transaction, and
	 * nulls their fields. The nulled fields are what goBackTourResults and goBackTicketResults
	 * later read. The tour list also has its data cleared before removal.
	 */
	private void clearForFragmentChange(FragmentManager fm)
	{
		if(tResultFragment != null)
		{
			tResultFragment.clearData();
			FragmentTransaction ft = fm.beginTransaction();
			ft.remove(tResultFragment);
			ft.commit();
			tResultFragment = null;
		}
		
		if(detailFragment != null)
		{
			FragmentTransaction ft = fm.beginTransaction();
			ft.remove(detailFragment);
			ft.commit();
			detailFragment = null;
		}
		
		if(tdetailFragment != null)
		{
			FragmentTransaction ft = fm.beginTransaction();
			ft.remove(tdetailFragment);
			ft.commit();
			tdetailFragment = null;
		}
		
		if(resultFragment != null)
		{
			FragmentTransaction ft = fm.beginTransaction();
			ft.remove(resultFragment);
			ft.commit();
			resultFragment = null;
		}
	}
	
	public void enableAdvantageInput()
	{
		if(advFragment != null)
		{
			advFragment.enableInput();
		}
	}
	
	/**
	 * In the in-place path, any member fragment already shown is removed first, so only one
	 * exists. The new one goes on the back stack under "ticket_result_back" and is loaded with a
	 * null intent after the commit.
	 */
	public void loadMemberMenu()
	{
		FragmentManager fm = getSupportFragmentManager();
		
		if(advFragment != null)
		{
			if(memberFragment != null)
			{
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
		}
		else
		{
			ScreenManager screenManager = ScreenManager.getSharedInstance();
			screenManager.loadMemberMenu(TourActivity.this);
		}	
	}
	
	/**
	 * requestWindowFeature has to come before setContentView, as Android rejects window features
	 * once content is added. Orientation is fixed to landscape on tablets and portrait otherwise.
	 */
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
		onFirstStart = true;
		setContentView(R.layout.activity_tour);	
		initControls();
	}

	/**
	 * Registers this activity with ScreenManager on every start. Only starts after the first one,
	 * such as a return from another screen, start LoginService.
	 */
	@Override
	protected void onStart() 
	{
		ScreenManager.getSharedInstance().setCurrentActivity(this);
		if(onFirstStart)
		{
			onFirstStart = false;
		}
		else
		{
			Intent serviceIntent = new Intent(this,LoginService.class);
			startService(serviceIntent);
		}
		super.onStart();
	}
	
	
	
	/**
	 * The branch depends only on whether the "TourId" string extra is present.
	 */
	@Override
	public void loadWebDetail(Intent data) 
	{
		if(data.getStringExtra("TourId") != null)
		{
			loadTourDetail(data);
		}
		else
		{
			loadTicketDetail(data);	
		}			
	}

	@Override
	public void loadSearchResult(Intent data) 
	{		
		searchForCriteria(data);
	}

	@Override
	public void TicketOptionResults(int requestCode, int resultCode,Intent data) 
	{
		// The destination picker's result goes to the search fragment before the picker is closed.
		// The filter's goes to the ticket result list, while the filter is open, and closes it.
		if(requestCode == ScreenManager.TourAutoCompleteActivity)
		{
			searchFragment.handleReturnedActivityResult(requestCode, resultCode, data);
			closeAutoComplete();
		}
		else if(requestCode == ScreenManager.TicketFilterActivity)
		{
			if(filterFragment != null)
			{
				resultFragment.handleReturnedActivityResult(requestCode, resultCode, data);
			}
			closeFilters();
		}
	}

	/**
	 * Both branches do nothing when the layout has no search fragment.
	 */
	@Override
	public void changeSearchInputState(boolean enabled) 
	{
		if(enabled) 
		{
			if(searchFragment != null)
			{
				searchFragment.enableInput();
			}
		}
		else 
		{
			if(searchFragment != null)
			{
				searchFragment.disableInput();
			}
		}		
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) 
	{
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_tour, menu);
		return true;
	}

	/**
	 * Returns true for the member and main items; any other item is left to the superclass.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) 
	{
		boolean handled = true;
    	if(item.getItemId() == R.id.menu_member)
    	{
    		loadMemberMenu();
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

	/**
	 * Only the exact, case-sensitive string "Ticket" takes the ticket path; any other value, null
	 * excepted, goes to the tour path.
	 */
	@Override
	public void goBackFromWebDetail(String type) 
	{
		if(type.equals("Ticket"))
		{
			goBackTicketResults();	
		}
		else
		{
			goBackTourResults();
		}
			
	}
	
	/**
	 * In-place mode re-enables advantage input only when no tour result list remains, because a
	 * list keeps that input disabled. The detail is removed directly rather than popped. Without
	 * advFragment this falls back to onBackPressed, which closes any open overlay first.
	 */
	void goBackTourResults()
	{
		FragmentManager fm = getSupportFragmentManager();
		if(advFragment != null)
		{		
			if(tResultFragment == null)
			{
				advFragment.enableInput();
			}
		
			
			if(tdetailFragment != null)
			{
				FragmentTransaction ft = fm.beginTransaction();
				ft.remove(tdetailFragment);
				ft.commit();
				tdetailFragment = null;
			}
		}
		else
		{
			onBackPressed();
		}
	}
	
	/**
	 * Mirrors goBackTourResults for the ticket result list and ticket detail.
	 */
	void goBackTicketResults()
	{
		FragmentManager fm = getSupportFragmentManager();
		if(advFragment != null)
		{
			
			if(resultFragment == null)
			{
				advFragment.enableInput();
			}
			
			if(detailFragment != null)
			{
				FragmentTransaction ft = fm.beginTransaction();
				ft.remove(detailFragment);
				ft.commit();
				detailFragment = null;			
			}
		}
		else
		{
			onBackPressed();
		}
	}

	/**
	 * Disables advantage input while the detail shows. Setting sci lets the fragment call
	 * goBackFromWebDetail here. Without advFragment the same intent opens
	 * TourSearchResultWebActivity.
	 */
	private void loadTourDetail(Intent data) 
	{
		FragmentManager fm = getSupportFragmentManager();
		
		if(advFragment != null)
		{
			advFragment.disableInput();
			tdetailFragment = new TourDetailWebFragment();
			tdetailFragment.sci = this;
			FragmentTransaction ft = fm.beginTransaction();
			ft.add(R.id.DetailFrameLayout, tdetailFragment);
			ft.addToBackStack("tour_web_back");
			ft.commit();
			tdetailFragment.loadWithIntent(data);	
		}
		else
		{
			ScreenManager screenManager = ScreenManager.getSharedInstance();
			screenManager.LoadActivity(ScreenManager.TourSearchResultWebActivity, data, this);
		}
	}
	
	/**
	 * Same flow as loadTourDetail, adding an open transition. Without advFragment it opens
	 * TicketSearchResultWebActivity instead.
	 */
	public void loadTicketDetail(Intent searchIntent)
	{
		FragmentManager fm = getSupportFragmentManager();
		
		if(advFragment != null)
		{
			advFragment.disableInput();
			detailFragment = new TicketDetailWebFragment();
			detailFragment.sci = this;
			FragmentTransaction ft = fm.beginTransaction();
			ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
			ft.add(R.id.DetailFrameLayout, detailFragment);
			ft.addToBackStack("ticket_web_back");
			ft.commit();	
			detailFragment.loadWithIntent(searchIntent);
		}
		else
		{
			ScreenManager screenManager = ScreenManager.getSharedInstance();
			screenManager.LoadActivity(ScreenManager.TicketSearchResultWebActivity, searchIntent, this);
		}
		
	}
	
	/**
	 * Calls clearForFragmentChange before the add, so only one result list or detail occupies the
	 * detail frame at a time.
	 */
	public void searchForTourCriteria(Intent searchIntent)
	{
		FragmentManager fm = getSupportFragmentManager();
		
		if(advFragment != null)
		{
			advFragment.disableInput();
			clearForFragmentChange(fm);
			tResultFragment = new TourResultListFragment();
			
		    FragmentTransaction ft = fm.beginTransaction();
			ft.add(R.id.DetailFrameLayout, tResultFragment,"TourResult");
			ft.addToBackStack("tour_result_back");
			ft.commit();		
			
			tResultFragment.loadWithIntent(searchIntent);
		}
		else
		{
			ScreenManager screenManager = ScreenManager.getSharedInstance();
			screenManager.LoadActivity(ScreenManager.TourSearchResultActivity, searchIntent, this);
		}
	}
	
	/**
	 * The filter interface lets the list's filter request reach showFilter here. In single-pane
	 * mode the intent goes to TicketSearchResultActivity.
	 */
	public void searchForTicketCriteria(Intent searchIntent)
	{
		FragmentManager fm = getSupportFragmentManager();
		
		if(advFragment != null)
		{
			advFragment.disableInput();
			clearForFragmentChange(fm);
			
			resultFragment = new TicketResultListFragment();
			resultFragment.setFilterInterface(this);
		    
			FragmentTransaction ft = fm.beginTransaction();
			ft.add(R.id.DetailFrameLayout, resultFragment,"TicketResult");
			ft.addToBackStack("ticket_result_back");
			ft.commit();		
			
			resultFragment.loadWithIntent(searchIntent);
		}
		else
		{
			ScreenManager screenManager = ScreenManager.getSharedInstance();
			screenManager.LoadActivity(ScreenManager.TicketSearchResultActivity, searchIntent, this);
		}
	}

	/**
	 * In-place, re-enables advantage input and clears the whole detail frame; otherwise it behaves
	 * like Back.
	 */
	public void removeResultList() 
	{
		FragmentManager fm = getSupportFragmentManager();
		if(advFragment != null)
		{
			advFragment.enableInput();
			clearForFragmentChange(fm);
		}
		else
		{
			onBackPressed();
		}
	}
}
