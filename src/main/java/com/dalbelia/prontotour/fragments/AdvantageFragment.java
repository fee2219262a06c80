/*
 * Shows a list of promotional items fetched from a web service, and turns a tap on one into a tour
 * detail, tour search or ticket search screen. onStart picks the row height and calls callWS,
 * which shows the loading view and starts an asynchronous request. The reply reaches wsInterface,
 * which stores the list and calls loadAdvantages to sort it and lay it out on the UI thread;
 * errors go to handleError instead. Each navigation builds an intent through ScreenManager and
 * passes it to the host activity through lsi.
 */
package com.dalbelia.prontotour.fragments;

import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.dalbelia.prontotour.R;
import com.dalbelia.prontotour.ScreenManager;
import com.dalbelia.prontotour.data.AdvantageComparator;
import com.dalbelia.prontotour.data.AdvantageItem;
import com.dalbelia.prontotour.data.AdvantageResultList;
import com.dalbelia.prontotour.data.ticket.TicketSearchCriteria;
import com.dalbelia.prontotour.data.tour.TourSearchCriteria;
import com.dalbelia.prontotour.fragments.listener.LoadScreenInterface;
import com.dalbelia.prontotour.service.LoginService;
import com.dalbelia.prontotour.ui.AdvantageItemView;
import com.dalbelia.prontotour.ui.LoadingActivityView;
import com.dalbelia.prontotour.webservice.JSONWebServiceException;
import com.dalbelia.prontotour.webservice.advantage.AdvantageWebService;
import com.dalbelia.prontotour.webservice.advantage.AdvantageWebServiceInterface;
import com.dorsabex.utility.AppUtility;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Hashtable;

import org.json.JSONException;

public class AdvantageFragment extends Fragment {
	/**
	 * Row height in pixels for phones, set to 240 or 160 by onStart from the screen width before
	 * any rows are built; tabletHeight stays at 240.
	 */
	private int phoneHeight = 240;
	private int tabletHeight = 240;
	LinearLayout advListLinearLayout;
	LoadingActivityView activityView;
	/**
	 * Starts empty in onCreate and is replaced by the reply's list, which loadAdvantages then
	 * sorts in place.
	 */
	ArrayList<AdvantageItem> advItemList;
	View thisView;
	/**
	 * The host activity, cast in onCreate; used to open result screens and, on tablets, to
	 * re-enable search input after an error.
	 */
	LoadScreenInterface lsi;
	
