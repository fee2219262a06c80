/*
 * Runs a flight search and lets the user choose the flights to book. loadWithIntent turns the
 * search intent into criteria. onStart then starts one asynchronous web service call. The reply is
 * split into outbound, domestic return and international return lists, each sorted by price, and
 * shown through a new adapter on the UI thread. Choosing an outbound flight on a round trip
 * switches to the return list. Once the selection is complete, a TicketRequest JSON string goes to
 * the host activity through LoadScreenInterface. The filter screen gets price and airline ranges
 * from fillIntentWithData and sends back choices that remove flights from the shared lists in
 * place.
 */
package com.dalbelia.prontotour.fragments;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.dalbelia.prontotour.R;
import com.dalbelia.prontotour.ScreenManager;
import com.dalbelia.prontotour.TicketActivity;
import com.dalbelia.prontotour.TourActivity;
import com.dalbelia.prontotour.adapter.DownloadIconTask;
import com.dalbelia.prontotour.adapter.FlightItemSelectListener;
import com.dalbelia.prontotour.adapter.TicketResultListAdapter;
import com.dalbelia.prontotour.data.DataManager;
import com.dalbelia.prontotour.data.FlightPriceComparator;
import com.dalbelia.prontotour.data.ticket.AirportItem;
import com.dalbelia.prontotour.data.ticket.FilterData;
import com.dalbelia.prontotour.data.ticket.LoginResultItem;
import com.dalbelia.prontotour.data.ticket.TicketRequest;
import com.dalbelia.prontotour.data.ticket.TicketResultList;
import com.dalbelia.prontotour.data.ticket.TicketSearchCriteria;
import com.dalbelia.prontotour.data.ticket.TicketSearchResultItem;
import com.dalbelia.prontotour.fragments.listener.FilterInterface;
import com.dalbelia.prontotour.fragments.listener.LoadScreenInterface;
import com.dalbelia.prontotour.service.LoginService;
import com.dalbelia.prontotour.ui.FlightItemView;
import com.dalbelia.prontotour.ui.LoadingActivityView;
import com.dalbelia.prontotour.webservice.JSONWebServiceException;
import com.dalbelia.prontotour.webservice.ticket.TicketWebService;
import com.dalbelia.prontotour.webservice.ticket.TicketWebServiceInterface;
import com.dorsabex.utility.AppUtility;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Hashtable;

import org.json.JSONException;

public class TicketResultListFragment extends Fragment {

	LoadingActivityView activityView;

	Button backButton;
	Button filterButton;

	View thisView;
	ListView resultListView;
	Button inButton;
	Button outButton;
	TextView countTextView;
	FlightItemView selectedOutFlightView;

	TicketResultListAdapter resultListAdapter;

	ArrayList<TicketSearchResultItem> selectedFlights;

	/**
	 * True while the outbound list is on screen. The item selection handler and
	 * clearSelectedFlights both branch on it.
	 */
	boolean outFlightsSelected;
	ArrayList<TicketSearchResultItem> outFlights;
	ArrayList<TicketSearchResultItem> inFlights;

	/**
	 * Return legs of an international round trip. They are kept off screen until an outbound
	 * choice picks the ones with a matching sequenceNo.
	 */
	ArrayList<TicketSearchResultItem> inInternalFlights;

	boolean isDomestic;

	TicketResultList initialData;

	LoadScreenInterface lsi;

	ArrayList<String> airlineNames;
	ArrayList<String> airlineCodes;
	double maxPrice;
	/**
	 * -1 means no price has been seen yet; findPrices replaces it with the first price it reads.
	 */
	double minPrice;

	FilterData lastFilter;

	FilterInterface filterInterface;

	boolean firstLaunch;


	String currency;

	/**
	 * Set while a request is in flight so callWS does not start a second one. Both service
	 * callbacks clear it.
	 */
	boolean calledWS;

	public FilterInterface getFilterInterface() {
		return filterInterface;
	}

	public void setFilterInterface(FilterInterface filterInterface) {
		this.filterInterface = filterInterface;
	}

	TicketSearchCriteria criteria;


	boolean oneWaySearch;
	boolean directFlights;

