/*
 * Runs a filter screen for flight ticket results with three panels (flight hours, price and
 * airlines), and showFilterOptions shows one at a time. loadWithIntent must run before onStart: it
 * stores the airline names and codes, the price range, the currency and a saved FilterData, and
 * sets the flag that lets onStart fill the airline list, reset the price bar and re-apply the
 * saved filter. onCreateView binds the controls first, since onStart uses them. The range
 * listeners and initializeFilterData write their picks into the shared filterData table under the
 * public key constants. The OK button turns the checked airlines and those entries into intent
 * extras, delivered through commInterface.
 */
package com.dalbelia.prontotour.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dalbelia.prontotour.R;
import com.dalbelia.prontotour.ScreenManager;
import com.dalbelia.prontotour.data.ticket.FilterData;
import com.dalbelia.prontotour.fragments.listener.ScreenCommunicationInterface;
import com.dalbelia.prontotour.ui.RangeSeekBar;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;

public class TicketFilterFragment extends Fragment {

	/**
	 * Key names for the filterData table and also the extra names of the result intent; each hour
	 * bar writes its lower bound under a Takeoff key and its upper bound under a Land key.
	 */
	public static final String ArrvStartLandKey = "ArrvStartLand";
	public static final String ArrvStartTakeoffKey = "ArrvStartTakeoff";
	public static final String ArrvEndLandKey = "ArrvEndLand";
	public static final String ArrvEndTakeoffKey = "ArrvEndTakeoff";
	public static final String DeptStartLandKey = "DeptStartLand";
	public static final String DeptStartTakeoffKey = "DeptStartTakeoff";
	public static final String DeptEndLandKey = "DeptEndLand";
	public static final String DeptEndTakeoffKey = "DeptEndTakeoff";
	/**
	 * Same string as the extra read for the upper price in loadWithIntent, so input and result use
	 * one name.
	 */
	public static final String MaxPriceKey = "maxprice";
	public static final String MinPriceKey = "minprice";

	/**
	 * Panel selectors passed to showFilterOptions; only their being distinct matters.
	 */
	private static final int PriceFilter = 2;
	private static final int AirlineFilter = 3;
	private static final int FlightFilter = 1;
	/**
	 * Turns minutes into a fraction of an hour, as used in calculateDateValue.
	 */
	private static final double DateMultiplier = 1.0 / 60;
	/**
	 * Receives the result; when it is null, setResult drops the result.
	 */
	ScreenCommunicationInterface commInterface;

	public ScreenCommunicationInterface getCommInterface() {
		return commInterface;
	}

	public void setCommInterface(ScreenCommunicationInterface commInterface) {
		this.commInterface = commInterface;
	}

	Button airlinesButton;
	Button priceButton;
	Button flightHoursButton;
	Button okButton;
	Button cancelButton;
	Button filterClearAllButton;
	Button filterSelectAllButton;

	LinearLayout flightLayout;
	LinearLayout airlinesLayout;
	LinearLayout priceLayout;

	TextView deptStartHourTextView;
	TextView deptEndHourTextView;
	TextView arrvStartHourTextView;
	TextView arrvEndHourTextView;
	TextView maxPriceTextView;
	TextView minPriceTextView;

	ListView airlineListView;
	ArrayAdapter<String> airlineListAdapter;

	/**
	 * Hour bars for departure and arrival, each spanning 0 to 23.99 after initControls; the four
	 * share rangeListener.
	 */
	RangeSeekBar<Number> deptStartHour;
	RangeSeekBar<Number> deptEndHour;
	RangeSeekBar<Number> arrvStartHour;
	RangeSeekBar<Number> arrvEndHour;
	RangeSeekBar<Number> priceSeeker;

	/**
	 * Parallel lists from the intent: entry i of each belongs to the same airline until
	 * airlineNamesList is sorted in loadWithIntent.
	 */
	ArrayList<String> airlineNamesList;
	ArrayList<String> airlineCodesList;
	/**
	 * airlineMap maps name to code for building the result; airlineCodeMap maps code to name for
	 * restoring a saved selection.
	 */
	HashMap<String, String> airlineMap;
	HashMap<String, String> airlineCodeMap;
	double maxPriceDouble;
	double minPriceDouble;
	String currency;
	/**
	 * Set by loadWithIntent; while it is false, onStart does nothing beyond calling super.
	 */
	boolean loadedFilterData;
	/**
	 * Created lazily by whichever writer comes first, so it is null until a bar moves or a saved
	 * filter is applied.
	 */
	Hashtable<String, Object> filterData;
	FilterData initialFilter;

