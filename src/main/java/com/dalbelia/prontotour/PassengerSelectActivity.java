/*
 * Shows a list built from DataManager's passenger list, where the adapter keeps a count for each
 * passenger type, and returns the choice to the caller. OK copies every type whose count is above
 * zero into two parallel extras, the type names and their counts, puts them on the launch intent
 * and returns it with RESULT_OK. Cancel returns the launch intent unchanged with RESULT_CANCELED.
 * Either button finishes the screen.
 */
package com.dalbelia.prontotour;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Menu;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ListView;

import com.dalbelia.prontotour.adapter.PassengerListAdapter;
import com.dalbelia.prontotour.data.DataManager;
import com.dalbelia.prontotour.data.ticket.PassengerType;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

public class PassengerSelectActivity extends FragmentActivity
{
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        
        ScreenManager man = ScreenManager.getSharedInstance();
        if(man.isTablet())
        	setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        else
        	setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        
        setContentView(R.layout.activity_passenger_select);
        
        initControls();
	}

	Button okButton;
	Button cancelButton;
	ListView passListView;
	
	PassengerListAdapter adapter;
	private void initControls() 
	{
		okButton = (Button) findViewById(R.id.PassengerOkButton);
		cancelButton = (Button) findViewById(R.id.PassengerCancelButton);
		passListView = (ListView) findViewById(R.id.passList);
		
		DataManager dman = DataManager.getSharedInstance();
		ArrayList<PassengerType> passList = dman.getPassengerList();
		adapter = new PassengerListAdapter(this, passList);
		passListView.setAdapter(adapter);
		
		okButton.setOnClickListener(clickListener);
		cancelButton.setOnClickListener(clickListener);
	}
	
	OnClickListener clickListener = new OnClickListener()
	{
		@Override
		public void onClick(View v) 
		{
			if(v == okButton)
			{
				// Reusing the launch intent means any extras the caller sent come back in the
				// result as well.
				Intent intt = getIntent();
				
				// passenger information
				Hashtable<String, Integer> passInfo = adapter.getSelectedPassengerCount();
				
				ArrayList<String> keysAsArray = new ArrayList<String>();
				
				// Hashtable enumeration order is unspecified, so the order of types in the result
				// is not fixed; only the pairing by index between the two arrays holds. For {a=2,
				// b=0, c=1} the result could be types [c, a] with counts [1, 2].
				Enumeration<String> e = passInfo.keys();
				while(e.hasMoreElements()) 
				{
					String key = e.nextElement();
					Integer counVal = passInfo.get(key);
					if(counVal.intValue() > 0)
					{
						keysAsArray.add(key);
					}
				}
				
				// If no count is above zero, both arrays are empty and the result is still
				// RESULT_OK.
				String[] passArray = keysAsArray.toArray(new String[0]);
				int[] passCounts = new int[passArray.length];
				
				for(int i = 0; i < passArray.length; i++)
				{
					String key = passArray[i];
					Integer counVal = passInfo.get(key);
					passCounts[i] = counVal;
				}
				
				intt.putExtra("PassengerTypes", passArray);
			    intt.putExtra("PassengerTypesCount", passCounts);
			    setResult(RESULT_OK, intt);
			}
			else
			{
				Intent intt = getIntent();
				setResult(RESULT_CANCELED, intt);
			}
			
			finish();
		}
	};
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) 
	{
		getMenuInflater().inflate(R.menu.activity_passenger_select, menu);
		return true;
	}

	@Override
	protected void onStart() 
	{
		super.onStart();
		
		ScreenManager.getSharedInstance().setCurrentActivity(this);
	}
}
