/*
 * Menu screen that MainActivity opens on non-tablet devices. It shows four fixed labels in a
 * ListView, and a tap opens the ticket search, tour search or advantage screen through
 * ScreenManager, or places a phone call to a fixed number. The adapter is built in onCreate but
 * only attached to the list in the first onStart; later starts instead start LoginService. Every
 * start registers the activity with ScreenManager, and the options menu's member item opens the
 * member menu.
 */
package com.dalbelia.prontotour;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;

import com.dalbelia.prontotour.adapter.MenuListAdapter;
import com.dalbelia.prontotour.service.LoginService;

import java.util.ArrayList;

public class MenuActivity extends FragmentActivity
{
	/**
	 * Set at the end of onCreate and cleared by the first onStart.
	 */
	private boolean onFirstStart;
	ListView menuListView;
	MenuListAdapter menuAdapter;
	ArrayList<String> menuItemList;
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
        requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		setContentView(R.layout.activity_menu);
		
		// The label order must match the position checks in menuItemListener; inserting a label
		// shifts which screen each row opens.
		menuItemList = new ArrayList<String>();
		menuItemList.add("Uçak Bileti");
		menuItemList.add("Paket Tur");
		menuItemList.add("Fırsatlar");
		menuItemList.add("Bizi Arayın");
		
		menuAdapter = new MenuListAdapter(this, menuItemList);
		
		initControls();
		
		onFirstStart = true;
	}


	private void initControls() 
	{
	   	menuListView = (ListView) findViewById(R.id.MenuListView);
	   	
	   	menuListView.setOnItemClickListener(menuItemListener);
	}
	
	OnItemClickListener menuItemListener = new OnItemClickListener()
	{
		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) 
		{
			// Positions 0, 1 and 2 open the ticket search, tour search and advantage screens; position 3
			// places a phone call.
			if(position == 0)
			{
	            ScreenManager man = ScreenManager.getSharedInstance();
	            Intent intt = man.CreateActivityIntent(ScreenManager.TicketSearchActivity, MenuActivity.this);
	            man.LoadActivity(ScreenManager.TicketSearchActivity, intt, MenuActivity.this); 
			}
			else if(position == 1)
			{
	            ScreenManager man = ScreenManager.getSharedInstance();
	            Intent intt = man.CreateActivityIntent(ScreenManager.TourSearchActivity, MenuActivity.this);
	            man.LoadActivity(ScreenManager.TourSearchActivity, intt, MenuActivity.this);  
			}
			else if(position == 2)
			{
	            ScreenManager man = ScreenManager.getSharedInstance();
	            Intent intt = man.CreateActivityIntent(ScreenManager.AdvantageViewActivity, MenuActivity.this);
	            man.LoadActivity(ScreenManager.AdvantageViewActivity, intt, MenuActivity.this);  
			}
			else if(position == 3)
			{
				try 
				{
				    // If no activity can handle the call intent, the exception is logged and the
				    // menu stays open.
				    Intent callIntent = new Intent(Intent.ACTION_CALL);
				    callIntent.setData(Uri.parse("tel:5550100"));
				    startActivity(callIntent);
				} 
				catch (ActivityNotFoundException activityException) 
				{
				     Log.e("Calling a Phone Number", "Call failed", activityException);
				}
			}
		}
	};
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) 
	{
		getMenuInflater().inflate(R.menu.activity_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		boolean result = false;
		// Only menu_member is handled here; any other item goes to the default handling.
		if(item.getItemId() == R.id.menu_member)
	    {
			ScreenManager man = ScreenManager.getSharedInstance();
	    	man.loadMemberMenu(this);
	    	
	    	result = true;
	    }
		else
		{
			result = super.onOptionsItemSelected(item);
		}
		
		return result;
	}

	@Override
	protected void onStart() 
	{
		super.onStart();
		
		ScreenManager.getSharedInstance().setCurrentActivity(this);
		
        if(onFirstStart)
	    {
        	onFirstStart = false;
        	
		    // The adapter is attached only on the first start after onCreate; the flag stops later
		    // starts from attaching it again.
		    menuListView.setAdapter(menuAdapter);
	    }
        else
        {
    		// Every later start, for example coming back from a screen opened from this menu,
    		// starts LoginService.
    		Intent intent = new Intent(this, LoginService.class);
    		startService(intent);
        }
	}
}
