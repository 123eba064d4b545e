/*
 * Hosts the main screen and coordinates leaving the remote-control page. A back press, the exit
 * and save dialogs, and the password dialog all lead to the same teardown: clear the element
 * registry, stop and null DeviceDiscovery.localDevice, remove the page's child fragments, pop the
 * back stack, and restart the server list refresh. onCreate sets up the shared singletons. Once
 * write-storage permission is granted or answered, it builds the dialogs the exit paths rely on.
 * onStart warns when Wi-Fi is not connected, and showPagesFragment adds the remote page under the
 * tag "pages_fragment" that every exit path looks up.
 */
package lordaZa.project;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import androidx.core.content.ContextCompat;
import app.permission.PermissionCompat;

import app.remote.DeviceDiscovery;
import app.storage.FileStore;
import app.storage.SaveStore;
import app.storage.ServerListStore;
import app.storage.XmlIo;
import app.ui.dialog.ExitDialog;
import app.ui.dialog.NewFileDialog;
import app.ui.dialog.SaveExitDialog;

import download.DownloadThread;

import lordaZa.project.elements.BaseElement;
import lordaZa.project.elements.ElementRegistry;
import lordaZa.project.elements.ScrollingLabel;
import lordaZa.project.graphics.pagesScreen.RemoteControlFragment;

import images.ImageLoader;

import app.ui.pager.MainPagerAdapter;
import app.ui.pager.ServerListFragment;

import app.res.AnimIds;
import app.res.CommandIcon;
import app.res.LayoutIds;
import app.res.ViewIds;

import java.io.Closeable;
import java.io.IOException;
import java.util.ArrayList;

import utils.ThemeHelper;

/******************************************************************************************
 * Apre l'interfaccia principale dell'applicazione, effettua i controlli sui permessi e Etabilisce 
 *  l'uscita dall'interfaccia grafica Remota
 */
