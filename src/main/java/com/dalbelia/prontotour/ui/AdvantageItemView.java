package com.dalbelia.prontotour.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalbelia.prontotour.R;
import com.dalbelia.prontotour.data.AdvantageItem;
import com.dorsabex.httpmanager.HttpConnection;
import com.dorsabex.httpmanager.HttpConnectionInterface;
import com.dorsabex.httpmanager.HttpRequest;
import com.dorsabex.httpmanager.HttpResponse;

import java.io.ByteArrayInputStream;

/**
 * Shows one advantage with a price, a title and an image fetched asynchronously; the image
 * decoding result never blocks the labels.
 */
public class AdvantageItemView extends RelativeLayout {

	ProgressBar activityView;
	ImageButton clickButton;
	TextView priceTextView;
	TextView titleTextView;
	Activity ownerActivity;
	String imageName;

	public AdvantageItemView(Context context, AdvantageItem item, View.OnClickListener clickListener) {

		super(context);
		// The context must be an Activity; it is needed later to post image updates to the UI
		// thread.
		ownerActivity = (Activity) context;
		/*
		 * set the up the view from XML
		 */
		initView();
		
		/*
		 * overwriting click Listener defined in XML 
		 */
		clickButton.setOnClickListener(clickListener);
		
		/*
		 * set the label and start the http request to download the image from
		 * the server
		 */
		setupViewForLayout(item);
	}
	
	HttpConnectionInterface downloadInterface = new HttpConnectionInterface() {
		@Override
		public void HttpConnectionDownloadedBytes(HttpConnection httpConn, int recvBytes, int expectedBytes) {
		}
		
		// Any error or decode failure leaves icon null; updateView still runs so the progress bar
		// is always hidden.
		@Override
		public void HttpConnectionCompleted(HttpConnection httpConn, HttpResponse respose) {
			Drawable icon = null;
			try {
				if (respose.getResponseError() == null) {
					ByteArrayInputStream is = new ByteArrayInputStream(respose.getResponseData());
					icon = Drawable.createFromStream(is, imageName);
				}
			} catch (Exception e) {				
			}			
			updateView(icon);
		}
	};
	
	protected void updateView(final Drawable icon) {
		// Posted to the UI thread because the download callback's thread is not assumed here.
		ownerActivity.runOnUiThread(new Runnable() {
			public void run() {
				if (icon != null) {
					clickButton.setImageDrawable(icon);
				}
				activityView.setVisibility(GONE);				
			}
		});
	}	
	
	void setupViewForLayout(final AdvantageItem item) {
		/*
		 * confignite edilen advantage item en tiklayinca acilmasi icin tag'e
		 * set ediliyor
		 */
		clickButton.setTag(item);
		
		/*
		 * 1 buyuk ikon olarak gosterilecek 2 ise kucuk olarak gosterilecek
		 */
		if(item.advantageTagSize == AdvantageItem.TagBigType){
			// Keeps the last path segment, e.g. "img/x/ad.png" gives "ad.png"; with no slash
			// lastIndexOf is -1, so the whole string is used.
			imageName = item.advantageBigImageUrl.substring(item.advantageBigImageUrl.lastIndexOf('/') + 1, item.advantageBigImageUrl.length());				
		}
		else{
			imageName = item.advantageSmallImageUrl.substring(item.advantageSmallImageUrl.lastIndexOf('/') + 1, item.advantageSmallImageUrl.length());						
		}			

		HttpRequest httpReq = new HttpRequest();	
		// The big tag size selects the big image; any other value uses the small one.
		if(item.advantageTagSize == AdvantageItem.TagBigType){
			if(!item.advantageBigImageUrl.contains("http://") && !item.advantageBigImageUrl.contains("https://")){
				// The prefix is written back into item, so a second setup with the same item does
				// not add it again.
				item.advantageBigImageUrl = "http://" + item.advantageBigImageUrl;				
			}
			httpReq.setRequestUrl(item.advantageBigImageUrl);
		}
		else{
			if(!item.advantageSmallImageUrl.contains("http://") && !item.advantageSmallImageUrl.contains("https://")){
				item.advantageSmallImageUrl = "http://" + item.advantageSmallImageUrl;				
			}			
			httpReq.setRequestUrl(item.advantageSmallImageUrl );			
		}
		httpReq.setRequestMethod("GET");
		httpReq.setContentType("");
		httpReq.setRequestType(HttpRequest.SYNC_REQUEST);
		// Shown before the request starts and hidden only by updateView.
		activityView.setVisibility(VISIBLE);
		
		/*
		 * http request in asenkron bir sekilde yapilmasi gerekiyor. Bu yuzden paketin DownloadInterface'in asyncRequest methodu yaziliyor
		 * */
		HttpConnection conn = new HttpConnection(downloadInterface);
		conn.sendASyncRequest(httpReq);	
		
		priceTextView.setText(String.valueOf(item.advantagePriceTag) + " " + item.advantagePriceCurrency);
		titleTextView.setText(item.advantageTitle);
		
		/*
		 * 1 ise buyuk adv icin olusturulan layout kullanilacak. 2 ise kucuk adv icin kullanilan layout kullanilacak
		 * */
		if(item.advantageTagSize == AdvantageItem.TagSmallType){
			// Applied only for the small size; the XML layout's sizes stay in force for the big variant.
			clickButton.setMaxHeight(240);
			clickButton.setMaxWidth(300);
			priceTextView.setTextSize(14f);	
			titleTextView.setTextSize(14f);				
		}			
	}
	
	void initView(){
		LayoutInflater.from(getContext()).inflate(R.layout.advantage_view, this, true);
		clickButton = (ImageButton) findViewById(R.id.AdvClickButton);
		priceTextView = (TextView) findViewById(R.id.AdvPriceTextView);
		titleTextView = (TextView) findViewById(R.id.AdvTitleTextView);
		activityView = (ProgressBar) findViewById(R.id.AdvProgressBar);
	}

}
