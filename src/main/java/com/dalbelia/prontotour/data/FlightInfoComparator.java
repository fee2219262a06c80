/*
 * Orders FlightInfo objects by departure date, earliest first, using the compareTo method of
 * deptDate.
 */
package com.dalbelia.prontotour.data;

import com.dalbelia.prontotour.data.ticket.FlightInfo;

import java.util.Comparator;

public class FlightInfoComparator implements Comparator<FlightInfo>{

	public FlightInfoComparator ()
	{
		
	}
	
	@Override
	public int compare(FlightInfo lhs, FlightInfo rhs) {
 		return lhs.deptDate.compareTo(rhs.deptDate);
	}

}
