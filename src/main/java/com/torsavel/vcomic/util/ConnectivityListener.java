/*
 * Callback held by NetworkMonitor, with a single no-argument notification for network changes.
 */
package com.torsavel.vcomic.util;

/**
 * 网络状态监控
 */
public interface ConnectivityListener
{
    void onNetworkChanged();
    
}
