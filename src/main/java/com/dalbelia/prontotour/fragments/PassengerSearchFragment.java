package com.dalbelia.prontotour.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;

import com.dalbelia.prontotour.R;
import com.dalbelia.prontotour.ScreenManager;
import com.dalbelia.prontotour.adapter.PassengerListAdapter;
import com.dalbelia.prontotour.data.DataManager;
import com.dalbelia.prontotour.data.ticket.PassengerType;
import com.dalbelia.prontotour.data.ticket.TicketSearchCriteria;
import com.dalbelia.prontotour.fragments.listener.ScreenCommunicationInterface;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Lets the user pick a count for each passenger type and reports the choice through commInterface
 * as the passenger screen's.
 */
public class PassengerSearchFragment extends Fragment {

	/**
	 * Inflated root that the private findViewById helper searches, set in onCreateView before
	 * initControls runs.
	 */
	View thisView;
	Button okButton,cancelButton;
	ListView passListView;
	/**
	 * Passenger types shown in the list; their defaultValue fields are what setCriteria
	 * overwrites.
	 */
	ArrayList<PassengerType> list;
	PassengerListAdapter adapter;
	/**
	 * True from view creation until the first onStart attaches the adapter.
	 */
	boolean firstStart;
	
	ScreenCommunicationInterface commInterface;
	
	public ScreenCommunicationInterface getCommInterface() {
		return commInterface;
	}

	public void setCommInterface(ScreenCommunicationInterface commInterface) {
		this.commInterface = commInterface;
	}

	/**
	 * The result is dropped when no commInterface is set. resultCode is RESULT_OK or
	 * RESULT_CANCELED.
	 */
	private void setResult(int resultCode,Intent intent){
		if(commInterface!=null)
			commInterface.TicketOptionResults(ScreenManager.TicketPassengerActivity, resultCode, intent);
	}
	
	private Object findViewById(int resIid){
		return thisView.findViewById(resIid);
	}
	
	View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Any click other than OK is treated as cancel.
			if(v==okButton){
				// The extras go onto the host activity's own intent, so they replace any
				// PassengerTypes values it already carried.
				Intent data = getActivity().getIntent();
				Hashtable<String, Integer> dict = adapter.getSelectedPassengerCount();				

				ArrayList<String> passTypesId = new ArrayList<String>();
				String key;
				// Keeps only types with a positive count, so zero-count types are left out of the
				// result.
				for (Enumeration<String> e = dict.keys() ; e.hasMoreElements() ;) {
					key = e.nextElement();
					Integer countInteger = dict.get(key);
					if(countInteger.intValue()>0)
						passTypesId.add(key);									
				}

				// Builds two parallel arrays where index i of the counts is the count for type i.
				// For counts {A:2, B:0, C:1}, B is dropped and the arrays are [A, C] and [2, 1],
				// or [C, A] and [1, 2], since Hashtable enumeration order is not fixed.
				String[] typeIds = passTypesId.toArray(new String[0]);
				int[] typeIdCounts = new int[typeIds.length];
				for (int index = 0; index < typeIds.length; index++) {
					Integer countInteger = dict.get(typeIds[index]);
					typeIdCounts[index]=countInteger.intValue();
				}


				data.putExtra("PassengerTypes", typeIds);
				data.putExtra("PassengerTypesCount", typeIdCounts);
				setResult(Activity.RESULT_OK, data);
			}
			else{
				Intent data = getActivity().getIntent();
				setResult(Activity.RESULT_CANCELED, data);
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		thisView = inflater.inflate(R.layout.fragment_passenger_select, container, false);
		// initControls runs before firstStart is reset, so the new ListView gets its adapter on
		// the next onStart.
		initControls();
		firstStart = true;
		return thisView;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {		
		super.onCreate(savedInstanceState);

		// Makes onStart attach the adapter only once per view; onCreateView sets it again.
		firstStart = true;
		if(list==null){
			list = DataManager.getSharedInstance().getPassengerList();
		}
	}

	private void initControls(){
		okButton = (Button)findViewById(R.id.PassengerOkButton);
		cancelButton = (Button)findViewById(R.id.PassengerCancelButton);
		passListView = (ListView) findViewById(R.id.passList);

		okButton.setOnClickListener(clickListener);

		// The adapter is created once per fragment instance and is kept when the view is
		// recreated, so selections are not rebuilt from list.
		if(adapter==null)
			adapter = new PassengerListAdapter(getActivity(), list);
		cancelButton.setOnClickListener(clickListener);
	}

	@Override
	public void onStart() {		
		super.onStart();
		if(firstStart){
			firstStart=false;
			passListView.setAdapter(adapter);
		}
	}
	
	/**
	 * Can be called before onCreate, so it loads the passenger list itself if needed.
	 */
	public void setCriteria(TicketSearchCriteria criteria){
		if(list==null){
			list = DataManager.getSharedInstance().getPassengerList();
		}
		
		// Each entry is a Hashtable with PassengerTypeID and PassengerCount strings. Every list
		// item whose ID matches gets the parsed count as its defaultValue; a count that is not an
		// integer makes Integer.parseInt throw NumberFormatException, and an empty
		// passengerPieceInfo changes nothing.
		int count = criteria.passengerPieceInfo.size();
		if(count>0){
			ArrayList<Object> currentList = criteria.passengerPieceInfo;
			int index;
			for (index = 0; index < count; index++) {

				@SuppressWarnings("unchecked")
				Hashtable<String, String> infoHashtable = (Hashtable<String, String>)currentList.get(index);
				String typeID = infoHashtable.get("PassengerTypeID");
				String passCount =infoHashtable.get("PassengerCount");
				
				for (int jx = 0; jx < list.size(); jx++) {
					PassengerType passType = list.get(jx);					
					if(passType.passengerTypeID.equals(typeID))
					{
						passType.defaultValue= Integer.parseInt(passCount);
					}
				}
			}
		}
	}
	
}
