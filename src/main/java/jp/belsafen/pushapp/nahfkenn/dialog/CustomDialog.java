/*
 * Dialog fragment that tells the user data cannot be fetched while offline, then closes the host
 * activity when OK is pressed. Both factories store the given Bundle as arguments, and the second
 * also records a target fragment with request code 0. The title comes from the app_name resource
 * and the message from Config.offlineMsg; neither comes from the arguments.
 */
package jp.belsafen.pushapp.nahfkenn.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.content.DialogInterface;
import android.os.Bundle;

import jp.belsafen.pushapp.nahfkenn.R;
import jp.belsafen.pushapp.nahfkenn.config.Config;

public class CustomDialog extends DialogFragment {
    public interface OnCustomDialogListener {
    	public void onCustomDialogClick(int id);
    }
	
	public static CustomDialog newInstance(Bundle args) {
		CustomDialog fragment = new CustomDialog();
        fragment.setArguments(args);
		return fragment;
	}
	
	public static CustomDialog newInstance(Bundle args, Fragment target) {
		CustomDialog fragment = new CustomDialog();
        fragment.setArguments(args);
        fragment.setTargetFragment(target, 0);
		return fragment;
	}
	
	@Override
    public void onAttach(Activity act) {
        super.onAttach(act);
    }
	
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)  {
		Dialog aDialog;
		
		aDialog = new AlertDialog.Builder(getActivity()).setTitle(getString(R.string.app_name))
									.setMessage(Config.offlineMsg)
									.setPositiveButton("OK", new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											// Finishing the activity ends the whole screen behind
											// the dialog, not just the dialog itself.
											getActivity().finish();
										}
									})
									.create();
		return aDialog;
    }
    
}
