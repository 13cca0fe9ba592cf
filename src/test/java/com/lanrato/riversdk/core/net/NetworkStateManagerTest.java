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
        NetworkStateManager.getInstance().registerNetworkMonitor(context);
        NetworkStateManager.getInstance().addListener(listener);

        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        Network network = ShadowNetwork.newInstance(100);
        for (ConnectivityManager.NetworkCallback callback : shadowOf(cm).getNetworkCallbacks()) {
            callback.onLost(network);
            callback.onAvailable(network);
        }
        NetworkStateManager.getInstance().removeListener(listener);
        assertEquals(Arrays.asList("lost", "back"), heard);
    }
}