public class MainActivity extends FragmentActivity
implements ExitDialog.ExitListener,
SaveExitDialog.SaveExitListener,
NewFileDialog.NewFileListener{
    /**
     * Static application context for getAppContext; it is set by initDialogs and
     * onSaveInstanceState, so it stays null until one of them has run.
     */
    private static Context appContext; 
    /**
     * The three dialogs stay null until initDialogs runs, after the storage permission is granted
     * or answered, so the exit paths depend on initDialogs having run first.
     */
    private ExitDialog closeDialog;
    private SaveExitDialog saveExitDialog;
    private NewFileDialog saveNameDialog; 
	/******************************************************************************************
	 * recupero del contenxt dell'applicazione
	 */
    public static Context getAppContext() {
        // Returns null when neither initDialogs nor onSaveInstanceState has run yet in this
        // process.
        return MainActivity.appContext;
    }
	/******************************************************************************************
	 * Ripristina l'interfaccia principale dell'applicazione
	 */
    @Override
    public void onNameConfirmed() {
		
		// Svuota il registro degli elementi
		ElementRegistry.getInstance().clear();
		
		// Ferma e deregistra il device.
		try{
			// stop can throw; the exception is only logged so the rest of the teardown still runs
			// and the page still closes.
			DeviceDiscovery.localDevice.stop();                
		} catch (Exception e){
			Log.v("console", Log.getStackTraceString(e));
		} 

		// Cleared after stopping; BistateButton.onDraw checks this field for null and then skips
		// its placeholder.
		DeviceDiscovery.localDevice = null;
		
		// Looked up by the tag given in showPagesFragment; the cast and the calls below expect the
		// page to be attached.
		RemoteControlFragment fragment = (RemoteControlFragment)getSupportFragmentManager().findFragmentByTag("pages_fragment");
		
		fragment.removeFragments();		
		// Popping undoes the addToBackStack transaction made in showPagesFragment, after the
		// page's own child fragments were removed.
		getSupportFragmentManager().popBackStack();
		
		((ServerListFragment)MainPagerAdapter.getMiddleFragment()).startRefresh();
    }
	/******************************************************************************************
	 * Conferma il cambiamento del nome in SAVE ON EXIT
	 */
    @Override
    public void onSaveChoice(SaveExitDialog.SaveChoice choice) {    	
		// Any other choice leaves the remote page open and the registry untouched.
		if(choice == SaveExitDialog.SaveChoice.EXIT_WITHOUT_SAVE || choice == SaveExitDialog.SaveChoice.SAVE_AND_EXIT){
			// chiude tutti gli elementi ScrollingLabel
			ArrayList<BaseElement> elements = ElementRegistry.getInstance().getSortedElements();

			// ScrollingLabel elements are closed before the registry is cleared, through a cast to
			// Closeable; a close failure is printed and the loop goes on with the next element.
			for (BaseElement baseElement : elements) {
				if(baseElement instanceof ScrollingLabel){
					try {
						((Closeable) baseElement).close();	
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}

			if(choice == SaveExitDialog.SaveChoice.SAVE_AND_EXIT){
				//salva su file
				String filename = "";

				// The saved name is the current file's name without its last four characters, e.g.
				// "living.xml" becomes "living"; with no current file it stays empty and the user
				// is asked for a name.
				if(FileStore.getInstance().currentFile != null){
					filename = FileStore.getInstance().currentFile.getName();
					filename = filename.substring(0,filename.length()-4);
				}

				if (filename.length() > 0){
					// createFile returns a status code; only RESULT_FILE_EXISTS and
					// RESULT_NOT_WRITABLE stop the exit, and any other value is treated as
					// success.
					int result = FileStore.getInstance().createFile(filename);

					// A failed save keeps the remote screen open with its changes.
					if (result == FileStore.RESULT_FILE_EXISTS) {
						Toast.makeText(this, "File already exist, please change name.", Toast.LENGTH_LONG).show();
						return;
					} else if (result == FileStore.RESULT_NOT_WRITABLE) {
						Toast.makeText(this, "Error to write on memory (SD CARD)", Toast.LENGTH_LONG).show();
						return;
					} else {
						SharedPreferences perfs = getSharedPreferences("EASY_REMOTE_PREF", MODE_PRIVATE);
						// Stores the saved layout's path under the device's driver name, e.g.
						// FileStore.directory + "/living.xml", so each driver maps to one path;
						// this must run while localDevice is still set, before the teardown nulls
						// it.
						perfs.edit().putString(DeviceDiscovery.localDevice.getDriverName(), FileStore.directory+"/"+filename+".xml").commit();
						SaveStore.getInstance().addFile(filename);
					}

					// Svuota il registro degli elementi
					ElementRegistry.getInstance().clear();
				
					// Ferma e deregistra il device.
					try{
						DeviceDiscovery.localDevice.stop();                
					} catch (Exception e){
						Log.v("console", Log.getStackTraceString(e));
					} 

					DeviceDiscovery.localDevice = null;                
					
					RemoteControlFragment fragment = (RemoteControlFragment)getSupportFragmentManager().findFragmentByTag("pages_fragment");
					
					fragment.removeFragments();		
					getSupportFragmentManager().popBackStack();
					
					((ServerListFragment)MainPagerAdapter.getMiddleFragment()).startRefresh();
				}else{
					// With no file name the page stays open; the teardown is left to
					// onNameConfirmed, the listener method for this name dialog.
					saveNameDialog.show(getSupportFragmentManager(), "dialog");
				}
			} else {
				// Svuota il registro degli elementi
				ElementRegistry.getInstance().clear();
				
				// Ferma e deregistra il device.
				try{
					DeviceDiscovery.localDevice.stop();                
				} catch (Exception e){
					Log.v("console", Log.getStackTraceString(e));
				} 

				DeviceDiscovery.localDevice = null;
				
				RemoteControlFragment fragment = (RemoteControlFragment)getSupportFragmentManager().findFragmentByTag("pages_fragment");
				
				fragment.removeFragments();		
				getSupportFragmentManager().popBackStack();
				((ServerListFragment)MainPagerAdapter.getMiddleFragment()).startRefresh();
			}
		}
    }
	/******************************************************************************************
	 * Conferma l'uscita dall interfaccia grafica Remota
	 */
    @Override
    public void onExitChoice(ExitDialog.ExitChoice choice) {
    	// Same decisions as onSaveChoice, but the teardown is a single block reached only when no
    	// early return happens; other choices do nothing.
    	if(choice == ExitDialog.ExitChoice.EXIT_WITHOUT_SAVE || choice == ExitDialog.ExitChoice.SAVE_AND_EXIT){
    		// chiude tutti gli elementi ScrollingLabel
    		ArrayList<BaseElement> elements = ElementRegistry.getInstance().getSortedElements();
    		
    		for (BaseElement baseElement : elements) {
				if(baseElement instanceof ScrollingLabel){
					try {
						((Closeable) baseElement).close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}

    		// As in onSaveChoice, an empty filename asks for a name and the teardown waits for
    		// onNameConfirmed, and a failed save keeps the remote screen open.
    		if(choice == ExitDialog.ExitChoice.SAVE_AND_EXIT){
    			//salva su file
				String filename = "";

				if(FileStore.getInstance().currentFile != null){
					filename = FileStore.getInstance().currentFile.getName();
					filename = filename.substring(0,filename.length()-4);
				}

				if (filename.length() > 0){
					int result = FileStore.getInstance().createFile(filename);

					if (result == FileStore.RESULT_FILE_EXISTS) {
						Toast.makeText(this, "File already exist, please change name.", Toast.LENGTH_LONG).show();
						return;
					} else if (result == FileStore.RESULT_NOT_WRITABLE) {
						Toast.makeText(this, "Error to write on memory (SD CARD)", Toast.LENGTH_LONG).show();
						return;
					} else {
						SharedPreferences perfs = getSharedPreferences("EASY_REMOTE_PREF", MODE_PRIVATE);
						// Runs before localDevice is set to null further down, since the
						// preference key is read from it.
						perfs.edit().putString(DeviceDiscovery.localDevice.getDriverName(), FileStore.directory+"/"+filename+".xml").commit();
						SaveStore.getInstance().addFile(filename);
					}
				}else{
					saveNameDialog.show(getSupportFragmentManager(), "dialog");
					return;
				}
    		}
    		
    		// Svuota il registro degli elementi
    		ElementRegistry.getInstance().clear();
    		
    		// Ferma e deregistra il device.
    		try{
    			DeviceDiscovery.localDevice.stop();                
    		} catch (Exception e){
    			Log.v("console", Log.getStackTraceString(e));
    		} 

    		DeviceDiscovery.localDevice = null;                
    		// The same tag lookup as the other exit paths; removing the children before popping
    		// keeps the order used elsewhere.
    		RemoteControlFragment fragment = (RemoteControlFragment)getSupportFragmentManager().findFragmentByTag("pages_fragment");
    		fragment.removeFragments();		
    		getSupportFragmentManager().popBackStack();

    		((ServerListFragment)MainPagerAdapter.getMiddleFragment()).startRefresh();
		}
    }
	/******************************************************************************************
	 * 	Controlla se è presente la password di uscita e chiede di uscire o salvare
	 */
    @Override
    public void onBackPressed() {
    	// Back runs the exit logic only while the remote page is attached and visible; otherwise
    	// the default behaviour applies.
    	RemoteControlFragment fragment = (RemoteControlFragment)getSupportFragmentManager().findFragmentByTag("pages_fragment");

    	if (fragment != null && fragment.isVisible()){
    		// Back does nothing while the fragment is not ready: paused, or its opening animation running.
    		if(!fragment.isReady()){
    			return;
    		}
    		
    		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
    		// The password switch is read from the default preferences under a string-resource key
    		// and is false when the key is absent.
    		boolean usePassword = sharedPref.getBoolean(getResources().getString(CommandIcon.usePasswordKey), false);

    		if(!usePassword){
    			// An editable device with pending changes goes through the save dialog, whose
    			// answer arrives in onSaveChoice; a non-editable device, or one with no pending
    			// changes, is torn down at once.
    			if(DeviceDiscovery.localDevice.isEditable()){
    				if(ElementRegistry.getInstance().hasPendingChanges()){
    					saveExitDialog.show(getSupportFragmentManager(),"dialog");
    				}else{
    					// Svuota il registro degli elementi
    					ElementRegistry.getInstance().clear();
    					
    					// Ferma e deregistra il device.
    					try{
    						DeviceDiscovery.localDevice.stop();             
    					} catch (Exception e){
    						Log.v("console", Log.getStackTraceString(e));
    					} 

    					DeviceDiscovery.localDevice = null;                

    					fragment.removeFragments();
    					getSupportFragmentManager().popBackStack();

    					((ServerListFragment)MainPagerAdapter.getMiddleFragment()).startRefresh();
    				}
    			}else {
    				// Svuota il registro degli elementi
    				ElementRegistry.getInstance().clear();
    				
    				// Ferma e deregistra il device.
    				try{
    					DeviceDiscovery.localDevice.stop();
    				} catch (Exception e){
    					Log.v("console", Log.getStackTraceString(e));
    				} 

    				DeviceDiscovery.localDevice = null;

    				fragment.removeFragments();
    				getSupportFragmentManager().popBackStack();

    				((ServerListFragment)MainPagerAdapter.getMiddleFragment()).startRefresh();
    			}
    		}else{
    			//passworddialog
    			new PasswordDialog().show(getSupportFragmentManager(), "");
    		}
    		
    		// Without this return the default back handling would also run for the page.
    		return;
    	}

    	super.onBackPressed();
    }
	/******************************************************************************************
	 * Dialog per inserire la password di uscita 
	 * 	
	 */
    public static class PasswordDialog extends DialogFragment {

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
        	
            // Builds an AlertDialog around the inflated password layout; the positive listener
            // keeps a reference to that view to read the typed text when pressed.
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            View view = View.inflate(getActivity(), LayoutIds.passwordLayout, null);

            builder.setView(view)
            .setMessage(CommandIcon.passwordMessage)
            .setPositiveButton(CommandIcon.passwordConfirm, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    EditText input = view.findViewById(ViewIds.passwordInput);
                    SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getActivity());
                    String password = sharedPref.getString(getResources().getString(CommandIcon.passwordKey), "");
                    // A missing password preference defaults to "", so an empty input matches it.
                    // Like the other exit paths, this one closes the scrolling labels, clears the
                    // registry and refreshes the pager.
                    if(password.equals(input.getText().toString())){
                        // chiude tutti gli elementi ScrollingLabel
                        ArrayList<BaseElement> elements = ElementRegistry.getInstance().getSortedElements();

                        for (BaseElement baseElement : elements) {
                            if(baseElement instanceof ScrollingLabel){
                                try {
                                    ((Closeable) baseElement).close();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                        }

                        // Svuota il registro degli elementi
                        ElementRegistry.getInstance().clear();

                        // Ferma e deregistra il device.
                        try{
                            DeviceDiscovery.localDevice.stop();
                        } catch (Exception e){
                            Log.v("console", Log.getStackTraceString(e));
                        }

                        DeviceDiscovery.localDevice = null;  

                        // Looked up through the hosting activity; if the page is already gone its
                        // children are not removed, but popBackStack still runs.
                        Fragment fragment = getActivity().getSupportFragmentManager().findFragmentByTag("pages_fragment");
                        
                        if(fragment != null){
                            ((RemoteControlFragment)fragment).removeFragments();	
                        }
                        
                        getActivity().getSupportFragmentManager().popBackStack();

                        ((ServerListFragment)MainPagerAdapter.getMiddleFragment()).startRefresh();
                    }
                }
            }
            ).setNegativeButton(CommandIcon.passwordCancel, new DialogInterface.OnClickListener() {

                // Cancel does nothing more here, since an AlertDialog button dismisses the dialog
                // by itself.
                @Override
                public void onClick(DialogInterface dialog, int which) {

                }
            });

            return builder.create();
        }
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
      //Inizializzazione dei singleton
		ImageLoader.init();
		// Every singleton is set up before the layout is inflated; LordaZaApplication.onTerminate
		// releases the same set except ServerListStore.
		ElementRegistry.init(this);
		ThemeHelper.init(this);
		FileStore.init();
		XmlIo.create();
		ServerListStore.init(this);
		DownloadThread.startInstance();
		
        setContentView(LayoutIds.mainLayout);
        
               
        /*
         * Requesting external storage permission.
         */
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            // Request code 0 is matched in onRequestPermissionsResult; the dialogs are only
            // created once the answer arrives.
            PermissionCompat.requestPermissions(this, new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, 0);
        } else {
            // Permission already granted: the dialogs are built right away instead of after the
            // permission answer.
            initDialogs();
        }
    }

    @Override
    protected void onDestroy(){
    	// Ends the app's own process, so static state such as DeviceDiscovery.localDevice and
    	// appContext starts fresh at the next launch.
    	android.os.Process.killProcess(android.os.Process.myPid());
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Other request codes are ignored, leaving the dialogs unbuilt.
        switch (requestCode) {
            case 0 : {
                // The exit paths need the dialogs whatever the answer.
                initDialogs();
                return;
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
    	super.onSaveInstanceState(outState);
    	
    	// Adds a flag only when nothing else was saved, so the bundle handed back on recreation is
    	// never empty.
    	if (outState.isEmpty()){
    		outState.putBoolean("bug:fix", true);
    	}
    	// Refreshing appContext here also makes getAppContext usable when initDialogs has not run
    	// yet.
    	appContext = getApplicationContext();
    }

    @Override
    protected void onStart() {
        super.onStart();
        
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        // getNetworkInfo with TYPE_WIFI returns null on devices without Wi-Fi, which counts as not
        // connected.
        NetworkInfo wifiInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        boolean wifi = wifiInfo != null && wifiInfo.isConnected();
        
        // The dialog is shown on every onStart while Wi-Fi stays disconnected; both buttons end
        // with the dialog closed.
        if (!wifi) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);

            builder.setTitle("Wifi");
            builder.setMessage(CommandIcon.wifiMessage);
            builder.setNegativeButton(CommandIcon.wifiCancel, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();                  
                }
            });
            builder.setPositiveButton(CommandIcon.wifiSettings, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Opens the system Wi-Fi picker by its action string.
                    startActivity(new Intent("android.net.wifi.PICK_WIFI_NETWORK"));
                }
            });

            builder.create().show();
        }
    }
	/******************************************************************************************
	 * 	inzializza l' interfaccia
	 */
    public void initDialogs() {        
        // Called from onCreate when permission is already granted, otherwise from
        // onRequestPermissionsResult; a second call replaces all three dialogs with new instances.
        closeDialog = new ExitDialog();
        saveExitDialog = new SaveExitDialog();
        saveNameDialog = new NewFileDialog();        
        appContext = getApplicationContext();
    }
	/******************************************************************************************
	 * 	Visualizza la grata grafica 
	 */
    public void showPagesFragment() {
        // An attached page is reused, so this method never adds a second fragment under the same
        // tag.
        Fragment fragment = getSupportFragmentManager().findFragmentByTag("pages_fragment"); 
        
        if (fragment == null) {
            fragment = new RemoteControlFragment();
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();         
            // The same enter and exit animations serve both adding the page and popping it off the
            // back stack.
            ft.setCustomAnimations(AnimIds.enter, AnimIds.exit, AnimIds.enter, AnimIds.exit);
            ft.add(ViewIds.container, fragment, "pages_fragment");
            // This back-stack entry is what popBackStack in the exit paths removes.
            ft.addToBackStack("pages_fragment");
            ft.commit();
        }
    }
}
