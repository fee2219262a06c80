/*
 * Shows the results of a package tour search and opens the detail of a tapped tour. loadWithIntent
 * stores the criteria, and the first onStart after creation runs the search once. The reply comes
 * back to wsDelegate, which fills the list or hands the error to handleError. For code 1006,
 * repeatSearch starts a new attempt after a pause. Tapping a row puts the row's tour id into a
 * "TourId" extra and passes the intent to the host's loadWebDetail. The host activity must
 * implement both LoadScreenInterface and ScreenCommunicationInterface.
 */
package com.dalbelia.prontotour.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.dalbelia.prontotour.R;
import com.dalbelia.prontotour.ScreenManager;
import com.dalbelia.prontotour.TicketActivity;
import com.dalbelia.prontotour.TourActivity;
import com.dalbelia.prontotour.adapter.TourListAdapter;
import com.dalbelia.prontotour.data.tour.TourCompletionResult;
import com.dalbelia.prontotour.data.tour.TourResultList;
import com.dalbelia.prontotour.data.tour.TourSearchCriteria;
import com.dalbelia.prontotour.data.tour.TourSearchResultItem;
import com.dalbelia.prontotour.fragments.listener.LoadScreenInterface;
import com.dalbelia.prontotour.fragments.listener.ScreenCommunicationInterface;
import com.dalbelia.prontotour.service.LoginService;
import com.dalbelia.prontotour.ui.LoadingActivityView;
import com.dalbelia.prontotour.webservice.tour.TourWebService;
import com.dalbelia.prontotour.webservice.tour.TourWebServiceInterface;

import java.util.ArrayList;

public class TourResultListFragment extends Fragment {

	View thisView;
	
	ListView resultListView;
	TourListAdapter resultAdapter;
	
	LoadingActivityView activityView;
	Button backButton;
	
	LoadScreenInterface lsi;
	ScreenCommunicationInterface sci;
	
	TourSearchCriteria criteria=null;
	
	/**
	 * firstLaunch limits the automatic search to the first start. isWSCalled is true while a
	 * request is out, and callWS ignores new searches during that time.
	 */
	boolean firstLaunch;
	boolean isWSCalled;
	
	/**
	 * Counts repeats of the search. onStart resets it to 0.
	 */
	int tryCount;
	
	AdapterView.OnItemClickListener itemClickListener=new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> adapter, View v, int position,long id) {
			// The position is mapped to a tour id through the adapter, and loadTourDetail ignores
			// a null id.
			String tourId=resultAdapter.getTourId(position);
			loadTourDetail(tourId);
		}
	};
	
