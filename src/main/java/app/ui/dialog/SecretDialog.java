/*
 * Collects a text value for a StickRemote passed as a fragment argument. newInstance stores the
 * item under "key", and onViewCreated reads it back and wires the buttons. Confirm hands the typed
 * text to setSecret, calls keepAlive and closes, while cancel just closes.
 */
package app.ui.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;

import app.network.StickRemote;
import app.res.LayoutIds;
import app.res.ViewIds;

/**
 * Dialog asking the user for a text value that is passed to the given item.
 */
public class SecretDialog extends DialogFragment implements View.OnClickListener {
    public static final String TAG = "k1.a";
    private StickRemote item;
    private EditText secretField;

    /**
     * Use this instead of the constructor so the item is kept in the arguments bundle and survives
     * fragment re-creation.
     */
    public static SecretDialog newInstance(StickRemote item) {
        Bundle bundle = new Bundle();
        SecretDialog fragment = new SecretDialog();
        bundle.putParcelable("key", item);
        fragment.setArguments(bundle);
        return fragment;
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot false leaves the attaching to the dialog, whose title bar onCreateDialog
        // removes.
        return inflater.inflate(LayoutIds.textInputDialog, container, false);
    }

    @Override
    public Dialog onCreateDialog(Bundle saveInstanceState) {
        final Dialog dialog = super.onCreateDialog(saveInstanceState);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        //get args from fragment
        if(getArguments() != null)
            this.item = (StickRemote) getArguments().get("key");

        //used controls for getting text from user
        secretField = view.findViewById(ViewIds.textInputField);
        Button cancel = view.findViewById(ViewIds.textInputCancel);
        Button confirm = view.findViewById(ViewIds.textInputConfirm);

        cancel.setOnClickListener(this);
        confirm.setOnClickListener(this);
    }
    public void onClick(View v) {
        // Buttons are told apart by view id here, where the other dialogs compare button fields.
        int viewId = v.getId();
        if(viewId == ViewIds.textInputConfirm) {
            // The typed text is stored on the item before keepAlive runs, and an empty field
            // passes an empty string.
            item.setSecret(secretField.getText().toString());
            item.keepAlive();
            dismiss();
        }
        else if(viewId == ViewIds.textInputCancel) {
            dismiss();
        }
    }
}
