package com.dalbelia.prontotour.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;

import com.dalbelia.prontotour.ScreenManager;

/**
 * Alert dialog whose builder comes from ScreenManager, using the activity it is shown on and the
 * title and message given to the constructor.
 */
public class AlertDialogFragment extends DialogFragment {
	
	FragmentActivity ownerActivity;
	String title;
	String msg;
	
    /** For the system, which creates the fragment again when its activity is recreated. */
    public AlertDialogFragment() {
    }

    public AlertDialogFragment(FragmentActivity activiy,String title, String msg) {
    	ownerActivity = activiy;
    	this.msg = msg;
    	this.title = title;
    }
    
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NORMAL, android.R.style.Theme_Holo_Light_Dialog);
    }
    
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
    		AlertDialog.Builder alertDialogBuilder = ScreenManager.createAlertBuilder(getActivity(), title,msg);
	        return alertDialogBuilder.create();
    }
}
