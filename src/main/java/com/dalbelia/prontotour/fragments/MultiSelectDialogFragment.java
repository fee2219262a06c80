/*
 * Shows a multiple-choice alert dialog whose title, option labels and check listener are passed to
 * the constructor. When the framework asks for the dialog, onCreateDialog hands those stored
 * values to ScreenManager.createAlertBuilder and returns the built dialog, so the listener gets
 * each tick on the options.
 */
package com.dalbelia.prontotour.fragments;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;

import com.dalbelia.prontotour.ScreenManager;

public class MultiSelectDialogFragment extends DialogFragment {

	FragmentActivity ownerActivity;
	String title=null;
	DialogInterface.OnMultiChoiceClickListener clicklistener=null;
	String options[];

	public MultiSelectDialogFragment(String title,DialogInterface.OnMultiChoiceClickListener clicklistener,String options[]){
		// Values are only stored here and read back when onCreateDialog runs.
		this.title = title;
		this.clicklistener = clicklistener;
		this.options = options;
		ownerActivity = getActivity();
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		return ScreenManager.createAlertBuilder(getActivity(), this.title, this.clicklistener, this.options).create();
	}
	
}
