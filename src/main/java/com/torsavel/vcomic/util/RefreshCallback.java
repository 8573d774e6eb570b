package com.torsavel.vcomic.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Registered by NetworkMonitor for connectivity changes; tells the monitor's listener, if any.
 */
class RefreshCallback extends BroadcastReceiver {

	final NetworkMonitor owner;

	RefreshCallback(NetworkMonitor owner) {
		this.owner = owner;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (owner.listener != null) {
			owner.listener.onNetworkChanged();
		}
	}
}
