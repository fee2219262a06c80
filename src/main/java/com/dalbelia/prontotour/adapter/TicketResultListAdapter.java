/*
 * Binds flight search results to list rows, each showing price, airline, route, dates, stop count
 * and either seat quota or flight time. getView reuses rows through a view holder, fills it in
 * fillViewHolder, then expands or collapses the row's FlightsDetailView and recolors the row from
 * the per-position flags in extendList. openCloseDetail keeps at most one row expanded and calls
 * notifyDataSetChanged so the list redraws. A tap on a row's select button goes through
 * ticketSelectListener to the registered FlightItemSelectListener with that row's position. A row
 * whose airline logo is not available starts its own IconDownloader from the holder.
 */
package com.dalbelia.prontotour.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalbelia.prontotour.R;
import com.dalbelia.prontotour.data.DataManager;
import com.dalbelia.prontotour.data.ticket.TicketSearchResultItem;
import com.dalbelia.prontotour.ui.FlightsDetailView;
import com.dorsabex.utility.AppUtility;

import java.util.ArrayList;

public class TicketResultListAdapter extends BaseAdapter {

	/**
	 * Row count is read once in the constructor from the list size; later changes to the list do
	 * not change it, and extendList has this same length.
	 */
	int list_count;
	
	ArrayList<TicketSearchResultItem> list;
	Activity ownerActivity;
	/**
	 * One expanded flag per position; rows marked true show the detail view with their flights and
	 * the highlighted colors.
	 */
	boolean extendList[];
	

	boolean isDomestic;
	boolean directFlight;
	
	FlightItemSelectListener listener;
	
	
	/**
	 * Cached child views of one inflated row, stored as the row's tag and as the select button's
	 * tag so the click listener can reach the row's position.
	 */
	static class TicketResultViewHolder {
		
		/**
		 * Airline code last bound to this row; a recycled row gets the new item's code in
		 * fillViewHolder.
		 */
		public String currentAirlineCode;
		public LinearLayout itemLinearBgLayout;
		public TextView airlineTextView;
		public TextView airportTextView;
		public TextView priceTextView;
		public TextView stopTextView;
		public TextView durationTextView;
		public TextView dateTextView;
		public ImageView logoView;
		public ImageButton selectButton;
		public FlightsDetailView detailView;
		public TextView extraTextView;
		/**
		 * Position the row currently shows, rewritten on every getView because recycled rows move
		 * between positions.
		 */
		public int position;
		
		
		/**
		 * Starts an asynchronous logo fetch that is given this holder, the airline code and the
		 * item's icon URL and name.
		 */
		public void downloadImage(TicketSearchResultItem item) {
			IconDownloader iconDownloadTask =
					new IconDownloader(this, item.airlineCode, item.getIconUrl(), item.getIconName());
			iconDownloadTask.execute();
		}
	}
	
	
	/**
	 * A null list gives zero rows and an empty flag array.
	 */
	public TicketResultListAdapter(Activity owner, ArrayList<TicketSearchResultItem> list, boolean isDomestic, boolean directFlight) {
		super();
		this.list = list;
		this.ownerActivity = owner;
		this.list_count = 0;
		if ( this.list != null) {
			this.list_count = this.list.size();
		}
		this.extendList = new boolean[this.list_count];
		this.isDomestic = isDomestic;
		this.directFlight = directFlight;
	}

	/**
	 * One listener shared by every row's select button; the holder comes from the button tag set
	 * when the row was inflated.
	 */
	OnClickListener ticketSelectListener = new OnClickListener() {
	    @Override
	    public void onClick(View v) {
    	    TicketResultListAdapter.TicketResultViewHolder vHolder = (TicketResultListAdapter.TicketResultViewHolder)v.getTag();
    	    if (listener != null) {
    	    	listener.FlightItemSelected(vHolder.position);
            }
	    }
	};
	
	@Override
	public int getCount() {
		return this.list_count;
	}

