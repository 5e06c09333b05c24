/*
 * Checks what UnityPlayerActivity sends to the game as it watches the network, reading each
 * message back from the log under the tag "Unity", where UnityPlayer.UnitySendMessage writes it.
 * Each test launches the activity and then sets the network, so the activity's timer reads that
 * network on its first poll, and received polls the log up to a time bound. Wi-Fi at -85 sends 1
 * and at -84 sends 0. Mobile data or no network sends nothing within the bound. A lost network,
 * reported through the registered callbacks, sends 2 at once.
 */
package com.tallanex.zp.az;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

@RunWith(RobolectricTestRunner.class)
public class UnityPlayerActivityTest {

    private ConnectivityManager connectivity;
    private ActivityController<UnityPlayerActivity> activity;

    /** Gives the device an active network of this type (none for null) and this Wi-Fi signal. */
    static ConnectivityManager setNetwork(Integer type, int rssi) {
        ConnectivityManager connectivity = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        // A null NetworkInfo leaves no active network; otherwise the active network is a connected
        // one of the given type.
        shadowOf(connectivity).setActiveNetworkInfo(type == null ? null : ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
        // The Wi-Fi signal is set whatever the type, so a mobile network still comes with an rssi
        // that the activity is expected to ignore.
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        shadowOf(wifi).setRssi(rssi);
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(WifiManager.class)).setConnectionInfo(wifi);
        return connectivity;
    }

    /** Launches the app's activity, then gives the device that network before the first poll. */
    private void launch(Integer type, int rssi) {
        activity = Robolectric.buildActivity(UnityPlayerActivity.class).setup();
        connectivity = setNetwork(type, rssi);
        // Drops log lines from the launch so that received sees only messages produced under the
        // new network.
        ShadowLog.clear();
    }

    /** What the game received from the activity within the bound, or null. */
    private static String received(long millis) throws InterruptedException {
        // Checks every 50 ms until the deadline and returns the first matching message, so a later
        // message is never seen.
        for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; Thread.sleep(50)) {
            for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
                // Only calls to Game.popupNetworkDisconnect count; other lines under the tag, such
                // as quit, are skipped.
                if (item.msg.startsWith("Game.popupNetworkDisconnect(")) {
                    return item.msg;
                }
            }
        }
        return null;
    }

    /** Destroys the activity, so that its Timer reads no other test's network. */
    @After
    public void destroy() {
        if (activity != null) {
            activity.destroy();
        }
    }

    @Test
    public void weakWifiSendsOneAtTheThreshold() throws InterruptedException {
        launch(ConnectivityManager.TYPE_WIFI, -85);
        assertEquals("Game.popupNetworkDisconnect(1)", received(3000));
    }

    @Test
    public void wifiAboveTheThresholdSendsZero() throws InterruptedException {
        launch(ConnectivityManager.TYPE_WIFI, -84);
        assertEquals("Game.popupNetworkDisconnect(0)", received(3000));
    }

    @Test
    public void mobileDataSendsNothing() throws InterruptedException {
        launch(ConnectivityManager.TYPE_MOBILE, -90);
        // Nothing may arrive within 1.5 seconds, half the bound given to the cases that expect a
        // message.
        assertNull(received(1500));
    }

    @Test
    public void noNetworkSendsNothing() throws InterruptedException {
        launch(null, -90);
        assertNull(received(1500));
    }

    @Test
    public void lostNetworkSendsTwo() {
        launch(ConnectivityManager.TYPE_WIFI, -60);
        for (ConnectivityManager.NetworkCallback callback : shadowOf(connectivity).getNetworkCallbacks()) {
            // onLost is called directly and the log is read right away without polling, so the
            // activity has to send the message inside the callback.
            callback.onLost(ShadowNetwork.newInstance(100));
        }
        assertEquals("Game.popupNetworkDisconnect(2)", ShadowLog.getLogsForTag("Unity").get(0).msg);
    }

    @Test
    public void is24GHzOnlyStrictlyBetween2400And2500() {
        // Both band edges are excluded: 2401 and 2499 are true, 2400 and 2500 are false.
        assertTrue(UnityPlayerActivity.is24GHz(2401));
        assertTrue(UnityPlayerActivity.is24GHz(2499));
        assertFalse(UnityPlayerActivity.is24GHz(2400));
        assertFalse(UnityPlayerActivity.is24GHz(2500));
    }
}
