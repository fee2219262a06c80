/*
 * Holds the form for a flight ticket search: trip type, departure and arrival places, dates, cabin
 * class, stop preference and passengers. Clicks go through one shared listener, which opens
 * pickers, dialogs or screens of the owning TicketActivity. Those results come back into the
 * shared TicketSearchCriteria, either through the dialog listeners or through
 * handleReturnedActivityResult. The screens rely on departChosen and startDateChosen being set
 * before they open, because the callbacks read them afterwards. On search, checkAndGo validates
 * the criteria, turns it into Intent extras and hands the intent to the activity.
 */
package com.dalbelia.prontotour.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalbelia.prontotour.R;
import com.dalbelia.prontotour.ScreenManager;
import com.dalbelia.prontotour.TicketActivity;
import com.dalbelia.prontotour.adapter.SearchAdapterItem;
import com.dalbelia.prontotour.data.DataManager;
import com.dalbelia.prontotour.data.ticket.PassengerType;
import com.dalbelia.prontotour.data.ticket.TicketClassType;
import com.dalbelia.prontotour.data.ticket.TicketSearchCriteria;
import com.dorsabex.utility.AppUtility;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;

public class TicketSearchFragment extends Fragment {
	View thisView;
	TicketSearchCriteria criteria;
	TextView sDateTextView, eDateTextView, classTextView, stopTextView, passengerTextView;
	TextView deptDetailTextView, arrvDetailTextView;
	CheckBox stopCheckBox;
	/**
	 * Both dates hold the time of day at which they were set; only the comparisons in onDateSet
	 * reduce the start date to midnight.
	 */
	Date startDate, endDate;
	/**
	 * departChosen and startDateChosen record which side a pending picker belongs to. They are set
	 * before the picker opens and read when its result returns.
	 */
	boolean oneWayTrip, departChosen, startDateChosen;
	LinearLayout departDateLayout, arrivalDateLayout;
	Button oneWayButton, twoWayButton, searchButton, classButton, departButton, arrivalButton;
	Button passengerButton;
	ImageButton departDateButton, arrivalDateButton;
 	AlertDialog classDialog, stopDialog;
 	TicketActivity ownerActivity;
 
 	/**
 	 * Posts the dialog to the UI thread, so callers need not be on it. The fragment must still be
 	 * attached, since getActivity() is called both here and inside the runnable.
 	 */
 	public void ShowAlert(final String title, final String desc)
	{
		getActivity().runOnUiThread(new Runnable()
		{
			public void run()
			{
				ScreenManager.showAlertDialog(getActivity(),title,desc);
			}
		});
	}
	
	/**
	 * Toggles the eight trip, place, date, class and search controls together. The passenger
	 * button and the stop checkbox are not touched here or in disableInput.
	 */
	public void enableInput()
	{
		oneWayButton.setEnabled(true);
 		twoWayButton.setEnabled(true);
 		searchButton.setEnabled(true);
 		classButton.setEnabled(true);
 		departButton.setEnabled(true);
 		arrivalButton.setEnabled(true);
 		departDateButton.setEnabled(true);
 		arrivalDateButton.setEnabled(true);
	}
	
	public void disableInput()
	{
		oneWayButton.setEnabled(false);
 		twoWayButton.setEnabled(false);
 		searchButton.setEnabled(false);
 		classButton.setEnabled(false);
 		departButton.setEnabled(false);
 		arrivalButton.setEnabled(false);
 		departDateButton.setEnabled(false);
 		arrivalDateButton.setEnabled(false);
	}