	@Override
	public Object getItem(int position) {
		return ( this.list != null ) ? this.list.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	/**
	 * true gives the highlighted look (blue background, white text) used for the expanded row;
	 * false restores the row background and black text. The row must already carry its view holder
	 * as tag.
	 */
	public void changeColorToForState(View rowView, boolean state) {
		if ( state ) {
			TicketResultViewHolder viewHolder = (TicketResultViewHolder) rowView.getTag();
			viewHolder.itemLinearBgLayout.setBackgroundColor( this.ownerActivity.getResources().getColor(R.color.nwayBlue) );
			viewHolder.priceTextView.setTextColor(Color.WHITE);
			viewHolder.stopTextView.setTextColor(Color.WHITE);
			viewHolder.durationTextView.setTextColor(Color.WHITE);
			viewHolder.dateTextView.setTextColor(Color.WHITE);
			viewHolder.airportTextView.setTextColor(Color.WHITE);
			viewHolder.extraTextView.setTextColor(Color.WHITE);
		} else {
			TicketResultViewHolder viewHolder = (TicketResultViewHolder) rowView.getTag();
			viewHolder.itemLinearBgLayout.setBackgroundColor( this.ownerActivity.getResources().getColor(R.color.flight_row_bg) );
			viewHolder.priceTextView.setTextColor(Color.BLACK);
			viewHolder.stopTextView.setTextColor(Color.BLACK);
			viewHolder.durationTextView.setTextColor(Color.BLACK);
			viewHolder.dateTextView.setTextColor(Color.BLACK);
			viewHolder.airportTextView.setTextColor(Color.BLACK);
			viewHolder.extraTextView.setTextColor(Color.BLACK);
		}
		
	}
	
	/**
	 * Clears every expanded flag without redrawing; callers follow with a method that calls
	 * notifyDataSetChanged.
	 */
	void closeOpenedDetails() {
		for (int i = 0; i < this.extendList.length; i++) {
			this.extendList[i] = false;
		}
	}
	
	
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
        
		// With no list getCount is 0, so this branch returns null without building a row.
		if (this.list  == null) {
			convertView = null;
		} else {

			TicketSearchResultItem item = this.list.get(position);
			
			// building view and view holder
			View rowView = convertView;
			TicketResultViewHolder viewHolder;
			if (rowView == null) {
				
				
				LayoutInflater inflater = (LayoutInflater) this.ownerActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				rowView = inflater.inflate(R.layout.ticket_result_item, parent, false);
				viewHolder = new TicketResultViewHolder();
				viewHolder.itemLinearBgLayout = (LinearLayout) rowView.findViewById(R.id.ItemLinearBgLayout);
				viewHolder.airlineTextView = (TextView) rowView.findViewById(R.id.AirlineTextView);
				viewHolder.airportTextView = (TextView) rowView.findViewById(R.id.FlightAirportTextView);
				viewHolder.priceTextView = (TextView) rowView.findViewById(R.id.FlightPriceTextView);
				viewHolder.stopTextView = (TextView) rowView.findViewById(R.id.FlightStopTextView);
				viewHolder.durationTextView = (TextView) rowView.findViewById(R.id.FlightDurationTextView);
				viewHolder.dateTextView = (TextView) rowView.findViewById(R.id.FlightDateTextView);
				viewHolder.logoView = (ImageView) rowView.findViewById(R.id.AirlineLogoImageView);
				viewHolder.selectButton = (ImageButton) rowView.findViewById(R.id.FlightSelectButton);
				viewHolder.detailView = (FlightsDetailView) rowView.findViewById(R.id.FlightDetailView);
				viewHolder.extraTextView = (TextView) rowView.findViewById(R.id.FlightExtraTextView);
				
				viewHolder.detailView.setVisibility(View.GONE);
				// Lets ticketSelectListener get from the clicked button to the holder and so to
				// the current position.
				viewHolder.selectButton.setTag(viewHolder);
				
				rowView.setTag(viewHolder);
			} else {
				viewHolder = (TicketResultViewHolder) rowView.getTag();
			}
			viewHolder.position = position;
			viewHolder.selectButton.setOnClickListener(this.ticketSelectListener);
			
			fillViewHolder(viewHolder, item);
			
			// Detail state and colors are reapplied on every bind so a recycled row never keeps
			// the expansion of the position it showed before.
			if (this.extendList[position]) {
				viewHolder.detailView.expandDetailViewWithFlights(item.flightInfos);
				viewHolder.detailView.setVisibility(View.VISIBLE);
				changeColorToForState(rowView, true);
			} else {
				viewHolder.detailView.hideDetailView();
				viewHolder.detailView.setVisibility(View.GONE);
				changeColorToForState(rowView, false);
			}
			
			return rowView;
		}
		return convertView;
	}

