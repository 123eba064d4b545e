/*
 * Drives a server that announced learn mode. It is built already enabled and connected. connect
 * opens its own Connection on the enumeration port with itself as the driver, then tells the
 * server it is ready. Incoming packets reach the inherited onReceived, and the only learn-specific
 * outgoing message is the ready one.
 */
package app.network;

import android.content.Context;
import android.util.Log;

import app.remote.ProtocolKeyword;
import app.remote.RemoteCommand;
import app.settings.view.SettingView;
import lordaZa.project.elements.BaseElement;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.jar.Attributes;

public class LearnClient extends RemoteServerClient {

    public LearnClient(Context context, InetAddress address, Attributes attributes) {
        super(context, address, attributes);
        this.enabled = true;
        this.connected = true;
    }

    private void sendLearnReady() {
        // Sends ACTION=READY, both parts as the protocol's keyword strings, to the server address;
        // an address that does not resolve is only logged and nothing is sent.
        String url = RemoteCommand.fromKeyword(ProtocolKeyword.ACTION)
                + "=" + RemoteCommand.fromKeyword(ProtocolKeyword.READY);

        try {
            this.connection.sendPacket(InetAddress.getByName(this.address), url.getBytes());
        } catch (UnknownHostException ex) {
            Log.e("console", Log.getStackTraceString(ex));
        }
    }

    @Override
    public void onValueChanged(Object key, BaseElement element, SettingView settings) {

    }

    @Override
    public boolean connect() {
        // Unlike the parent's connect, this builds a new Connection instead of taking the
        // factory's channel, and it does not stop discovery first.
        this.connection = new Connection(getEnumeratePort());
        this.connection.setDriver(this);
        this.connection.setTimeout(0);
        this.sendLearnReady();

        return true;
    }

    @Override
    public String getDriverName() {
        return "Learn";
    }

    @Override
    public ArrayList getOptions(BaseElement element) {
        return new ArrayList();
    }

    @Override
    public RemoteCommand resolveTemplate(BaseElement element, RemoteCommand command) {
        return null;
    }
}
