/*
 * Runs the remote-control screen: a paging scroller of element pages, a dot indicator kept in step
 * with it, a status bar fragment and, for a connected device, an element palette fragment. Once
 * set as the device's renderer, it receives protocol messages as maps, builds element views from
 * their TYPE, records them in ElementRegistry and attaches them to pages on the UI thread,
 * creating pages on demand. A progress dialog sized by onObjectCount advances per added element
 * and is dismissed by onDone, a successful download or a DismissProgressEvent. EventBus events
 * drive the reconnect dialog, the secret prompt and leaving the screen after a failed reconnect.
 * ready turns true only after the entry animation has ended, and is cleared on pause and detach.
 */
package lordaZa.project.graphics.pagesScreen;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import app.editor.ElementPaletteFragment;
import app.editor.ImageLayout;
import app.network.ActionListener;
import app.network.BaseDriver;
import app.network.RemoteServerClient;
import app.network.StickRemote;
import app.remote.DeviceDiscovery;
import app.remote.ProtocolKeyword;
import app.remote.RemoteCommand;
import app.storage.FileStore;
import app.storage.SaveStore;
import app.ui.dialog.FileBrowserDialog;
import app.ui.dialog.SecretDialog;
import images.ImageLoader;

import lordaZa.project.elements.BaseElement;
import lordaZa.project.elements.BistateButton;
import lordaZa.project.elements.CircularSlider;
import lordaZa.project.elements.ColorPicker;
import lordaZa.project.elements.ElementRegistry;
import lordaZa.project.elements.KnobView;
import lordaZa.project.elements.PanTiltElement;
import lordaZa.project.elements.PanelElement;
import lordaZa.project.elements.ScrollingLabel;
import lordaZa.project.elements.SliderWidget;
import lordaZa.project.tools.HorizontalScrollViewCustom;

import app.res.CommandIcon;
import app.res.DrawableIds;
import app.res.LayoutIds;
import app.res.ViewIds;

import app.result.ErrorResult;
import app.result.BoolValue;
import events.DismissProgressEvent;
import app.result.BoolFlag;
import events.SecretRefusedEvent;

import download.DownloadThread;
import download.ThreadListener;

import app.util.ColorUtils;
import app.pages.PageScrollListener;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

public class RemoteControlFragment extends Fragment implements PagesActionListener, PageSelectionListener, PageScrollListener, ActionListener, ThreadListener
{

    public HorizontalScrollViewCustom pageScroller;
    private PageIndicator pageIndicator;

    /**
     * Static, so getStatusBar() reaches it from anywhere and it outlives this instance; several
     * callbacks check it before touching the indicator.
     */
    private static PagesControlsFragment statusBar;
    private ElementPaletteFragment displayTools;
    private ProgressDialog progressDialog;
    private ProgressDialog reconnectDialog;
    private SecretDialog secretDialog;

    /**
     * True only from the end of the entry animation, or a later resume after it, until the next
     * pause or detach.
     */
    private boolean ready = false;
    /**
     * Remembers that the entry animation has finished, so onResume can restore ready; only
     * onDetach clears it.
     */
    private boolean animationEnded = false;
    /**
     * Lets a show cancel the fade that an earlier hide queued in setIndicatorVisible.
     */
    private boolean indicatorShown = false;


    /**
     * Counts elements added since the last onRefresh or reloadPages and drives the progress
     * dialog's position.
     */
    private int progress = 0;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
    	
        super.onCreate(savedInstanceState);
        progressDialog = new ProgressDialog(getContext());

        // Reusing the fragment already registered under this tag avoids making a second status bar
        // when the activity holds one.
        statusBar = (PagesControlsFragment) getActivity().getSupportFragmentManager().findFragmentByTag("StatusBar");
        if(statusBar == null)
        {
        	
            statusBar = new PagesControlsFragment();
            
        }
        // A status bar restored by tag, e.g. after rotation, also reports its page actions here.
        statusBar.setPagesListener(this);
        
