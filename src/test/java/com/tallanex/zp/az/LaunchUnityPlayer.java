/*
 * Runs by hand rather than asserting anything. It launches UnityPlayerActivity on Wi-Fi with the
 * signal from the rssi property, -60 by default, and streams the log to standard output so the
 * messages sent to the game can be seen. It then removes the network and reports the loss to every
 * registered callback.
 */
package com.tallanex.zp.az;

import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetwork;

/**
 * The app's start in its host: does Android's part and prints what the game receives.
 * mvn -B test -Dtest=LaunchUnityPlayer -Drssi=-90
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchUnityPlayer {

    @Test
    public void launch() throws InterruptedException {
        ShadowLog.stream = System.out;
        ConnectivityManager connectivity = UnityPlayerActivityTest.setNetwork(ConnectivityManager.TYPE_WIFI,
                Integer.parseInt(System.getProperty("rssi", "-60")));

        Robolectric.buildActivity(UnityPlayerActivity.class).setup();
        // Waits 6.5 seconds of real time so that the activity's periodic check can log before the
        // network is dropped.
        Thread.sleep(6500);

        shadowOf(connectivity).setActiveNetworkInfo(null);
        for (ConnectivityManager.NetworkCallback callback : shadowOf(connectivity).getNetworkCallbacks()) {
            callback.onLost(ShadowNetwork.newInstance(100));
        }
        Thread.sleep(5000);
    }
}
