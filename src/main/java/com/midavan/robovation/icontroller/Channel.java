/*
 * Three selectable channels; a new DeviceState starts on the first.
 */
package com.midavan.robovation.icontroller;

public enum Channel {

    CHANNEL_A,
    CHANNEL_B,
    CHANNEL_C

}