	/**
	 * Only error number "1006" is treated as retryable. It restarts LoginService and, while
	 * repeatSearch has repeats left, suppresses the alert, and the caller then repeats the search.
	 * Every other error, a null number or a "1006" with no repeat left shows the alert and returns
	 * false.
	 */
	protected boolean handleError(String errMessage, String errorNumber)
	{
		// The retry decision rests on tryCount, which repeatSearch raises after each repeat.
		boolean retry = false;
		if(errorNumber != null)
		{
			if(errorNumber.equals("1006"))
			{
				errMessage = "Oturumunuz sona erdi.L\u00fctfen tekrar arama yap\u0131n";
				Intent serviceIntent = new Intent(this.getActivity(), LoginService.class);
				getActivity().startService(serviceIntent);
				retry = tryCount < 3;
			}
		}

		if(retry == false)
		{
			ShowAlert("UYARI", errMessage);
		}

		return retry;

	}

	private Object findViewById(int id) {
		return thisView.findViewById(id);
	}

	protected void repeatSearch()
	{
		try
		{
			// With tryCount counting 0, 1 and 2, there are three repeats at most. The fourth
			// failure finds tryCount at 3, so handleError shows the alert instead.
			if(tryCount < 3)
			{
				// Waits two seconds before asking again. Any exception from the wait or the call
				// is dropped by the empty catch.
				Thread.sleep(2000);
				callWS(criteria);
				tryCount++;
			}
		}
		catch(Exception ex)
		{

		}
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// The layout must be inflated before initControls, because every control is looked up
		// through thisView.
		thisView = inflater.inflate(R.layout.fragment_ticket_result, container, false);
		initControls();
		return thisView;

	}

