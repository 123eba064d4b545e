/*
 * Shows an exit prompt that cannot be cancelled and whose buttons depend on state. With a current
 * file and a connected local device it offers cancel, discard and save; otherwise it offers only
 * cancel and discard. onCreateView builds the view and keeps the discard and save buttons in
 * fields, and onClick compares the tapped view against those fields to pick an ExitChoice. That
 * choice goes to the host activity, captured in onAttach, before the dialog closes.
 */
package app.ui.dialog;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import app.remote.DeviceDiscovery;
import app.res.CommandIcon;
import app.res.LayoutIds;
import app.res.ViewIds;
import app.storage.FileStore;

/**
 * Dialog asking the user whether to save the current file before exiting.
 */
public class ExitDialog extends DialogFragment implements View.OnClickListener {
    /**
     * Holds the host activity as cast in onAttach, and stays null if the activity does not
     * implement ExitListener.
     */
    private ExitListener listener;
    private Button discardButton;
    /**
     * Null until the three-button layout is built, so in the two-button case the save branch of
     * onClick never matches.
     */
    private Button saveButton;

    public ExitDialog() {
    }

    @Override
    public void onCreate(Bundle saveInstanceState) {
        super.onCreate(saveInstanceState);
        // setCancelable(false) keeps the dialog open until a button chooses an outcome.
        setCancelable(false);
        setStyle(DialogFragment.STYLE_NO_TITLE, 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle state) {

        LinearLayout top = (LinearLayout) inflater.inflate(LayoutIds.messageDialog,parent);
        TextView description = top.findViewById(ViewIds.messageText);
        String fName = "";
        if(FileStore.getInstance().currentFile != null)
        {
            fName =	FileStore.getInstance().currentFile.getName();
            // Drops the last four characters, so for example "kitchen.xml" becomes "kitchen" and
            // only the bare name is shown.
            fName =	fName.substring(0,fName.length() -4);
        }
        System.out.println("Need file ? "+DeviceDiscovery.localDevice.isConnected());
        // An empty name means there is no current file, which selects the two-button layout even
        // when the device is connected.
        if((fName.length() >0) && DeviceDiscovery.localDevice.isConnected()){
            description.setText(CommandIcon.exitMessage);
            description.append(getActivity().getString(CommandIcon.currentFileLabel)+fName);
            LinearLayout sub = (LinearLayout) inflater.inflate(LayoutIds.threeButtonBar,top);
            Button cancel = sub.findViewById(ViewIds.threeButtonCancel);
            cancel.setOnClickListener(this);
            discardButton = sub.findViewById(ViewIds.threeButtonDiscard);
            discardButton.setOnClickListener(this);
            saveButton = sub.findViewById(ViewIds.threeButtonSave);
            saveButton.setOnClickListener(this);
        }
        else {
            description.setText(CommandIcon.exitMessage);
            LinearLayout sub = (LinearLayout) inflater.inflate(LayoutIds.twoButtonBar,top);
            // In this layout the first button cancels and the second discards, so onClick can only
            // yield CANCEL or EXIT_WITHOUT_SAVE.
            Button cancel = sub.findViewById(ViewIds.twoButtonFirst);
            cancel.setOnClickListener(this);
            discardButton = sub.findViewById(ViewIds.twoButtonSecond);
            discardButton.setOnClickListener(this);
        }
        return top;

    }


    /**
     * Any view that is neither saveButton nor discardButton maps to CANCEL, including the cancel
     * button. dismissAllowingStateLoss closes the dialog even after state has been saved.
     */
    public void onClick(View v) {
        if(v.equals(saveButton)) {
            listener.onExitChoice(ExitChoice.SAVE_AND_EXIT);
        }
        else if(v.equals(discardButton))
        {
            listener.onExitChoice(ExitChoice.EXIT_WITHOUT_SAVE);
        }
        else {
            listener.onExitChoice(ExitChoice.CANCEL);
        }
        dismissAllowingStateLoss();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            listener = (ExitListener) getActivity();
        } catch(ClassCastException e) {
            Toast.makeText(getActivity(), "Error", Toast.LENGTH_SHORT).show();
        }
    }

    public interface ExitListener {
        void onExitChoice(ExitChoice saveChoice);
    }

    public enum ExitChoice {
        EXIT_WITHOUT_SAVE,
        SAVE_AND_EXIT,
        CANCEL
    }
}