	View thisView;

	/**
	 * Shared by all seven buttons; the clicked view is matched by identity against the fields
	 * bound in initControls.
	 */
	View.OnClickListener buttonClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (flightHoursButton == v) {
				showFilterOptions(FlightFilter);
			} else if (priceButton == v) {
				showFilterOptions(PriceFilter);
			} else if (airlinesButton == v) {
				showFilterOptions(AirlineFilter);
			} else if (okButton == v) {
				returnResultAndClose(filterData);
			} else if (cancelButton == v) {
				// Cancel reports RESULT_CANCELED with an empty intent and reads none of the
				// selections.
				setResult(Activity.RESULT_CANCELED, new Intent());
			} else if (filterClearAllButton == v) {
				// Changes only the check marks; the airline filter is read from them when OK is
				// pressed.
				int count = airlineListView.getCount();
				for (int i = 0; i < count; i++) {
					airlineListView.setItemChecked(i, false);
				}
			} else if (filterSelectAllButton == v) {
				int count = airlineListView.getCount();
				for (int i = 0; i < count; i++) {
					airlineListView.setItemChecked(i, true);
				}
			}
		}
	};

	RangeSeekBar.OnRangeSeekBarChangeListener<Number> rangeListener = new RangeSeekBar.OnRangeSeekBarChangeListener<Number>() {
		@Override
		public void onRangeSeekBarValuesChanged(RangeSeekBar<?> bar,
				Number minValue, Number maxValue) {

			// Hours are rounded up to whole hours before formatting, so 7.2 becomes 8.0 and
			// "08:00", and the top of the bar, 23.99, becomes 24.0 and "24:00".
			double mind = Math.ceil(minValue.doubleValue());
			double maxd = Math.ceil(maxValue.doubleValue());

			String minString = calculateToHourString(mind);
			String maxString = calculateToHourString(maxd);

			String showHourRangeString = minString + " - " + maxString;

			if (filterData == null) {
				filterData = new Hashtable<String, Object>();
			}

			// The bar is told apart by identity, since the four hour bars share this listener.
			if (bar == deptStartHour) {
				deptStartHourTextView.setText(showHourRangeString);
				filterData.put(DeptStartTakeoffKey, minString);
				filterData.put(DeptStartLandKey, maxString);
			} else if (bar == deptEndHour) {
				deptEndHourTextView.setText(showHourRangeString);
				filterData.put(DeptEndTakeoffKey, minString);
				filterData.put(DeptEndLandKey, maxString);
			} else if (bar == arrvStartHour) {
				arrvStartHourTextView.setText(showHourRangeString);
				filterData.put(ArrvStartTakeoffKey, minString);
				filterData.put(ArrvStartLandKey, maxString);
			} else if (bar == arrvEndHour) {
				arrvEndHourTextView.setText(showHourRangeString);
				filterData.put(ArrvEndTakeoffKey, minString);
				filterData.put(ArrvEndLandKey, maxString);
			}
		}
	};

	/**
	 * Splits a fractional hour into "HH:mm" and rounds the minutes. Example: 7.5 gives "07:30" and
	 * 9.25 gives "09:15".
	 */
	protected String calculateToHourString(double mind) {
		float current = (float)Math.floor(mind);
		double reminder = mind - current;
		int min = (int)Math.round(60.0 * reminder);
		
		String minString = String.format("%02.0f:%02d", current, min);
		return minString;
	}

	RangeSeekBar.OnRangeSeekBarChangeListener<Number> priceRangeListener = new RangeSeekBar.OnRangeSeekBarChangeListener<Number>() {
		@Override
		public void onRangeSeekBarValuesChanged(RangeSeekBar<?> bar,
				Number minValue, Number maxValue) {

			// Prices are rounded up to whole units, so 149.2 shows as "150.00" followed by the
			// currency.
			double mind = Math.ceil(minValue.doubleValue());
			double maxd = Math.ceil(maxValue.doubleValue());

			minPriceTextView.setText(String.format("%03.2f %s", mind, currency));
			maxPriceTextView.setText(String.format("%03.2f %s", maxd, currency));

			if (filterData == null) {
				filterData = new Hashtable<String, Object>();
			}

			// Stored as boxed doubles, which returnResultAndClose reads back as Double.
			filterData.put(MaxPriceKey, maxd);
			filterData.put(MinPriceKey, mind);
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Controls are bound here, before onStart, which fills them.
		thisView = inflater.inflate(R.layout.fragment_ticket_filter, container,
				false);
		initControls();

		return thisView;
	}

	/**
	 * Looks up ids in the inflated layout, so it may only be called after onCreateView has set
	 * thisView.
	 */
	private Object findViewById(int id) {
		return thisView.findViewById(id);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// loadWithIntent may fill the maps before onCreate runs, so they are created only when
		// still null, which keeps those entries.
		if (airlineMap == null)
		{
			airlineMap = new HashMap<String, String>();
		}
		if (airlineCodeMap == null) {
			airlineCodeMap = new HashMap<String, String>();
		}
	}

	@Override
	public void onStart() {
		if (loadedFilterData) {
			Context context = getActivity();
			// The adapter uses the sorted names, so list positions follow alphabetical order and
			// getItemAtPosition returns a name.
			airlineListAdapter = new ArrayAdapter<String>(context,
					android.R.layout.simple_list_item_multiple_choice,
					android.R.id.text1, airlineNamesList);
			airlineListView.setAdapter(airlineListAdapter);

			// select all airlines at first
			int count = airlineListView.getCount();
			// All airlines start checked; initializeFilterData may then clear them and apply a
			// saved selection.
			for (int i = 0; i < count; i++) {
				airlineListView.setItemChecked(i, true);
			}

			minPriceTextView.setText(String.format("%03.2f %s", minPriceDouble,
					currency));
			maxPriceTextView.setText(String.format("%03.2f %s", maxPriceDouble,
					currency));

			// The price bar spans the intent's minimum and maximum; both default to 0 when the
			// extras are missing.
			priceSeeker.reInitRangeSeeker(minPriceDouble, maxPriceDouble);
			
			initializeFilterData();

			// The flight hours panel is the one shown first.
			showFilterOptions(FlightFilter);

		}

		super.onStart();
	}

	private void initializeFilterData() {
		if (initialFilter != null) {
			// The saved price range is applied only when neither bound is NOPRICE.
			// Otherwise the full range from the intent stays.
			if ((initialFilter.minPrice != FilterData.NOPRICE) && (initialFilter.maxPrice != FilterData.NOPRICE)) {
				minPriceTextView.setText(String.format("%03.2f %s", initialFilter.minPrice,
						currency));
				maxPriceTextView.setText(String.format("%03.2f %s", initialFilter.maxPrice,
						currency));

				priceSeeker.setSelectedMinValue(initialFilter.minPrice);
				priceSeeker.setSelectedMaxValue(initialFilter.maxPrice);
				if (filterData == null)
				{
					filterData = new Hashtable<String, Object>();
				}
				filterData.put(MaxPriceKey, initialFilter.maxPrice);
				filterData.put(MinPriceKey, initialFilter.minPrice);
			}

			// select airlines
			if (initialFilter.airlines != null) {
				// Airlines not listed in the saved map stay unchecked after this clear.
				int count = airlineListView.getCount();
				// first clear all
				for (int i = 0; i < count; i++) {
					airlineListView.setItemChecked(i, false);
				}

				// Saved keys are codes: each is turned into a name through airlineCodeMap, then
				// into a list position through the adapter, and that row gets its saved checked
				// state.
				for (String key: initialFilter.airlines.keySet()) {
					String item = airlineCodeMap.get(key);
					boolean checked = initialFilter.airlines.get(key).booleanValue();
					int index = airlineListAdapter.getPosition(item);
					airlineListView.setItemChecked(index, checked);
				}
			}
			
			//select date filters in the filter screen
			if (initialFilter.filterDates != null) {
				// Each saved range is a start and end Date pair; a missing range leaves its bar as
				// it is and adds no entry to filterData.
				Date[] arrvStart = initialFilter.filterDates.get("ArrvStart");
				if (arrvStart != null) {
					initDateSeeker(arrvStartHourTextView, arrvStartHour, arrvStart, ArrvStartTakeoffKey, ArrvStartLandKey);
				}
				
				Date[] arrvEnd = initialFilter.filterDates.get("ArrvEnd");
				if (arrvEnd != null) {
					initDateSeeker(arrvEndHourTextView, arrvEndHour, arrvEnd, ArrvEndTakeoffKey, ArrvEndLandKey);
				}

				Date[] deptStart = initialFilter.filterDates.get("DeptStart");
				if (deptStart != null) {
					initDateSeeker(deptStartHourTextView, deptStartHour, deptStart, DeptStartTakeoffKey, DeptStartLandKey);
				}
				
				Date[] deptEnd = initialFilter.filterDates.get("deptEnd");
				if (deptEnd != null) {
					initDateSeeker(deptEndHourTextView, deptEndHour, deptEnd, DeptEndTakeoffKey, DeptEndLandKey);
				}
			}
		}
	}

	public void loadWithIntent(Intent filterIntent) {
		if (filterIntent != null) {
			currency = filterIntent.getStringExtra("Currency");
			// A copy, since the list is sorted below and the intent's list is the result list's own.
			airlineNamesList = new ArrayList<String>(filterIntent
					.getStringArrayListExtra("AirlineNames"));
			airlineCodesList = filterIntent
					.getStringArrayListExtra("AirlineCodes");
			
			// Pairs are read by index, so the names list needs at least as many entries as the
			// codes list.
			int count = airlineCodesList.size();
			
			if (airlineMap == null) {
				airlineMap = new HashMap<String, String>();
			}
			if (airlineCodeMap == null) {
				airlineCodeMap = new HashMap<String, String>();
			}

			// The maps are filled before the sort, while index i still pairs a name with its code;
			// a repeated name keeps the last code read.
			for (int i = 0; i < count; i++) {
				String name = airlineNamesList.get(i);
				String code = airlineCodesList.get(i);
				airlineMap.put(name, code);
				airlineCodeMap.put(code, name);
			}

			// sort list by airline names
			Collections.sort(airlineNamesList);

			maxPriceDouble = filterIntent.getDoubleExtra("maxprice", 0);
			minPriceDouble = filterIntent.getDoubleExtra("minprice", 0);

			loadedFilterData = true;
			
			// May be null, in which case initializeFilterData keeps the defaults set in onStart.
			initialFilter = (FilterData)filterIntent.getSerializableExtra("InitialFilter");
		}
	}

	/**
	 * dates[0] is the start and dates[1] the end of the range, so the array needs at least two
	 * entries. The end is counted in hours from the start, so an end of "24:00", stored as the
	 * next day's 00:00, comes back as 24:00.
	 */
	private void initDateSeeker(TextView hourTextView, RangeSeekBar<Number> picker, Date[] dates, String takeoffKey, String landingKey) {
		// Example: 06:30 to 09:00 gives min 6.5 and max 6.5 + 2.5 = 9.0, shown as "06:30 - 09:00".
		double min = calculateDateValue(dates[0]);
		// Dividing the millisecond difference by 3,600,000 gives hours.
		double max = min + (dates[1].getTime() - dates[0].getTime()) / 3600000.0;

		picker.setSelectedMinValue(min);
		picker.setSelectedMaxValue(max);

		String minString = calculateToHourString(min);
		String maxString = calculateToHourString(max);

		String showHourRangeString = minString + " - " + maxString;

		hourTextView.setText(showHourRangeString);
		
		if (filterData == null) {
			filterData = new Hashtable<String, Object>();
		}
		
		// Stored under the same keys that rangeListener uses, so a later move of this bar replaces
		// these entries.
		filterData.put(takeoffKey, minString);
		filterData.put(landingKey, maxString);
	}
	
	private void showFilterOptions(int selection) {
		// All panels are hidden and all tab buttons deselected first, so exactly one panel shows;
		// an unknown selection leaves all of them hidden.
		flightLayout.setVisibility(View.GONE);
		airlinesLayout.setVisibility(View.GONE);
		priceLayout.setVisibility(View.GONE);

		flightHoursButton.setSelected(false);
		priceButton.setSelected(false);
		airlinesButton.setSelected(false);

		if (selection == FlightFilter) {
			flightLayout.setVisibility(View.VISIBLE);
			flightHoursButton.setSelected(true);
		} else if (selection == PriceFilter) {
			priceLayout.setVisibility(View.VISIBLE);
			priceButton.setSelected(true);
		} else if (selection == AirlineFilter) {
			airlinesLayout.setVisibility(View.VISIBLE);
			airlinesButton.setSelected(true);
		}
	}

	/**
	 * Turns a time into the hour scale used by the seek bars: the hour plus the minutes times
	 * DateMultiplier. Example: 14:30 gives 14 + 30 / 60 = 14.5.
	 */
	private double calculateDateValue(Date date) {
		// Uses the device's default time zone; seconds are ignored.
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		double dVal = cal.get(Calendar.HOUR_OF_DAY)
				+ DateMultiplier * cal.get(Calendar.MINUTE);
		return dVal;
	}

	private void initControls() {

		airlinesButton = (Button) findViewById(R.id.filterAirlineButton);
		priceButton = (Button) findViewById(R.id.filterPriceButton);
		flightHoursButton = (Button) findViewById(R.id.filterFlightButton);
		okButton = (Button) findViewById(R.id.FilterOkButton);
		cancelButton = (Button) findViewById(R.id.FilterCancelButton);
		filterClearAllButton = (Button) findViewById(R.id.FilterSelectNoneButton);
		filterSelectAllButton = (Button) findViewById(R.id.FilterSelectAllButton);

		flightLayout = (LinearLayout) findViewById(R.id.FilterFlightHourLayout);
		airlinesLayout = (LinearLayout) findViewById(R.id.FilterAirlineLayout);
		priceLayout = (LinearLayout) findViewById(R.id.FilterPriceLayout);

		deptStartHourTextView = (TextView) findViewById(R.id.DeptStartValueTextView);
		deptEndHourTextView = (TextView) findViewById(R.id.DeptEndValueTextView);
		arrvStartHourTextView = (TextView) findViewById(R.id.ArrvStartValueTextView);
		arrvEndHourTextView = (TextView) findViewById(R.id.ArrvEndValueTextView);
		maxPriceTextView = (TextView) findViewById(R.id.MaxPriceTextView);
		minPriceTextView = (TextView) findViewById(R.id.MinPriceTextView);

		// Unchecked casts: the views at these ids must be RangeSeekBar instances, or a
		// ClassCastException follows.
		deptStartHour = (RangeSeekBar<Number>) findViewById(R.id.DeptStartHourRangeSeekBar);
		deptEndHour = (RangeSeekBar<Number>) findViewById(R.id.DeptEndHourRangeSeekBar);
		arrvStartHour = (RangeSeekBar<Number>) findViewById(R.id.ArrvStartHourRangeSeekBar);
		arrvEndHour = (RangeSeekBar<Number>) findViewById(R.id.ArrvEndHourRangeSeekBar);
		priceSeeker = (RangeSeekBar<Number>) findViewById(R.id.PriceRangeSeekBar);

		airlineListView = (ListView) findViewById(R.id.AirlineListView);
		// Multiple choice mode lets getCheckedItemPositions in returnResultAndClose report every
		// checked row.
		airlineListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);

		// Hour bars run from 0 to 23.99 hours; formatted without rounding up, 23.99 gives 23 and
		// round(0.99 * 60) = 59, so "23:59".
		Double absoluteMinValue = new Double(0.0);
		Double absoluteMaxValue = new Double(23.99);
		deptStartHour.reInitRangeSeeker(absoluteMinValue, absoluteMaxValue);
		deptEndHour.reInitRangeSeeker(absoluteMinValue, absoluteMaxValue);
		arrvStartHour.reInitRangeSeeker(absoluteMinValue, absoluteMaxValue);
		arrvEndHour.reInitRangeSeeker(absoluteMinValue, absoluteMaxValue);

		// One listener serves all four hour bars and tells them apart by identity.
		deptStartHour.setOnRangeSeekBarChangeListener(rangeListener);
		deptEndHour.setOnRangeSeekBarChangeListener(rangeListener);
		arrvStartHour.setOnRangeSeekBarChangeListener(rangeListener);
		arrvEndHour.setOnRangeSeekBarChangeListener(rangeListener);

		priceSeeker.setOnRangeSeekBarChangeListener(priceRangeListener);

		airlinesButton.setOnClickListener(buttonClickListener);
		priceButton.setOnClickListener(buttonClickListener);
		flightHoursButton.setOnClickListener(buttonClickListener);
		okButton.setOnClickListener(buttonClickListener);
		cancelButton.setOnClickListener(buttonClickListener);
		filterSelectAllButton.setOnClickListener(buttonClickListener);
		filterClearAllButton.setOnClickListener(buttonClickListener);
	}


	public void returnResultAndClose(Hashtable<String, Object> filters) {
		// Results are written as extras onto a fresh intent, which is then passed on through
		// commInterface.
		Intent data = new Intent();
		// Stays RESULT_CANCELED only when no airline is checked and filters is null.
		int resultCode = Activity.RESULT_CANCELED;

		ArrayList<String> filteredAirlines = new ArrayList<String>();
		// put selected airlines to return intent
		int count = airlineListView.getCount();
		SparseBooleanArray selectedList = airlineListView
				.getCheckedItemPositions();

		// Each checked row's name is turned back into its code through airlineMap, so the result
		// carries codes, not names.
		for (int i = 0; i < count; i++) {
			if (selectedList.get(i)) {
				// following will return airline name
				String airlineName = (String) airlineListView
						.getItemAtPosition(i);
				String code = airlineMap.get(airlineName);
				filteredAirlines.add(code);
			}
		}

		// An empty selection adds no FilterAirlines extra.
		if (filteredAirlines.size() > 0) {
			data.putStringArrayListExtra("FilterAirlines", filteredAirlines);
			resultCode = Activity.RESULT_OK;
		}

		// OK passes filterData, which stays null until a bar has moved or a saved filter was
		// applied; then only the airline selection is returned.
		if (filters != null) {

			// Price entries are read back as Double, the boxed type the price listener stores.
			if (filterData.containsKey(MaxPriceKey)) {
				data.putExtra(MaxPriceKey,
						((Double) filterData.get(MaxPriceKey)).doubleValue());
			}
			
			if (filterData.containsKey(MinPriceKey)) {
				data.putExtra(MinPriceKey,
						((Double) filterData.get(MinPriceKey)).doubleValue());
			}

			// Each of the eight hour keys is copied only if present, so a bar that was never moved
			// or restored adds nothing.
			addDateFilterData(data, ArrvStartTakeoffKey);
			addDateFilterData(data, ArrvStartLandKey);
			addDateFilterData(data, ArrvEndTakeoffKey);
			addDateFilterData(data, ArrvEndLandKey);

			addDateFilterData(data, DeptStartTakeoffKey);
			addDateFilterData(data, DeptStartLandKey);
			addDateFilterData(data, DeptEndTakeoffKey);
			addDateFilterData(data, DeptEndLandKey);

			// Any non-null filter table makes the result OK, even with no airline checked.
			resultCode = Activity.RESULT_OK;
		}

		setResult(resultCode, data);
	}

	void addDateFilterData(Intent data, String key) {
		// Values are the "HH:mm" strings built by calculateToHourString.
		if (filterData.containsKey(key)) {
			String str = ((String) filterData.get(key));
			data.putExtra(key, str);
		}
	}

	
	/**
	 * Nothing is delivered when no commInterface was set. The filter screen's number is passed along
	 * with the result.
	 */
	private void setResult(int resultCode, Intent data) {
		if (commInterface != null) {
			commInterface.TicketOptionResults(ScreenManager.TicketFilterActivity, resultCode, data);
		}
	}
}
