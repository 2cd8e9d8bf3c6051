/*
 * Checks that the application turns system connectivity broadcasts into the app's own
 * network-state broadcast with an "available" flag. A receiver registered through BroadcastSender
 * records each flag while the test sends two connectivity changes. Before the second one, the
 * shadow ConnectivityManager is switched to a disconnected Wi-Fi network.
 */
package com.solnono.android.common;

import static org.junit.Assert.assertEquals;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

import unnamed.BroadcastSender;

@RunWith(RobolectricTestRunner.class)
public class DRApplicationTest {

    @Test
    public void turnsConnectivityChangesIntoTheNetworkStateBroadcast() {
        Context app = RuntimeEnvironment.getApplication();
        List<Boolean> available = new ArrayList<>();
        BroadcastSender.register(app, new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // A missing extra reads as true, so only an explicit false records the network as
                // unavailable.
                available.add(intent.getBooleanExtra("available", true));
            }
        }, new IntentFilter("com.solmero.lender.NETWORK_STATE_CHANGED"));
        ConnectivityManager manager = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);

        // The first broadcast uses the shadow's default active network, which the test expects to
        // read as available.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Idling here lets the first broadcast be handled before the network changes; without it
        // both could be handled afterwards and read false.
        ShadowLooper.idleMainLooper();
        shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        ShadowLooper.idleMainLooper();

        // Exactly two entries in this order, so a duplicate or dropped broadcast fails as well.
        assertEquals(List.of(true, false), available);
    }
}
