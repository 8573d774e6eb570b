/*
 * Holds one process-wide monitor that registers a receiver for connectivity-change broadcasts and
 * keeps a ConnectivityListener for it. The first getInstance call fixes the Context, and
 * getInstance() with no arguments passes null. register therefore needs the instance to have been
 * created earlier with a non-null Context.
 */
package com.torsavel.vcomic.util;

import android.content.Context;
import android.content.IntentFilter;

public class NetworkMonitor
{

    private static NetworkMonitor instance;
    ConnectivityListener listener;
    private RefreshCallback receiver;
    public Context context;

    private NetworkMonitor(Context context1)
    {
        if (context1 != null)
        {
            context = context1;
        }
    }

    public static NetworkMonitor getInstance()
    {
        return getInstance(null);
    }

    public static NetworkMonitor getInstance(Context context1)
    {
        if (instance == null)
        {
            instance = new NetworkMonitor(context1);
        }
        return instance;
    }

    public void setListener(ConnectivityListener connectivitylistener)
    {
        listener = connectivitylistener;
    }

    public void register()
    {
        IntentFilter intentfilter = new IntentFilter();
        intentfilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        // 1000 equals IntentFilter.SYSTEM_HIGH_PRIORITY.
        intentfilter.setPriority(1000);
        // Each call creates and registers a new receiver and overwrites the stored reference.
        receiver = new RefreshCallback(this);
        context.registerReceiver(receiver, intentfilter);
    }
}