	/**
	 * A plain row tap only expands or collapses that row's details. Choosing a flight goes through
	 * itemSelectListener.
	 */
	AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> adapter, View v, int position,
				long id) {
			resultListAdapter.openCloseDetail(position);
		}


	};

	FlightItemSelectListener itemSelectListener = new FlightItemSelectListener() {

		@Override
		public void FlightItemSelected(int position) {
			// On a round trip, an outbound choice moves to the return list. On a one-way search,
			// or when choosing a return flight, the selection is complete and goes straight to
			// gotoSelectedItem.
			if(outFlightsSelected) // gidiş uçuşları seçildi
			{
				if(oneWaySearch == false)
				{
					final TicketSearchResultItem item = outFlights.get(position);
					selectedFlights.add(item);
					outFlightsSelected = false;

					inButton.setTextColor(Color.WHITE);
					inButton.setSelected(true);
					outButton.setSelected(false);
					outButton.setTextColor(Color.GRAY);

					// The return list is loaded one second later on the Handler's thread, and the
					// loading view covers the gap.
					showLoadingView();
					Handler myHandler = new Handler();
					myHandler.postDelayed(new Runnable(){

						@Override
						public void run() {
							if(isDomestic)
							{
								// Domestic return flights were already collected by
								// processResultList. International ones depend on the chosen
								// outbound flight, so they are looked up here.
								loadListAdapter(inFlights);
							}
							else
							{
								inFlights = findRelatedFlights(item);
								loadListAdapter(inFlights);
							}
							selectedOutFlightView.ShowFlightItem(item, isDomestic);
						}

					}, 1000);


				}
				else
				{
					clearSelectedFlights();
					TicketSearchResultItem item = outFlights.get(position);
					selectedFlights.add(item);
					gotoSelectedItem();
				}
			}
			else
			{
				// Here outFlightsSelected is false, so clearSelectedFlights drops only an earlier
				// return choice. The list ends as [outbound, return].
				clearSelectedFlights();
				TicketSearchResultItem item = inFlights.get(position);
				selectedFlights.add(item);
				gotoSelectedItem();
			}


		}


	};

	/**
	 * Returns null for domestic data or when nothing matches. loadListAdapter then only hides the
	 * loading view. Example: an outbound item with sequenceNo 4 and international returns numbered
	 * 3, 4, 4 gives a list of the last two.
	 */
	protected ArrayList<TicketSearchResultItem> findRelatedFlights(TicketSearchResultItem item)
	{
		ArrayList<TicketSearchResultItem> resultItems = null;
		if(isDomestic == false)
		{
			int seqNo = item.sequenceNo;

			if(inInternalFlights != null)
			{
				int count = inInternalFlights.size();

				for(int i = 0; i < count; i++)
				{
					TicketSearchResultItem checkItem = inInternalFlights.get(i);

					if(checkItem.sequenceNo == seqNo)
					{
						if(resultItems == null)
							resultItems = new ArrayList<TicketSearchResultItem>();

						resultItems.add(checkItem);
					}
				}
			}
		}

		return resultItems;
	}

	/**
	 * On the outbound list the whole selection is reset. On the return list only a second entry at
	 * index 1 is removed, so the outbound choice stays at index 0.
	 */
	protected void clearSelectedFlights()
	{
		if(outFlightsSelected)
		{
			selectedFlights.clear();
		}
		else
		{
			if(selectedFlights.size() == 2)
			{
				selectedFlights.remove(1);
			}
		}
	}

	/**
	 * Builds one request from every selected flight, in selection order, plus the session and
	 * search ids of the last reply. Nothing happens when no flight is selected.
	 */
	protected void gotoSelectedItem()
	{
		int count = selectedFlights.size();
		TicketRequest ticketRequest = null;
		if(count > 0)
		{
			ticketRequest = new TicketRequest();

			int i;


			for(i = 0; i < count; i++)
			{
				TicketSearchResultItem item = selectedFlights.get(i);
				ticketRequest.addFlights(item, criteria);
			}

			ticketRequest.setSessionId(initialData.referenceId);
			ticketRequest.setFlightSearchId(initialData.flightSearchId);

			// Each passenger entry was stored by getCriteriaFromIntent with its count written by
			// String.valueOf, so parseInt reads back the original int.
			for(i = 0; i < criteria.passengerPieceInfo.size(); i++)
			{
				Hashtable<String, String> temp = (Hashtable<String, String>) criteria.passengerPieceInfo.get(i);
				String passId = temp.get("PassengerTypeID");
				String passCount = temp.get("PassengerCount");
				ticketRequest.addPassengersData(passId, Integer.parseInt(passCount));
			}

		}






		if(ticketRequest != null)
		{

			// The request travels as a JSON string extra, and the host activity decides how to
			// show the detail screen.
			String ticketRequestString = ticketRequest.toJsonString(getActivity());

			ScreenManager screenManager = ScreenManager.getSharedInstance();

			Intent intent =  screenManager.CreateActivityIntent(ScreenManager.TicketSearchResultWebActivity, getActivity());
			intent.putExtra("TicketRequest", ticketRequestString);

			lsi.loadWebDetail(intent);

		}
	}

	protected String getFlightCountText(int size)
	{
		return "Arama kriterlerine uygun " + String.valueOf(size) + " kay\u0131t bulundu";
	}

	/**
	 * A null list counts as zero results.
	 */
	void updateFlightCountText(ArrayList<TicketSearchResultItem> list)
	{
		int size = 0;
		if(list != null)
		{
			size = list.size();
		}
		String countText = getFlightCountText(size);
		countTextView.setText(countText);
	}


	View.OnClickListener buttonClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Only the outbound tab reacts. The return list is reached by choosing an outbound
			// flight, so clicks on inButton do nothing here.
			if(v == outButton)
			{
				outFlightsSelected = true;

				inButton.setTextColor(Color.GRAY);
				inButton.setSelected(false);
				outButton.setSelected(true);
				outButton.setTextColor(Color.WHITE);

				loadListAdapter(outFlights);
				selectedOutFlightView.setVisibility(View.GONE);
				// outFlightsSelected is already true at this point, so the whole selection is
				// cleared.
				clearSelectedFlights();
			}
		}

	};

	TicketWebServiceInterface wsInterface = new TicketWebServiceInterface()
	{

		@Override
		public void loginSucceed(TicketWebService ticketWebService,
				LoginResultItem data) {

		}

		@Override
		public void ticketAirportListReceived(TicketWebService ws,
				ArrayList<AirportItem> list) {

		}

		@Override
		public void ticketServiceErrorOccured(TicketWebService ws,
				String errMessage, String errCode) 
		{
			// The flag is cleared before handleError, so that callWS inside repeatSearch passes
			// its guard.
			calledWS = false;
			if(handleError(errMessage, errCode))
			{
				repeatSearch();
			}
		}

		@Override
		public void ticketResultListReceived(TicketWebService ws,
				TicketResultList data) 
		{
			calledWS = false;
			if(data != null)
			{
				if(data.error == null)
				{
					if(data.getList() != null)
					{
						// The raw reply is kept so that reloadFlightsForReFilter can rebuild the
						// unfiltered lists later.
						initialData = data;
						processResultList(initialData);
						loadListAdapter(outFlights);
					}
					else
					{
						ShowAlert("UYARI", "Arama kriterlerine uygun sonu\u00e7 bulunamad\u0131");
					}

				}
				else
				{
					// An error sent inside a reply goes through the same retry rule as a transport
					// error.
					boolean retry = handleError(data.error, data.errorNumber);

					if(retry)
					{
						repeatSearch();
					}
				}
			}
			else
			{
				ShowAlert("UYARI", "Arama kriterlerine uygun sonu\u00e7 bulunamad\u0131");
			}
		}

	};

	/**
	 * Returns null unless the dates, both code arrays, the cabin class and both passenger arrays
	 * are all present. Direct flights default to true and one-way defaults to false.
	 */
	private TicketSearchCriteria getCriteriaFromIntent(Intent searchIntent)
	{
		TicketSearchCriteria criteria = null;


		String[] departCodeStrings = searchIntent.getStringArrayExtra("Criteria_DepartCode");
		String[] arrvCodeStrings = searchIntent.getStringArrayExtra("Criteria_ArrvCode");
		boolean[] arrvCityInd = searchIntent.getBooleanArrayExtra("Criteria_ArrvCityInd");
		boolean[] depCityInd = searchIntent.getBooleanArrayExtra("Criteria_DepartCityInd");
		boolean oneWay = searchIntent.getBooleanExtra("Criteria_OneWaySearch", false);
		String cabinClass = searchIntent.getStringExtra("Criteria_CabinClass");
		boolean directflights = searchIntent.getBooleanExtra("Criteria_DirectFlights", true);
		String[] passangerClassArrayList = searchIntent.getStringArrayExtra("Criteria_PassengerIDs");
		int[] passangerCountArrayList = searchIntent.getIntArrayExtra("Criteria_PassengerCounts");
		ArrayList<String> departDatesStrings = searchIntent.getStringArrayListExtra("Criteria_DepartDate");



		if((departDatesStrings != null) && (departCodeStrings != null) && (arrvCodeStrings != null) &&
				(cabinClass != null) && (passangerCountArrayList != null) && (passangerClassArrayList != null))
		{
			criteria = new TicketSearchCriteria();
			criteria.cabinClass = cabinClass;
			criteria.oneWaySearch = oneWay;
			criteria.directFlightsOnly = directflights;

			int i;
			int count = arrvCodeStrings.length;
			// Each city indicator is read at the same index as its code, so the indicator arrays
			// must be at least as long as the code arrays.
			for(i = 0; i < count; i++)
			{
				Hashtable<String, Object> code = new Hashtable<String, Object>();
				code.put("Code", arrvCodeStrings[i]);
				code.put("CityInd", arrvCityInd[i]);

				criteria.arrivalCodes.set(i, code);
			}

			count = departCodeStrings.length;
			for(i = 0; i < count; i++)
			{
				Hashtable<String, Object> code = new Hashtable<String, Object>();
				code.put("Code", departCodeStrings[i]);
				code.put("CityInd", depCityInd[i]);

				criteria.departureCodes.set(i, code);
			}

			count = departDatesStrings.size();
			for(i = 0; i < count; i++)
			{
				// Dates must be in dd/MM/yyyy form, and each one is placed at its own index.
				// getFilterHours later reads index 0 as the outbound date and index 1 as the
				// return date.
				criteria.addDepartureDate(AppUtility.stringToDate(departDatesStrings.get(i), "dd/MM/yyyy"), i);
			}

			count = passangerCountArrayList.length;
			for(i = 0; i < count; i++)
			{
				// Passenger type ids and counts are paired by index, one table per type.
				Hashtable<String, String> infoHashtable = new Hashtable <String, String>();
				infoHashtable.put("PassengerTypeID", passangerClassArrayList[i]);
				infoHashtable.put("PassengerCount",  String.valueOf(passangerCountArrayList[i]));

				criteria.passengerPieceInfo.add(infoHashtable);

			}

		}


		return criteria;
	}


	private void initControls()
	{
		backButton = (Button) findViewById(R.id.gradientHeaderBackButton);
		filterButton = (Button) findViewById(R.id.gradientHeaderFilterButton);
		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The class is compared exactly, so a subclass of either activity falls through to
				// onBackPressed.
				if(getActivity().getClass() == TicketActivity.class)
				{
					TicketActivity tActivity = (TicketActivity) getActivity();
					tActivity.removeResultList();					
				}
				else if(getActivity().getClass() == TourActivity.class)
				{
					TourActivity tActivity = (TourActivity) getActivity();
					tActivity.removeResultList();					
				}
				else
				{
					getActivity().onBackPressed();
				}

			}
		});
		filterButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = ScreenManager.getSharedInstance().CreateActivityIntent(ScreenManager.TicketFilterActivity, getActivity());
				fillIntentWithData(intent);

				if(lastFilter != null)
				{
					intent.putExtra("InitialFilter", lastFilter);
				}

				// The lists are rebuilt from the last reply before the filter screen opens, so a
				// new filter applies to every flight and not to what an earlier filter left.
				reloadFlightsForReFilter();

				// filterInterface must be set before this button is pressed.
				filterInterface.showFilter(intent);

			}
		});

		activityView = (LoadingActivityView) findViewById(R.id.LoadingActivityView);
		activityView.setOwnerActivity(getActivity());
		inButton = (Button) findViewById(R.id.InFlightsButton);
		outButton = (Button) findViewById(R.id.OutFlightsButton);
		resultListView = (ListView) findViewById(R.id.TicketResultListView);
		countTextView = (TextView) findViewById(R.id.FlightsCountTextView);
		selectedOutFlightView = (FlightItemView) findViewById(R.id.SelectedFlightItemView);

		activityView = (LoadingActivityView) findViewById(R.id.LoadingActivityView);
		activityView.setOwnerActivity(getActivity());

		resultListView.setOnItemClickListener(itemClickListener);

		inButton.setOnClickListener(buttonClickListener);
		outButton.setOnClickListener(buttonClickListener);
	}

	/**
	 * Does nothing while an earlier call is still pending. The result arrives in wsInterface.
	 */
	private void callWS(TicketSearchCriteria criteria)
	{
		if(calledWS == false)
		{
			calledWS = true;
			showLoadingView();
			TicketWebService wService = new TicketWebService(wsInterface);
			try
			{				
				wService.getFlightTicketResultsASync(criteria);
			}
			catch (JSONWebServiceException e) 
			{
				ShowAlert("UYARI", e.getLocalizedMessage());
			}
			catch (JSONException e) 
			{
				e.printStackTrace();
			}
		}
	}

	/**
	 * Posts to the UI thread, so web service callbacks can call it from any thread. On a tablet it
	 * also re-enables the search input.
	 */
	private void ShowAlert(final String title, final String desc)
	{
		this.getActivity().runOnUiThread(new Runnable() {

			@Override
			public void run() {
				hideLoadingView();
				if(ScreenManager.getSharedInstance().isTablet())
				{
					lsi.changeSearchInputState(true);

				}
				ScreenManager.showAlertDialog(getActivity(), title, desc);
			}
		});
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		airlineNames = new ArrayList<String>();
		airlineCodes = new ArrayList<String>();
		maxPrice = 0;
		minPrice = -1;

		outFlightsSelected = true;
		selectedFlights = new ArrayList<TicketSearchResultItem>();

		calledWS = false;

		firstLaunch = true;

		// The host activity must implement LoadScreenInterface, or this cast throws
		// ClassCastException.
		lsi = (LoadScreenInterface)getActivity();

		tryCount = 0;
	}

	@Override
	public void onStart() {
		super.onStart();

		// firstLaunch makes the search and the initial tab state happen only once, not on every
		// restart of the fragment.
		if(firstLaunch)
		{
			firstLaunch = false;
			// criteria is filled only by loadWithIntent, so that call must come before the first
			// onStart for a search to run.
			if(criteria != null)
			{
				callWS(criteria);
			}

			inButton.setTextColor(Color.GRAY);
			outButton.setSelected(true);
			outButton.setTextColor(Color.WHITE);
			selectedOutFlightView.setVisibility(View.GONE);
		}

	}

	/**
	 * Builds a fresh adapter for the given list each time and starts loading its airline icons. A
	 * null list only hides the loading view and leaves the current adapter showing.
	 */
	private void loadListAdapter(final ArrayList<TicketSearchResultItem> list)
	{
		try
		{
			getActivity().runOnUiThread(new Runnable() 
			{

				@Override
				public void run() 
				{
					hideLoadingView();

					if(ScreenManager.getSharedInstance().isTablet())
					{
						lsi.changeSearchInputState(true);
					}

					if(list != null)
					{						
						resultListAdapter = new TicketResultListAdapter(getActivity(), list, isDomestic, directFlights);
						resultListView.setAdapter(resultListAdapter);
						resultListAdapter.setFlightItemSelectListener(itemSelectListener);
						countTextView.setText(getFlightCountText(list.size()));
						DownloadIconTask task = new DownloadIconTask(resultListAdapter);
						task.execute(list.toArray(new TicketSearchResultItem[list.size()]));

					}
				}
			});
		}
		catch(Exception ex)
		{

			Log.d("TicketResultList", "loadListAdapter::" + ex.getMessage());

		}

	}

	/**
	 * Keeps only the day of dt and adds an HH:mm time. For example, dt on any day with "08:30"
	 * gives that same day at 08:30.
	 */
	private Date makeFilterDate(Date dt, String hourPart)
	{
		String sDt = AppUtility.dateToString(dt, "dd-MM-yyyy");
		return AppUtility.stringToDate(sDt + " " + hourPart, "dd-MM-yyyy HH:mm");
	}

	int tryCount;

	/**
	 * Adds a takeoff–landing window under key only when both strings are given. Keys starting with
	 * Arrv use the return date and are skipped on a search with no return. The others use the
	 * departure date.
	 */
	private void getFilterHours(FilterData fData, String takeOff, String land, String key)
	{
		if(takeOff != null && land != null)
		{


			Date startDt = criteria.departureDates.get(0);
			Date endDt = criteria.departureDates.get(1);
			boolean hasEndDt = false;
			// A return date counts as present only if it is later than the epoch.
			if(endDt.after(new Date(0)))
			{
				hasEndDt = true;
			}

			if(fData.filterDates == null)
			{
				fData.filterDates = new Hashtable<String, Date[]>();
			}

			if(key.equals("ArrvStart"))
			{
				if(hasEndDt)
				{
					Date takeOffDt = makeFilterDate(endDt, takeOff);
					Date landDt = makeFilterDate(endDt, land);

					fData.filterDates.put(key, new Date[]{takeOffDt, landDt});
				}
			}
			else if(key.equals("ArrvEnd"))
			{
				if(hasEndDt)
				{
					Date takeOffDt = makeFilterDate(endDt, takeOff);
					Date landDt = makeFilterDate(endDt, land);

					fData.filterDates.put(key, new Date[]{takeOffDt, landDt});
				}
			}
			else if(key.equals("deptEnd"))
			{
				Date takeOffDt = makeFilterDate(startDt, takeOff);
				Date landDt = makeFilterDate(startDt, land);

				fData.filterDates.put(key, new Date[]{takeOffDt, landDt});
			}
			else if(key.equals("DeptStart"))
			{
				Date takeOffDt = makeFilterDate(startDt, takeOff);
				Date landDt = makeFilterDate(startDt, land);

				fData.filterDates.put(key, new Date[]{takeOffDt, landDt});
			}

		}
	}

	private String getDateFilterData(Intent data, String key)
	{
		String str = data.getStringExtra(key);
		return str;
	}

	/**
	 * Filters both lists in place and then redraws only the one on screen.
	 */
	public void filterUsingData(FilterData data)
	{
		filterFlightList(data, outFlights);
		if(inFlights != null)
		{
			filterFlightList(data, inFlights);
		}

		if(outFlightsSelected)
		{
			loadListAdapter(outFlights);
		}
		else
		{
			if(inFlights != null)
			{
				loadListAdapter(inFlights);
			}
		}
	}

	private void filterFlightList(FilterData data, ArrayList<TicketSearchResultItem> flights)
	{
		int count = flights.size();

		// Matches are collected first and removed after the loop, so removing items does not shift
		// the indices being read.
		ArrayList<TicketSearchResultItem> deleteList = new ArrayList<TicketSearchResultItem>(count);

		for(int i = 0; i < count; i++)
		{
			boolean deleteItem = false;

			TicketSearchResultItem item = flights.get(i);

			// NOPRICE marks that no price range was returned by the filter screen
			if(data.maxPrice != FilterData.NOPRICE)
			{
				deleteItem = filterByPrice(item, data);
			}

			// Later checks are skipped once an earlier one has already marked the item.
			if(data.airlines != null && deleteItem == false)
			{
				deleteItem = filterByAirlines(item, data);
			}

			if(data.filterDates != null && deleteItem == false)
			{
				deleteItem = filterByDates(item, data);
			}

			if(deleteItem)
			{
				deleteList.add(item);
			}
		}

		for(TicketSearchResultItem item : deleteList)
		{
			flights.remove(item);
		}
	}

	/**
	 * Only an airline explicitly mapped to false is removed. Codes missing from the map are kept.
	 */
	private boolean filterByAirlines(TicketSearchResultItem item, FilterData data)
	{
		boolean delete = false;
		Boolean value = data.airlines.get(item.airlineCode);
		if(value != null)
		{
			if(value == true)
			{
				delete = false;
			}
			else
			{
				delete = true;
			}
		}
		return delete;
	}

	private boolean filterByDates(TicketSearchResultItem item, FilterData data)
	{
		boolean delete = false;
		Date[] dtStart;
		Date[] dtEnd;

		if(data.filterDates != null)
		{
			// Direction "0" or "O" marks an outbound flight and is checked against the departure
			// windows. Every other direction is checked against the arrival windows.
			if(item.direction.equals("0") || item.direction.equals("O"))
			{
				dtStart = data.filterDates.get("DeptStart");
				dtEnd =  data.filterDates.get("deptEnd");

				if(dtStart != null)
				{
					// The bounds are exclusive. With a window from 08:00 to 12:00, a flight
					// leaving exactly at 08:00 fails after() and is removed.
					if(!(item.deptDate.after(dtStart[0]) && item.deptDate.before(dtStart[1])))
					{
						delete = true;
					}
				}

				if(dtEnd != null)
				{
					if(!(item.deptDate.after(dtEnd[0]) && item.deptDate.before(dtEnd[1])))
					{
						delete = true;
					}
				}
			}
			else
			{
				dtStart = data.filterDates.get("ArrvStart");
				dtEnd =  data.filterDates.get("ArrvEnd");

				if(dtStart != null)
				{
					if(!(item.arrvDate.after(dtStart[0]) && item.arrvDate.before(dtStart[1])))
					{
						delete = true;
					}
				}

				if(dtEnd != null)
				{
					if(!(item.arrvDate.after(dtEnd[0]) && item.arrvDate.before(dtEnd[1])))
					{
						delete = true;
					}
				}
			}


		}

		return delete;
	}

	/**
	 * Both bounds are inclusive, so a flight priced exactly at minPrice or maxPrice is kept.
	 */
	private boolean filterByPrice(TicketSearchResultItem item, FilterData data)
	{
		boolean delete = true;

		if((item.price >= data.minPrice) && (item.price <= data.maxPrice))
		{
			delete = false;
		}

		return delete;
	}

	/**
	 * airlineCodes and airlineNames grow together, so the same index pairs a code with the first
	 * name seen for it. Each code is added once.
	 */
	void findAirlines(TicketSearchResultItem item)
	{
		String airlineCode = item.airlineCode;
		if(airlineCodes.contains(airlineCode) == false)
		{
			airlineCodes.add(airlineCode);
			airlineNames.add(item.airlineName);
		}

		DataManager.addToAirlineTable(airlineCode, item.airlineName);
	}

	/**
	 * Items with a zero price count here too, even though processResultList leaves them out of the
	 * lists. Example: prices 120, 80, 150 give a minimum of 80 and a maximum of 150.
	 */
	void findPrices(TicketSearchResultItem item)
	{
		double price = item.price;
		if(minPrice == -1)
		{
			minPrice = price;
		}
		else
		{
			if(price < minPrice)
			{
				minPrice = price;
			}
		}

		if(maxPrice < price)
			maxPrice = price;
	}

	void reloadFlightsForReFilter()
	{
		if(outFlights != null)
			outFlights.clear();
		if(inFlights != null)
			inFlights.clear();
		if(inInternalFlights != null)
			inInternalFlights.clear();

		// Before the first reply there is nothing to rebuild from.
		if(initialData != null)
			processResultList(initialData);
		// International return flights are those of the chosen outbound flight.
		if(!isDomestic && !outFlightsSelected)
			inFlights = findRelatedFlights(selectedFlights.get(0));
	}

	/**
	 * Appends to the existing lists rather than replacing them, so callers clear the lists first.
	 * A one-way search puts every priced item in outFlights whatever its direction.
	 */
	protected void processResultList(TicketResultList data)
	{
		ArrayList<TicketSearchResultItem> list = data.getList();
		if(list != null)
		{
			int count = list.size();
			isDomestic = data.isDomestic();

			currency = data.currency;

			for(int i = 0; i < count; i++)
			{
				TicketSearchResultItem item = list.get(i);
				findAirlines(item);
				findPrices(item);

				if(oneWaySearch)
				{
					if(outFlights == null)
					{
						outFlights = new ArrayList<TicketSearchResultItem>();
					}
					// Items without a positive price are never listed.
					if(item.price > 0)
						outFlights.add(item);
				}
				else
				{
					if(item.direction.equals("0") || item.direction.equals("O"))
					{
						if(outFlights == null)
						{
							outFlights = new ArrayList<TicketSearchResultItem>();
						}
						if(item.price > 0)
							outFlights.add(item);
					}
					else 
					{
						if(isDomestic)
						{
							if(inFlights == null)
							{
								inFlights = new ArrayList<TicketSearchResultItem>();
							}
							if(item.price > 0)
								inFlights.add(item);
						}
						else
						{
							if(inInternalFlights == null)
							{
								inInternalFlights = new ArrayList<TicketSearchResultItem>();
							}
							if(item.price > 0)
								inInternalFlights.add(item);
						}

					}
				}
			}

			// Only the lists shown directly are sorted. International returns keep their reply
			// order until findRelatedFlights picks them.
			if(outFlights != null)
				Collections.sort(outFlights, new FlightPriceComparator());

			if(inFlights != null)
				Collections.sort(inFlights, new FlightPriceComparator());
		}
	}

	/**
	 * Copies the one-way and direct-flight flags into fields, because processResultList and the
	 * adapter read them from there.
	 */
	public void loadWithIntent(Intent searchIntent)
	{
		if(searchIntent != null)
		{
			criteria = getCriteriaFromIntent(searchIntent);
			oneWaySearch = criteria.oneWaySearch;
			directFlights = criteria.directFlightsOnly;
		}
	}

	/**
	 * Only the filter screen's result is handled here. That screen is opened in initControls with
	 * the same number, so any other request code is ignored.
	 */
	public void handleReturnedActivityResult(int requestCode, int resultCode, final Intent data) 
	{
		if(requestCode == ScreenManager.TicketFilterActivity)
		{
			handleFilterResults(resultCode, data);
		}
	}

	private void handleFilterResults(int resultCode, final Intent data)
	{
		if(resultCode == Activity.RESULT_OK)
		{			
			String arrvStartTakeOff = getDateFilterData(data, "ArrvStartTakeoff");
			String arrvStartLand = getDateFilterData(data,"ArrvStartLand");
			String arrvEndTakeOff = getDateFilterData(data,"ArrvEndTakeoff");			
			String arrvEndLand = getDateFilterData(data,"ArrvEndLand");

			String deptStartTakeOff = getDateFilterData(data,"DeptStartTakeoff");			
			String deptStartLand = getDateFilterData(data,"DeptStartLand");
			String deptEndTakeOff = getDateFilterData(data,"DeptEndTakeoff");			
			String deptEndLand = getDateFilterData(data,"DeptEndLand");

			FilterData fData = new FilterData();

			// A missing price extra becomes NOPRICE, which makes filterFlightList skip the price
			// check.
			fData.maxPrice = data.getDoubleExtra("maxprice", FilterData.NOPRICE);
			fData.minPrice = data.getDoubleExtra("minprice", FilterData.NOPRICE);

			ArrayList<String> filterAirlineCodes = data.getStringArrayListExtra("FilterAirlines");

			// The chosen codes are turned into an airline map against every code seen so far,
			// which filterByAirlines then reads.
			fData.getFilterAirlineData(filterAirlineCodes, airlineCodes);

			getFilterHours(fData, arrvStartTakeOff, arrvStartLand, "ArrvStart");
			getFilterHours(fData, arrvEndTakeOff, arrvEndLand, "ArrvEnd");

			getFilterHours(fData, deptStartTakeOff, deptStartLand, "DeptStart");
			getFilterHours(fData, deptEndTakeOff, deptEndLand, "deptEnd");

			// Kept so that reopening the filter screen shows these choices, and so that a cancel
			// can apply them again.
			lastFilter = fData;

			filterUsingData(fData);			

		}
		else if(lastFilter != null)
		{
			// The lists were refilled when the filter opened; a cancel puts the last filter back.
			filterUsingData(lastFilter);
		}
	}



	public void fillIntentWithData(Intent intent)
	{
		intent.putExtra("maxprice", maxPrice);
		// This rewrites the field itself, so after the first call the -1 sentinel is gone and
		// findPrices keeps 0 as the minimum.
		if(minPrice == -1)
			minPrice = 0;
		intent.putExtra("minprice", minPrice);
		intent.putExtra("Currency", currency);
		intent.putExtra("AirlineNames", airlineNames);
		intent.putExtra("AirlineCodes", airlineCodes);		
	}

	/**
	 * Resets the flight lists, the selection, the stored reply and the criteria. The airline
	 * lists, price range, tryCount and firstLaunch keep their values.
	 */
	public void clearData()
	{
		if(outFlights != null)
			outFlights.clear();
		if(inFlights != null)
			inFlights.clear();
		if(inInternalFlights != null)
			inInternalFlights.clear();
		if(selectedFlights != null)
			selectedFlights.clear();

		initialData = null;
		criteria = null;

		selectedOutFlightView.setVisibility(View.GONE);
	}

	void showLoadingView()
	{
		activityView.startLoading();
		activityView.setVisibility(View.VISIBLE);
	}

	/**
	 * Both the alert path and loadListAdapter call this from UI-thread runnables.
	 */
	void hideLoadingView()
	{
		activityView.stopLoading();
		activityView.setVisibility(View.GONE);

	}
}
