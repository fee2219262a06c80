/*
 * Shows one flight leg: departure and arrival times, airport codes, flight number, airline name
 * and logo, and for non-domestic legs also the equipment, the operating carrier and the seat
 * quota. Both constructors inflate the same layout and bind the same views, but only the second
 * fills them, so the one-argument form needs a later initWithItem call. The logo is taken from the
 * DataManager drawable cache, keyed by airlineImg. On a cache miss the imgTask field downloads it,
 * and onPostExecute adds it to that cache and shows it.
 */
package com.dalbelia.prontotour.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalbelia.prontotour.R;
import com.dalbelia.prontotour.data.DataManager;
import com.dalbelia.prontotour.data.ticket.FlightInfo;
import com.dalbelia.prontotour.data.ticket.FlightSegments;
import com.dorsabex.httpmanager.HttpConnection;
import com.dorsabex.httpmanager.HttpRequest;
import com.dorsabex.httpmanager.HttpResponse;
import com.dorsabex.utility.AppUtility;

import java.io.ByteArrayInputStream;

public class FlightItemDetailView extends LinearLayout {	

	ImageView logoView;
	TextView airlineNameTextView;
	TextView flightCodeTextView;
	TextView departTextView;
	TextView arrivalTextView;
	TextView flightEquipmentTextView;
	TextView operatingTextView;
	TextView flightQuota;
	/**
	 * URL of the logo to download; it is set only when the cache has no drawable.
	 */
	String logoUrl;	
	
	/**
	 * Used both as the logo cache key and as the source name when decoding the image. It holds the
	 * leg's airlineImg for domestic legs and the marketing airline code otherwise.
	 */
	String airlineImg;

	public FlightItemDetailView(Context context) {
		super(context);

		LayoutInflater.from(context).inflate(R.layout.flight_item_detail, this, true);
		logoView = (ImageView) findViewById(R.id.FlightItemLogoImageView);
		airlineNameTextView = (TextView) findViewById(R.id.FlightItemAirlineTextView);
		flightCodeTextView = (TextView) findViewById(R.id.FlightItemNoTextView);
		departTextView = (TextView) findViewById(R.id.FlightItemDeptTextView);
		arrivalTextView = (TextView) findViewById(R.id.FlightItemArrvTextView);
		flightEquipmentTextView = (TextView) findViewById(R.id.FlightItemEquipment);
		flightQuota = (TextView) findViewById(R.id.FlightItemQuota);
		operatingTextView = (TextView) findViewById(R.id.OperatingAirlineText);
	}

	public FlightItemDetailView(Context context, FlightInfo flightInfo) {
		super(context);

		LayoutInflater.from(context).inflate(R.layout.flight_item_detail, this, true);
		logoView = (ImageView) findViewById(R.id.FlightItemLogoImageView);
		airlineNameTextView = (TextView) findViewById(R.id.FlightItemAirlineTextView);
		flightCodeTextView = (TextView) findViewById(R.id.FlightItemNoTextView);
		departTextView = (TextView) findViewById(R.id.FlightItemDeptTextView);
		arrivalTextView = (TextView) findViewById(R.id.FlightItemArrvTextView);
		flightEquipmentTextView = (TextView) findViewById(R.id.FlightItemEquipment);
		flightQuota = (TextView) findViewById(R.id.FlightItemQuota);
		operatingTextView = (TextView) findViewById(R.id.OperatingAirlineText);
		initWithItem(flightInfo);
	}
	
