/*
 * Runs a tour search form inside the owning TourActivity. The form has start and end date pickers,
 * a price overlay driven by a seek bar and a destination button, and all of them write into one
 * shared search criteria object. Every click goes through one dispatching listener, picked dates
 * return through the date-set listener, and seek-bar moves go through the change listener.
 * onCreate must run before onCreateView, because initControls displays the dates that onCreate
 * sets. A search hands the criteria to the activity in an intent, and autocomplete results come
 * back through handleReturnedActivityResult.
 */
package com.dalbelia.prontotour.fragments;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dalbelia.prontotour.R;
import com.dalbelia.prontotour.ScreenManager;
import com.dalbelia.prontotour.TourActivity;
import com.dalbelia.prontotour.data.tour.TourSearchCriteria;
import com.dorsabex.utility.AppUtility;

import java.util.Calendar;
import java.util.Date;

public class TourSearchFragment extends Fragment {

	View thisView;
	
	Button tourListButton,searchButton,startPriceButton,endPriceButton,destinationButton,priceCancelButton,priceOkButton;
	ImageButton departDateButton,arrivalDateButton;
	
	TextView sDateTextView, eDateTextView, priceValueTextView;
	
	TourActivity ownerActivity = null;
	
	Date startDate, endDate;

	SeekBar priceSeekBar;
	
	LinearLayout priceSelectLayout;
	
	TourSearchCriteria criteria;
	
	/**
	 * minPriceChosen says which bound the open overlay edits; isPriceSelectShown stops a second
	 * opening; didSelectedTour records whether a destination or a non-empty keyword came back;
	 * startDateChosen tells the shared date dialog and its listener which date is being picked.
	 */
	boolean minPriceChosen,isPriceSelectShown, didSelectedTour, startDateChosen;
	/** The bound being edited as it was when the price overlay opened; Cancel puts it back. */
	float priceBeforeSelect;
	
	/**
	 * One listener serves every button by comparing the clicked view against each field, so
	 * initControls must bind the fields before any click arrives.
	 */
	View.OnClickListener clickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			
			if (v.equals(searchButton)) {
				
				// Dates are sent as dd-MM-yyyy, while the screen shows dd.MM.yyyy.
				criteria.startDate = AppUtility.dateToString(startDate, "dd-MM-yyyy");
				criteria.endDate = AppUtility.dateToString(endDate, "dd-MM-yyyy");

				
				// With no destination chosen, both prices are cleared and the end date is forced
				// to one month after the start, overriding any end the user picked. For example, a
				// start of 10.03.2020 gives an end of 10.04.2020; the label and criteria are
				// updated and an alert is shown before searching.
				if (!didSelectedTour) {
					
					criteria.endPrice = 0;
					criteria.startPrice = 0;
					
					endDate = AppUtility.addToDate(startDate, Calendar.MONTH, 1);
					eDateTextView.setText(AppUtility.dateToString(endDate, "dd.MM.yyyy"));
					criteria.endDate = AppUtility.dateToString(endDate, "dd-MM-yyyy");
					
					ShowAlert("Uyarı","Başlangıç tarihden itibaren 1 aylık turlar listelenecektir!");
				}
				
				showResults();
				
			} else if (v.equals(startPriceButton)) {
				
				showPriceSelectView(true);
			} else if (v.equals(endPriceButton)) {
				showPriceSelectView(false);
			} else if (v.equals(departDateButton)) {
				
				startDateChosen = true;
				
				showDateDialog();
			}else if (v.equals(arrivalDateButton)) {
				
				startDateChosen = false;
				
				showDateDialog();
			} else if (v == tourListButton) {
				
				showAutoComplete();
			} else if (v.equals(priceOkButton)) {
				
				// The seek-bar progress is a whole price value, and it is stored in whichever
				// bound was chosen when the overlay opened.
				int value = priceSeekBar.getProgress();
				
				if (minPriceChosen) {
					
					startPriceButton.setText(String.valueOf(value) + " TL");
					criteria.startPrice = value;
					
				} else {
					
					endPriceButton.setText(String.valueOf(value) + " TL");
					criteria.endPrice = value;
				}
				
				
				closePriceSelectView();
			}else if (v.equals(priceCancelButton)) {
				
				// Cancel is needed because the seek-bar listener has already written every move
				// into criteria; it restores the value saved when the overlay opened, but the seek
				// bar keeps its position.
				if (minPriceChosen) {
					criteria.startPrice = priceBeforeSelect;
				} else {
					criteria.endPrice = priceBeforeSelect;
				}
				closePriceSelectView();
			}
			
		}
	};

	
	
