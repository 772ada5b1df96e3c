/*
 * Listens for headset plug broadcasts and Bluetooth ACL connect or disconnect broadcasts for one
 * iCon screen. Headset events write to the controller's shared state and may switch it off.
 * Bluetooth events only read the device's major class and log.
 */
package com.midavan.robovation.icontroller.screen;

import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

/**
 * Tracks headset plug state in controller.state; unplugging while powerOn is set clears powerOn and
 * refreshes the run state.
 */
final class HeadsetReceiver extends BroadcastReceiver {
    final iCon controller;

    HeadsetReceiver(iCon con) {
    	super();
    	controller = con;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        if(intent.getAction().equals("android.intent.action.HEADSET_PLUG")) {
            Bundle bundle = intent.getExtras();
            // A state of zero, or a missing extra, which getInt reads as 0, counts as unplugged.
            if (bundle.getInt("state") > 0) {
                controller.state.devicePlugged = true;
            } else {
                controller.state.devicePlugged = false;
                // updateRunState runs only when power was actually on, so repeated unplug events
                // do not refresh again.
                if (controller.state.powerOn) {
                    controller.state.powerOn = false;
                    controller.updateRunState();
                }
            }
        } else if (intent.getAction().equals(BluetoothDevice.ACTION_ACL_DISCONNECTED)
		        || intent.getAction().equals(BluetoothDevice.ACTION_ACL_CONNECTED)) {
		    Log.i("Bingo", "Bluetooth low level device disconnect requested");
		    // The extra is read without a null check, so a broadcast lacking EXTRA_DEVICE would
		    // throw here.
		    BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
		    BluetoothClass btDevClass = device.getBluetoothClass();
		    int majorClass = btDevClass.getMajorDeviceClass();
		    // Only audio/video devices produce the second log entry; no state changes in this
		    // branch.
		    if (majorClass == BluetoothClass.Device.Major.AUDIO_VIDEO) {
		        Log.i("Bingo", "Bluetooth audio/video device disconnected while player was playing");
		    }
		}
    }

}