	/**
	 * Each item view carries its AdvantageItem as the tag. A tour type opens a tour, a ticket type
	 * opens a ticket search, and any other type is ignored.
	 */
	View.OnClickListener itemlistener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			AdvantageItem item = (AdvantageItem) v.getTag();
			if(item != null){
				if(item.advantageTagType == AdvantageItem.TourAdvantageType){
					//Tour Clicked
					int packageId = 0;
					try {
						packageId = Integer.valueOf(item.advantagePackageId);
					} catch (Exception e) {
					}
					if(packageId > 0){
						gotoTourDetail(item.advantagePackageId);	
					}else {
						gotoTourSearchResults(item.tourCriteria);
					}
				}else if(item.advantageTagType == AdvantageItem.TicketAdvantageType){
					//Ticket Clicked
					gotoTicketSearchResults(item.ticketCriteria, item.oneWayTrip);
				}
			}
		}
	};
	
	AdvantageWebServiceInterface wsInterface = new AdvantageWebServiceInterface() {
		
		@Override
		public void advantageServiceErrorOccured(AdvantageWebService ws, String errMessage, String errCode) {
			handleError(errMessage, errCode);
		}
		
		@Override
		public void advResultListReceived(AdvantageWebService ws, AdvantageResultList data) {
			// A null reply is ignored; a reply that carries an error goes to handleError and keeps
			// the current list.
			if(data != null){
				if(data.error == null){
					advItemList = data.getList();
					loadAdvantages();
				}
				else{
					handleError(data.error, data.errorNumber);
				}
			}
		}
	};
	

	protected void handleError(String errMessage, String errorNumber) {
		// A reply that comes after the screen was left has no activity to show its alert on.
		if(getActivity() == null)
			return;
		// When the error number is "1006", the message is replaced with a fixed one and
		// LoginService is started before the alert; any other error shows its own message.
		if(errorNumber != null && errorNumber.equals("1006")){
			errMessage = "Oturumunuz sona erdi."
					+ "L\u0178tfen tekrar arama yap\u00f5n";

			  Intent serviceIntent = new Intent(getActivity(),LoginService.class);
			  
			  getActivity().startService(serviceIntent);
		}
		ShowAlert("UYARI", errMessage);
		
	}
	
	/**
	 * Posts to the UI thread so it works from whichever thread handleError is reached; it stops
	 * the loading view before showing the dialog.
	 */
	private void ShowAlert(final String title, final String desc){
		getActivity().runOnUiThread(new Runnable(){
			@Override
			public void run() {
				
				hideLoadingView();
				if(ScreenManager.getSharedInstance().isTablet()){
					lsi.changeSearchInputState(true);
				}
				ScreenManager.showAlertDialog(getActivity(), title, desc);				
			}
		});
	}
	void showLoadingView(){
		activityView.startLoading();
		activityView.setVisibility(View.VISIBLE);
	}
	void hideLoadingView(){
		activityView.stopLoading();
		activityView.setVisibility(View.GONE);
	}

	/**
	 * Looks views up in the inflated layout, so it works only after onCreateView has set thisView.
	 */
	private Object findViewById(int id) {
		return thisView.findViewById(id);
	}
	
	protected void gotoTicketSearchResults(TicketSearchCriteria ticketCriteria, boolean oneWayTrip) {
		ScreenManager screenManager = ScreenManager.getSharedInstance();
		// The intent is only built by ScreenManager; the host then opens it through
		// LoadScreenInterface.
		Intent intent = screenManager.CreateActivityIntent(ScreenManager.TicketSearchResultActivity,getActivity()); 
		
		// The item's own one-way flag is sent as "OneWaySearch", separate from the criteria flag
		// that addCriteriaToIntent writes as "Criteria_OneWaySearch".
		intent.putExtra("OneWaySearch", oneWayTrip);
		addCriteriaToIntent(intent,ticketCriteria);
		
		lsi.loadSearchResult(intent);
	}

	protected void gotoTourSearchResults(TourSearchCriteria tourCriteria) {
		ScreenManager screenManager = ScreenManager.getSharedInstance();
		Intent intent = screenManager.CreateActivityIntent(ScreenManager.TourSearchResultActivity,getActivity());

		intent.putExtra("Criteria", tourCriteria);
		lsi.loadSearchResult(intent);
	}

	protected void gotoTourDetail(String advantagePackageId) {
		// A null id opens nothing; detail intents go through lsi.loadWebDetail rather than
		// loadSearchResult.
		if(advantagePackageId != null){
			ScreenManager screenManager = ScreenManager.getSharedInstance();
			Intent intent = screenManager.CreateActivityIntent(ScreenManager.TourSearchResultWebActivity,getActivity());
			intent.putExtra("TourId", advantagePackageId);
			lsi.loadWebDetail(intent);
		}
		
	}

	@Override
	public  View onCreateView(LayoutInflater inflater,ViewGroup container,Bundle savedInstanceState){
		thisView = inflater.inflate(R.layout.fragment_advantage, container,false);
		initControls();
				
		return thisView;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		advItemList = new ArrayList<AdvantageItem>();
		// The host activity must implement LoadScreenInterface, or this cast throws
		// ClassCastException when the fragment is created.
		lsi = (LoadScreenInterface) getActivity();
	}
	@Override
	public void onStart() {
		super.onStart();
	
		// Widths of 600 pixels or more keep 240-pixel rows, and narrower screens get 160; a
		// 480-pixel-wide phone, for example, gets 160. The request is sent on every onStart, so
		// returning to the screen fetches and redraws the list.
		if(this.GetScreenWidth() >= 600){
			phoneHeight = 240;
		}else {
			phoneHeight = 160;
		};
		callWS();
		
	}
	private void initControls() {
		advListLinearLayout = (LinearLayout) findViewById(R.id.AdvantageItemLinearLayout);
		activityView = (LoadingActivityView) findViewById(R.id.LoadingActivityView);
	}
	
	RelativeLayout.LayoutParams getLayoutFor(int count){
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.CENTER_VERTICAL);
		params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		if(count == 0){
			params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);	
		}else {
			params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		}
		
		 return params;
	}
	/**
	 * If the fragment has no activity when the reply arrives, getActivity() is null, the outer
	 * catch ends the call and nothing is drawn.
	 */
	protected void loadAdvantages() {
		try{
		getActivity().runOnUiThread(new Runnable() {
			 public void run() {
				 try{
					 activityView.stopLoading();
					 activityView.setVisibility(View.GONE);
					 // Views are cleared before rebuilding, so a later reply replaces the list
					 // instead of adding to it.
					 advListLinearLayout.removeAllViews();
					 Collections.sort(advItemList, new AdvantageComparator());
					 
					 AddItemViews();
					} catch (Exception e) {
					}
			    }
		});
		}catch(Exception e){
		}
	}
	
	/**
	 * Width is in pixels. getSize is tried first; where that method is missing, the
	 * NoSuchMethodError falls back to the older getWidth.
	 */
	int GetScreenWidth()
	{
			Display display = getActivity().getWindowManager().getDefaultDisplay();
		    Point size = new Point();
		    
		    	try{
		            display.getSize(size);
		            return size.x;
		        }catch(NoSuchMethodError e){
		            return display.getWidth();
		        }
	};
	/**
	 * Big items each take a full-width row, and small items are paired two to a horizontal row.
	 * The first small item of a pair opens a new row holding itself and a blank placeholder, both
	 * weighted equally, so a lone small item fills half the row. The second removes the
	 * placeholder and takes its half. For example, small, small, big, small gives rows [s1 s2],
	 * [big], [s3 blank].
	 */
	void AddItemViews() {
		int smallCount = 0;
		View emptyView = new View(getActivity());
		emptyView.setBackgroundDrawable(null);
		LinearLayout smallLinearLayout = null;
		for (AdvantageItem item : advItemList) {
			AdvantageItemView itemView = new AdvantageItemView(getActivity(), item,itemlistener);
			if(item.advantageTagSize == AdvantageItem.TagBigType){
				if(ScreenManager.getSharedInstance().isTablet()){
					advListLinearLayout.addView(itemView, LinearLayout.LayoutParams.MATCH_PARENT, this.tabletHeight);
				}else {
					advListLinearLayout.addView(itemView, LinearLayout.LayoutParams.MATCH_PARENT,this.phoneHeight);
				}
			
			}else {
				if(smallCount == 0){
					smallLinearLayout = new LinearLayout(getActivity());
					smallLinearLayout.setOrientation(LinearLayout.HORIZONTAL);
					if(ScreenManager.getSharedInstance().isTablet()){
						advListLinearLayout.addView(smallLinearLayout,LinearLayout.LayoutParams.MATCH_PARENT, this.tabletHeight);
					}else {
						advListLinearLayout.addView(smallLinearLayout,LinearLayout.LayoutParams.MATCH_PARENT, this.phoneHeight);
					}
				}
			

				LinearLayout.LayoutParams linearParams = getLayoutForLinearLayout();
				if(smallCount == 0){
					smallLinearLayout.addView(itemView, linearParams);
					smallLinearLayout.addView(emptyView, linearParams);
				}else {
					smallLinearLayout.removeView(emptyView);
					smallLinearLayout.addView(itemView, linearParams);
				}
				// smallCount counts the items in the open row and wraps to 0 after two. A big item
				// does not reset it, so for small, big, small the second small item joins the
				// first row, above the big one.
				smallCount++;
				if(smallCount == 2){
					smallCount = 0;
				};
			}
			

							
		}
	}
	
	/**
	 * A width of 0 with weight 1 makes the children of a small row split its width equally,
	 * whatever their content.
	 */
	private LinearLayout.LayoutParams getLayoutForLinearLayout(){
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams( 0, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
		
		return params;
	}
	
	/**
	 * The loading view is shown before the request so the reply handler can hide it. A failure
	 * while starting the request goes straight to handleError, which hides the loading view and
	 * shows the alert.
	 */
	void callWS(){
		AdvantageWebService ws = new AdvantageWebService(wsInterface);
		try {
			activityView.startLoading();
			activityView.setVisibility(View.VISIBLE);
			ws.getAdvantageResultsASync();
		} catch (JSONWebServiceException e) {
			e.printStackTrace();
			handleError(e.getErrorMessage(), e.getErrorCode());
		} catch (JSONException e) {
			e.printStackTrace();
			handleError(e.getMessage(), null);
		}catch (Exception e){
			e.printStackTrace();
			handleError(e.getMessage(), null);
		}
		
	}

	/**
	 * Flattens the ticket criteria into intent extras as parallel arrays. For departure and
	 * arrival codes, only entries whose class is exactly Hashtable are kept, and each needs a
	 * "Code" string and a "CityInd" Boolean; a missing CityInd fails when unboxed. For example,
	 * entries [{Code "ABC", CityInd true}, a String] give codes ["ABC"] and indicators [true].
	 */
	private void addCriteriaToIntent(Intent intent, TicketSearchCriteria criteria) {
		int count = criteria.departureCodes.size();
		ArrayList<Hashtable<String, Object>>deptlist = new ArrayList<Hashtable<String, Object>>();
		for( int i =0; i < count; i++){
			if(criteria.departureCodes.get(i).getClass() == Hashtable.class){
				@SuppressWarnings("unchecked")
				Hashtable<String, Object> codeHashtable= (Hashtable<String, Object>) criteria.departureCodes.get(i);
				deptlist.add(codeHashtable);
			}
		}
		count = deptlist.size();
		String[] deptCodes = new String[count];
		boolean[] deptCityInd = new boolean[count];
		for( int i =0; i < count; i++){
			Hashtable<String, Object> codeHashtable= deptlist.get(i);
			deptCodes[i] = (String)codeHashtable.get("Code");
			deptCityInd[i] = (Boolean)codeHashtable.get("CityInd");
		}
		intent.putExtra("Criteria_DepartCode", deptCodes);
		intent.putExtra("Criteria_DepartCityInd", deptCityInd);

		count = criteria.arrivalCodes.size();
		ArrayList<Hashtable<String, Object>>  arrvlist = new ArrayList<Hashtable<String, Object>>();
		for( int i =0; i < count; i++){
			if(criteria.arrivalCodes.get(i).getClass() == Hashtable.class){
				@SuppressWarnings("unchecked")
				Hashtable<String, Object> codeHashtable = (Hashtable<String, Object>) criteria.arrivalCodes.get(i);
				arrvlist.add(codeHashtable);
			}
		}
		count = arrvlist.size();
		String[] arrvCodes = new String[count];
		boolean[] arrvCityInd = new boolean[count];
		for( int i =0; i < count; i++){
			Hashtable<String, Object> codeHashtable = arrvlist.get(i);
			arrvCodes[i] = (String)codeHashtable.get("Code");
			arrvCityInd[i] = (Boolean)codeHashtable.get("CityInd");
		}
		intent.putExtra("Criteria_OneWaySearch", criteria.oneWaySearch);
		intent.putExtra("Criteria_ArrvCode", arrvCodes);
		intent.putExtra("Criteria_ArrvCityInd", arrvCityInd);
		intent.putExtra("Criteria_CabinClass", criteria.cabinClass);
		intent.putExtra("Criteria_DirectFlights", criteria.directFlightsOnly);
		
		count = criteria.departureDates.size();
		
		// Skip unset dates (epoch)
		ArrayList<String> departDatesStrings = new ArrayList<String>();		
		// Because of this, the date list can be shorter than departureDates; the kept dates are
		// sent as dd/MM/yyyy strings.
		for( int i =0; i < count; i++){
			if ( 0 != criteria.departureDates.get(i).compareTo( new Date(0) ) )
			{
				departDatesStrings.add( AppUtility.dateToString( criteria.departureDates.get(i), "dd/MM/yyyy" ) );
			}	
		}
		intent.putStringArrayListExtra("Criteria_DepartDate", departDatesStrings);
		
		count = criteria.passengerPieceInfo.size();
		String[] passangerClassArrayList = new String[count];
		int[] passangerCountArrayList = new int[count];
		
		// Passenger entries are cast without a class check. "PassengerCount" goes through
		// Integer.parseInt, which throws NumberFormatException for missing or non-numeric text;
		// "2" gives a count of 2.
		for( int i =0; i < count; i++){
			@SuppressWarnings("unchecked")
			Hashtable<String, String> passTableHashtable = (Hashtable<String, String>) criteria.passengerPieceInfo.get(i);
			passangerClassArrayList[i] = passTableHashtable.get("PassengerTypeID");
			passangerCountArrayList[i] = Integer.parseInt(passTableHashtable.get("PassengerCount"));
		}
		intent.putExtra("Criteria_PassengerIDs", passangerClassArrayList);
		intent.putExtra("Criteria_PassengerCounts", passangerCountArrayList);

		
	}
	
	/**
	 * INVISIBLE keeps the list's space in the layout, so disabling and enabling do not move the
	 * views around it.
	 */
	public void disableInput(){
		this.advListLinearLayout.setVisibility(View.INVISIBLE);
	}
	public void enableInput(){
		this.advListLinearLayout.setVisibility(View.VISIBLE);
	}

} //end of AdvantageFragment
