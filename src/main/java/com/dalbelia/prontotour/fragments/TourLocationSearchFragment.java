/*
 * Location search screen where typed text is turned into a list of suggestions. Once the field
 * holds three or more characters, each change starts a new completion request. Only the reply to
 * the newest request (lastCall) is shown, and it is posted to the UI thread through
 * loadListAdapter. Shorter text shows the picks saved in TourSearchItemDataStore instead, and
 * onStart loads that same list. A tapped suggestion, the editor action or the cancel button all go
 * through returnResultAndClose and setResult, which hide the keyboard and report to commInterface.
 */
package com.dalbelia.prontotour.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dalbelia.prontotour.R;
import com.dalbelia.prontotour.ScreenManager;
import com.dalbelia.prontotour.adapter.SearchAdapterItem;
import com.dalbelia.prontotour.adapter.SearchListAdapter;
import com.dalbelia.prontotour.data.TourSearchItemDataStore;
import com.dalbelia.prontotour.data.tour.TourCompletionResult;
import com.dalbelia.prontotour.data.tour.TourResultList;
import com.dalbelia.prontotour.fragments.listener.ScreenCommunicationInterface;
import com.dalbelia.prontotour.webservice.tour.TourWebService;
import com.dalbelia.prontotour.webservice.tour.TourWebServiceInterface;

import java.util.ArrayList;

/**
 * Location search screen. A tapped suggestion, typed keyword or cancel is reported to
 * commInterface as the destination picker's.
 */
public class TourLocationSearchFragment extends Fragment {

	public ScreenCommunicationInterface getCommInterface() {
		return commInterface;
	}

	public void setCommInterface(ScreenCommunicationInterface commInterface) {
		this.commInterface = commInterface;
	}

	EditText keywordEditText;
	Button cancelButton;

	ListView resultListView;
	SearchListAdapter searchListAdapter;
	
	/**
	 * When this is null, setResult only hides the keyboard and the result is lost.
	 */
	ScreenCommunicationInterface commInterface; 
	
	View thisView;
	
	/**
	 * Holds the store opened by loadDataStore. returnResultAndClose sets it back to null after
	 * saving a pick.
	 */
	TourSearchItemDataStore ds;
	