	public void initWithItem(FlightInfo flightInfo) {
		
		// Each line is the time formatted as HH:mm, then the airport code in parentheses, then the
		// airport description.
		String departInfoString = AppUtility.dateToString(flightInfo.deptDate,"HH:mm") + " (" + flightInfo.deptCode + ") " + flightInfo.deptDesc;
		String arrvInfoString = AppUtility.dateToString(flightInfo.arrvDate, "HH:mm") + " (" + flightInfo.arrvCode + ") " + flightInfo.arrvDesc;
		departTextView.setText(departInfoString);
		arrivalTextView.setText(arrvInfoString);
		flightCodeTextView.setText(flightInfo.flightNo);
		
		if (flightInfo.isDomestic) {
			// The operating airline code is looked up to get a display name; when the lookup
			// returns null, the raw code is shown instead.
			String airLineName = DataManager.getAirlineName(flightInfo.operAirline);
			flightEquipmentTextView.setVisibility(View.GONE);
			if (airLineName != null) {
				airlineNameTextView.setText(airLineName);
			}else {
				airlineNameTextView.setText(flightInfo.operAirline);
			}
			airlineImg = flightInfo.airlineImg;
			operatingTextView.setVisibility(View.GONE);

		} else {
			// Non-domestic legs must be FlightSegments instances; any other FlightInfo reaching
			// this branch throws ClassCastException.
			FlightSegments flightSegments = (FlightSegments) flightInfo;
			
			// An equipment description of "Unknown" is shown as empty text rather than hidden.
			if (flightSegments.equipTypeDesc.equals("Unknown")) {
				flightEquipmentTextView.setText("");
			} else {
				flightEquipmentTextView.setText(flightSegments.equipTypeDesc);
			}
			

			// The operating-carrier line appears only when the operating and marketing airline
			// codes differ; otherwise it is hidden.
			if (!flightSegments.operAirlineCode.equals(flightSegments.marAirlineCode)) {
				operatingTextView.setText("U"+ (char)0x00e7 +"u"+ (char)0x015f+"u yapan: " + flightSegments.operAirline);
			} else {
				operatingTextView.setVisibility(View.GONE);
			}
			airlineNameTextView.setText(flightSegments.marAirlineDesc);
			flightEquipmentTextView.setVisibility(View.VISIBLE);
			
			this.airlineImg = flightSegments.marAirlineCode;
			// The flight number is prefixed with the marketing airline code and a space.
			String flightCode = flightSegments.marAirlineCode +" "+ flightSegments.flightNo;
			flightCodeTextView.setText(flightCode);
			// The quota text is set only when both the class availability and its quantity are
			// present; otherwise the layout's own text stays.
			if(flightSegments.classAvailable != null){
				if(flightSegments.classAvailable.desigQuantity != null){
					flightQuota.setText("Kontenjan:"+flightSegments.classAvailable.desigQuantity);
				}
			}
			
		}
		
		Drawable logo = DataManager.getAirlineLogoDrawable(airlineImg);
		if (logo == null) {
			logoUrl = DataManager.getSharedInstance().getImagePathUrl(airlineImg, flightInfo.isDomestic);
			if (logoUrl != null) {
				HttpRequest httpReq = new HttpRequest();
				httpReq.setRequestUrl(logoUrl);
				httpReq.setRequestMethod("GET");
				httpReq.setRequestType(HttpRequest.SYNC_REQUEST);

				// imgTask is a single AsyncTask per view, and an AsyncTask can run only once. A
				// second initWithItem on the same view that also misses the cache therefore throws
				// IllegalStateException.
				imgTask.execute(httpReq);
			}
		} else {
			logoView.setImageDrawable(logo);
		}
	}

	AsyncTask<HttpRequest, Void, byte[]> imgTask = new AsyncTask<HttpRequest, Void, byte[]>() {
		@Override
		protected byte[] doInBackground(HttpRequest... httpreq) {
			HttpResponse response = null;
			byte[] imgData = null;
			for (HttpRequest req : httpreq) {
				try {
					HttpConnection conn = new HttpConnection();
					response = conn.sendSyncRequest(req);
					if (response.getResponseError() == null) {
						imgData = response.getResponseData();
					}
				} catch (Exception e) {
					Log.d("imgTask", e.getMessage());
				}

			}
			return imgData;
		}

		@Override
		protected void onPostExecute(byte[] imgData) {
			Drawable icon;

			if (imgData != null) {
				try {
					ByteArrayInputStream is = new ByteArrayInputStream(imgData);
					icon = Drawable.createFromStream(is, FlightItemDetailView.this.airlineImg);
					if (icon != null) {
						DataManager.addToAirlineLogoTable(FlightItemDetailView.this.airlineImg, icon);
						logoView.setImageDrawable(icon);
					}
				} catch (Exception e) {
					Log.d("imgTask_onPostExecute", e.getMessage());
				}

			}
		}
	};
}
