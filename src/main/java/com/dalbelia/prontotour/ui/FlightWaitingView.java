/*
 * Inflates the waiting-row layout into this LinearLayout and hands out its text view, so callers
 * set the wait text themselves.
 */
package com.dalbelia.prontotour.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalbelia.prontotour.R;

/**
 * The row shown between two legs of a flight, telling where and how long the wait is.
 */
public class FlightWaitingView extends LinearLayout {

	TextView waitingTextView;

	public FlightWaitingView(Context context) {
		super(context);
		// Passing this with attach set to true puts the layout's views inside this view, which is
		// why findViewById on the next line can find the text view.
		LayoutInflater.from(context).inflate(R.layout.flight_waiting_view, this, true);
		waitingTextView = (TextView) findViewById(R.id.WaitingTextView);
	}

	public TextView getWaitingView() {
		return waitingTextView;
	}
}