        // Paired with the unregister in onDestroy; the sticky subscribers below get the latest
        // posted event of their type as soon as this runs.
        EventBus.getDefault().register(this);
        
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup root, Bundle savedInstanceState)
    {
    	
        final GradientDrawable backDraw = (GradientDrawable) getResources().getDrawable(DrawableIds.BACKGROUND);
        View rootView = inflater.inflate(LayoutIds.REMOTE_SCREEN, root, false);
        // setBackground needs API 16, but this check sends API 16 itself down the older path as
        // well.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN)
        {
        	
             rootView.setBackground(backDraw);
             
        }
        else
        {
        	
             rootView.setBackgroundDrawable(backDraw);
             
        }
        
        // A null device skips the title, the palette, the renderer link and the saved-data load
        // below.
        BaseDriver device = DeviceDiscovery.localDevice;

        if(device != null)
        {
        	
            ((TextView) rootView.findViewById(ViewIds.TITLE_TEXT)).setText(device.getLabel());
            
        }

        pageIndicator = rootView.findViewById(ViewIds.PAGE_INDICATOR);
        // Taps on a dot come back through onPageSelected, which scrolls the pager to that page.
        pageIndicator.setListener(this);

        //Configura el desplazador de páginas.
        pageScroller = rootView.findViewById(ViewIds.PAGER);
        pageScroller.setPagingEnabled(true);
        pageScroller.setVerticalScrollBarEnabled(false);
        pageScroller.setHorizontalScrollBarEnabled(false);
        // Page events from the pager are reported to this fragment's listener callbacks.
        pageScroller.setListener(this);
        pageScroller.setOverScrollMode(View.OVER_SCROLL_NEVER);

        // The status bar goes in with replace under its tag, so recreating the view swaps it into
        // the new container rather than stacking another copy.
        LinearLayout statusBarLayout = rootView.findViewById(ViewIds.STATUS_BAR);

        /*Añade la barra de estado*/
        getActivity().getSupportFragmentManager().beginTransaction().replace(statusBarLayout.getId(), statusBar, "StatusBar").commit();

        /*Añade el panel de herramientas si el dispositivo lo admite*/
        final LinearLayout displayToolsLayout = rootView.findViewById(ViewIds.DISPLAY_TOOLS);
        if(device != null)
        {
            // The palette is offered only while the device is connected; a fragment already in the
            // manager under its tag is reused and not added twice.
            if(device.isConnected())
            {
            	
                displayTools = null;
                displayTools = (ElementPaletteFragment) getActivity().getSupportFragmentManager().findFragmentByTag("DisplayTools");
                if (displayTools == null)
                {
                    displayTools = new ElementPaletteFragment();
                }

                // A palette restored by tag, e.g. after rotation, is added already.
                if (!displayTools.isAdded())
                getActivity().getSupportFragmentManager().beginTransaction().add(displayToolsLayout.getId(), displayTools, "DisplayTools").commit();
            }
            // From here the device's getRenderer() returns this fragment, which onCreateAnimation
            // uses to clear the screen before an automatic load.
            device.setRenderer(this);
        }

        // The skip-panel preference wins over show-panel, and both act 500 ms later. Skip-panel
        // also hides the palette if one exists and disables the status bar controls. With neither
        // set, the panel toggle is left to the auto-load path in onCreateAnimation.
        if(PreferenceManager.getDefaultSharedPreferences(getActivity()).getBoolean(this.getResources().getString(CommandIcon.SKIP_PANEL_PREF), false))
        {
            new Handler().postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    statusBar.togglePanel();
                    if (getDisplayTools() != null) getDisplayTools().hidePalette(false);
                    statusBar.setControlsEnabled(false);
                }
            }, 500);
        }
        else if(PreferenceManager.getDefaultSharedPreferences(getActivity()).getBoolean(this.getResources().getString(CommandIcon.SHOW_PANEL_PREF), false))
        {
            new Handler().postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    statusBar.togglePanel();
                }
            }, 500);
        }

        // Saved data is keyed by the device's canonical class name.
        if(device != null) SaveStore.getInstance().load(DeviceDiscovery.localDevice.getClass().getCanonicalName());

        return rootView;
        
    }

    @Override
    public void onDestroy()
    {
    	
        super.onDestroy();

        // Stops EventBus delivery and, on the next line, detaches this screen from the download
        // thread; these undo the registrations made in onCreate and onResume.
        EventBus.getDefault().unregister(this);
        // The download thread no longer reports to this screen once it is gone.
        DownloadThread.getInstance().addListener(null);
        
    }

    @Override
    public void onDetach()
    {
    	
        super.onDetach();
        Log.v("debug", "detach");

        // A reattached fragment must see a new entry animation before it counts as ready again.
        ready = false;
        animationEnded = false;
        
    }

    @Override
    public void onPause()
    {

        super.onPause();
        // Cleared on every pause; onResume sets it back only when the entry animation has already
        // ended.
        ready = false;
        
    }

    @Override
    public void onResume()
    {
    	
        super.onResume();
        
        if (getView() != null)
        {
        	
            getView().setFocusableInTouchMode(true);
                               
        }
        
        // Re-registers as the download listener on each resume, and restarts the shared download
        // thread if it has stopped.
        DownloadThread.getInstance().addListener(RemoteControlFragment.this);
        if(!DownloadThread.getInstance().isAlive())
        {
        	
        	DownloadThread.startInstance();
        	
        }

        // Every registered element gets its page recreated if missing and is invalidated so it
        // redraws; the loop does not re-add element views to the pages.
        ArrayList<BaseElement> elements = ElementRegistry.getInstance().getSortedElements();
        /*Añade los elementos existentes desde el registro*/
        for (BaseElement e : elements)
        {
        	
            if (pageScroller.getPageAt(e.getIdPage()) == null)
            {
            	
                pageScroller.getOrCreatePage(e.getIdPage());
                
            }
            
            e.invalidate();
            
        }

        if (animationEnded == true)
        {
        	
            ready = true;
            
        }

    }

    @Override
    public void onSaveInstanceState(Bundle saveState)
    {
    	
        super.onSaveInstanceState(saveState);
        // A placeholder entry is written only when nothing else was saved, so the saved bundle is
        // never empty.
        if (saveState.isEmpty()) saveState.putBoolean("bug:fix", true);
        
    }

    @Override
    public void onStart()
    {
    	
        super.onStart();
        
    }

    /**
     * Clears the palette's contents, then removes the palette and the status bar in two separate
     * transactions, skipping either one whose field is null.
     */
    public void removeFragments()
    {
    	
        if (displayTools != null)
        {
        	
            displayTools.clearPalette();
            getActivity().getSupportFragmentManager().beginTransaction().remove(displayTools).commit();
            
        }
        
        if (statusBar != null)
        {
        	
            getActivity().getSupportFragmentManager().beginTransaction().remove(statusBar).commit();
            
        }
        
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
    	
        super.onViewCreated(view, savedInstanceState);
        // Half a second after the view exists, a known but disconnected device triggers
        // reloadPages, which clears everything and releases the device.
        new Handler().postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                if (DeviceDiscovery.localDevice != null && !DeviceDiscovery.localDevice.isConnected())
                {
                	
                    reloadPages();
                    
                }
                
            }
        }, 500);

        // Built once here, shown on a TIMEOUT ErrorResult and dismissed when a BoolValue result
        // arrives.
        reconnectDialog = new ProgressDialog(getContext());
        reconnectDialog.setTitle("Reconnecting");
        reconnectDialog.setMessage("Please wait...");
        reconnectDialog.setIndeterminate(true);
        reconnectDialog.setCancelable(true);

        // Only a StickRemote gets a secret dialog. Its keep-alive is started here, and the
        // progress dialog stays up until onDone, a successful download or a DismissProgressEvent
        // dismisses it.
        if (DeviceDiscovery.localDevice instanceof StickRemote)
        {
        	
            secretDialog = SecretDialog.newInstance((StickRemote) DeviceDiscovery.localDevice);
            
        	((StickRemote) DeviceDiscovery.localDevice).keepAlive();
        	
            progressDialog.show();

        }

    }

    private void showLoadFileDialog()
    {
    	
        // getClass() == matches RemoteServerClient exactly, not its subclasses, and for it no file
        // dialog is shown.
        if (DeviceDiscovery.localDevice != null && DeviceDiscovery.localDevice.getClass() == RemoteServerClient.class) return;
        // The dialog appears only if the save store lists at least one file; choices made in it go
        // to the status bar as its listener.
        if(SaveStore.getInstance().listFiles().size() > 0)
        {
        	
        	FileStore.getInstance().scanXmlFiles();
        	
            FileBrowserDialog fileDialog = new FileBrowserDialog();

            fileDialog.setListener(statusBar);
            fileDialog.show(getParentFragmentManager(), "Load file");
            
        }

    }

    /**
     * Looks the palette up by tag rather than using the field, so it returns null whenever no
     * palette fragment is in the manager, as for a disconnected device.
     */
    ElementPaletteFragment getDisplayTools()
    {
    	
        return (ElementPaletteFragment) getActivity().getSupportFragmentManager().findFragmentByTag("DisplayTools");
        
    }

    /**
    *Añade un elemento a partir de los datos recibidos.
     *
    */
    @Override
    public void onAddElement(final HashMap data)
    {
    	
        final int id, pageNumber;
        // ID and PAGE must both be present as decimal strings. A missing one drops the message
        // silently, and a non-numeric one makes parseInt throw NumberFormatException.
        if(data.get(RemoteCommand.fromKeyword(ProtocolKeyword.ID)) != null)
        {
        	
            id = Integer.parseInt((String) data.get(RemoteCommand.fromKeyword(ProtocolKeyword.ID)));
            
        }
        else
        {
        	
            return;
            
        }

        if(data.get(RemoteCommand.fromKeyword(ProtocolKeyword.PAGE)) != null)
        {
        	
            pageNumber = Integer.parseInt((String) data.get(RemoteCommand.fromKeyword(ProtocolKeyword.PAGE)));
            
        }
        else
        {
        	
            return;
            
        }

        // Grows the dot count until it reaches pageNumber: with 1 dot and page 3, two dots are
        // added and the count ends at 3. This runs before the TYPE check, so a message without a
        // type still adds dots.
        while(pageNumber > pageIndicator.getPageCount())
        {
        	
            pageIndicator.addPage();

        }

        if(data.get(RemoteCommand.fromKeyword(ProtocolKeyword.TYPE)) == null) return;

        // An element already registered under the same id and page is left untouched, so repeated
        // add messages do not duplicate it.
        BaseElement element = ElementRegistry.getInstance().findElement(id, pageNumber);
        if (element != null) return;

        final Activity act = getActivity();
        if(act != null)
        {
        	
            BaseElement e;
            e = null;
            // The TYPE string is compared with each protocol keyword in turn; an unmatched type
            // leaves e null, and the page attach below then skips it.
            if(data.get(RemoteCommand.fromKeyword(ProtocolKeyword.TYPE)).equals(RemoteCommand.fromKeyword(ProtocolKeyword.GROUP)))
            {
            	
                e = new PanelElement(act);
                ((PanelElement) e).setLayer(data);
                
            }
            
            else if(data.get(RemoteCommand.fromKeyword(ProtocolKeyword.TYPE)).equals(RemoteCommand.fromKeyword(ProtocolKeyword.BUTTON)))
            {
            	
                e = new BistateButton(act);
                ((BistateButton) e).setLayer(data);
                
            }
            else if(data.get(RemoteCommand.fromKeyword(ProtocolKeyword.TYPE)).equals(RemoteCommand.fromKeyword(ProtocolKeyword.SLIDER)))
            {
                e = new SliderWidget(act);
                ((SliderWidget) e).setLayer(data);
                
            }
            
            else if(data.get(RemoteCommand.fromKeyword(ProtocolKeyword.TYPE)).equals(RemoteCommand.fromKeyword(ProtocolKeyword.DIAL)))
            {
            	
                e = new CircularSlider(act);
                ((CircularSlider) e).setLayer(data);
                
            }
            
            else if(data.get(RemoteCommand.fromKeyword(ProtocolKeyword.TYPE)).equals(RemoteCommand.fromKeyword(ProtocolKeyword.LABEL)))
            {
            	
                e = new ScrollingLabel(act);
                ((ScrollingLabel) e).setLayer(data);
                
            }
            
            else if(data.get(RemoteCommand.fromKeyword(ProtocolKeyword.TYPE)).equals(RemoteCommand.fromKeyword(ProtocolKeyword.PAN_TILT)))
            {
            	
                e = new PanTiltElement(act);
                ((PanTiltElement) e).setLayer(data);
                
            }
            
            else if(data.get(RemoteCommand.fromKeyword(ProtocolKeyword.TYPE)).equals(RemoteCommand.fromKeyword(ProtocolKeyword.COLOR_WHEEL)))
            {
            	
                e = new ColorPicker(act);
                ((ColorPicker) e).setLayer(data);
                
            }
            
            else if(data.get(RemoteCommand.fromKeyword(ProtocolKeyword.TYPE)).equals(RemoteCommand.fromKeyword(ProtocolKeyword.INCREMENT_WHEEL)))
            {
            	
                e = new KnobView(act);
                ((KnobView) e).setLayer(data);
                
            }

            ElementRegistry.getInstance().addElement(e);

            // Steps once for every message that gets this far, matched type or not, toward the
            // maximum set by onObjectCount.
            progress++;
            progressDialog.setProgress(progress);

            final BaseElement finalE = e;
            // The page lookup and the attach run on the UI thread; runOnUiThread runs them at once
            // if the caller is already there, otherwise queues them.
            act.runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                	
                    ViewGroup pagePanel = pageScroller.getPageAt(pageNumber);
                    if (pagePanel == null)
                    {
                    	
                        pagePanel = pageScroller.getOrCreatePage(pageNumber);
                        
                    }
                    
                    if(finalE != null)
                    {
                    	
                        pagePanel.addView(finalE);
                        
                    }
                    
                }
                
            });
            
        }
        
    }

    @Override
    public void onPageAdded(final int page)
    {

        // Shows the indicator, queues the dot and the scroll on the UI thread, then at once
        // schedules the fade, so the dots fade again about a second later unless another show
        // comes in between.
        setIndicatorVisible(true);

        getActivity().runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {

                // The dot is added only when a status bar exists; the pager scroll happens either
                // way.
                if(RemoteControlFragment.getStatusBar() != null)
                {

                    pageIndicator.addPage();
                    pageIndicator.setPageSelected(page);

                }

                pageScroller.setPage(page);

            }

        });

        setIndicatorVisible(false);

    }

    @Override
    public void onAddPage(HashMap data)
    {
    	
        // There is no presence check here, so the message must carry PAGE.
        int pageNumber = Integer.valueOf((String) data.get(RemoteCommand.fromKeyword(ProtocolKeyword.PAGE)));
        pageScroller.getOrCreatePage(pageNumber);
        
    }

    @Override
    public void onRemoveElement(HashMap data)
    {
    	
        int id, pageNumber;

        if(data.get(RemoteCommand.fromKeyword(ProtocolKeyword.ID)) != null)
        {
        	
            id = Integer.parseInt((String)data.get(RemoteCommand.fromKeyword(ProtocolKeyword.ID)));
            
        }
        else
        {
        	
            return;
        }
        

        if(data.get(RemoteCommand.fromKeyword(ProtocolKeyword.PAGE)) != null)
        {
        	
            pageNumber = Integer.parseInt((String)data.get(RemoteCommand.fromKeyword(ProtocolKeyword.PAGE)));
            
        }
        else
        {
        	
            return;
            
        }
        
        // Both lookups happen now; the registry entry goes at once, but the view leaves its page
        // later on the UI thread.
        final BaseElement element = ElementRegistry.getInstance().findElement(id, pageNumber);
        final ImageLayout layout = pageScroller.getPageAt(pageNumber);
        // Leaves the registry too, so a later add with the same id and page makes it again.
        if (element != null) ElementRegistry.getInstance().removeElement(element);

        getActivity().runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
            	
                if (layout != null && element != null) layout.removeView(element);
                
            }
            
        });
        
    }

    @Override
    public void onRemovePage(HashMap data)
    {
    	
        int pageNumber = Integer.valueOf((String) data.get(RemoteCommand.fromKeyword(ProtocolKeyword.PAGE)));
        // Only the pager loses the page; the indicator keeps its dot count here.
        pageScroller.removePage(pageNumber);
        
    }

    @Override
    public void onSetPageLayer(HashMap data)
    {
    	
        final HashMap layerElementData = data;
        final int pageNumber;
        
        if(data.get(RemoteCommand.fromKeyword(ProtocolKeyword.PAGE)) == null)
        {
        	
            return;
            
        }
        else
        {
        	
            pageNumber = Integer.valueOf((String) data.get(RemoteCommand.fromKeyword(ProtocolKeyword.PAGE)));
            
        }

        getActivity().runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                ImageLayout layout;
                // Creates the page on demand, so a background message can arrive before any
                // element of that page.
                if (pageScroller.getPageAt(pageNumber) == null)
                {
                	
                    layout = pageScroller.getOrCreatePage(pageNumber);
                    
                }
                else
                {
                	
                    layout = pageScroller.getPageAt(pageNumber);
                    
                }

                // Colour and picture are applied independently; when both are present, the picture
                // load starts after the colour is set. A malformed picture URL is only logged,
                // leaving the colour in place.
                if(layerElementData.get(RemoteCommand.fromKeyword(ProtocolKeyword.BKGD_COLOR)) != null)
                {
                	
                    layout.setBackgroundColor(ColorUtils.parseColor((String)layerElementData.get(RemoteCommand.fromKeyword(ProtocolKeyword.BKGD_COLOR))));
                    
                }
                if(layerElementData.get(RemoteCommand.fromKeyword(ProtocolKeyword.BKGD_PICTURE)) != null)
                {
                	
                    String imgUrl = (String) layerElementData.get(RemoteCommand.fromKeyword(ProtocolKeyword.BKGD_PICTURE));

                    URL url = null;
                    try
                    {
                    	
                        url = new URL(imgUrl);
                        ImageLoader.getInstance().load(url, layout);
                        
                    }
                    catch (MalformedURLException e)
                    {

                        e.printStackTrace();
                        
                    }
                    
                }
                
            }
            
        });

    }

    @Override
    public void onSetLayer(HashMap data)
    {
    	
        final HashMap layerElementData;
        int id, pageNumber;

        if(data.get(RemoteCommand.fromKeyword(ProtocolKeyword.ID)) != null)
        {
        	
            id = Integer.parseInt((String)data.get(RemoteCommand.fromKeyword(ProtocolKeyword.ID)));
            
        }
        else
        {
        	
            return;
            
        }

        if(data.get(RemoteCommand.fromKeyword(ProtocolKeyword.PAGE)) != null)
        {
        	
            pageNumber = Integer.parseInt((String)data.get(RemoteCommand.fromKeyword(ProtocolKeyword.PAGE)));
            
        }
        else
        {
        	
            return;
            
        }

        layerElementData = data;

        final BaseElement element = ElementRegistry.getInstance().findElement(id, pageNumber);
        // Updates only an element already in the registry; an unknown id and page pair is ignored.
        if (element == null) return;

        getActivity().runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
            	
                element.setLayer(layerElementData);
                
            }
            
        });
        
    }

    /**
    *Marca la página actual en el indicador.
    *
    */
    @Override
    public void onCurrentPageChanged(int page)
    {

        // Keeps the highlighted dot in step with the page the pager reports.
        if(RemoteControlFragment.getStatusBar() != null) pageIndicator.setPageSelected(page);

    }

    /**
    *Desplazamiento a una página en particular.
    *
    */
    @Override
    public void onPageSelected(int page)
    {
    	
        // Scrolls the pager to the dot that was tapped.
        pageScroller.setPage(page);

    }

    /**
    *Borrar pantalla.
    *
    */
    @Override
    public void onClearScreen(HashMap data)
    {
    	
        // data is not read, so callers such as onCreateAnimation pass null. Pages, registry and
        // dots are cleared on the caller's thread.
        pageScroller.clearPages();
        
        ElementRegistry.getInstance().clear();

        if(RemoteControlFragment.getStatusBar() != null) pageIndicator.clearPages();
        
    }

    public boolean isReady()
    {
    	
        return ready;
        
    }

    @Override
    public void onIdle()
    {
    	
    }

    @Override
    public void onDownloadResult(boolean success, String fileName)
    {
    	
        // A failed download leaves the progress dialog open. On success, the fixed temporary file
        // under FileStore.directory is loaded on the UI thread and the dialog is dismissed.
        if(success)
        {

            getActivity().runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    FileStore.getInstance().loadFile(new File(FileStore.directory , "/save/tmp-downloaded-file-auto.xml"));
                }

            });

            progressDialog.dismiss();

        }
    }

    @Override
    public void onAddPageRequested()
    {

    	reloadPages();
        
    }

    private void reloadPages()
    {

        // The counter is reset on the calling thread; the clearing runs on a new background thread
        // and ends with the device release.
        progress = 0;
        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                ImageLoader.clear();
                pageScroller.clearPages();
                ElementRegistry.getInstance().clear();
                // Dots are cleared only if both the status bar and the indicator exist.
                if(RemoteControlFragment.getStatusBar() != null && pageIndicator != null) pageIndicator.clearPages();
                if(DeviceDiscovery.localDevice != null) DeviceDiscovery.localDevice.release();
            }
        }).start();

    }

    /**
    *Fin de la carga.
    *
    */
    @Override
    public void onDone(HashMap data)
    {

        progressDialog.dismiss();

    }

    @Override
    public void onRefresh(HashMap data)
    {

        // Works like reloadPages, but on the UI thread and with the progress dialog shown again at
        // zero; it needs a non-null localDevice.
        progress = 0;
        getActivity().runOnUiThread(new Runnable()
        {

            @Override
            public void run()
            {

                progressDialog.setProgress(0);
                progressDialog.show();
                pageScroller.clearPages();
                ElementRegistry.getInstance().clear();

                if(RemoteControlFragment.getStatusBar() != null) pageIndicator.clearPages();

                DeviceDiscovery.localDevice.release();
            }
        });

    }

    /**
    *Quita una página del indicador y se desplaza a la página indicada.
    *
    */
    @Override
    public void scrollToPage(final int page)
    {
    	
        getActivity().runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
            	
                if(RemoteControlFragment.getStatusBar() != null)
                {
                	
                    // The indicator loses one dot and highlights the target page, independently of
                    // the pager's own page list.
                    pageIndicator.removePage();
                    pageIndicator.setPageSelected(page);

                }

                // Scrolls to page times the pager's measured width: page 2 on a 1080-pixel pager
                // ends at x 2160.
                pageScroller.smoothScrollTo(page * pageScroller.getMeasuredWidth(), 0);
                pageScroller.postInvalidate();
                
            }
            
        });
        
    }

    /**
    *Fija el número total de elementos de la barra de progreso.
    *
    */
    @Override
    public void onObjectCount(int count)
    {
    	
        // progress counts toward this maximum, one step per message handled by onAddElement past
        // its checks.
        progressDialog.setMax(count);
        
    }

    public static PagesControlsFragment getStatusBar()
    {
    	
        return statusBar;
        
    }

    /*Muestra el indicador de páginas u oculta tras un segundo.*/
    @Override
    public void setIndicatorVisible(boolean visible)
    {
    	
        // Show fades to full alpha at once. Hide clears indicatorShown and fades out after 1000 ms
        // only if no show came in between. For a hide followed by a show half a second later, the
        // delayed check finds the flag true and the dots stay.
        if(visible)
        {
        	
            indicatorShown = true;
            pageIndicator.animate().alpha(1);
            
        }
        else
        {
        	
            indicatorShown = false;

            new Handler().postDelayed(new Runnable()
            {
            	
                @Override
                public void run()
                {
                    if(!indicatorShown) pageIndicator.animate().alpha(0);
                    
                }
                
            }, 1000);
            
        }
        
    }

    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim)
    {

        // Without an animation resource, none of the listener below runs, so this path neither
        // sets ready nor starts an auto-load.
        if(nextAnim == 0)
        {
        	
            return null;
            
        }

        Animation animation = AnimationUtils.loadAnimation(getActivity(), nextAnim);

        // The current file is cleared each time an entry animation is created.
        FileStore.getInstance().currentFile = null;

        animation.setAnimationListener(new Animation.AnimationListener()
        {
            @Override
            public void onAnimationStart(Animation animation)
            {

                // With auto-load on, the file path is read from the "EASY_REMOTE_PREF" preferences
                // under the device's driver name; a missing or empty path opens the file dialog
                // instead.
                if(PreferenceManager.getDefaultSharedPreferences(getActivity()).getBoolean(getResources().getString(CommandIcon.AUTO_LOAD_PREF), false))
                {

                    String filePath = null;
                    if (DeviceDiscovery.localDevice != null)
                    {
                        filePath = getActivity().getSharedPreferences("EASY_REMOTE_PREF" , Context.MODE_PRIVATE).getString(DeviceDiscovery.localDevice.getDriverName() , null);
                    }

                    if (filePath == null || filePath.equals(""))
                    {
                        showLoadFileDialog();
                    }
                    else
                    {


                        final String finalFilePath = filePath;
                        // A zero delay still defers the load to a later pass of the main looper,
                        // after the animation start returns.
                        new Handler().postDelayed(new Runnable()
                        {

                            @Override
                            public void run()
                            {
                                // Clears the screen through the device's renderer, which
                                // onCreateView set to this fragment, before loading; a failed load
                                // falls back to the file dialog.
                                DeviceDiscovery.localDevice.getRenderer().onClearScreen(null);

                                if (!FileStore.getInstance().loadFile(new File(finalFilePath)))
                                {
                                    showLoadFileDialog();
                                }

                                // The panel toggles here only when neither the skip nor the show
                                // preference is set, since onCreateView already toggles it in
                                // those cases.
                                if(!PreferenceManager.getDefaultSharedPreferences(getActivity()).getBoolean(getResources().getString(CommandIcon.SKIP_PANEL_PREF), false) && !PreferenceManager.getDefaultSharedPreferences(getActivity()).getBoolean(getResources().getString(CommandIcon.SHOW_PANEL_PREF), false))
                                {
                                    statusBar.togglePanel();
                                }
                                ElementRegistry.getInstance().resetAll();
                            }
                        }, 0);

                    }
                }
            }

            @Override
            public void onAnimationEnd(Animation animation)
            {

                ready = true;
                animationEnded = true;
            }

            @Override
            public void onAnimationRepeat(Animation animation)
            {

            }
        });

        return animation;
    }

    @Subscribe(sticky = true)
    public void onEvent(SecretRefusedEvent event)
    {
        // Shown only when no secret dialog is currently on screen; secretDialog exists only for a
        // StickRemote.
        if(secretDialog != null && secretDialog.getDialog() == null) secretDialog.show(this.getChildFragmentManager() , SecretDialog.TAG);
    }

    @Subscribe
    public void onEvent(final ErrorResult event)
    {
        // A reconnect is requested right after the UI work is queued, whatever the error.
        getActivity().runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {

                // TIMEOUT shows the reconnect dialog unless it is already showing, WRONG_PORT
                // shows a short toast, and other errors show nothing.
                switch(event.getError())
                {

                    case TIMEOUT:
                        if(reconnectDialog != null && !reconnectDialog.isShowing()) reconnectDialog.show();
                        break;

                    case WRONG_PORT:
                        Toast.makeText(RemoteControlFragment.this.getContext() , CommandIcon.WRONG_PORT_MESSAGE , Toast.LENGTH_SHORT).show();
                        break;
                }
            }
        });
        ((StickRemote) DeviceDiscovery.localDevice).reconnect();
    }

    @Subscribe(sticky = true)
    public void onEvent(final BoolValue event)
    {
        getActivity().runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                // Handles the reconnect outcome. The dialog is dismissed; then a false value shows
                // a failure toast and backs out of the screen, while true restarts the keep-alive.
                if(reconnectDialog != null)
                {
                    reconnectDialog.dismiss();

                    if(!event.getValue())
                    {
                        Toast.makeText(getActivity() , CommandIcon.CONNECT_FAILED_MESSAGE , Toast.LENGTH_LONG).show();
                        getActivity().onBackPressed();
                    }
                    else
                    {
                        ((StickRemote) DeviceDiscovery.localDevice).keepAlive();
                    }
                }
            }
        });
    }

    @Subscribe(sticky = true)
    public void onEvent(BoolFlag event)
    {
        // Only a false flag opens the secret dialog, under the same rule as SecretRefusedEvent: it
        // must not already be showing.
        if(!event.getValue() && secretDialog != null && secretDialog.getDialog() == null) secretDialog.show(this.getChildFragmentManager() , SecretDialog.TAG);
    }

    @Subscribe(sticky = true)
    public void onEvent(DismissProgressEvent event)
    {
        progressDialog.dismiss();
    }



}
