package app.ui.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

/**
 * Dialog offering new, open and save for the layout file. Each choice goes through
 * FileMenuFragment, which asks whether to save the current file and then carries out its pending
 * action: a new empty screen, the file browser, or nothing after a save.
 */
public class FileManagerDialog extends DialogFragment implements DialogInterface.OnClickListener {
    /**
     * CHOICES and ACTIONS are read by the same index, the clicked row. They must keep the same
     * length and order.
     */
    private static final String[] CHOICES = {"New", "Open", "Save"};
    private static final FileMenuFragment.PendingAction[] ACTIONS = {
            FileMenuFragment.PendingAction.NEW_FILE,
            FileMenuFragment.PendingAction.OPEN_FILE,
            FileMenuFragment.PendingAction.NOTHING};
    private FragmentActivity activity;
    /**
     * Plain fields, not fragment arguments, so recreating the fragment does not restore them;
     * setup must run again first.
     */
    private FileBrowserListener listener;

    public FileManagerDialog() {
    }

    /**
     * The listener is handed to the file browser that the open choice shows.
     */
    public void setup(FragmentActivity activity, FileBrowserListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle saveInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // The item clicked comes back to onClick as its index in CHOICES.
        builder.setTitle("File manager").setItems(CHOICES, this);
        return builder.create();
    }

    public void onClick(DialogInterface dialog, int which) {
        FileMenuFragment menu = new FileMenuFragment();
        // Save maps to NOTHING: after the save question nothing else follows.
        menu.setPendingAction(ACTIONS[which]);
        // The browser listener from setup is passed on to the file menu.
        menu.setPagesScreen(listener);
        menu.show(activity.getSupportFragmentManager(), "File menu");
    }
}