/**
	 *   end of declaration area
	 */
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		thisView=inflater.inflate(R.layout.fragment_tour_result, container, false);
		
		initControls();
		return thisView;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		firstLaunch=true;
		isWSCalled=false;
		
		// These casts throw when the host does not implement both interfaces.
		lsi=(LoadScreenInterface) getActivity();
		sci=(ScreenCommunicationInterface) getActivity();
	}
	
	@Override
	public void onStart() {
		super.onStart();
		
		tryCount=0;
		// Only the first start after onCreate searches, so returning from the detail screen keeps
		// the list without a new request.
		if (firstLaunch) {
			firstLaunch=false;
			
			if (criteria!=null) {
				callWS(criteria);
			}
		}
	}
	
	private TourWebServiceInterface wsDelegate=new TourWebServiceInterface() {
		
		@Override
		public void tourPackagedReceived(TourWebService ws, TourResultList list) {
			
			// The flag is cleared before anything else, so the callWS made by repeatSearch is not
			// blocked.
			isWSCalled=false;
			
			if (list!=null) {
				if (list.getError()==null) {
					loadListAdapter(list.getList());
				}
				else {
					if (handleError(list.getError(),list.getErrorCode())) {
						repeatSearch();
					}
				}
			}
			else {
				// A null list is shown as the same no-results alert that an empty list gets.
				ShowAlert("UYARI", "Arama kriterlerine uygun sonuç bulunamadı");
			}
		}
		@Override
		public void tourPackageCompletionList(TourWebService ws,
				ArrayList<TourCompletionResult> list) {

		}
		
		@Override
		public void tourWSErrorOccured(TourWebService ws, String errMessage,String errCode) {
			
			isWSCalled=false;
			ShowAlert("UYARI", errMessage);
		}
	};


	protected void repeatSearch() {
		// Trace for code 1006: tryCount 0 gives a retry and becomes 1, and the same happens for 1
		// and 2. At 3, handleError returns false and shows the alert, so at most four requests go
		// out.
		try {
			if (tryCount<3) {
				// The thread that delivered the reply is blocked for two seconds. An interruption
				// skips the retry, because the exception is ignored.
				Thread.sleep(2000);
				callWS(criteria);
				tryCount++;
			}
		} catch (Exception e) {
			//ignore exception
		}
	}

	/**
	 * Only error code "1006" starts LoginService and, while repeatSearch has repeats left, asks for
	 * a retry. Any other error, a null code or a "1006" with no repeat left shows an alert and
	 * returns false.
	 */
	protected boolean handleError(String errMessage,String errorNumber) {
		
		boolean retry=false;
		
		if (errorNumber!=null) {
			if (errorNumber.equals("1006")) {
				errMessage="Oturumunuz sona erdi.Lütfen tekrar arama yapın"; 
				
				// Starting LoginService is meant to renew the session before the repeated search.
				Intent serviceIntent = new Intent(getActivity(), LoginService.class);
				getActivity().startService(serviceIntent);
				
				retry=tryCount<3;
			}
		}
		if (!retry) {
			ShowAlert("UYARI", errMessage);	
		}
		
		return retry;
	}
	
	private Object findViewById(int id){
		return thisView.findViewById(id);
	}
	
	private void initControls(){
		backButton=(Button)findViewById(R.id.gradientHeaderBackButton);
		activityView=(LoadingActivityView)findViewById(R.id.LoadingActivityView);
		activityView.setOwnerActivity(getActivity());
		resultListView=(ListView)findViewById(R.id.ResultListView);

		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The classes are compared exactly, so a subclass of either activity falls through
				// to onBackPressed.
				if(getActivity().getClass()==TicketActivity.class){
					 TicketActivity tActivity=(TicketActivity)getActivity();
					 tActivity.removeResultList();
					 
				}
				else if(getActivity().getClass()==TourActivity.class){
					 TourActivity tActivity=(TourActivity)getActivity();
					 tActivity.removeResultList();
					 
				}
				else 
				{
					getActivity().onBackPressed();
				}
			}
		});
	}
	
	private void callWS(TourSearchCriteria criteria){
		// A search started while one is pending is dropped, not queued.
		if (!isWSCalled) {
			isWSCalled=true;
			showLoadingView();
			TourWebService wService=new TourWebService(wsDelegate);
			wService.setDelegate(wsDelegate);
			wService.searchPackageTourAynsc(criteria);
		}
	}
	
	private void ShowAlert(final String title,final String desc){
		// Every alert first hides the loading view, which is how error paths stop the spinner.
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				hideLoadingView();
				ScreenManager.showAlert(getActivity(),title, desc);
			}
		});
	}
	
	private void loadListAdapter(final ArrayList<TourSearchResultItem> list){
		try {
			
		// If getActivity() is null here, the NullPointerException is caught and logged, and the
		// list is not updated.
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				hideLoadingView();
				if (list!=null&&list.size()>0) {
					resultAdapter=new TourListAdapter(getActivity(),list);
					resultListView.setAdapter(resultAdapter);
					resultListView.setOnItemClickListener(itemClickListener);
				}else{
					// The alert posts a second task to the UI thread, so it appears after this
					// task ends.
					ShowAlert("UYARI", "Arama kriterlerine uygun sonuç bulunamadı");
				}
			}
		});
		}catch (Exception ex) {
			Log.d("TourResultList", "loadListAdapter::"+ex.getMessage());
		}

	}
	
	protected void loadTourDetail(String tourId) {
		
		// The intent targets ScreenManager.TourSearchResultWebActivity, and the host decides how
		// to show it.
		if (tourId!=null) {
			ScreenManager screenManager = ScreenManager.getSharedInstance();
			Intent intent=screenManager.CreateActivityIntent(ScreenManager.TourSearchResultWebActivity, getActivity());
			intent.putExtra("TourId", tourId);
			
			lsi.loadWebDetail(intent);
		}

	}
	
	public void clearData(){
		
	}


	void showLoadingView(){
		activityView.startLoading();
		activityView.setVisibility(View.VISIBLE);
	}
	
	void hideLoadingView(){
		activityView.stopLoading();
		activityView.setVisibility(View.GONE);
	}


	public void loadWithIntent(Intent searchIntent) {
		
		if (searchIntent!=null) {
			// The criteria must be stored before the first onStart, or no search runs until the
			// fragment is created again.
			criteria=(TourSearchCriteria) searchIntent.getSerializableExtra("Criteria");
		}
		
	}
	
}
