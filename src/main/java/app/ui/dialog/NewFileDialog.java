/*
 * Asks for a file name, pre-filled from the current file, and saves under that name. On success it
 * records the path in shared preferences, adds the name to SaveStore, closes and tells the host
 * activity through NewFileListener. The host is captured in onAttach, and onClick acts only on the
 * confirm button because the dialog cannot be cancelled.
 */
package app.ui.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import app.remote.DeviceDiscovery;
import app.res.CommandIcon;
import app.res.LayoutIds;
import app.res.ViewIds;
import app.storage.FileStore;
import app.storage.SaveStore;

/**
 * Dialog asking the user for the name of a new file to save.
 */
public class NewFileDialog extends DialogFragment implements View.OnClickListener {
    private Button confirmButton;
    private EditText nameField;
    private NewFileListener listener; //will be automatically instantiated from activity

    public NewFileDialog() { }

    @Override
    public void onCreate(Bundle saveInstanceState) {
        super.onCreate(saveInstanceState);
        setCancelable(false);
        setStyle(DialogFragment.STYLE_NO_TITLE, 0);
    }

    @Override
    public Dialog onCreateDialog(Bundle saveInstanceState) {
		// The layout is inflated without a parent and handed to an AlertDialog builder as its
		// view.
		View top = View.inflate(getActivity(),LayoutIds.fileNameDialog, null);
        this.confirmButton = top.findViewById(ViewIds.fileNameConfirm);
        this.confirmButton.setOnClickListener(this);
        this.nameField = top.findViewById(ViewIds.fileNameField);
        
        if(FileStore.getInstance().currentFile != null)
        {
        	String fName =	FileStore.getInstance().currentFile.getName();
        	// Strips the last four characters and passes the rest to uniqueName, so for example
        	// "den.xml" becomes "den" before that call.
        	fName =	fName.substring(0,fName.length() -4);
        	fName = FileStore.getInstance().uniqueName(fName);
        	nameField.setText(fName);
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getActivity().getResources().getString(CommandIcon.saveDialogTitle)).setView(top);
        return builder.create();
    }


    public void onClick(View v) {
        if(v.equals(this.confirmButton)) {
        	// createFile receives the text exactly as typed, and the same string builds the stored
        	// path directory/name.xml and the SaveStore entry.
        	int res = FileStore.getInstance().createFile(this.nameField.getText().toString());
        	// The two error codes are checked by value, and any other result counts as success.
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
            	edit.putString(DeviceDiscovery.localDevice.getDriverName(), FileStore.directory+"/"+this.nameField.getText().toString()+".xml");
            	edit.commit();
            	SaveStore.getInstance().addFile(this.nameField.getText().toString());
            	dismiss();
            	// Called only after a successful save; a failed one keeps the dialog open and the
            	// listener waiting.
            	listener.onNameConfirmed();
        	}

        }
    }

    /**
     * The listener is the host activity. If the activity does not implement NewFileListener the
     * cast fails, a toast is shown and listener stays null.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            listener = (NewFileListener) getActivity();
        } catch(ClassCastException e) {
            Toast.makeText(getActivity(), "Error", Toast.LENGTH_SHORT).show();
        }
    }

    public interface NewFileListener {
        void onNameConfirmed();
    }

}
