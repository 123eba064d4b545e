/*
 * Asks whether to save before a pending new-file or open-file action, then carries that action
 * out. The action, the listener handed to the file browser and the button layout are static
 * fields, so the setters affect every instance and must be called before the dialog is shown. Save
 * writes the current file under its own name, or opens NameInputDialog to ask for a name when
 * there is none, while skip goes straight to the action. applyPendingAction, shared with
 * NameInputDialog, either clears the remote screen and forgets the current file or opens a
 * FileBrowserDialog.
 */
package app.ui.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import app.remote.DeviceDiscovery;
import app.res.CommandIcon;
import app.res.LayoutIds;
import app.res.ViewIds;
import app.storage.FileStore;
import app.storage.SaveStore;
import lordaZa.project.graphics.pagesScreen.RemoteControlFragment;

/**
 * Dialog asking the user whether to save the current file before a pending
 * new file or open file action is carried out.
 */
public class FileMenuFragment extends DialogFragment implements View.OnClickListener {
	/**
	 * Static, so the last value passed to setPagesScreen is used for every FileBrowserDialog that
	 * applyPendingAction opens.
	 */
	private static FileBrowserListener pagesScreen;
    /**
     * Defaults to NOTHING, for which applyPendingAction does nothing. It is never reset after use,
     * so a later dialog repeats the last action unless it is set again.
     */
    private static PendingAction pendingAction = PendingAction.NOTHING;
    private static ButtonLayout buttonLayout = ButtonLayout.YES_NO_BUTTONS;
	private Button skipButton;
	private Button saveButton;
	private Button cancelButton;