DatePickerDialog.OnDateSetListener datePickListener = new DatePickerDialog.OnDateSetListener() {
		
		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear,int dayOfMonth) {
			
			// Calendar.getInstance keeps the current time of day when only the date fields are
			// set, so dt carries the clock time. Comparing it with today's midnight therefore lets
			// today itself pass.
			Calendar cal = Calendar.getInstance();
			cal.set(year,monthOfYear,dayOfMonth);
			
			Date dt = cal.getTime();
			Calendar today = Calendar.getInstance();
			today.set(Calendar.HOUR_OF_DAY, 0);
			today.set(Calendar.MINUTE, 0);
			today.set(Calendar.SECOND, 0);
			today.set(Calendar.MILLISECOND, 0);
			Date now = today.getTime();
			
			boolean readyToSet = true;
			
			// The past-date check comes first, and the end-before-start check runs only for the
			// end date. It compares against the start's midnight, so an end on the same day as the
			// start is accepted.
			if (dt.before(now)) {
				readyToSet = false;
				ShowAlert("Uyarı","Seçtiğiniz tarih geçmiş bir tarih olamaz.");
			} else {
				
				if (readyToSet && !startDateChosen) {
					
					Calendar calEnd = Calendar.getInstance();
					calEnd.setTime(startDate);
					calEnd.set(Calendar.HOUR_OF_DAY, 0);
					calEnd.set(Calendar.MINUTE, 0);
					calEnd.set(Calendar.SECOND, 0);
					calEnd.set(Calendar.MILLISECOND, 0);
					
					if (dt.before(calEnd.getTime())) {
						
						readyToSet = false;
						ShowAlert("Uyarı","Seçtiğiniz tarih başlangıç tarihinden küçük olamaz.");
					}
					
				}
			}
			
			if (readyToSet) {
				
				String dateString = AppUtility.dateToString(dt, "dd.MM.yyyy");
				
				// A new start always resets the end to the following day, so the end never stays
				// before the start; for example, a start of 15.06 gives an end of 16.06.
				if (startDateChosen) {
					
					startDate = dt;
					sDateTextView.setText(dateString);
					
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
	 * Each move writes straight into criteria while the overlay is open, so the criteria already
	 * holds the value before OK is pressed.
	 */
	SeekBar.OnSeekBarChangeListener seekChangeListener = new SeekBar.OnSeekBarChangeListener() {
		
		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			
		}
		
		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
			
		}
		
		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			
			String valueString = String.valueOf(progress) + " TL";
			priceValueTextView.setText(valueString);
			
			if (minPriceChosen) {
				criteria.startPrice = progress;
			} else {
				criteria.endPrice = progress;
			}
		}
	}; 
	
    /**
     * Posts the alert to the UI thread through getActivity, so the fragment must still be attached
     * when this is called.
     */
    public void ShowAlert(final String title,final String desc) {
		
		getActivity().runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				
				ScreenManager.showAlertDialog(getActivity(), title, desc);
				
			} 
		});
		
	}
    
	/**
	 * Enables the same seven controls that disableInput turns off; the overlay's OK and Cancel
	 * buttons are not among them.
	 */
	public void enableInput() {
		
		searchButton.setEnabled(true);
		departDateButton.setEnabled(true);
		arrivalDateButton.setEnabled(true);
		startPriceButton.setEnabled(true);
		endPriceButton.setEnabled(true);
		destinationButton.setEnabled(true);
		tourListButton.setEnabled(true); 
	}
	
	public void disableInput() {
		
		searchButton.setEnabled(false);
		departDateButton.setEnabled(false);
		arrivalDateButton.setEnabled(false);
		startPriceButton.setEnabled(false);
		endPriceButton.setEnabled(false);
		destinationButton.setEnabled(false);
		tourListButton.setEnabled(false); 
	}
	
	/**
	 * A call while the overlay is visible does nothing, so the first chosen bound and its saved
	 * price stay until OK or Cancel closes it. The label shows the seek bar's current position,
	 * which is left over from its last use and not taken from the bound.
	 */
	private void showPriceSelectView(boolean minPrice) {
		
		if (!isPriceSelectShown) {
			
			minPriceChosen = minPrice;
			priceBeforeSelect = minPrice ? criteria.startPrice : criteria.endPrice;
			
			isPriceSelectShown = true;
			
			String valueString = String.valueOf(priceSeekBar.getProgress()) + " TL";
			
			priceSelectLayout.setVisibility(View.VISIBLE);
			
			priceValueTextView.setText(valueString);
		}
		
		
	}
	
	
	
	
	private void closePriceSelectView() {
		
		isPriceSelectShown = false;
		priceSelectLayout.setVisibility(View.GONE);
		
	}
	
	/**
	 * The dialog opens on the date being edited; startDateChosen is set by the click just before
	 * this call and is read again by the date-set listener.
	 */
	private void showDateDialog() {
		
		Calendar cal = Calendar.getInstance();
		if (startDateChosen) {
			//giriş tarihi için
			cal.setTime(startDate);
		} else {
			//çıkış tarihi için
			cal.setTime(endDate);
		}
		
		
		
		DatePickerDialogFragment newFragment = new DatePickerDialogFragment(datePickListener, cal);		
		newFragment.show(getFragmentManager(),"dialog");

		
	}
	
	/**
	 * The criteria travels as the "Criteria" extra, so TourSearchCriteria must be Serializable or
	 * Parcelable; starting the result screen is left to the owner activity.
	 */
	private void showResults() {
		
		ScreenManager screenManager = ScreenManager.getSharedInstance();
		
		Intent intent = screenManager.CreateActivityIntent(ScreenManager.TourSearchResultActivity, getActivity());

		intent.putExtra("Criteria", criteria);
		
		ownerActivity.loadSearchResult(intent);
	}
	
	private void showAutoComplete() {
		
		ownerActivity.showAutoComplete();
		
	}
	
	private void initControls() {
		
		// Each time the view is built, a fresh criteria object replaces the one made in onCreate,
		// and no chosen tour is kept with it.
		criteria = new TourSearchCriteria();
		didSelectedTour = false;
		
		tourListButton = (Button)findViewById(R.id.TourListButton);
		searchButton = (Button)findViewById(R.id.SearchButton);
		destinationButton = (Button)findViewById(R.id.TourListButton);
		
		startPriceButton = (Button)findViewById(R.id.startPriceButton);
		endPriceButton = (Button)findViewById(R.id.endPriceButton);
		
		arrivalDateButton = (ImageButton)findViewById(R.id.arrivalDateButton);
		departDateButton = (ImageButton)findViewById(R.id.departDateButton);
		sDateTextView = (TextView)findViewById(R.id.departDateTextView);
		eDateTextView = (TextView)findViewById(R.id.arrivalDateTextView);
		
		priceCancelButton = (Button)findViewById(R.id.PriceCancelButton);
		priceOkButton = (Button)findViewById(R.id.PriceOkButton);
		
		priceSeekBar = (SeekBar)findViewById(R.id.PriceSeekBar);
		
		priceValueTextView = (TextView)findViewById(R.id.PriceShowValueTextView);
		
		priceSelectLayout = (LinearLayout)findViewById(R.id.PriceSelectLayout);
		
		startPriceButton.setOnClickListener(clickListener);
		endPriceButton.setOnClickListener(clickListener);
		destinationButton.setOnClickListener(clickListener);
		searchButton.setOnClickListener(clickListener);
		departDateButton.setOnClickListener(clickListener);
		arrivalDateButton.setOnClickListener(clickListener);
		tourListButton.setOnClickListener(clickListener);
		
		priceOkButton.setOnClickListener(clickListener);
		priceCancelButton.setOnClickListener(clickListener);
		
		
		// These are the dates set in onCreate: today at midnight and six months later, for example
		// 01.01 and 01.07.
		String dtLater = AppUtility.dateToString(endDate, "dd.MM.yyyy");
		String dtString = AppUtility.dateToString(startDate, "dd.MM.yyyy");
		sDateTextView.setText(dtString);
		eDateTextView.setText(dtLater);
		
		isPriceSelectShown = false;
		
		priceSeekBar.setOnSeekBarChangeListener(seekChangeListener);
	}
	
	 /**
	  * Returns Object, so each caller casts the result; lookups go through the inflated view and
	  * only work after onCreateView has set thisView.
	  */
	 private Object findViewById(int id) {
		 
		return thisView.findViewById(id);
	 }

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		thisView = inflater.inflate(R.layout.fragment_tour_search, container, false);
		
		initControls();
		
		return thisView;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		criteria = new TourSearchCriteria();
		
		// The cast assumes the host is a TourActivity; the fragment is already attached when
		// onCreate runs, so getActivity returns the host here.
		ownerActivity = (TourActivity)getActivity();
		
		criteria.endPrice = 0;
		criteria.startPrice = 0;
		
		Calendar cal = Calendar.getInstance();
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		startDate = cal.getTime();
		
		didSelectedTour = false;
		
		// The default search range runs six months from today's midnight.
		endDate = AppUtility.addToDate(startDate, Calendar.MONTH, 6);
	}
	
	/**
	 * The owner activity forwards its results here; only the autocomplete request code is acted
	 * on, and any other code is ignored.
	 */
	public void handleReturnedActivityResult(int requestCode, int resultCode, Intent data) {
		
		
		switch (requestCode) {
		case ScreenManager.TourAutoCompleteActivity:
			
			handleTourCompletionResults(resultCode, data);
			
			break;

		default:
			break;
		}
		
	}
	
	private void handleTourCompletionResults(int resultCode, Intent data) {
		
		if (resultCode == Activity.RESULT_OK) {
			
			String buttonText = "";
			
			String selection = data.getStringExtra("Keyword");
			
			// A missing "Keyword" extra means the pick came from the menu with codes; any keyword,
			// even an empty one, means a free-text search.
			if (selection == null) {
				
				//menudan seçildi
				didSelectedTour = true;
				String groupName = data.getStringExtra("GroupName");
				String subGroupName = data.getStringExtra("SubGroupName");
				// Integer extras that are absent default to 0, which the region-type test below
				// then reads as no code.
				int resultType = data.getIntExtra("ResultType", 0);
				int countryCode = data.getIntExtra("CountryCode", 0);
				int cityCode = data.getIntExtra("CityCode", 0);
				int regionGroupCode = data.getIntExtra("RegionGroupCode", 0);
				int regionCode = data.getIntExtra("RegionCode", 0);
				
				
				// When both the city and country codes are zero the search is by region; otherwise
				// it is CountryCity.
				if (cityCode == 0 && countryCode == 0) {
					
					criteria.regionType = "Region";
				} else {
					
					criteria.regionType = "CountryCity";
				}
				
				criteria.keyword = "";
				criteria.regionCode = regionCode;
				criteria.regionGroupCode = regionGroupCode;
				criteria.tourType = "All";
				
				// City and country codes are copied only when ResultType is 1; any other type
				// sends "0" for both.
				if (resultType == 1) {
					criteria.cityCode = String.valueOf(cityCode);
					criteria.countryCode = String.valueOf(countryCode);
				} else {
					
					criteria.cityCode = "0";
					criteria.countryCode = "0";
				}
				
				buttonText = groupName + " " + subGroupName;
				
			} else {
				
				//aramadan seçim dönmüş
				if (selection.length() > 0) {
					didSelectedTour = true;
				} else {
					didSelectedTour = false;
				}
				
				criteria.cityCode = "0";
				criteria.countryCode = "0";
				criteria.tourType = "All";
				criteria.regionType = "Region";
				criteria.regionCode = 0;
				criteria.regionGroupCode = 0;
				
				criteria.keyword = selection;
				buttonText = selection;
				
			}
			
			// The button shows the group and subgroup names joined by a space, or the keyword
			// itself.
			tourListButton.setText(buttonText);
			
		}
	}

}
