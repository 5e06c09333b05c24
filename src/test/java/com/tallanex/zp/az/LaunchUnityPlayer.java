package com.tallanex.zp.az;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

/**
 * The app's start in its host: does Android's part and prints what the game receives.
 * mvn -B test -Dtest=LaunchUnityPlayer -Drssi=-90
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchUnityPlayer {

    @Test
    public void launch() throws InterruptedException {
        ShadowLog.stream = System.out;
        Application device = RuntimeEnvironment.getApplication();
        ConnectivityManager connectivity = device.getSystemService(ConnectivityManager.class);
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        shadowOf(wifi).setRssi(Integer.parseInt(System.getProperty("rssi", "-60")));
        shadowOf(device.getSystemService(WifiManager.class)).setConnectionInfo(wifi);

        Robolectric.buildActivity(UnityPlayerActivity.class).setup();
        Thread.sleep(6500);

        shadowOf(connectivity).setActiveNetworkInfo(null);
        for (ConnectivityManager.NetworkCallback callback : shadowOf(connectivity).getNetworkCallbacks()) {
            callback.onLost(ShadowNetwork.newInstance(100));
        }
        Thread.sleep(5000);
    }
}
