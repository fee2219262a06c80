/*
 * Callbacks through which TicketWebService reports async outcomes: one per operation plus one for
 * errors. Each passes the service instance, so one listener can tell several instances apart.
 */
package com.dalbelia.prontotour.webservice.ticket;

import com.dalbelia.prontotour.data.ticket.AirportItem;
import com.dalbelia.prontotour.data.ticket.LoginResultItem;
import com.dalbelia.prontotour.data.ticket.TicketResultList;

import java.util.ArrayList;

public interface TicketWebServiceInterface {

	public abstract void ticketServiceErrorOccured(TicketWebService webService, String errMessage, String errCode);
	
	public abstract void ticketAirportListReceived(TicketWebService webService, ArrayList<AirportItem> list);
	
	public abstract void loginSucceed(TicketWebService webService, LoginResultItem resultItem);
	
	public abstract void ticketResultListReceived(TicketWebService webService, TicketResultList resultList);

	
}
