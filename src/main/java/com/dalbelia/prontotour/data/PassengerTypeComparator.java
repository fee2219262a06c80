package com.dalbelia.prontotour.data;

import java.util.Comparator;
import java.util.HashMap;

public class PassengerTypeComparator implements Comparator<HashMap<String, Object>>{

	public PassengerTypeComparator()
	{
		
	}
	
	/**
	 * Compares PassengerTypeID numerically, so "10" sorts after "9". A missing or unparsable ID
	 * counts as 0, each side on its own.
	 */
	@Override
	public int compare(HashMap<String, Object> lhs,
			HashMap<String, Object> rhs) {
		
		String lhsValString = (String)lhs.get("PassengerTypeID");
		String rhsValString = (String)rhs.get("PassengerTypeID");
		Integer lhsVal = new Integer(0);
		Integer rhsVal = new Integer(0);
		
		try
		{
			lhsVal = Integer.valueOf(lhsValString);
		}
		catch (Exception e)
		{
			
		}
		try
		{
			rhsVal = Integer.valueOf(rhsValString);
		}
		catch (Exception e)
		{
			
		}
		
		return lhsVal.compareTo(rhsVal);
	}

}
