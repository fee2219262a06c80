/*
 * Lets the user pick an airport, first from a local store of saved airports and then from a remote
 * completion service as they type. Text longer than two characters starts an asynchronous query,
 * and its reply is shown only if it comes from lastCall, the newest request. Shorter text clears
 * lastCall and shows the local list again. A chosen airport is saved to the local store and sent
 * to the ScreenCommunicationInterface set through setCommInterface; cancel is sent there as
 * RESULT_CANCELED.
 */
package com.dalbelia.prontotour.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.dalbelia.prontotour.R;
import com.dalbelia.prontotour.ScreenManager;
import com.dalbelia.prontotour.adapter.SearchAdapterItem;
import com.dalbelia.prontotour.adapter.SearchListAdapter;
import com.dalbelia.prontotour.data.AirportDataStore;
import com.dalbelia.prontotour.data.ticket.AirportItem;
import com.dalbelia.prontotour.data.ticket.LoginResultItem;
import com.dalbelia.prontotour.data.ticket.TicketResultList;
import com.dalbelia.prontotour.fragments.listener.ScreenCommunicationInterface;
import com.dalbelia.prontotour.webservice.ticket.TicketWebService;
import com.dalbelia.prontotour.webservice.ticket.TicketWebServiceInterface;

import java.util.ArrayList;

public class AirportSearchFragment extends Fragment{

	View  thisView;
	Button cancelButton;
	EditText keywordEditText;
	ListView resultListView;
	SearchListAdapter searchListAdapter;
	/**
	 * A new store is opened by each loadDataStore call, and the field is set to null after a
	 * selection is saved.
	 */
	AirportDataStore ds;
	/** The call for the latest keyword; replies to earlier ones are dropped. */
	volatile TicketWebService lastCall;
	ScreenCommunicationInterface commInterface;

	public ScreenCommunicationInterface getCommInterface() {
		return commInterface;
	}

	public void setCommInterface(ScreenCommunicationInterface commInterface) {
		this.commInterface = commInterface;
	}

