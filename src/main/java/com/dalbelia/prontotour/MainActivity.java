/*
 * Splash screen and launch point. It decides whether the device counts as a tablet and locks the
 * orientation to match. On each start it starts LoginService, then after 1750 ms it stores the
 * tablet flag in ScreenManager and opens the menu screen on phones or the ticket search screen on
 * tablets. The other screens read that stored flag to choose their orientation.
 */
package com.dalbelia.prontotour;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.Window;

import com.dalbelia.prontotour.service.LoginService;

public class MainActivity extends FragmentActivity
{
	boolean isTablet = false;
	Handler myHandler = new Handler();
	public boolean isTablet() 
	{
	    // Takes the size bucket from the masked screenLayout. Large and xlarge (3 and 4) count as
	    // tablet, so a normal-size screen (2) gives false.
	    return (getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
	}   

	
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		setContentView(R.layout.activity_main);
		
	    // The check fragment exists only in layouts that declare it. Finding it marks the device
	    // as a tablet even when the size check says otherwise.
	    Fragment frag = getSupportFragmentManager().findFragmentById(R.id.FragmentTabletCheck);
	   
	    if(frag == null && !isTablet())
	    {
	       setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	    }
	    else
	    {
	       isTablet = true;
	       setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
	    }
	}

	
	@Override
	protected void onStart() 
	{
		super.onStart();
		
		Intent serviceIntent = new Intent(this, LoginService.class);
		startService(serviceIntent);
	    
	    // The runnable runs on the main thread and reads isTablet, which onCreate has already set.
	    myHandler.postDelayed(new Runnable()
		{
			@Override
			public void run() 
			{
				ScreenManager man = ScreenManager.getSharedInstance();
				man.setTablet(isTablet);
				
				if(!isTablet)
				{
					Intent intt = man.CreateActivityIntent(ScreenManager.MenuActivity, MainActivity.this);
					man.LoadActivity(ScreenManager.MenuActivity, intt, MainActivity.this);
				}
				else
				{
					Intent intt = man.CreateActivityIntent(ScreenManager.TicketSearchActivity, MainActivity.this);
					man.LoadActivity(ScreenManager.TicketSearchActivity, intt, MainActivity.this);
				}
			}
		}, 1750);
	}

	@Override
	protected void onStop() 
	{
		// A splash screen that is left before its 1750 ms opens no screen; the next start posts again.
		myHandler.removeCallbacksAndMessages(null);
		super.onStop();
	}
}
