/*
 * Shows one tour's web page inside a WebView, with a header whose buttons differ between tablets
 * and phones. The owner calls loadWithIntent to build the page address from the "TourId" extra,
 * the current session id and the tablet flag, and onStart then loads that address, so the intent
 * has to arrive before the fragment starts or nothing is loaded. While a page loads, the
 * WebViewClient shows a loading view and hides it on finish or error. http and https links stay in
 * the view; other schemes are passed to the system. The back button reports to sci, and the member
 * button opens the member menu.
 */
package com.dalbelia.prontotour.fragments;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalbelia.prontotour.R;
import com.dalbelia.prontotour.ScreenManager;
import com.dalbelia.prontotour.data.DataManager;
import com.dalbelia.prontotour.fragments.listener.ScreenCommunicationInterface;
import com.dalbelia.prontotour.ui.LoadingActivityView;

public class TourDetailWebFragment extends Fragment {

	
	WebView contentWebView;
	
	TextView prontoNoView;
	ImageView prontoLogoView;
	
	Button backButton;
	Button memberButton;
	
	LoadingActivityView activityView;
	
	View thisView;
	
	public ScreenCommunicationInterface sci;
	
	/**
	 * Stays null until loadWithIntent receives a non-null intent, and while it is null onStart
	 * loads nothing.
	 */
	String webUrl=null;
	
	
	private Object findViewById(int id){
		return thisView.findViewById(id);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		thisView=inflater.inflate(R.layout.fragment_tour_web_detail, container, false);
		
		initControls();
		
		// This client only falls through to the default alert handling, and onDestroyView removes
		// it again.
		contentWebView.setWebChromeClient(new WebChromeClient(){

			@Override
			public boolean onJsAlert(WebView view, String url, String message,
					JsResult result) {
				return super.onJsAlert(view, url, message, result);
			}
		});
		
		return thisView;
	}
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		
	}
	
	@Override
	public void onStart() {
		super.onStart();
		
		// Versions up to GINGERBREAD_MR1 (API 10) lack setLayerType, so the check keeps those
		// devices from calling it.
		if(Build.VERSION.SDK_INT>Build.VERSION_CODES.GINGERBREAD_MR1){
			contentWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
		
		// This runs on every start, so returning to this screen reloads the page from webUrl.
		loadUrl(webUrl);
	}
	
	private void initControls(){
		prontoLogoView=(ImageView)findViewById(R.id.ProntoLogoImageView);
		prontoNoView=(TextView)findViewById(R.id.ProntoNoTextView);
		backButton=(Button)findViewById(R.id.gradientHeaderBackButton);
		memberButton=(Button)findViewById(R.id.gradientHeaderMemberButton);
		
		memberButton.setOnClickListener(buttonListener);
		backButton.setOnClickListener(buttonListener);
		
		activityView=(LoadingActivityView)findViewById(R.id.LoadingActivityView);
		activityView.setOwnerActivity(getActivity());
		
		contentWebView=(WebView)findViewById(R.id.contentWebView);
		contentWebView.getSettings().setJavaScriptEnabled(true);
		contentWebView.setWebViewClient(webClient);
				
		// Tablets hide the member button and logo and keep the number text; phones do the
		// opposite.
		if (ScreenManager.getSharedInstance().isTablet()) {
			memberButton.setVisibility(View.GONE);
			prontoLogoView.setVisibility(View.GONE);
		}
		else
		{
			prontoNoView.setVisibility(View.GONE);
		}
	}
	
	View.OnClickListener buttonListener=new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// The listener is shared, so it tells the buttons apart by comparing references with
			// the fields set in initControls.
			if (v==backButton) {
				// sci is a public field that the owner must set before back is tapped.
				sci.goBackFromWebDetail("Tour");
			}
			else if (v==memberButton) {
				
				ScreenManager.getSharedInstance().loadMemberMenu(getActivity());
			}
		}
	};
	
	private void loadUrl(String webUrl){
		if (webUrl!=null) {
			contentWebView.loadUrl(webUrl);
		}
	}
	
	WebViewClient webClient=new WebViewClient(){

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			showLoadingView();
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			hideLoadingView();
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			// An error hides the loading view too, so the spinner is not left running when a load
			// fails.
			hideLoadingView();
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			boolean loadingOverriden=false;
			// Only http and https pages stay inside the web view. Any other scheme goes to the
			// system as ACTION_VIEW, and returning true stops the web view from loading it.
			// When no app handles the scheme, the link does nothing.
			if (    !url.startsWith("http:") && !url.startsWith("https:")) {
		        try {
		        startActivity(
		                new Intent(Intent.ACTION_VIEW, Uri.parse(url))
		        );
		        } catch (ActivityNotFoundException e) {
		        }
		        loadingOverriden = true;
		    }
			return loadingOverriden;
		}
	};
	
	/**
	 * For id "42" on a tablet the query ends "?id=42&sessionId=<current session>&isTablet=true".
	 * The id is appended as given, and a null id becomes the text "null".
	 */
	private String getWebUrlForTour(String tId){
		String tablet="false";
		if(ScreenManager.getSharedInstance().isTablet()){
			tablet="true";
		}
		
		StringBuilder builder=new StringBuilder("https://www.tours.example/MobileWeb/Tour/Index?id=");
		builder.append(tId);
		builder.append("&sessionId=");
		builder.append(DataManager.getSharedInstance().getSessionId());
		builder.append("&isTablet=");
		builder.append(tablet);

		return builder.toString();
		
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
	 * A null intent leaves webUrl as it was. The tablet check and the session id are read at this
	 * moment, not when the page loads.
	 */
	public void loadWithIntent(Intent loadIntent){
		if (loadIntent!=null) {
			String tId=loadIntent.getStringExtra("TourId");
			webUrl=getWebUrlForTour(tId);
		}
	}
	
	@Override
	public void onDestroyView() {
		// The anonymous chrome client keeps a reference to this fragment, and detaching it here
		// stops the WebView from holding that reference.
		contentWebView.setWebChromeClient(null);
		super.onDestroyView();
	}
	
}
