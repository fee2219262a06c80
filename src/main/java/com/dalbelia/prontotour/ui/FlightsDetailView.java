/*
 * Expands into a header followed by one FlightItemDetailView per flight, with a waiting view
 * between each pair of consecutive flights showing the layover airport and its duration. Children
 * are inserted at a running index. isExpanded makes repeated expand calls do nothing until
 * hideDetailView removes the children and clears the flag.
 */
package com.dalbelia.prontotour.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalbelia.prontotour.R;
import com.dalbelia.prontotour.data.ticket.FlightInfo;

import java.util.ArrayList;
import java.util.Date;

public class FlightsDetailView extends LinearLayout {

	boolean isExpanded = false; 
	
	public FlightsDetailView(Context context) {
		super(context);
	}
	
	public FlightsDetailView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * For three flights the children become header (0), flight 1 (1), wait (2), flight 2 (3), wait
	 * (4), flight 3 (5). An empty list leaves only the header but still marks the view as
	 * expanded.
	 */
	public void expandDetailViewWithFlights(ArrayList<FlightInfo> flights) {

		if (!isExpanded) {
			int count = flights.size();
			int index = 0;
			FlightInfo lastInfo = null;
			
			addDetailHeaderView(index);
			index++;
			
			for(int i = 0; i < count; i++){
				FlightInfo currentInfo = flights.get(i);
				if (lastInfo != null) {
					index = AddWaitingView(currentInfo, lastInfo, index);
				}
				
				FlightItemDetailView itemDetailView = new FlightItemDetailView(getContext(), currentInfo);
				lastInfo = currentInfo;
				addView(itemDetailView,index,new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT));	
				index++;
			}
			
			isExpanded = true;
		}

	}
	
	private void addDetailHeaderView(int index) {
		LinearLayout detailHeaderLinearLayout = new LinearLayout(getContext());
		detailHeaderLinearLayout.setOrientation(LinearLayout.HORIZONTAL);
		detailHeaderLinearLayout.setBackgroundColor(getContext().getResources().getColor(R.color.nwayBlueAfter));
		
		TextView detailHeaderView = new TextView(getContext());
		detailHeaderView.setBackgroundColor(getContext().getResources().getColor(R.color.nwayBlueAfter));
		detailHeaderView.setTextColor(getContext().getResources().getColor(R.color.buttonOrange));
		detailHeaderView.setTextSize(14);
		detailHeaderView.setLayoutParams(new LayoutParams(0 ,LayoutParams.WRAP_CONTENT,4f));
		detailHeaderView.setText("U\u00e7u\u015f Detaylar\u0131");
		detailHeaderView.setTypeface(Typeface.DEFAULT_BOLD);
		
		
		View fillView = new View(getContext());
		fillView.setBackgroundColor(getContext().getResources().getColor(R.color.nwayBlueAfter));
		fillView.setLayoutParams(new LayoutParams(0 ,LayoutParams.WRAP_CONTENT,1f));
		// The filler is added before the title, so with weights 1 and 4 the title takes the right
		// four fifths of the header.
		detailHeaderLinearLayout.addView(fillView);		
		
		detailHeaderLinearLayout.addView(detailHeaderView);
		addView(detailHeaderLinearLayout,index, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT));
	}

	/**
	 * The layover runs from the previous flight's arrival to this flight's departure, at the
	 * previous flight's arrival airport. The method returns the next insertion index, so the
	 * caller places the flight after the waiting view.
	 */
	private int AddWaitingView(FlightInfo currentInfo,FlightInfo lastInfo,int index) {
		FlightWaitingView waitingTextView = new FlightWaitingView(getContext());
		Date landingTime = lastInfo.arrvDate;
		Date takeoffTime = currentInfo.deptDate;
		
		String waitingAirport = lastInfo.arrvDesc;			
		String waitngTime = getWaitingTime(landingTime,takeoffTime);

		waitingTextView.getWaitingView().setText(waitingAirport+ " havaalan\u0131nda " +waitngTime+ " bekleyeceksiniz.");

		
		addView(waitingTextView,index, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT));
		index++;
		
		return index;
	}
	
	private String getWaitingTime(Date landingTime, Date takeoffTime) {
		long takeoffTicks = takeoffTime.getTime();
		long landingTicks = landingTime.getTime();
		long timeDiff = takeoffTicks - landingTicks; 
		// Uses integer millisecond division: a gap of 9,000,000 ms gives 2 hours with 1,800,000 ms
		// left over, which is 30 minutes, formatted as "02 sa. 30 dk.".
		int hours = (int) Math.floor(timeDiff/ (1000*60*60));
		int mins = (int) Math.floor( (timeDiff % (1000*60 *60)/ (1000*60)));
        return String.format("%02d sa. %02d dk.", hours, mins);
	}

	public void hideDetailView() {

		if (isExpanded) {
			// Removes every child, not only the ones added by expandDetailViewWithFlights.
			this.removeAllViews();
			isExpanded = false;
		}

	}
}
