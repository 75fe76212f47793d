/*
 * Tracks whether a Bluetooth headset is connected. startListening registers a receiver for headset
 * connection broadcasts and can report the present state at once through isHeadsetConnected. Each
 * broadcast maps to true only for STATE_CONNECTED. stop unregisters only while listening.
 */
package com.miralio.project.girlchat.call;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.content.ContextCompat;

/**
 * Watches whether a Bluetooth headset is connected and reports each change to its Listener.
 */
public class BluetoothStateManager {

    public interface Listener {
        void onAvailableChanged(boolean available);
    }

    public final Context context;
    public final Listener listener;
    public boolean listening = false;

    public final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing extra counts as disconnected. In-between states, such as connecting or
            // disconnecting, also report false.
            int state = intent.getIntExtra(BluetoothProfile.EXTRA_STATE, BluetoothProfile.STATE_DISCONNECTED);
            listener.onAvailableChanged(state == BluetoothProfile.STATE_CONNECTED);
        }
    };

    public BluetoothStateManager(Context context, Listener listener) {
        this.context = context;
        this.listener = listener;
    }

    /**
     * With reportCurrent the present headset state is reported at once, before any change.
     */
    public void startListening(boolean reportCurrent) {
        context.registerReceiver(receiver, new IntentFilter(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED));
        // With this flag, stop does nothing before startListening and on a second call.
        listening = true;
        if (reportCurrent) {
            listener.onAvailableChanged(isHeadsetConnected());
        }
    }

    public void stop() {
        if (listening) {
            context.unregisterReceiver(receiver);
            listening = false;
        }
    }

    /**
     * From Android 12 the query needs BLUETOOTH_CONNECT; without it no headset is reported.
     */
    public final boolean isHeadsetConnected() {
        // A device with no Bluetooth adapter reports no headset.
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null) {
            return false;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && ContextCompat.checkSelfPermission(context,
                Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED) {
            return false;
        }
        // Checks the headset profile only, so other Bluetooth audio profiles do not count.
        return adapter.getProfileConnectionState(BluetoothProfile.HEADSET) == BluetoothProfile.STATE_CONNECTED;
    }
}
