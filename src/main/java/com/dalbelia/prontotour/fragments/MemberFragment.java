/*
 * Hosts a member web page in a WebView and keeps the saved customer code in step with what that
 * page does. Each onStart builds the member URL from the DataManager session id and saved customer
 * code, then loads it. As pages begin loading, the WebViewClient shows the loading overlay, stores
 * a customerCode found on a login redirect and clears the saved code on logout. The overlay hides
 * when a page finishes or fails. The cancel button hands control back to the activity's back
 * handling.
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
import com.dalbelia.prontotour.data.DataManager;
import com.dalbelia.prontotour.ui.LoadingActivityView;

public class MemberFragment extends Fragment{
	
	View thisView;
	LoadingActivityView activityView;
	
	WebView contentWebView;
	Button cancelButton;	
	String webUrl=null;
	
	public MemberFragment() {
	
	}
	
	
	/**
	 * Lookups resolve against the inflated root, so they only work after onCreateView has set
	 * thisView; initControls depends on that.
	 */
	private Object findViewById(int resIid){
		return thisView.findViewById(resIid);
	}
	
	View.OnClickListener buttonListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
					// Only the cancel button is wired to this listener; other views are ignored.
					if(v==cancelButton)
					{
						getActivity().onBackPressed();
					}					
			
			}
	};
	
	WebViewClient webClient = new WebViewClient(){
		// Each page start shows the loading overlay, and both the finish and error callbacks hide
		// it again, so a failed load does not leave the spinner running.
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
			// The code is read before the logout check, so a login redirect stores its code and a
			// later logout page overwrites it with an empty string, which getWebUrlForMember then
			// treats as no code.
			checkCustomerCode(url);
			
			if(url.contains("/Member/MemberLogout"))
			{
				//Clear customerCode
				DataManager.getSharedInstance().saveCustomerCode(getActivity(), "");
			}
		}
		// Only URLs containing the login redirect path are parsed; a redirect without a
		// customerCode query parameter leaves the saved code unchanged.
		private void checkCustomerCode(String urlStr)
		{
			if(urlStr.contains("/LoginRedirect"))
			{
				 Uri url =Uri.parse(urlStr);
				if(url!=null)
				{
					String customerCode  =url.getQueryParameter("customerCode");
					if(customerCode!=null)
					{
						DataManager.getSharedInstance().saveCustomerCode(getActivity(), customerCode);
					}
				}
			}
			
		}
	};
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		thisView = inflater.inflate(R.layout.fragment_member, container, false);
		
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
		webUrl = getWebUrlForMember();
		loadUrl(webUrl);
	}
	
	private void initControls(){		
		cancelButton = (Button)findViewById(R.id.CancelButton);
		cancelButton.setOnClickListener(buttonListener);
		
		activityView = (LoadingActivityView)findViewById(R.id.LoadingActivityView);
		activityView.setOwnerActivity(getActivity());

		contentWebView = (WebView)findViewById(R.id.contentWebView);
		contentWebView.getSettings().setJavaScriptEnabled(true);
		contentWebView.setWebViewClient(webClient);
        // Giving the WebView a WebChromeClient supplies a handler for JavaScript alerts; the
        // override returns the default handling unchanged.
        contentWebView.setWebChromeClient ( new WebChromeClient()
        {
            public boolean onJsAlert ( android.webkit.WebView view, String url, String message, final android.webkit.JsResult result )
            {
            	return super.onJsAlert(view, url, message, result);
            }
       });
	}
	
	private void loadUrl(String webUrl){		
		if (webUrl != null){
			contentWebView.loadUrl(webUrl);
		}
	}
	
	private String getWebUrlForMember(){

		// A customer code of ABC adds "&customerCode=ABC" to the session URL; a null or empty code
		// adds nothing.
		String webUrl = "https://www.tours.example/MobileWeb/Member/Index?id=1&sessionId=" + DataManager.getSharedInstance().getSessionId();
		String customerCode = DataManager.getSharedInstance().getCustomerCode(getActivity());
		if(customerCode!=null && customerCode.length()>0)
		{
			webUrl+="&customerCode="+customerCode;
		}
		return webUrl;		
	}

	void showLoadingView()
	{
		activityView.startLoading();
		activityView.setVisibility(View.VISIBLE);
	}
	void hideLoadingView()
	{
		activityView.stopLoading();
		activityView.setVisibility(View.GONE);
	}
	
	/**
	 * Only recomputes webUrl from the current session and customer code; loading still happens in
	 * onStart.
	 */
	public void loadWithIntent(Intent intent)
	{	

		webUrl = getWebUrlForMember();
		
	}

}
