/*
 * Shows a ticket's detail page by posting the ticket request to a fixed web address in a WebView.
 * loadWithIntent must run first to store the request text and URL; the first onStart after each
 * view creation posts them. While pages load, the WebViewClient shows the loading overlay, hides
 * the back button on the secure result page and saves a customerCode from a login redirect. The
 * back button reports through sci, and the member button opens the member menu on non-tablet
 * devices.
 */
package com.dalbelia.prontotour.fragments;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import com.dalbelia.prontotour.R;
import com.dalbelia.prontotour.ScreenManager;
import com.dalbelia.prontotour.data.DataManager;
import com.dalbelia.prontotour.fragments.listener.ScreenCommunicationInterface;
import com.dalbelia.prontotour.ui.LoadingActivityView;

import java.net.URLEncoder;

import org.apache.http.util.EncodingUtils;

public class TicketDetailWebFragment extends Fragment {
	
	/**
	 * Must be set before the back button is tapped, since onClick calls it without a null check.
	 */
	public ScreenCommunicationInterface sci;
	
	
	View thisView;
	Button backButton, memberButton;
	/**
	 * Reset in onCreateView so that a recreated view posts the request again on its next onStart.
	 */
	boolean firstLaunch;
	LoadingActivityView activityView;
	
	WebView contentWebView;
	
	String tRequest=null;
	String webUrl=null;
	
	public TicketDetailWebFragment() {
		
	}
		
	private Object findViewById(int resIid){
		return thisView.findViewById(resIid);
	}
	
	
View.OnClickListener buttonListener = new View.OnClickListener() {

	@Override
	public void onClick(View v) {
		if(v==backButton){
			sci.goBackFromWebDetail("Ticket");
		}
		else if(v==memberButton){
			ScreenManager.getSharedInstance().loadMemberMenu(getActivity());
		}
	}
	
  }; 
  
  WebViewClient webClient = new WebViewClient(){
	@Override
	public void onPageFinished(WebView view, String url) {
		hideLoadingView();
	}
	
	@Override
	public void onReceivedError(WebView view, int errorCode,
			String description, String failingUrl) {
		hideLoadingView();
	};
	
	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		showLoadingView();
		// INVISIBLE rather than GONE keeps the back button's space in the header, so the layout
		// does not shift on the secure result page.
		if(url.contains("/Ticket/SecureResult")) { 
			backButton.setVisibility(View.INVISIBLE);
			
		}
		else {
			backButton.setVisibility(View.VISIBLE);
		}
		
		checkCustomerCode(url);
	}
	
	// Stores the customerCode query parameter only on login redirect URLs; a redirect without that
	// parameter leaves the saved code unchanged.
	private void checkCustomerCode(String urlStr) {
		if(urlStr.contains("/LoginRedirect")) {
			 Uri url = Uri.parse(urlStr);
			if(url != null) {
				String customerCode  = url.getQueryParameter("customerCode");
				if(customerCode != null) {
					DataManager.getSharedInstance().saveCustomerCode(getActivity(), customerCode);
				}
			}
		}
	}
};
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		thisView = inflater.inflate(R.layout.fragment_ticket_web_detail, container, false);
		
		initControls();
		firstLaunch = true;
		contentWebView.setWebChromeClient ( new WebChromeClient()
		  {
		      public boolean onJsAlert ( android.webkit.WebView view, String url, String message, final android.webkit.JsResult result )
		      {
		    	  
		    	  return super.onJsAlert(view, url, message, result);
		      }
		 });
		return thisView;
	}
	
		
	@Override
	public void onStart() {
	
		super.onStart();
		if(firstLaunch){
			firstLaunch = false;
			loadUrl(webUrl,tRequest);
		}
	}
	
	private void initControls(){
		backButton = (Button)findViewById(R.id.gradientHeaderBackButton);
		memberButton = (Button)findViewById(R.id.gradientHeaderMemberButton);
		memberButton.setOnClickListener(buttonListener);
		backButton.setOnClickListener(buttonListener);
		
		if(ScreenManager.getSharedInstance().isTablet())
		{
			memberButton.setVisibility(View.GONE);
		}
		
		activityView = (LoadingActivityView)findViewById(R.id.LoadingActivityView);
		activityView.setOwnerActivity(getActivity());
		
		contentWebView = (WebView)findViewById(R.id.contentWebView);
		contentWebView.getSettings().setJavaScriptEnabled(true);
		contentWebView.setWebViewClient(webClient);
	}
	
	private void loadUrl(String webUrl,String ticketReq){
	  
		try {
			// Wraps the raw request in a JSON object, URL-encodes it as UTF-8 and posts it as the
			// form field id. A request of {"a":1} gives the body
			// id=%7B%22ticketRequest%22%3A%7B%22a%22%3A1%7D%7D; a null request becomes the text
			// null. Any exception is caught and nothing is posted.
			byte[] postData = EncodingUtils.getBytes("id="+URLEncoder.encode("{\"ticketRequest\":"+ticketReq+"}", "UTF-8"), "UTF-8");
			contentWebView.postUrl(webUrl,postData);	
		} catch (Exception e) {		
		}
		
	}	

	private String getWebUrlForTicket(){
		return "https://www.tours.example/MobileWeb/Home/Index/";	
	}
	

	void showLoadingView() {
		activityView.startLoading();
		activityView.setVisibility(View.VISIBLE);
	}
	void hideLoadingView() {
		activityView.stopLoading();
		activityView.setVisibility(View.GONE);
	}

	/**
	 * A null intent leaves the previous request and URL in place; the values are used only on the
	 * next first launch in onStart.
	 */
	public void loadWithIntent(Intent intent){
		
		if(intent!=null){			
			tRequest = intent.getStringExtra("TicketRequest");
			webUrl = getWebUrlForTicket();
		}
	}
}
