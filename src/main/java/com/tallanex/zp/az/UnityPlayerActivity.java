/*
 * Runs the Unity game activity and reports network quality to the Unity object "Game" through its
 * popupNetworkDisconnect method, using string codes: "0" for a usable Wi-Fi signal, "1" for a weak
 * one and "2" when a requested network is lost. onCreate starts a timer that polls the active
 * connection every five seconds, then registers a network callback for loss events. The polling
 * path only sends messages while the active network is Wi-Fi, so sessions on mobile data never
 * receive "0" or "1".
 */
package com.tallanex.zp.az;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.net.NetworkRequest;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.util.Log;

import com.google.firebase.MessagingUnityPlayerActivity;
import com.unity3d.player.UnityPlayer;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class UnityPlayerActivity extends MessagingUnityPlayerActivity {
    private Timer timer;
    private ConnectivityManager.NetworkCallback networkCallback;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // 销毁之前未被销毁的UnityPlayer
        if (mUnityPlayer != null) {
            // quitting
            mUnityPlayer.quit();
            mUnityPlayer = null;
        }

        super.onCreate(savedInstanceState);

        // Polling starts right after the base setup, and its first check runs 1000 ms later.
        getWifiStrength();

        ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkRequest request = new NetworkRequest.Builder().build();

        // 注册网络变化监听器
        cm.requestNetwork(request, networkCallback = new ConnectivityManager.NetworkCallback() {
            // 网络可用
            @Override
            public void onAvailable(Network network) {
                super.onAvailable(network);
                Log.d("UnityPlayerActivity", "又有网了 ");
            }

            // 网络断开
            @Override
            public void onLost(Network network) {
                super.onLost(network);
                Log.d("UnityPlayerActivity", "断网了 ");
                // Code "2" marks a lost network; the polling task only ever sends "0" or "1".
                UnityPlayer.UnitySendMessage("Game", "popupNetworkDisconnect", "2");
            }
        });
    }

    @Override
    protected void onDestroy() {
        timer.cancel();
        ((ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE)).unregisterNetworkCallback(networkCallback);
        super.onDestroy();
    }

    public void getWifiStrength() {
        // 获取wifi强度
        Context context = getApplicationContext();
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        timer = new Timer();

        // The task first runs after 1000 ms and then every 5000 ms on the Timer's own background
        // thread, not the UI thread.
        timer.scheduleAtFixedRate(new TimerTask() {
            private WifiInfo wifiInfo;
            private List<ScanResult> scanResults;
            private boolean wifiIs24GHz = true;

            @Override
            public void run() {
                // With no available active network, nothing goes to Unity and only a log line is
                // written.
                if (isNetworkConnected(UnityPlayerActivity.this)) {
                    if (isWifiConnected(UnityPlayerActivity.this)) {
                        wifiInfo = wifiManager.getConnectionInfo();
                        int rssi = wifiInfo.getRssi();
                        Log.d("UnityPlayerActivity", "wifi强度" + rssi);
                        if (wifiIs24GHz) {
                            // The threshold is in dBm and inclusive: a reading of -85 or -90 sends
                            // "1" for a weak signal, while -60 sends "0".
                            if (rssi <= -85) {
                                UnityPlayer.UnitySendMessage("Game", "popupNetworkDisconnect", "1");
                            } else {
                                UnityPlayer.UnitySendMessage("Game", "popupNetworkDisconnect", "0");
                            }
                        }
                    }
                } else {
                    Log.d("UnityPlayerActivity", "没网了 ");
                }
            }
        }, 1000, 5000);
    }

    /**
     * Returns false for a null context or when there is no active network; otherwise it reports
     * whether that network is available.
     */
    private static boolean isNetworkConnected(Context context) {
        if (context != null) {
            ConnectivityManager connectivityManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            if (networkInfo != null) {
                return networkInfo.isAvailable();
            }
        }
        return false;
    }

    private static boolean isWifiConnected(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();

        // True only when an active network exists and its type is Wi-Fi, so mobile data yields
        // false.
        return (activeNetworkInfo != null && activeNetworkInfo.getType() == ConnectivityManager.TYPE_WIFI);
    }

    /**
     * Takes a frequency in MHz and accepts only values strictly between 2400 and 2500, so 2412
     * gives true while 5180 or exactly 2400 gives false.
     */
    public static boolean is24GHz(int frequency){
        return (frequency>2400 && frequency<2500);
    }
}
