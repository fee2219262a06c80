/*
 * Holds serializable filter state for ticket results: a price range, where NOPRICE marks an unset
 * bound, and a map from each airline code to whether it is selected.
 */
package com.dalbelia.prontotour.data.ticket;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;

public class FilterData implements Serializable  {
	public final static double NOPRICE = -999991D;
	public double minPrice = NOPRICE;
	public double maxPrice = NOPRICE;
	
	
	// Key is the airline code, value tells whether it is selected in the filter
	public Hashtable<String, Boolean> airlines = null;

	public Hashtable<String, Date[]> filterDates = null;
	
	/**
	 * Rebuilds airlines from airlineCodes and marks a code true when filterAirlineCodes contains
	 * it. For example, codes [A, B] with filter [B] give {A=false, B=true}. A null filter list
	 * leaves airlines untouched, and duplicate codes collapse to one key.
	 */
	public void getFilterAirlineData(ArrayList<String> filterAirlineCodes, ArrayList<String> airlineCodes) {
		
		if (filterAirlineCodes != null) {
		
			int count = airlineCodes.size();
			airlines = new Hashtable<String, Boolean>(count);
			
			for (int i = 0; i < count; i++) {
				String code = airlineCodes.get(i);
				if (filterAirlineCodes.contains(code)) {
					airlines.put(code, true);
				} else {
					airlines.put(code, false);
				}
			}
		}
	}
	
}
