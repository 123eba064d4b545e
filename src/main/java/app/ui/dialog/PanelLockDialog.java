/*
 * Builds the lock prompt as an AlertDialog around an inflated password layout. Only the positive
 * button does work: its listener reads the field from that same view and, on a match, posts to
 * EventBus's default bus. Cancel has no listener and just closes the dialog.
 */
package app.ui.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;

import app.res.CommandIcon;
import app.res.LayoutIds;
import app.res.ViewIds;

import org.greenrobot.eventbus.EventBus;

/**
 * Asks the password before the locked panel opens. The typed text is compared with the password
 * preference (missing means ""), and only a match posts TogglePanelEvent.
 */
public class PanelLockDialog extends DialogFragment {

    public static PanelLockDialog newInstance() {
        return new PanelLockDialog();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Inflated without a parent because the builder attaches it; kept final so the click
        // listener can look up the input field inside this view.
        final View view = View.inflate(getActivity(), LayoutIds.passwordLayout, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(view)
        .setMessage(CommandIcon.panelPasswordMessage)
        .setPositiveButton(CommandIcon.passwordConfirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                EditText input = view.findViewById(ViewIds.passwordInput);
                // The key comes from a string resource, the same one MenuFragment's password field
                // writes under, so the text saved there is what must be typed here.
                String password = PreferenceManager.getDefaultSharedPreferences(getActivity()).getString(getResources().getString(CommandIcon.passwordKey), "");
                if (password.equals(input.getText().toString())) {
                    // Only subscribers of the default bus receive the event; on a mismatch nothing
                    // is posted, and the dialog closes after either button.
                    EventBus.getDefault().post(new TogglePanelEvent());
                }
            }
        })
        .setNegativeButton(CommandIcon.passwordCancel, null);
        return builder.create();
    }
}
