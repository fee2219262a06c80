/*
 * Holds the result of a login call: the service version, global parameters, the available class
 * and passenger types, a default class type, and error details. The collections start empty rather
 * than null.
 */
package com.dalbelia.prontotour.data.ticket;

import java.util.ArrayList;
import java.util.Hashtable;

public class LoginResultItem {
	
	public String 	wsVersion;
	public Hashtable<String,String>	globalParameters = new Hashtable<String, String>(5);
	public ArrayList<TicketClassType>    classTypes  	 = new ArrayList<TicketClassType>();
	public ArrayList<PassengerType>      passengerTypes  = new ArrayList<PassengerType>();
	public TicketClassType				 defaultClassTypes= new TicketClassType();
	public String error;
	public String errorNumber;

}
