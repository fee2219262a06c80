/*
 * Fills one search-result row from a TicketSearchResultItem: airline, price with currency,
 * departure date and time, and the route as airport names with their codes. Both constructors
 * inflate the same layout. ShowFlightItem also makes the row visible, so it can be called on a
 * hidden row.
 */
package com.dalbelia.prontotour.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalbelia.prontotour.R;
import com.dalbelia.prontotour.data.ticket.TicketSearchResultItem;
import com.dorsabex.utility.AppUtility;

public class FlightItemView extends LinearLayout {

	TextView airlineTextView;
	TextView priceTextView;
	TextView dateTextView;
	TextView airportTextView;
	TextView priceDescTextView;

	public FlightItemView(Context context) {
		super(context);
		initFromLayoutFile();
	}

	private void initFromLayoutFile() {
		LayoutInflater.from(getContext()).inflate(R.layout.flight_item, this, true);
		airlineTextView = (TextView) findViewById(R.id.ItemAirlineTextView);
		priceTextView = (TextView) findViewById(R.id.ItemPriceTextView);
		dateTextView = (TextView) findViewById(R.id.ItemDateTextView);
		airportTextView = (TextView) findViewById(R.id.ItemAirportTextView);
		priceDescTextView = (TextView) findViewById(R.id.priceDescTextView);
	}

	public FlightItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initFromLayoutFile();
	}

	public void ShowFlightItem(TicketSearchResultItem _item, boolean isDomestic) {

		this.setVisibility(VISIBLE);

		String airportString = _item.deptAirportName + "("+ _item.deptAirportCode + ") - " + _item.arrvAirportName + " ("+ _item.arrvAirportCode + ")";

		airlineTextView.setText(_item.airlineName);
		// The price is rounded to whole units and padded to a width of at least three, so 1234.56
		// becomes "1235" and 45.2 becomes " 45"; the currency follows after a space.
		priceTextView.setText(String.format("%3.0f %s", _item.price,_item.currency));
		dateTextView.setText(AppUtility.dateToString(_item.deptDate, "dd.MM.yyyy HH:mm"));
		airportTextView.setText(airportString);
		// Domestic results get a per-person price label; all others get the total price label.
		if (isDomestic) {
			priceDescTextView.setText("Ki" + (char) 0x015f + "i ba" + (char) 0x015f + "" + (char) 0x0131 + " Fiyat:");
		}
		else {
			priceDescTextView.setText("Toplam Fiyat:");
		}
	}
}
