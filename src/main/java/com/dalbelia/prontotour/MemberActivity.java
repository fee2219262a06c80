/*
 * Hosts a MemberFragment, with orientation taken from ScreenManager's tablet flag. On every start
 * it registers itself with ScreenManager and passes its launch intent to the fragment so the
 * fragment loads from it.
 */
package com.dalbelia.prontotour;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.Menu;
import android.view.Window;

import com.dalbelia.prontotour.fragments.MemberFragment;
import com.dorsabex.utility.AppUtility;

public class MemberActivity extends FragmentActivity
{
	@Override
	public boolean onCreateOptionsMenu(Menu menu) 
	{
		getMenuInflater().inflate(R.menu.activity_member, menu);
		return true;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
        ScreenManager man = ScreenManager.getSharedInstance();
        if(man.isTablet())
        	setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        else
        	setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		
		setContentView(R.layout.activity_member);
		
		// Sets the application context again, not this activity, which would then outlive the screen.
		AppUtility.setAppContext(getApplicationContext());
		
		initControls();
	}
	
	MemberFragment memFragment;
	private void initControls() 
	{
		FragmentManager fm = getSupportFragmentManager();
		// Looked up once in onCreate; onStart relies on this field being set.
		memFragment = (MemberFragment) fm.findFragmentById(R.id.FragmentMember);
	}

	@Override
	protected void onStart() 
	{
		super.onStart();
		
		ScreenManager.getSharedInstance().setCurrentActivity(this);
		
		Intent intt = getIntent();
		// The intent is passed after super.onStart, so the fragment has already started, unlike
		// FlightFilterActivity, which passes it before.
		if(intt != null)
		   memFragment.loadWithIntent(intt);
	}
}