	/**
	 * Dispatches on which view was clicked. Trip-type clicks change only the UI and oneWayTrip;
	 * criteria picks up oneWayTrip in checkAndGo.
	 */
	View.OnClickListener clickListener = new View.OnClickListener() {
	 		@Override
	 		public void onClick(View v) {
	 			if (v.equals(searchButton)) {
	 				checkAndGo();
	 			} else if (v.equals(oneWayButton)) {
	 				oneWayButton.setSelected(true);
	 				twoWayButton.setSelected(false);
	 				oneWayButton.setTextColor(Color.WHITE);
	 				twoWayButton.setTextColor(getResources().getColor(R.color.nwayBlue));
	 				oneWayTrip = true;
	 				// INVISIBLE rather than GONE keeps the layout from shifting when the return
	 				// date is hidden.
	 				arrivalDateLayout.setVisibility(View.INVISIBLE);
	 			} else if (v.equals(twoWayButton)) {
	 				oneWayButton.setSelected(false);
	 				twoWayButton.setSelected(true);
	 				oneWayButton.setTextColor(getResources().getColor(R.color.nwayBlue));
	 				twoWayButton.setTextColor(Color.WHITE);
	 				oneWayTrip = false;
	 				arrivalDateLayout.setVisibility(View.VISIBLE);
	 			} else if (v.equals(departButton)) {
	 				showAutoComplete(true);
	 			} else if (v.equals(arrivalButton)) {
	 				showAutoComplete(false);
				} else if (v.equals(departDateButton)) {
	 				// Set before showDateDialog, because the dialog's preset date and
	 				// datePickListener both branch on it.
	 				startDateChosen = true;
	 				showDateDialog();
	 			} else if (v.equals(arrivalDateButton)) {
	 				startDateChosen = false;
	 				showDateDialog();
	 			} else if (v.equals(classButton)) {
	 				showClassDialog();
	 			} else if (v.equals(passengerButton)) {
	 				showPassengerActivity();
	 			}
 		}
	};
 
