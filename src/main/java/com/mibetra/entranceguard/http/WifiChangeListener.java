/*
 * Receives the list of Wi-Fi scan results after a successful scan.
 */
package com.mibetra.entranceguard.http;

import android.net.wifi.ScanResult;

import java.util.ArrayList;

public interface WifiChangeListener {
    public void onScanSuccess(ArrayList<ScanResult> scanResults);
}