	public FileMenuFragment() {
	}
	/**
	 * NEW_FILE expects a RemoteControlFragment tagged "pages_fragment" in the activity. OPEN_FILE
	 * rescans the files before showing the browser so its list is current.
	 */
	private static void applyPendingAction(FragmentActivity activity) {
		if(pendingAction == PendingAction.NEW_FILE) {
			RemoteControlFragment remoteScreen = (RemoteControlFragment)activity.getSupportFragmentManager().findFragmentByTag("pages_fragment");
			remoteScreen.onClearScreen(null);
			FileStore.getInstance().currentFile = null;
		}
		else if(pendingAction == PendingAction.OPEN_FILE) {
			FileStore.getInstance().scanXmlFiles();
			FileBrowserDialog fileChooser = new FileBrowserDialog();
			fileChooser.setListener(pagesScreen);
			fileChooser.show(activity.getSupportFragmentManager(), activity.getResources().getString(CommandIcon.fileBrowserTitle));
		}
	}
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	View fragmentView = null;
    	this.getDialog().setTitle(CommandIcon.saveDialogTitle);
		if(this.buttonLayout == ButtonLayout.YES_NO_BUTTONS ) {
			LinearLayout fragmentLayout = (LinearLayout) inflater.inflate(LayoutIds.yesNoDialog, container);
			this.skipButton = fragmentLayout.findViewById(ViewIds.yesNoSkip);
			this.skipButton.setOnClickListener(this);
			this.saveButton = fragmentLayout.findViewById(ViewIds.yesNoSave);
			this.saveButton.setOnClickListener(this);
			fragmentView = fragmentLayout;
		}
		else if(this.buttonLayout == ButtonLayout.YES_NO_CANCEL_BUTTONS ) {
			LinearLayout fragmentLayout = (LinearLayout) inflater.inflate(LayoutIds.yesNoCancelDialog, container);
			this.skipButton = fragmentLayout.findViewById(ViewIds.yesNoCancelSkip);
			this.skipButton.setOnClickListener(this);
			this.saveButton = fragmentLayout.findViewById(ViewIds.yesNoCancelSave);
			this.saveButton.setOnClickListener(this);
			this.cancelButton = fragmentLayout.findViewById(ViewIds.yesNoCancelAbort);
			this.cancelButton.setOnClickListener(this);
			fragmentView = fragmentLayout;
		}
    	// Resetting after each build means YES_NO_CANCEL_BUTTONS applies to one dialog only, and
    	// later dialogs fall back to yes/no.
    	this.buttonLayout = ButtonLayout.YES_NO_BUTTONS;
    	return fragmentView;
	}
    public void setPendingAction(PendingAction pendingAction) {
    	this.pendingAction = pendingAction;
    }
	public void setPagesScreen(FileBrowserListener pagesScreen) {
		this.pagesScreen = pagesScreen;
	}
    public void onClick(View v) {
        // When the current file is known, for example "den.xml", save calls createFile("den")
        // directly. With no current file the name stays empty, and NameInputDialog asks for one
        // and carries the pending action on.
        if(v.equals(this.saveButton)) {
 			String fName = "";
 			if(FileStore.getInstance().currentFile != null)
 			{
 				fName =	FileStore.getInstance().currentFile.getName();
 				fName =	fName.substring(0,fName.length() -4);
 			}
 			if(fName.length() >0)
 			{
 				int res = FileStore.getInstance().createFile(fName);
 	        	if(res == FileStore.RESULT_FILE_EXISTS) {
 	        		Log.e("error", "File already exist");
 	        		Toast.makeText(getActivity(), "File already exist, please change name.", Toast.LENGTH_LONG).show();
 	        	}
 	        	else if(res == FileStore.RESULT_NOT_WRITABLE) {
 	        		Log.e("error", "File write error");
 	        		Toast.makeText(getActivity(), "Error to write on memory (SD CARD)", Toast.LENGTH_LONG).show();
 	        	}
 	        	else
 	        	{
 	        		// On success the saved path is stored under the device driver name as
 	        		// directory/name.xml, and the name is added to SaveStore.
 	        		SharedPreferences prefs = getActivity().getSharedPreferences("EASY_REMOTE_PREF", Context.MODE_PRIVATE);
 	            	Editor edit = prefs.edit();
 	            	edit.putString(DeviceDiscovery.localDevice.getDriverName(), FileStore.directory+"/"+fName+".xml");
 	            	edit.commit();
 	            	SaveStore.getInstance().addFile(fName);
 	            	// The pending action runs only when saving succeeded, so a failed save keeps the content.
 	            	applyPendingAction(getActivity());
 	        	}
 			} else {
 	 			new NameInputDialog().show(getParentFragmentManager(), "EnterName");
 			}
        }
        else if(v.equals(this.skipButton)) {
        	// Skip goes straight to the pending action without saving; cancel drops it.
        	applyPendingAction(getActivity());
        }
		// Every click closes this dialog, including a failed save or the cancel button, and in
		// those cases the pending action does not run.
		this.dismissAllowingStateLoss();
    }

	public enum ButtonLayout {
		YES_NO_BUTTONS,
		YES_NO_CANCEL_BUTTONS
	}

	/**
	 * Name prompt opened when there is no current file. On a successful save it dismisses itself
	 * and runs the outer class's pending action.
	 */
	public static class NameInputDialog extends DialogFragment implements View.OnClickListener {
		private Button confirmButton;
		private EditText nameField;

		public NameInputDialog() { }

		@Override
		public void onCreate(Bundle saveInstanceState) {
			super.onCreate(saveInstanceState);
			setCancelable(false);
			setStyle(DialogFragment.STYLE_NO_TITLE, 0);
		}

		@Override
		public Dialog onCreateDialog(Bundle saveInstanceState) {
			View top = View.inflate(getActivity(),LayoutIds.fileNameDialog, null);
			this.confirmButton = top.findViewById(ViewIds.fileNameConfirm);
			this.confirmButton.setOnClickListener(this);
			this.nameField = top.findViewById(ViewIds.fileNameField);

			// Pre-fills the field with the current file's bare name passed through uniqueName;
			// with no current file the field starts empty.
			if(FileStore.getInstance().currentFile != null)
			{
				String fName =	FileStore.getInstance().currentFile.getName();
				fName =	fName.substring(0,fName.length() -4);
				fName = FileStore.getInstance().uniqueName(fName);
				nameField.setText(fName);
			}
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			builder.setTitle(getActivity().getResources().getString(CommandIcon.saveDialogTitle)).setView(top);
			return builder.create();
		}

		/**
		 * On RESULT_FILE_EXISTS or RESULT_NOT_WRITABLE a toast is shown, and the dialog stays open
		 * for another name because it cannot be cancelled.
		 */
		public void onClick(View v) {
			if(v.equals(this.confirmButton)) {
				int res = FileStore.getInstance().createFile(this.nameField.getText().toString());
				if(res == FileStore.RESULT_FILE_EXISTS) {
					Toast.makeText(getActivity(), "File already exist, please change name.", Toast.LENGTH_LONG).show();
				}
				else if(res == FileStore.RESULT_NOT_WRITABLE) {
					Toast.makeText(getActivity(), "Error to write on memory (SD CARD)", Toast.LENGTH_LONG).show();
				}
				else
				{
					SharedPreferences prefs = getActivity().getSharedPreferences("EASY_REMOTE_PREF", Context.MODE_PRIVATE);
					Editor edit = prefs.edit();
					// The stored path is built from the raw field text, the same string that was
					// passed to createFile.
					edit.putString(DeviceDiscovery.localDevice.getDriverName(), FileStore.directory+"/"+this.nameField.getText().toString()+".xml");
					edit.commit();
					SaveStore.getInstance().addFile(this.nameField.getText().toString());
					this.dismiss();
					FileMenuFragment.applyPendingAction(getActivity());
				}
			}
		}
	}

	public enum PendingAction {
		NOTHING,
		NEW_FILE,
		OPEN_FILE
	}
}
