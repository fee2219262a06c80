/*
 * Hosts an AdvantageFragment under a header with a back button and a member button, and passes its
 * LoadScreenInterface callbacks to ScreenManager, which opens the ticket search result screen or
 * the web result screen with the given intent. Orientation follows the tablet flag held by
 * ScreenManager. Each start registers this activity as ScreenManager's current activity. Every
 * start except the first one after onCreate also starts LoginService. The options menu opens the
 * member menu or the main menu through ScreenManager.
 */
package com.dalbelia.prontotour;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;

import com.dalbelia.prontotour.fragments.AdvantageFragment;
import com.dalbelia.prontotour.fragments.listener.LoadScreenInterface;
import com.dalbelia.prontotour.service.LoginService;

public class AdvantageActivity extends FragmentActivity implements LoadScreenInterface
{
	/**
	 * Set to true at the end of onCreate and cleared by the first onStart, so only later starts,
	 * such as coming back from another screen, start LoginService.
	 */
	private boolean onFirstStart;

    AdvantageFragment advFragment = null;
    
	@Override
	protected void onStart() 
	{
		super.onStart();
		
		ScreenManager.getSharedInstance().setCurrentActivity(this);
		
	       if(onFirstStart)
		    {	
	    	   onFirstStart = false;
		    }
	        else
	        {
	    		Intent intent = new Intent(this, LoginService.class);
	    		startService(intent);
	        }
	}
		
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
        // Must come before setContentView, because Android rejects window feature requests once
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        
        ScreenManager man = ScreenManager.getSharedInstance();
        if(man.isTablet())
        	setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        else
        	setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        
		setContentView(R.layout.activity_advantage);

		initControls();
		
		onFirstStart = true;
	}

	private void initControls() 
	{
	   	FragmentManager fm = getSupportFragmentManager();
	   	// The fragment is declared in the layout, so it can only be found after setContentView has
	   	// inflated it.
	   	advFragment = (AdvantageFragment) fm.findFragmentById(R.id.FragmentAdvantage);
	   	
	   	backButton = (Button) findViewById(R.id.gradientHeaderMenuButton);
	   	memberButton = (Button) findViewById(R.id.gradientHeaderMemberButton);
	   	
	   	memberButton.setOnClickListener(buttonListener);
	   	backButton.setOnClickListener(buttonListener);
	}

	Button backButton;
	Button memberButton;
	
	OnClickListener buttonListener = new OnClickListener()
	{
		@Override
		public void onClick(View v) 
		{
			// Matches on view identity against the two header buttons; a click from any other view
			// does nothing.
			if(v == backButton)
			{
				onBackPressed();
			}
			else if (v == memberButton)
			{
			    	ScreenManager.getSharedInstance().loadMemberMenu(AdvantageActivity.this);
			}
		}
		
	};
	
	/**
	 * Search results and direct criteria searches both open the ticket result screen.
	 */
	public void searchForCriteria(Intent intt)
	{
		ScreenManager man = ScreenManager.getSharedInstance();
		man.LoadActivity(ScreenManager.TicketSearchResultActivity, intt, this);
	}

	@Override
	public void loadWebDetail(Intent intt) 
	{
		ScreenManager man = ScreenManager.getSharedInstance();
		man.LoadActivity(ScreenManager.TourSearchResultWebActivity, intt, this);
	}

	@Override
	public void loadSearchResult(Intent intt) 
	{
		searchForCriteria(intt);
		
	}

	@Override
	public void changeSearchInputState(boolean activeOrNot) {
		
		
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) 
	{
		getMenuInflater().inflate(R.menu.activity_member, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		boolean result = false;
		// Only menu_member and menu_main are handled here and return true; any other item falls
		// through to the default FragmentActivity handling.
		if(item.getItemId() == R.id.menu_member)
	    {
			ScreenManager man = ScreenManager.getSharedInstance();
	    	man.loadMemberMenu(this);
	    	
	    	result = true;
	    }
		else if(item.getItemId() == R.id.menu_main)
		{
			ScreenManager.getSharedInstance().loadMainMenu(this);
			
			result = true;
		}
		else
		{
			result = super.onOptionsItemSelected(item);
		}
		
		return result;
	}
}
