package com.dalbelia.prontotour.fragments;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import java.util.Calendar;

public class DatePickerDialogFragment extends DialogFragment {
	
	private DatePickerDialog.OnDateSetListener dateListener;
	private Calendar givenCalendar = null;

	/** For the system, which creates the fragment again when its activity is recreated. */
	public DatePickerDialogFragment() {
	}

	public DatePickerDialogFragment(DatePickerDialog.OnDateSetListener dateListener, Calendar cal) {
		this.dateListener = dateListener;
		this.givenCalendar  = cal;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		
		// A null calendar starts the picker on today's date.
		if ( null == this.givenCalendar )
		{
			this.givenCalendar = Calendar.getInstance();
		}
		
		DatePickerDialog datePickerDialog = new DatePickerDialog( getActivity(), dateListener, this.givenCalendar.get( Calendar.YEAR ), this.givenCalendar.get( Calendar.MONTH ), 
				this.givenCalendar.get( Calendar.DAY_OF_MONTH ) );
		
		// The dialog itself is passed as the positive listener, so its own click handling still
		// applies after the button label is replaced. The negative button only closes the dialog.
		datePickerDialog.setButton(Dialog.BUTTON_POSITIVE , "Seç", datePickerDialog);
		datePickerDialog.setButton(Dialog.BUTTON_NEGATIVE , "Vazgeç", (DialogInterface.OnClickListener) null);
		
		return datePickerDialog; 
	}
	
	
}
