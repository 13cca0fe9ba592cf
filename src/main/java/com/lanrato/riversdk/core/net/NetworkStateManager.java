/*
 * Turns system connectivity events into onConnected and onDisconnected calls on the registered
 * listeners. registerNetworkMonitor picks the source by API level: a
 * ConnectivityManager.NetworkCallback on API 21 and up, or a CONNECTIVITY_ACTION broadcast
 * receiver below that. Both sources end in notifyNetworkState, which loops over the listener set.
 * Listeners can be added at any time, but nothing is reported until registerNetworkMonitor has
 * been called.
 */
package com.lanrato.riversdk.core.net;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.NetworkRequest;
import android.os.Build;

import com.lanrato.riversdk.common.log.LogHelper;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * SDK中网络状态管理
 */
public class NetworkStateManager {
    private static final String TAG = "NetworkStateManager";
    private static volatile NetworkStateManager instance;

    /**
     * Copy-on-write, so a listener may be added or removed on any thread, or remove itself, while
     * a notification goes through the set. Listeners are notified in the order they were added.
     */
    private final Set<NetworkStateListener> listeners = new CopyOnWriteArraySet<>();
    /**
     * Internal codes passed to notifyNetworkState; any other value is ignored there.
     */
    private final static int NETWORK_STATE_DISCONNECTED = 0;
    private final static int NETWORK_STATE_CONNECTED = 1;

    /**
     * Created lazily with double-checked locking; the volatile field makes the finished instance
     * visible to other threads.
     */
    public static NetworkStateManager getInstance() {
        if (instance == null) {
            synchronized (NetworkStateManager.class) {
                if (instance == null) {
                    instance = new NetworkStateManager();
                }
            }
        }
        return instance;
    }

    private NetworkStateManager() {
    }

    /**
     * Each call registers another callback or receiver, so calling it twice makes every listener
     * hear each event twice.
     */
    public void registerNetworkMonitor(Context context) {
        // android sdk 21 network 监听
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (null != cm) {
                // The request uses default builder settings. Callbacks arrive per matching
                // network, so the callback reports disconnected only when the last one is lost.
                NetworkRequest request = new NetworkRequest.Builder().build();
                cm.registerNetworkCallback(request, new RiverNetworkCallback());
            }
        } else {
            // android sdk 21 before
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            // The receiver gets an InternalStateListener, which forwards to notifyNetworkState, so
            // broadcast events reach the same listener set.
            context.registerReceiver(new NetworkStateReceiver(new InternalStateListener()), intentFilter);
        }
    }

    /**
     * 添加监听器
     *
     * @param listener
     */
    public void addListener(NetworkStateListener listener) {
        // Null is ignored. Adding the same listener twice keeps one entry, because the set holds
        // each listener once.
        if (listener != null) {
            listeners.add(listener);
        }
    }

    /**
     * 删除监听器
     *
     * @param listener
     */
    public void removeListener(NetworkStateListener listener) {
        if (listener != null) {
            listeners.remove(listener);
        }
    }

    private void notifyNetworkState(int networkState) {
        LogHelper.i(TAG, "handleOnNetworkChange networkState:" + networkState);
        // With no listeners the event is only logged.
        if (listeners.size() == 0) {
            return;
        }
        switch (networkState) {
            case NETWORK_STATE_DISCONNECTED:
                for (NetworkStateListener listener : listeners) {
                    listener.onDisconnected();
                }
                break;
            case NETWORK_STATE_CONNECTED:
                for (NetworkStateListener listener : listeners) {
                    listener.onConnected();
                }
                break;
        }
    }

    /**
     * 网络状态监听
     */
    public interface NetworkStateListener {
        /**
         * 网络断开连接时回调
         */
        void onDisconnected();

        /**
         * 网络连接时回调
         */
        void onConnected();
    }

    /**
     * Bridges the broadcast receiver into notifyNetworkState.
     */
    private class InternalStateListener implements NetworkStateListener {

        @Override
        public void onDisconnected() {
            notifyNetworkState(NETWORK_STATE_DISCONNECTED);
        }

        @Override
        public void onConnected() {
            notifyNetworkState(NETWORK_STATE_CONNECTED);
        }
    }

    // android sdk 21 before
    public static class NetworkStateReceiver extends BroadcastReceiver {
        private final NetworkStateListener listener;

        public NetworkStateReceiver(final NetworkStateListener listener) {
            this.listener = listener;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            LogHelper.i(TAG, "NetworkStateReceiver onReceive!");
            // A receiver built with a null listener does nothing.
            if (listener == null) {
                return;
            }
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            // Acts only below API 23. This class registers receivers only below API 21, so for
            // those receivers this check always passes.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                // With no active network this returns null, which is reported as disconnected.
                NetworkInfo networkInfo = cm.getActiveNetworkInfo();
                if (networkInfo != null && networkInfo.isConnected()) {
                    listener.onConnected();
                } else {
                    listener.onDisconnected();
                }
            }
        }
    }

    // android sdk21+
    public class RiverNetworkCallback extends ConnectivityManager.NetworkCallback {
        // the networks up now; one callback's calls come on one thread
        private final Set<Network> available = new HashSet<>();

        @Override
        public void onAvailable(Network network) {
            LogHelper.i(TAG, "RiverNetworkCallback onAvailable!");
            super.onAvailable(network);
            available.add(network);
            // Reports connected for every network that comes up, so with two networks up the
            // listeners get onConnected twice.
            notifyNetworkState(NETWORK_STATE_CONNECTED);
        }

        @Override
        public void onLost(Network network) {
            LogHelper.w(TAG, "RiverNetworkCallback onLost!");
            super.onLost(network);
            available.remove(network);
            // Disconnected is sent only when the last tracked network is lost; losing one of two
            // networks sends nothing.
            if (available.isEmpty()) {
                notifyNetworkState(NETWORK_STATE_DISCONNECTED);
            }
        }

        @Override
        public void onCapabilitiesChanged(Network network, NetworkCapabilities networkCapabilities) {
            // Capability changes go only to the base class and never reach the listeners.
            super.onCapabilitiesChanged(network, networkCapabilities);
        }
    }
}