	AdapterView.OnItemClickListener searchListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> listView, View view, int position, long idx) {
			SearchAdapterItem item = (SearchAdapterItem)listView.getItemAtPosition(position);
			returnResultAndClose(item);
			
		}
	};
	View.OnClickListener buttonListener = new View.OnClickListener() { 
		@Override
		public void onClick(View view) {
			if(view == cancelButton){
				returnResultAndClose(null);
			}

		}
	};
	/**
	 * Replaces the adapter instead of updating it, clearing the old adapter's list first. The swap
	 * is posted to the UI thread so this can be called from the web service callback, whatever
	 * thread that runs on.
	 */
	private void loadListAdapter(final ArrayList<SearchAdapterItem> sitemList){
		// A reply that comes after the picker was closed has no screen to show it on.
		if(getActivity() == null)
			return;
		getActivity().runOnUiThread(new Runnable(){
			@Override
			public void run() {
				if(searchListAdapter != null){
					searchListAdapter.clearList();
					searchListAdapter = null;
				}
				searchListAdapter = new SearchListAdapter(getActivity(),sitemList);
				resultListView.setAdapter(searchListAdapter);
			}
		});
	}
	/**
	 * Only the airport-list callback acts; result lists, login and errors are ignored, so a failed
	 * query leaves the current list on screen.
	 */
	TicketWebServiceInterface wsInterface = new  TicketWebServiceInterface() {
		
		@Override
		public void ticketResultListReceived(TicketWebService ws,TicketResultList data) {
		
			
		}
		
		@Override
		public void ticketServiceErrorOccured(TicketWebService ws,String errMessage, String errCode) {
			
			
			
		}
		
		@Override
		public void loginSucceed(TicketWebService ticketWebService, LoginResultItem data) {
			
		}
		
		@Override
		 public void ticketAirportListReceived(TicketWebService ws,ArrayList<AirportItem> airportList) {
			 // The ws == lastCall check drops replies to older keywords. For example, typing "abc"
			 // then "abcd" starts two calls, and only the "abcd" reply is shown, even if the "abc"
			 // reply arrives later. An empty list also leaves the current list in place.
			 if(airportList != null && ws == lastCall){
				 if(airportList.size() > 0){
					 ArrayList<SearchAdapterItem> searchList = new ArrayList<SearchAdapterItem>();
					 for(AirportItem airportItem:airportList){
						 SearchAdapterItem sItem = new SearchAdapterItem();
						 sItem.setTitleText(airportItem.desc);
						 sItem.setSubTitleText(airportItem.code);
						 sItem.setRelatedObject(airportItem);
						 // The airport object type is echoed back as ReturnObjectType with the
						 // selected airport.
						 sItem.setObjectType(SearchAdapterItem.AirportItem);
						 searchList.add(sItem);
					 }
					 // The lock covers only the posting of the Runnable; the adapter swap itself
					 // runs later on the UI thread.
					 synchronized (AirportSearchFragment.this) {
						 loadListAdapter(searchList);		
					 }

				 }
			 }
			
		}

	
	};
	TextWatcher textListener = new TextWatcher() {
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// For example, "ab" (2 characters) shows the local list and "abc" (3) sends a query.
			// Clearing lastCall makes any pending reply fail the lastCall check, so a late remote
			// answer cannot overwrite the local list.
			if(s.length() > 2){
				callWS(s.toString());
			}else {
				lastCall = null;
				loadDataStore();
			}
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			
			
		}
		
		@Override
		public void afterTextChanged(Editable s) {
			
			
		}
	};
	protected void callWS(String string){
		TicketWebService ws = new TicketWebService(wsInterface);
		lastCall = ws;
		ws.getAirportCompletionListASync(string);
	}
	
	private Object findViewById(int id) {
		return thisView.findViewById(id);
	}
	@Override
	public  View onCreateView(LayoutInflater inflater,ViewGroup container,Bundle savedInstanceState){
		thisView = inflater.inflate(R.layout.fragment_airport_search, container,false);
		initControls();
				
		return thisView;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
}
	@Override
	public void onStart() {
		
		super.onStart();
		loadDataStore();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Focuses the keyword field and forces the soft keyboard open each time the picker
		// resumes; setResult hides it again.
		keywordEditText.requestFocus();
		InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(keywordEditText, InputMethodManager.SHOW_FORCED);
	}
	
	/**
	 * Runs on the calling thread, which here is onStart or the text watcher. If the store is
	 * empty, the adapter already set is kept, so after the text is shortened the last remote
	 * results stay visible.
	 */
	void loadDataStore(){
		ds = new AirportDataStore(getActivity());
		ds.openDataStore();
		ArrayList<SearchAdapterItem> searchList = new ArrayList<SearchAdapterItem>();
		ArrayList<AirportItem> list = ds.getAirportList();
		for(AirportItem item:list){
			SearchAdapterItem sItem = new SearchAdapterItem();
			 sItem.setTitleText(item.desc);
			 sItem.setSubTitleText(item.code);
			 sItem.setRelatedObject(item);
			 sItem.setObjectType(SearchAdapterItem.AirportItem);
			 searchList.add(sItem);
		}
		if(searchList.size() > 0){
			searchListAdapter = new SearchListAdapter(getActivity(),searchList);
			resultListView.setAdapter(searchListAdapter);
		}
	}
	private void initControls() {
		keywordEditText = (EditText) findViewById(R.id.KeywordEditText);
		cancelButton = (Button) findViewById(R.id.CancelButton);
		cancelButton.setOnClickListener(buttonListener);
		resultListView = (ListView) findViewById(R.id.ResultListView);
		resultListView.setOnItemClickListener(searchListener);
		// This adapter is only stored in the field and never attached; resultListView gets its
		// adapter from loadDataStore or loadListAdapter.
		searchListAdapter = new SearchListAdapter(getActivity(),null);
		keywordEditText.addTextChangedListener(textListener);
	}
	
	/**
	 * A null item means cancel, which returns the host activity's own intent as RESULT_CANCELED. A
	 * selection returns the airport code, name, city indicator and object type as RESULT_OK.
	 */
	public void returnResultAndClose(SearchAdapterItem item){
		Intent data;
		if(item != null) {
			data = new Intent();
			AirportItem airportItem = (AirportItem) item.getRelatedObject();
			data.putExtra("AirportCode", airportItem.code);
			data.putExtra("AirportName", airportItem.desc);
	        data.putExtra("CityInd", airportItem.cityIndicator);
	        data.putExtra("ReturnObjectType", item.getObjectType());
			// The chosen airport is written back to the local data store before the store
			// reference is released; a second tap before a new store opens it again.
			if(ds == null) {
				ds = new AirportDataStore(getActivity());
				ds.openDataStore();
			}
			ds.saveAirportItem(airportItem);
			ds = null;
			setResult(Activity.RESULT_OK, data);
		}else {
			data = getActivity().getIntent();
			setResult(Activity.RESULT_CANCELED, data);			
		}

	 }

	/**
	 * Hides the keyboard first, then forwards the result as the airport picker's. Without a comm
	 * interface the result is dropped.
	 */
	private void setResult(int resultCode, Intent data) {
		InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(keywordEditText.getWindowToken(), 0);
		ScreenCommunicationInterface instance= this.getCommInterface();
		if(instance != null){
			instance.TicketOptionResults(ScreenManager.AirportAutoCompleteActivity, resultCode, data);
		}
	}
} //end of AirportSearchFragment