	AdapterView.OnItemClickListener searchListener=new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			SearchAdapterItem item=(SearchAdapterItem) parent.getItemAtPosition(position);
			returnResultAndClose(item,null);
		}
	};
	
	View.OnClickListener buttonListener=new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (v==cancelButton) {
				returnResultAndClose(null,keywordEditText.getText().toString());
			}
		}
	};
	
	TextView.OnEditorActionListener editorListener=new TextView.OnEditorActionListener() {
		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			boolean handledAction=false;
			
			// soft keyboard actions arrive without a key event
			if (event!=null && event.getAction()!=KeyEvent.ACTION_DOWN) {
				// Key-up and other non-down events are not handled, so a hardware Enter, which
				// sends a down and then an up, reports only once.
				handledAction=false;
			}
			else {
				returnResultAndClose(null, keywordEditText.getText().toString());
				handledAction=true;
			}
			
			return handledAction;
		}
	};
	
	
	TextWatcher textListener=new TextWatcher() {
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// "Ant" (length 3) sends a request. Deleting back to "An" shows the stored picks
			// instead.
			if (s.length()>2) {
				callWS(s.toString());
			}else {
				// Clearing lastCall makes any reply still on its way fail the ws==lastCall check,
				// so it cannot overwrite the stored list.
				lastCall=null;
				loadDataStore();
			}
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start,
				int count, int after) {
		}
		
		@Override
		public void afterTextChanged(Editable s) {
		}
	};
	
	
	/*****************************************
	 * SEREVICE CONNECTIONS
	 */
	
	protected void callWS(String s) {
		// Every keystroke creates its own service, and lastCall records the newest one so that
		// older replies can be recognised and dropped.
		TourWebService wService=new TourWebService(wsInterface);
		lastCall=wService;
		wService.getCompletionListASync(s);
	}

	/** The call for the latest text; replies to earlier ones are dropped. */
	volatile TourWebService lastCall;

	TourWebServiceInterface wsInterface=new TourWebServiceInterface() {

		@Override
		public void tourPackagedReceived(TourWebService ws,
				TourResultList list) {
			
		}

		@Override
		public void tourPackageCompletionList(TourWebService ws,
				ArrayList<TourCompletionResult> list) {
			
			// A reply that is null, empty or stale is ignored, and whatever list is on screen
			// stays.
			if (list!=null&&list.size()>0&&ws==lastCall) {
				ArrayList<SearchAdapterItem> searchList=new ArrayList<>();
				for (TourCompletionResult tourItem : list) {
					SearchAdapterItem sItem=new SearchAdapterItem();
					sItem.setTitleText(tourItem.groupName);
					sItem.setSubTitleText(tourItem.subGroupName);
					sItem.setRelatedObject(tourItem);
					sItem.setObjectType(SearchAdapterItem.TourItem);
					searchList.add(sItem);
				}
				
				// Replies come in on their own callbacks, so this lock lets only one of them at a
				// time queue an adapter swap.
				synchronized (TourLocationSearchFragment.this) {
					loadListAdapter(searchList);
				}
			}
		}

		@Override
		public void tourWSErrorOccured(TourWebService ws, String errMessage,
				String errCode) {
			
		}
	};
	

	/*****************************************
	 * END OF SEREVICE CONNECTIONS
	 */
	
	private Object findViewById(int id) {
		return thisView.findViewById(id);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		thisView=inflater.inflate(R.layout.fragment_tour_location, container, false);
		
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
		// The field gets focus and the keyboard is forced open on every resume, not only the first
		// one.
		keywordEditText.requestFocus();
		InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(keywordEditText, InputMethodManager.SHOW_FORCED);
	}
	
	/**
	 * Each call opens a new store and reads its saved tours, turning them into suggestion items
	 * the same way replies are turned.
	 */
	void loadDataStore(){
		ds=new TourSearchItemDataStore(getActivity());
		ds.openDataStore();

		
		ArrayList<SearchAdapterItem> searchList=new ArrayList<>();
		ArrayList<TourCompletionResult> list=ds.getTourList();
		for (TourCompletionResult tourItem : list) {
			SearchAdapterItem sItem=new SearchAdapterItem();
			sItem.setTitleText(tourItem.groupName);
			sItem.setSubTitleText(tourItem.subGroupName);
			sItem.setRelatedObject(tourItem);
			sItem.setObjectType(SearchAdapterItem.TourItem);
			searchList.add(sItem);
		}
		
		// When the store is empty the current adapter is kept, so results from an earlier reply
		// stay visible.
		if (searchList.size()>0) {
			searchListAdapter=new SearchListAdapter(getActivity(), searchList);
			resultListView.setAdapter(searchListAdapter);
			
		}
	}
	
	
	private void initControls(){
		keywordEditText=(EditText)findViewById(R.id.KeywordEditText);
		cancelButton=(Button)findViewById(R.id.CancelButton); 
		
		cancelButton.setOnClickListener(buttonListener);
		
		resultListView=(ListView)findViewById(R.id.ResultListView);
		resultListView.setOnItemClickListener(searchListener);
		
		
		// This adapter is never set on the list, which stays empty until loadDataStore or a reply
		// sets one.
		searchListAdapter=new SearchListAdapter(getActivity(), null);
		
		keywordEditText.addTextChangedListener(textListener);
		keywordEditText.setOnEditorActionListener(editorListener);
	}


	private void loadListAdapter(final ArrayList<SearchAdapterItem> list){
		// A reply that comes after the search was closed has no screen to show it on.
		if (getActivity()==null) {
			return;
		}
		// Adapters and views must be changed on the UI thread, and replies may arrive elsewhere.
		getActivity().runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				// The old adapter's list is cleared before it is replaced.
				if (searchListAdapter!=null) {
					searchListAdapter.clearList();
					searchListAdapter=null;
				}
				searchListAdapter=new SearchListAdapter(getActivity(),list);
				resultListView.setAdapter(searchListAdapter);
			}
		});
	}
	
	/**
	 * A selected item wins over a keyword. Cancel passes the field text, which is never null, so
	 * it reports RESULT_OK with "Keyword", possibly empty. Only two nulls give RESULT_CANCELED.
	 * Extras go onto a fresh intent, so no keys from earlier calls remain.
	 */
	public void returnResultAndClose(SearchAdapterItem item,String keyword){
		Intent data=new Intent();
		
		if (item!=null) {
			TourCompletionResult itemCompletionResult=(TourCompletionResult) item.getRelatedObject();
			data.putExtra("ResultType", itemCompletionResult.resultType);
			// Type 1 adds country and city codes and type 2 adds region codes. Any other type
			// carries only the type and the names.
			if(itemCompletionResult.resultType==1){
				data.putExtra("CountryCode", itemCompletionResult.groupID);
				data.putExtra("CityCode", itemCompletionResult.subGroupID);
			}
			else if(itemCompletionResult.resultType==2){
				data.putExtra("RegionGroupCode", itemCompletionResult.groupID);
				data.putExtra("RegionCode", itemCompletionResult.subGroupID);
			}
			
			// The names are added for every picked item, whatever its type.
			data.putExtra("GroupName", itemCompletionResult.groupName);
			data.putExtra("SubGroupName", itemCompletionResult.subGroupName);
			
			// The pick is stored so it shows among the short-text suggestions. The store is then
			// dropped, and loadDataStore creates a new one; a second tap before that opens it again.
			if (ds==null) {
				ds=new TourSearchItemDataStore(getActivity());
				ds.openDataStore();
			}
			ds.saveTourItem(itemCompletionResult);
			ds=null;
			
			setResult(Activity.RESULT_OK, data);
		}
		else if (keyword!=null) {
			data.putExtra("Keyword", keyword);
			setResult(Activity.RESULT_OK, data);
		}
		else{
			setResult(Activity.RESULT_CANCELED, data);
		}
		
	}
	
	private void setResult(int resultCode,Intent data){
		//hide close the keyboard
		InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		// The keyboard is hidden before reporting, on every outcome including cancel.
		imm.hideSoftInputFromWindow(keywordEditText.getWindowToken(), 0);
		
		//send result to parent
		if (commInterface!=null) {
			// ScreenManager.TourAutoCompleteActivity serves as the request code, so the parent
			// handles this as the destination picker's result.
			commInterface.TicketOptionResults(ScreenManager.TourAutoCompleteActivity, resultCode, data);
		}
	}
}
