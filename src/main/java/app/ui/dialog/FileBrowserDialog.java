/*
 * Lists files through FileAdapter and lets the user act on one. Tapping a row records it in
 * selectedFile and highlights it. The open button then loads it into FileStore, stores its path in
 * shared preferences under the local device's driver name and resets ElementRegistry, while the
 * delete button removes it. Refresh and delete rescan FileStore and notify the adapter so the list
 * follows the disk. Each outcome is also reported to an optional FileBrowserListener set through
 * setListener.
 */
package app.ui.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;

import androidx.fragment.app.DialogFragment;

import java.io.File;
import java.io.IOException;

import app.remote.DeviceDiscovery;
import app.res.ColorIds;
import app.res.CommandIcon;
import app.res.LayoutIds;
import app.res.ViewIds;
import app.storage.FileStore;
import lordaZa.project.elements.ElementRegistry;

/**
 * Dialog listing the saved files and letting the user open, refresh or delete them.
 */
public class FileBrowserDialog extends DialogFragment implements View.OnClickListener, AdapterView.OnItemClickListener {
	private ImageButton confirmButton;
	private ImageButton refreshButton;
	private ImageButton deleteButton;
	private ListView fileList;
	private FileAdapter fileAdapter;
	private File selectedFile;
	private FileBrowserListener listener;
	/**
	 * Holds the result of FileStore.loadFile for the last open, and is public so a listener that
	 * receives this dialog can read it.
	 */
	public boolean selectedOk = false;
	public FileBrowserDialog() {
	}

	@Override
    public void onCreate(Bundle saveInstanceState) {
        super.onCreate(saveInstanceState);
        setCancelable(true);
     }

    @Override
    public Dialog onCreateDialog(Bundle saveInstanceState) {
        View top = View.inflate(getActivity(), LayoutIds.fileBrowserDialog, null);
        this.fileList = top.findViewById(ViewIds.fileList);
		this.fileList.setDivider(new ColorDrawable(Color.rgb(0xbb, 0xbb, 0xbb)));
		this.fileList.setDividerHeight(1);
		this.fileList.setOnItemClickListener(this);
        this.fileList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        this.fileList.setOverScrollMode(View.OVER_SCROLL_NEVER);
        this.fileAdapter= new FileAdapter(getActivity());
		this.fileList.setAdapter(this.fileAdapter);

        this.confirmButton = top.findViewById(ViewIds.fileOpen);
        this.confirmButton.setOnClickListener(this);
        this.refreshButton = top.findViewById(ViewIds.fileRefresh);
        this.refreshButton.setOnClickListener(this);
        this.deleteButton = top.findViewById(ViewIds.fileDelete);
        this.deleteButton.setOnClickListener(this);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
        .setTitle(getActivity().getResources().getString(CommandIcon.fileBrowserTitle)).setView(top);
        return builder.create();
    }

	public void setListener(FileBrowserListener listener) {
		this.listener = listener;
	}

	public void onClick(View v) {
        if(v.equals(this.confirmButton)) {
        	if(this.selectedFile != null) {
        		// The renderer gets onClearScreen before the load and onDone after it, wrapping
        		// the loadFile call.
        		DeviceDiscovery.localDevice.getRenderer().onClearScreen(null);
				this.selectedOk = FileStore.getInstance().loadFile(this.selectedFile);
				DeviceDiscovery.localDevice.getRenderer().onDone(null);
				try {
					SharedPreferences prefs = getActivity().getSharedPreferences("EASY_REMOTE_PREF", Context.MODE_PRIVATE);
					Editor edit = prefs.edit();
					// Remembers the chosen file under the device driver name. If getCanonicalPath
					// throws IOException, only the log entry is written and the dialog still
					// closes.
					edit.putString(DeviceDiscovery.localDevice.getDriverName(), this.selectedFile.getCanonicalPath());
					edit.commit();
				} catch (IOException e) {
					Log.e("console", Log.getStackTraceString(e));
				}
				// The dialog is dismissed before the listener runs, and ElementRegistry is reset
				// last, after the listener has been told of the new file.
				dismiss();
				if(this.listener != null) {
					this.listener.onFileSelected(this);
				}
				ElementRegistry.getInstance().resetAll();
        	}
        }
		else if(v.equals(this.refreshButton)) {
			// Rescans the files before notifyDataSetChanged so the adapter redraws from the
			// rescanned data.
			FileStore.getInstance().scanXmlFiles();
			this.fileAdapter.notifyDataSetChanged();
			if(this.listener != null) {
				this.listener.onRefresh(this);
			}
		}
		else if(v.equals(this.deleteButton)) {
			// Delete and confirm do nothing until an item was tapped; selectedFile is cleared
			// after delete.
			if(this.selectedFile != null) {
				FileStore.getInstance().deleteFile(this.selectedFile);
				this.selectedFile = null;
				FileStore.getInstance().scanXmlFiles();
				this.fileAdapter.notifyDataSetChanged();
				if(this.listener != null) {
					this.listener.onFileDeleted(this);
				}
			}
		}
    }

	@Override
    public void onItemClick(AdapterView parent, View v, int index, long id) {
		// Highlights the tapped row and marks it checked, then clears the background of every
		// other row the list currently shows.
		v.setBackgroundColor(this.getResources().getColor(ColorIds.selectedItem));
    	this.fileList.setItemChecked(index, true);
    	// Each adapter item is expected to be a File, and this is the only place selectedFile gets
    	// a non-null value.
    	this.selectedFile = (File)parent.getItemAtPosition(index);
		for (int i = 0; i < parent.getChildCount(); i++) {
			if (parent.getChildAt(i) != v)
				parent.getChildAt(i).setBackgroundColor(Color.TRANSPARENT);
		}
    }

}