	private void fillViewHolder(TicketResultViewHolder viewHolder, TicketSearchResultItem item) {

		
		String airportString = item.deptAirportName + "(" + item.deptAirportCode + ") - " + item.arrvAirportName + " (" + item.arrvAirportCode + ")";
		String dateString = AppUtility.dateToString(item.deptDate, "dd.MM.yyyy HH:mm") + " - " + AppUtility.dateToString(item.arrvDate, "dd.MM.yyyy HH:mm");
		
		viewHolder.priceTextView.setText(String.format("%4.2f %s", item.price, item.currency));
		viewHolder.airlineTextView.setText(item.airlineName);
		viewHolder.dateTextView.setText(dateString);
		viewHolder.airportTextView.setText(airportString);
		
		viewHolder.currentAirlineCode = item.airlineCode;
		
		// For international items the transfer count is reduced by one before display, so 1 shows
		// "Direkt" and 3 shows "Aktarma:2"; domestic counts are shown as given.
		int transferCount = item.transferCount;
		if ( (!item.isDomestic) && (transferCount > 0) ) {
			transferCount = transferCount - 1;
		}
		
		
		if (transferCount == 0) {
			viewHolder.stopTextView.setText("Direkt");
		} else {
			viewHolder.stopTextView.setText("Aktarma:" + String.valueOf(transferCount));
		}
		
		// Logo lookup order is the drawable held by the item, then DataManager by icon name, then
		// a download; the image is cleared first so a recycled row does not keep the previous
		// airline's logo while loading.
		Drawable logoDrawable = item.getIconDrawable();
		if ( logoDrawable == null) {
			logoDrawable = DataManager.getAirlineLogoDrawable(item.getIconName());
		}

		if ( logoDrawable != null) {
			viewHolder.logoView.setImageDrawable(logoDrawable);
		} else {
			viewHolder.logoView.setImageDrawable(null);
			viewHolder.downloadImage(item);
		}
		
		// Domestic lists use the duration field for the seat quota; international lists show the
		// flight time there and put a positive quota in the extra field, clearing it otherwise so
		// a recycled row loses old text.
		if (this.isDomestic) {
			viewHolder.durationTextView.setText("Kontenjan:" + String.valueOf(item.quotaCount));
		} else {
			viewHolder.durationTextView.setText("Süre:" + giveElapsedTime(item.elapsedTime));
			if ( item.quotaCount > 0) {
				viewHolder.extraTextView.setText("Kontenjan:" + String.valueOf(item.quotaCount));
			} else {
				viewHolder.extraTextView.setText("");
			}
		}
	}	
	
	/**
	 * Takes the first two characters as hours and the rest as minutes, so "0245" gives "02 sa. 45
	 * dk."; a null or one-character value throws and the default "0 sa. 0 dk." is returned.
	 */
	private String giveElapsedTime(String elapsedTime) {
		String formated = "0 sa. 0 dk.";
		try {
			String hour = elapsedTime.substring(0, 2);
			String min = elapsedTime.substring(2);
			formated = hour + " sa. " + min + " dk.";
		} catch (Exception e) {}
		return formated;
	}

	/**
	 * Marks one row expanded and redraws; other rows' flags are left as they are.
	 */
	public void toogle(int position) {
		this.extendList[position] = true;
		notifyDataSetChanged();
	}
	
	public void shrink(int position) {
		this.extendList[position] = false;
		notifyDataSetChanged();
	}
	
	/**
	 * Tapping an expanded row collapses it; tapping a collapsed row first clears all flags, so
	 * only one detail view is open at a time.
	 */
	public void openCloseDetail(int position) {
		if ( this.extendList[position] ) {
			shrink(position);
		} else {
			closeOpenedDetails();
			toogle(position);
		}
	}
	
	public FlightItemSelectListener getFlightItemSelectListener() {
		return listener;
	}

	public void setFlightItemSelectListener(FlightItemSelectListener listener) {
		this.listener = listener;
	}
	
	
}