 	/**
 	 * Validates a picked date and stores it as the start or return date, depending on
 	 * startDateChosen.
 	 */
 	DatePickerDialog.OnDateSetListener datePickListener = new DatePickerDialog.OnDateSetListener() {
 
	 		@Override
	 		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
	 			// Calendar.set leaves the current time of day in place, so dt is the picked day at
	 			// the present clock time.
	 			Calendar cal=Calendar.getInstance();
	 			cal.set(year, monthOfYear, dayOfMonth);
	 			Date dt=cal.getTime();
	 			
	 			// "now" is midnight today. A date picked for today at, say, 14:30 is therefore not
	 			// before it and is accepted; only earlier days are rejected.
	 			Calendar cal2=Calendar.getInstance();
	 			cal2.set(Calendar.HOUR_OF_DAY, 0);
	 			cal2.set(Calendar.MINUTE, 0);
	 			cal2.set(Calendar.SECOND,0);
	 			cal2.set(Calendar.MILLISECOND,0);
	 			Date now=cal2.getTime();
	 			
	 			boolean readyToSet=true;
	 
	 			if (dt.before(now)) {
	 				readyToSet = false;
	 				ShowAlert("Uyarı", "Seçtiğiniz tarih geçmiş bir tarih olamaz.");
	 			} else if (readyToSet && !startDateChosen) {
	 				Calendar calEnd = Calendar.getInstance();
	 				calEnd.setTime(startDate);
	 				calEnd.set(Calendar.HOUR_OF_DAY, 0);
		 			calEnd.set(Calendar.MINUTE, 0);
		 			calEnd.set(Calendar.SECOND,0);
		 			calEnd.set(Calendar.MILLISECOND,0);
	 				
		 			Date sDate = calEnd.getTime(); 
	 				if (dt.before(sDate)) {
			 			readyToSet = false;
			 			ShowAlert("Uyarı", "Seçtiğiniz tarih başlangıç tarihinden küçük olamaz.");
			 		}
	 			}
	 
	 			if (readyToSet) {
	 				String dateString = AppUtility.dateToString(dt, "dd.MM.yyyy");
	 
	 				if (startDateChosen) {
	 					startDate = dt;
	 					sDateTextView.setText(dateString);
	 					// A new start date always resets the return date to the next day, so start
	 					// day D gives return D+1 and a previously chosen return is discarded.
	 					endDate = AppUtility.addToDate(startDate, Calendar.DAY_OF_MONTH, 1);
	 					eDateTextView.setText(AppUtility.dateToString(endDate, "dd.MM.yyyy"));
	 								
	 				} else {
	 					endDate = dt;
	 					eDateTextView.setText(dateString);
	 				}
	 			}
	 		}
 		};
 
 		/**
 		 * Indexes getClassOptions() again with the list position. This relies on it returning the
 		 * same array order that showClassDialog used to build the labels.
 		 */
 		DialogInterface.OnClickListener classDialogListener = new DialogInterface.OnClickListener() {
 			@Override
 			public void onClick(DialogInterface dialog, int which) {
 				TicketClassType[] classOptionsStrings = DataManager.getSharedInstance().getClassOptions();
 				TicketClassType selectedType=classOptionsStrings[which]; 
 				criteria.cabinClass = selectedType.classTypeCode;
 				classTextView.setText(selectedType.classType);
 				dialog.dismiss();
 			}
 	 };
 
 	 /**
 	  * Only an option equal to "Direkt", ignoring case, sets directFlightsOnly. checkAndGo later
 	  * overwrites the flag from the checkbox.
 	  */
 	 DialogInterface.OnClickListener stopDialogListener = new DialogInterface.OnClickListener() {
 			@Override
 			public void onClick(DialogInterface dialog, int which) {
 				String[] stopOptionsStrings = DataManager.getSharedInstance().getStopOptions();
 				stopTextView.setText(stopOptionsStrings[which]);
 				if (stopOptionsStrings[which].equalsIgnoreCase("Direkt")) {
 					criteria.directFlightsOnly = true;
 				} else {
 					criteria.directFlightsOnly = false;
 				}
 				dialog.dismiss();
 			}
 		};

 
 		/**
 		 * Copies the UI state into criteria, then runs the checks in order. Each later check runs
 		 * only while readyToCallWS is still true, so at most one alert appears per attempt.
 		 */
 		protected void checkAndGo() {
 			boolean readyToCallWS = true;
 			criteria.oneWaySearch = oneWayTrip;
 			// The checkbox wins over any value stored by the stop dialog.
 			criteria.directFlightsOnly = stopCheckBox.isChecked();
 			
 			// Dates are written into slots 0 and 1 here, not when picked, so the newest picks
 			// always reach criteria. Slot 1 is only refreshed for round trips.
 			criteria.addDepartureDate(startDate, 0);
 			if (!oneWayTrip) {
 				criteria.addDepartureDate(endDate, 1);
 			}
 
 			// A place slot that does not hold a Hashtable counts as not chosen. Arrival is checked
 			// before departure.
 			if (criteria.arrivalCodes.get(0).getClass() != Hashtable.class) {
 				readyToCallWS = false;
 				ShowAlert("Uyarı","Lütfen gideceğiniz yeri seçin");
 			} if (criteria.departureCodes.get(0).getClass() != Hashtable.class && readyToCallWS) {
 				readyToCallWS = false;
 				ShowAlert("Uyarı","Lütfen Kalkış yapacağınız yeri seçin");
 			} if (!oneWayTrip) {
 				Date sdt = criteria.departureDates.get(0);
 				Date edt = criteria.departureDates.get(1);
 
 				if (sdt.compareTo(edt) > 0 && readyToCallWS) {
 					ShowAlert("Uyarı", "Gidiş tarihi dönüş tarihinden büyük olamaz.");
 					readyToCallWS = false;
 				}
 			} if (criteria.passengerPieceInfo.size() == 0 && readyToCallWS) {
 				ShowAlert("Uyarı", "Lütfen yolcu sayısını belirleyin.");
 				readyToCallWS = false;
 			} if (criteria.cabinClass.length() == 0 && readyToCallWS) {
 				ShowAlert("Uyarı", "Lütfen yolcu sınıfını belirleyin.");
 				readyToCallWS = false;
 			} 
 
 			// Builds the result-screen intent and lets the owning activity open it, rather than
 			// starting it here.
 			if (readyToCallWS) {
 				ScreenManager scm = ScreenManager.getSharedInstance();
 				Intent intent = scm.CreateActivityIntent(ScreenManager.TicketSearchResultActivity, getActivity());
 				addCriteriaToIntent(intent);
 				ownerActivity.loadSearchResult(intent);
 			}
 		}
 
 	 /**
 	  * Flattens criteria into parallel arrays and lists so they can travel as Intent extras. Index
 	  * i in each code array matches index i in its CityInd array.
 	  */
 	 private void addCriteriaToIntent(Intent intent) {
 		 int count = criteria.departureCodes.size();
 		 String[] deptCodes = new String[count];
 		 boolean[] deptCityInd = new boolean[count];
 		 Hashtable<String, Object> codeHashtable;
 		 for (int i = 0; i < count; i++) {
 			 // Slots without a Hashtable keep null as the code and false as the flag, so the
 			 // arrays always match the list size.
 			 if (criteria.departureCodes.get(i).getClass() == Hashtable.class) {
 				 codeHashtable = (Hashtable<String, Object>) criteria.departureCodes.get(i);
 				 deptCodes[i] = (String) codeHashtable.get("Code");
 				 deptCityInd[i] = (Boolean) codeHashtable.get("CityInd");
 			 }
 		 }
 		 intent.putExtra("Criteria_OneWaySearch", criteria.oneWaySearch);
 		 intent.putExtra("Criteria_DepartCode", deptCodes);
 		 intent.putExtra("Criteria_DepartCityInd", deptCityInd);
 		 
 		 count = criteria.arrivalCodes.size();
 		 String[] arrvCodes = new String[count];
 		 boolean[] arrvCityInd = new boolean[count];
 		 for (int i = 0; i < count; i++) {
 			 if (criteria.arrivalCodes.get(i).getClass() == Hashtable.class) {
 				 codeHashtable = (Hashtable<String, Object>) criteria.arrivalCodes.get(i);
 				 arrvCodes[i] = (String) codeHashtable.get("Code");
 				 arrvCityInd[i] = (Boolean) codeHashtable.get("CityInd");
 			 }
 		 }
 		 intent.putExtra("Criteria_ArrvCode", arrvCodes);
 		 intent.putExtra("Criteria_ArrvCityInd", arrvCityInd);
 
 		 intent.putExtra("Criteria_CabinClass", criteria.cabinClass);
 		 intent.putExtra("Criteria_DirectFlights", criteria.directFlightsOnly);
		
 		 // Dates leave in "dd/MM/yyyy" form, while the form shows "dd.MM.yyyy".
 		 count = criteria.departureDates.size();
 		 ArrayList<String> departDatesStrings = new ArrayList<String>();
 		 for (int i = 0; i < count; i++) {
 			// Entries equal to new Date(0) are left out, so this list can be shorter than
 			// departureDates.
 			if (criteria.departureDates.get(i).compareTo(new Date(0)) != 0) {
 				departDatesStrings.add(AppUtility.dateToString(criteria.departureDates.get(i), "dd/MM/yyyy"));
 			}
 		 }
 		 intent.putStringArrayListExtra("Criteria_DepartDate", departDatesStrings);
 
 		 // Passenger entries store counts as strings, and parseInt turns them back into ints.
 		 // Strings made by String.valueOf always parse.
 		 count=criteria.passengerPieceInfo.size();
 		 String[] passangerClassArrayList=new String[count];
 		 int[] passangerCountArrayList=new int[count];
 		 for (int i = 0; i < count; i++) {
 			Hashtable<String, String> passTableHashtable=(Hashtable<String, String>) criteria.passengerPieceInfo.get(i);
 			passangerClassArrayList[i] = passTableHashtable.get("PassengerTypeID");
 			passangerCountArrayList[i] = Integer.parseInt(passTableHashtable.get("PassengerCount"));
 		 }
 		 intent.putExtra("Criteria_PassengerIDs", passangerClassArrayList);
 		 intent.putExtra("Criteria_PassengerCounts", passangerCountArrayList);
 	 }
 
 	 public TicketSearchFragment() {
 	 }
 
 	 @Override
 	 public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
 		 thisView = inflater.inflate(R.layout.fragment_ticket_search, container, false);
 		 initControls();
 		 return thisView;
 	 }
 
 	 /**
 	  * Runs before onCreateView in the fragment lifecycle. This matters because initControls reads
 	  * startDate and endDate set here.
 	  */
 	 @Override
 	 public void onCreate(Bundle savedInstanceState) {
 		super.onCreate(savedInstanceState);
 		 ownerActivity=(TicketActivity) this.getActivity(); 
 		 // Default trip starts at midnight today and returns seven days later.
 		 Calendar cal = Calendar.getInstance();
 		 cal.set(Calendar.HOUR_OF_DAY, 0);
 		 cal.set(Calendar.MINUTE, 0);
		 cal.set(Calendar.SECOND,0);
		 cal.set(Calendar.MILLISECOND,0);
		 startDate = cal.getTime(); 
		 endDate = AppUtility.addToDate(startDate, Calendar.DAY_OF_MONTH, 7);
	 }

 	/**
 	 * Needs thisView to be inflated first, because findViewById reads from it.
 	 */
 	private void initControls() {
 		oneWayButton = (Button) findViewById(R.id.OneWayButton);
 		twoWayButton = (Button) findViewById(R.id.TwoWayButton);
 		searchButton = (Button) findViewById(R.id.SearchButton);
 		classButton = (Button) findViewById(R.id.SelectClassButton);
 		passengerButton = (Button) findViewById(R.id.SelectPassengerButton);
 		stopCheckBox = (CheckBox) findViewById(R.id.stopCheckBox);
 		departButton = (Button) findViewById(R.id.DepartButton);
 		arrivalButton = (Button) findViewById(R.id.ArrivalButton);
 		arrivalDateButton = (ImageButton) findViewById(R.id.arrivalDateButton);
 		departDateButton = (ImageButton) findViewById(R.id.departDateButton);
 		classTextView = (TextView) findViewById(R.id.ClassTextView);
 		stopTextView= (TextView) findViewById(R.id.StopTextView);
 		passengerTextView = (TextView) findViewById(R.id.PassengerTextView);
 		sDateTextView = (TextView) findViewById(R.id.departDateTextView);
 		eDateTextView = (TextView) findViewById(R.id.arrivalDateTextView);
 		departDateLayout = (LinearLayout) findViewById(R.id.departDateLinearLayout);
 		arrivalDateLayout = (LinearLayout) findViewById(R.id.arrivalDateLinearLayout);
 		deptDetailTextView = (TextView) findViewById(R.id.DepartDetailTextView);
 		arrvDetailTextView = (TextView) findViewById(R.id.ArrivalDetailTextView);
 
 		oneWayButton.setOnClickListener(clickListener);
 		twoWayButton.setOnClickListener(clickListener);
 		searchButton.setOnClickListener(clickListener);
 		classButton.setOnClickListener(clickListener);
 		passengerButton.setOnClickListener(clickListener);
 		departDateButton.setOnClickListener(clickListener);
 		arrivalDateButton.setOnClickListener(clickListener);
 		departButton.setOnClickListener(clickListener);
 		arrivalButton.setOnClickListener(clickListener);
 
 		// A fresh criteria object is created each time the view is built, so earlier picks are not
 		// carried over.
 		criteria = new TicketSearchCriteria();
 
 		// The form opens as a round trip. The text colours are set here, and onStart sets the
 		// matching selected states.
 		departChosen=true;
 		oneWayTrip=false;
 		startDateChosen=true;
 		oneWayButton.setTextColor(getResources().getColor(R.color.nwayBlue));
 		twoWayButton.setTextColor(Color.WHITE);
 		criteria.addDepartureDate(startDate, 0); 
 		criteria.addDepartureDate(endDate, 1); 
 		
 		
 		String dtEnd = AppUtility.dateToString(endDate, "dd.MM.yyyy");
 		String dtStart = AppUtility.dateToString(startDate, "dd.MM.yyyy");
 		sDateTextView.setText(dtStart);
 		eDateTextView.setText(dtEnd);
 		
 		DataManager dm=DataManager.getSharedInstance();
 		TicketClassType defaultClassType=dm.getDefaultTicketClassType();
 		// An empty default class code falls back to the fixed code "E" and its label.
 		if (defaultClassType.classTypeCode.length()>0)
 		{
 			criteria.cabinClass=defaultClassType.classTypeCode;
 			classTextView.setText(defaultClassType.classType);
 		}
 		else
 		{
 			criteria.cabinClass="E";
 			classTextView.setText("Ekonomi");		
 		}
 		ArrayList<PassengerType> passList=dm.getPassengerList();
 		int count=passList.size();
 		// Only types with a positive default are added. The label shows their summed counts, as
 		// after a passenger selection. If none qualifies, the list stays empty and checkAndGo
 		// later asks for passengers.
 		if (count>0)
 		{
 			int pCount=0;
 			for (int i = 0; i < count; i++) {
 				PassengerType pType=passList.get(i);
 				if (pType.defaultValue>0)
 				{
 					pCount += pType.defaultValue;
 					Hashtable<String,String> passHashtable=new Hashtable<String,String>();
 					passHashtable.put("PassengerCount",String.valueOf(pType.defaultValue));
 					passHashtable.put("PassengerTypeID",pType.passengerTypeID);
 					criteria.passengerPieceInfo.add(passHashtable);
 				}  
 			}
 			passengerTextView.setText(String.valueOf(pCount));	
 		}
 		else
 		{
 			// With no passenger types available, one entry with type ID "1" and count "1" is used.
 			Hashtable<String,String> passHashtable=new Hashtable<String,String>();
 			passHashtable.put("PassengerCount","1");
 			passHashtable.put("PassengerTypeID","1");
 			criteria.passengerPieceInfo.add(passHashtable);
 			passengerTextView.setText("1");	
 		}
 	}
 
 	/**
 	 * Returns Object so each caller casts to its own widget type. It is only valid after
 	 * onCreateView has set thisView.
 	 */
 	private Object findViewById(int id) {
 		return thisView.findViewById(id);
 	}
 
 	private void showPassengerActivity() {
 		TicketActivity ticketActivity=(TicketActivity) getActivity();
 		ticketActivity.showPassengerActivity(criteria);
 	}
 
 	/**
 	 * The place search result arrives later through handleAirportResults, which uses departChosen
 	 * to decide which side to fill.
 	 */
 	private void showAutoComplete(boolean b) {
 		departChosen=b;
 		TicketActivity ticketActivity=(TicketActivity) getActivity();
 		ticketActivity.showAutoComplete();
 	}
 
 	/**
 	 * Opens the picker at the current start or return date, whichever startDateChosen selects.
 	 */
 	private void showDateDialog() {
 		Calendar cal=Calendar.getInstance();
 		if (startDateChosen) {
 			cal.setTime(startDate);
 		} else {
 			cal.setTime(endDate);
 		}
 		DatePickerDialogFragment newFragment = new DatePickerDialogFragment(datePickListener, cal);
 		newFragment.show(getFragmentManager(), "dialog");
 	}
 
 	/**
 	 * Labels are built in the same index order as getClassOptions(), which classDialogListener
 	 * relies on to map the tapped row back.
 	 */
 	private void showClassDialog() {
 		TicketClassType[] ticketClassTypes = DataManager.getSharedInstance().getClassOptions();  
		String[] classOptionsStrings= new String[ticketClassTypes.length];
		for (int i = 0; i < ticketClassTypes.length; i++) {
			classOptionsStrings[i]=ticketClassTypes[i].classType;
		}
 		AlertDialog alert = ScreenManager.createAlertBuilder(getActivity(),"Seçiminiz", classDialogListener, classOptionsStrings).create();
 		alert.show();
 	}
 
 	@Override
 	public void onStart() {
 		super.onStart();
 		// Shows the chosen trip type as selected on every start.
 		oneWayButton.setSelected(oneWayTrip);
 		twoWayButton.setSelected(!oneWayTrip);
 	}
 
 	/**
 	 * Results come back from the airport search and the passenger screen. Other codes are
 	 * ignored.
 	 */
 	public void handleReturnedActivityResult(int requestCode, int resultCode, Intent data) {
 		if (requestCode==ScreenManager.AirportAutoCompleteActivity) {
 			handleAirportResults(resultCode, data);
 		} else if (requestCode==ScreenManager.TicketPassengerActivity) {
 			handlePassengerSelectResults(resultCode, data);
 		}
 	}
 
 	/**
 	 * Expects PassengerTypes and PassengerTypesCount to have the same length. With an empty result
 	 * the old entries stay, while the label is set to 0.
 	 */
 	void handlePassengerSelectResults(int resultCode, Intent data) {
 		if (resultCode== Activity.RESULT_OK) {
 			String[] typeStrings=data.getStringArrayExtra("PassengerTypes");
 			int[] typeCounts=data.getIntArrayExtra("PassengerTypesCount");
 		
 			int count=typeCounts.length;
 			// Entries are replaced rather than appended, and the label shows the summed counts,
 			// e.g. 2 and 1 give "3".
 			if (count > 0) {
 				criteria.passengerPieceInfo.clear();
 			}
 
 			int passCount=0;
 			for (int i = 0; i < count; i++) {
 				Hashtable<String, String> infoHashtable=new Hashtable<String, String>();
 				infoHashtable.put("PassengerTypeID",typeStrings[i]);
 				infoHashtable.put("PassengerCount",String.valueOf(typeCounts[i])); 
 				criteria.passengerPieceInfo.add(infoHashtable);
 				passCount+=typeCounts[i]; 
 			}
 			passengerTextView.setText(String.valueOf(passCount));
 		}
 		
 	}
 
 	/**
 	 * Each chosen place is written both as slot 0 of its own side and as slot 1 of the opposite
 	 * side. A round trip thus returns from its destination to its origin.
 	 */
 	void handleAirportResults(int resultCode, Intent data) {
 		if (resultCode== Activity.RESULT_OK) {
 			int type=data.getIntExtra("ReturnObjectType", 0);
 			// Only airport results are applied. Others are ignored.
 			if (type==SearchAdapterItem.AirportItem) {
 				String code=data.getStringExtra("AirportCode");
 				String name=data.getStringExtra("AirportName");
 				boolean cityInd=data.getBooleanExtra("CityInd", false);
 
 				// Index 0 is the "code - detail" label and index 1 is the city, which becomes the
 				// button text.
 				String[] aiportText = mergeAirportName(code, name, cityInd);
 
 				// The return leg (index 1) uses the chosen place in the opposite direction
 				if (departChosen) {
 					departButton.setText(aiportText[1]);
 					deptDetailTextView.setText(aiportText[0]);
 					criteria.addDepartureCode(cityInd, code, 0);
 					criteria.addArrivalCode(cityInd, code, 1);
 				} else {
 					arrivalButton.setText(aiportText[1]);
 					arrvDetailTextView.setText(aiportText[0]);
 					criteria.addArrivalCode(cityInd, code, 0);
 					criteria.addDepartureCode(cityInd, code, 1);
 				}
 			}
 		}
 	}
 
 	/**
 	 * Splits the name on commas. For "P,Q,R", the first part P is the detail and the second part Q
 	 * is the city. With only one comma, "P,Q", the city becomes P. Without a comma, the city is
 	 * empty and the whole name is the detail.
 	 */
 	private String[] mergeAirportName(String code, String name, boolean cityInd) {
 		String airport=code;
 		String city="";
 		String codeString = name;
 		if (name.contains(",")) {
 			int index=name.indexOf(",");
 			codeString=name.substring(0, index);
 			String temp=name.substring(index+1);
 			if (temp.contains(",")) {
 				index=temp.indexOf(",");
 				city=temp.substring(0, index);
 			} else {
 				city=codeString;
 			}
 		}
 
 		// A city-wide choice shows " - Tümü" after the code instead of the detail. For example,
 		// code "ABC" with name "P,Q,R" gives {"ABC - P", "Q"}, or {"ABC - Tümü", "Q"} when cityInd
 		// is true.
 		if (cityInd) {
 			airport += " - Tümü";
 		} else {
 			airport += " - " + codeString;
 		}
 
 		String[] arr={airport,city};
 		return arr;
 	}
 }
