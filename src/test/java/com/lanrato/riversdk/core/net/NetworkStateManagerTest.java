/*
 * Feeds network callbacks by hand through the shadow ConnectivityManager and checks which
 * NetworkStateListener calls follow. Losing the only known network gives onDisconnected, each
 * onAvailable here gives onConnected, and a loss while another network is still up gives nothing.
 * It also checks that listeners removing themselves during a notice don't stop the rest being
 * told.
 */
package com.lanrato.riversdk.core.net;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetwork;

@RunWith(RobolectricTestRunner.class)
public class NetworkStateManagerTest {

    @Test
    public void aListenerHearsTheNetworkGoAndComeBack() {
        Context context = RuntimeEnvironment.getApplication();
        List<String> heard = new ArrayList<>();
        NetworkStateManager.NetworkStateListener listener = new NetworkStateManager.NetworkStateListener() {
            @Override
            public void onDisconnected() {
                heard.add("lost");
            }

            @Override
            public void onConnected() {
                heard.add("back");
            }
        };
        // The monitor is registered before any callback is fed, since the shadow lists only
        // callbacks already registered.
        NetworkStateManager.getInstance().registerNetworkMonitor(context);
        NetworkStateManager.getInstance().addListener(listener);

        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Distinct net ids let the manager tell the two networks apart.
        Network network = ShadowNetwork.newInstance(100);
        Network mobile = ShadowNetwork.newInstance(101);
        for (ConnectivityManager.NetworkCallback callback : shadowOf(cm).getNetworkCallbacks()) {
            callback.onLost(network);
            callback.onAvailable(network);
            // Wi-Fi drops while mobile data stays up: still connected
            callback.onAvailable(mobile);
            callback.onLost(network);
        }
        // Removed here so the onAvailable further down adds nothing to heard.
        NetworkStateManager.getInstance().removeListener(listener);
        assertEquals(Arrays.asList("lost", "back", "back"), heard);

        // listeners that take themselves off once told are each told
        final List<String> once = new ArrayList<>();
        for (int i = 0; i < 2; i++) {
            NetworkStateManager.getInstance().addListener(new NetworkStateManager.NetworkStateListener() {
                @Override
                public void onDisconnected() {
                }

                @Override
                public void onConnected() {
                    once.add("back");
                    // Removing itself while being notified must not keep the second listener from
                    // hearing the same event.
                    NetworkStateManager.getInstance().removeListener(this);
                }
            });
        }
        for (ConnectivityManager.NetworkCallback callback : shadowOf(cm).getNetworkCallbacks()) {
            // Mobile is still up here, yet this onAvailable still brings onConnected to both
            // listeners.
            callback.onAvailable(network);
        }
        assertEquals(Arrays.asList("back", "back"), once);
    }
}
