/*
 * Lists servers found by discovery and connects to the one the user taps. A pull to refresh checks
 * for a connected Wi-Fi network, clears the list and starts DeviceDiscovery with this fragment as
 * listener. The discovery callbacks do not touch the list; they post messages whose arg1 selects
 * clear, set or stop-refresh, and the shared handler runs these on its looper's thread. Tapping an
 * entry makes that driver the local device, loads its saved data, connects, and on success shows
 * the pages and records the server.
 */
package app.ui.pager;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import lordaZa.project.MainActivity;
import lordaZa.project.graphics.mainScreen.pager.listServers.PullToRefreshListView;
import lordaZa.project.graphics.mainScreen.pager.listServers.ServerListAdapter;

import app.network.BaseDriver;
import app.network.DemoServer;
import app.remote.DeviceDiscovery;
import app.remote.DiscoveryListener;
import app.res.CommandIcon;
import app.res.LayoutIds;
import app.res.ViewIds;
import app.storage.SaveStore;
import app.storage.ServerListStore;

import java.util.ArrayList;

public class ServerListFragment extends Fragment implements PullToRefreshListView.RefreshListener, AdapterView.OnItemClickListener, DiscoveryListener {

    private ServerListAdapter adapter;
    /**
     * Backing list handed to the adapter and only changed in place, so notifyDataSetChanged sees
     * each update.
     */
    private ArrayList items;
    private PullToRefreshListView listView;
    /**
     * The three kinds are the values carried in Message.arg1 to choose the handler's action.
     */
    private final int clearKind = 0;
    private final int setItemsKind = 1;
    private final int stopRefreshKind = 2;
    /**
     * Static, so every instance shares one handler; each onCreate call replaces it, and later messages
     * reach the most recently created fragment.
     */
    private static Handler handler;

    /*
     Method for looper
     */
    private void clearItems() {
        // Needs items and adapter, so it must not run before onViewCreated.
        items.clear();
        adapter.notifyDataSetChanged();
    }

    /*
     Method for Looper
     */
    private void stopRefreshing() {
        // Ends the pull-to-refresh indicator on the list view.
        listView.onRefreshComplete();
    }

    private void setItems(Object object) {
        // Any object that is not an ArrayList, null included, is ignored and the list keeps its
        // contents.
        if (object instanceof ArrayList) {
            this.items.clear();
            this.items.addAll((ArrayList) object);
            if (this.items.size() == 0) {
                // An empty result is replaced by one DemoServer entry, so discovery reporting zero
                // hosts leaves a list of size 1.
                this.items.add(new DemoServer(getActivity(), null, null));
            }
            adapter.notifyDataSetChanged();
        }
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The no-argument Handler binds to the looper of the thread running onCreate. Every action
        // therefore runs on that thread, and an arg1 matching none of the kinds is ignored.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {

                // Clear Items
                if (msg.arg1 == clearKind) {
                    clearItems();
                }

                // Set Items
                else if (msg.arg1 == setItemsKind) {
                    setItems(msg.obj);
                }

                // Stop refreshing
                else if (msg.arg1 == stopRefreshKind) {
                    stopRefreshing();
                }
            }
        };
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(LayoutIds.serverListPage, container, false);
    }

    /**
     * Needs listView, so it only works after onViewCreated has run.
     */
    public void startRefresh() {
        listView.showRefreshing();
        listView.triggerRefresh();
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        if (outState.isEmpty())
        {
            // Keep the saved state from being empty
            outState.putBoolean("bug:fix", true);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // The clear is queued, not run here; it happens after onStart returns, when the looper
        // delivers the message.
        Message message = new Message();
        message.arg1 = clearKind;
        handler.sendMessage(message);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {

        // Create objects
        items = new ArrayList();
        // items and adapter are created here; clearItems and setItems assume onViewCreated has already run.
        adapter = new ServerListAdapter(getContext(), getActivity().getSupportFragmentManager(), items);

        // Setup ListView
        listView = getActivity().findViewById(ViewIds.serverList);
        listView.setOnRefreshListener(this);
        listView.setOnItemClickListener(this);
        listView.setAdapter(adapter);

        // Start a refresh unless the preference is set
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // An absent preference reads as false, which starts a refresh.
        boolean showRefreshedServer = settings.getBoolean(getResources().getString(CommandIcon.showRefreshedServerKey), false);
        if (showRefreshedServer == false) {
            listView.showRefreshing();
            listView.triggerRefresh();
        }
    }

    /*
     Method from DiscoveryListener
     */
    @Override
    public void onHostsFound(ArrayList hosts) {
        // The hosts travel in the message so that setItems runs on the handler's thread rather
        // than the caller's.
        Message message = new Message();
        message.arg1 = setItemsKind;
        message.obj = hosts;
        handler.sendMessage(message);
    }

    @Override
    public void onDiscoveryFinished() {
        Message message = new Message();
        message.arg1 = stopRefreshKind;
        handler.sendMessage(message);
    }

    /*
     Method from OnItemClickListener
     */
    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {

        // List positions are offset by one from items: with 3 items, position 3 maps to index 2,
        // while position 0 and position 4 are ignored.
        if ((position - 1) < 0 || (position - 1) >= items.size()) {
            return;
        }

        // Set local device
        BaseDriver driver = (BaseDriver) items.get(position - 1);
        // localDevice is set before connect and stays set even when connect returns false.
        DeviceDiscovery.localDevice = driver;

        // Load last saved data
        SaveStore.getInstance().load(driver.getClass().getCanonicalName());

        // SaveStore is loaded before connecting, keyed by the driver's class name.
        boolean succ = driver.connect();
        if (succ == true) {

            // Show pages
            ((MainActivity)(getActivity())).showPagesFragment();

            // Save server
            String name = driver.getLabel();
            // A missing label is stored as "Unknown".
            if (name == null)
                name = "Unknown";
            // The server is recorded with the driver's address and the same class name used as the
            // SaveStore key.
            ServerListStore.getInstance().addServer(name, DeviceDiscovery.localDevice.getAddress(), "null", DeviceDiscovery.localDevice.getClass().getCanonicalName());
        }
    }

    /*
     Method from RefreshListener
     */
    @Override
    public void onRefresh() {
        ConnectivityManager cm = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        // getNetworkInfo(TYPE_WIFI) gives null on devices without Wi-Fi, which the check below
        // treats as not connected.
        NetworkInfo networkInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        // Without a connected Wi-Fi network, or with no Wi-Fi at all, nothing is cleared, discovery
        // does not start and the refresh indicator stops.
        if (networkInfo != null && networkInfo.isConnected() == true) {
            clearItems();
            // Passing this as listener routes results back through onHostsFound and
            // onDiscoveryFinished.
            DeviceDiscovery.getInstance().start(getActivity(), this);
        } else {
            stopRefreshing();
        }
    }
}
