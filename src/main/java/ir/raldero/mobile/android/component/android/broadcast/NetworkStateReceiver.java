/*
 * Passes the result of NetworkUtil.isNetworkAvailable to the current listener on each broadcast.
 * setListener can swap the listener or set it to null.
 */
package ir.raldero.mobile.android.component.android.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import ir.raldero.mobile.android.util.NetworkUtil;

/**
 * Tells its listener, on each connectivity broadcast, whether a network is available.
 */
public class NetworkStateReceiver extends BroadcastReceiver {

    private NetworkStateListener listener;

    public NetworkStateReceiver(NetworkStateListener listener) {
        this.listener = listener;
    }

    public void setListener(NetworkStateListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // With no listener, the broadcast is dropped.
        if (listener != null) {
            listener.onNetworkStateChanged(NetworkUtil.isNetworkAvailable(context));
        }
    }

    public interface NetworkStateListener {
        void onNetworkStateChanged(boolean isConnected);
    }
}
