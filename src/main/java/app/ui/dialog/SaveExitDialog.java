/*
 * A two-button prompt that cannot be cancelled and reports a save-or-discard choice to the host
 * activity. onCreateDialog builds the message and button bar and keeps both buttons. onClick maps
 * the tapped button to a SaveChoice, passes it to the listener captured in onAttach, then closes
 * the dialog.
 */
package app.ui.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import app.res.CommandIcon;
import app.res.LayoutIds;
import app.res.ViewIds;

/**
 * Dialog asking the user whether to save before exiting.
 */
public class SaveExitDialog extends DialogFragment implements View.OnClickListener {
    private SaveExitListener listener;
    private Button discardButton;
    /**
     * Both buttons are kept so onClick can tell them apart with equals.
     */
    private Button saveButton;

    public SaveExitDialog() {
    }

    @Override
    public void onCreate(Bundle saveInstanceState) {
        super.onCreate(saveInstanceState);
        setCancelable(false);
        setStyle(DialogFragment.STYLE_NO_TITLE, 0);
    }

    @Override
    public Dialog onCreateDialog(Bundle saveInstanceState) {

    	LinearLayout top = (LinearLayout) View.inflate(getActivity(),LayoutIds.messageDialog,null);
		TextView description = top.findViewById(ViewIds.messageText);
		description.setText(CommandIcon.saveMessage);
		// Reuses the two-button bar with its labels overwritten, so the first button becomes
		// discard and the second becomes save.
		LinearLayout sub = (LinearLayout) View.inflate(getActivity(),LayoutIds.twoButtonBar,top);
		this.discardButton = sub.findViewById(ViewIds.twoButtonFirst);
		this.discardButton.setText(CommandIcon.discardButtonText);
		discardButton.setOnClickListener(this);
		this.saveButton = sub.findViewById(ViewIds.twoButtonSecond);
		this.saveButton.setText(CommandIcon.saveButtonText);
		saveButton.setOnClickListener(this);
		
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getActivity().getResources().getString(CommandIcon.saveDialogTitle)).setView(top);
        return builder.create();
    }


    public void onClick(View v) {
        // Only the two buttons have this listener, so this dialog never sends CANCEL.
        if(v.equals(this.saveButton)) {
            listener.onSaveChoice(SaveChoice.SAVE_AND_EXIT);
        }
        else if(v.equals(this.discardButton))
        {
            listener.onSaveChoice(SaveChoice.EXIT_WITHOUT_SAVE);
        }
        dismissAllowingStateLoss();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // A host that does not implement SaveExitListener leaves listener null and shows an
            // "Error" toast.
            listener = (SaveExitListener) getActivity();
        } catch(ClassCastException e) {
            Toast.makeText(getActivity(), "Error", Toast.LENGTH_SHORT).show();
        }
    }

    public interface SaveExitListener {
        void onSaveChoice(SaveChoice saveChoice);
    }

    public enum SaveChoice {
        EXIT_WITHOUT_SAVE,
        SAVE_AND_EXIT,
        CANCEL
    }
}
