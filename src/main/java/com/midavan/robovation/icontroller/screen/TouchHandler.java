/*
 * Replays a recorded gesture log on the UI thread. A message with what 1 advances to the next
 * stroke and feeds its first and second points to the controller as move events. A message with
 * what 2 advances to the next sensor position, moves the joystick knob when the sensor is active,
 * and updates the axes. After either message, once the last stroke has been played, and the last
 * sensor position too when the sensor is enabled, the play and record icons and flags return to
 * idle.
 */
package com.midavan.robovation.icontroller.screen;

import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;

import com.midavan.robovation.icontroller.ViewIds;

final class TouchHandler extends Handler {
    final iCon controller;

    float currentX = 0;
    float currentY = 0;
    float previousX = 0;
    float previousY = 0;

    TouchHandler(iCon con) {
    	super();
    	controller = con;
    }

    @Override
    public final void handleMessage(Message msg) {
        switch(msg.what) {
        case 1:
            // Incrementing before reading means the first message reads index 1; a message past
            // the end throws IndexOutOfBoundsException.
            controller.gestureLog.touchCount++;
            currentX = (Integer)controller.gestureLog.firstXs.get(controller.gestureLog.touchCount);
            currentY = (Integer)controller.gestureLog.firstYs.get(controller.gestureLog.touchCount);
            // Each point goes through handleTouch as an ACTION_MOVE event with fixed times.
            controller.handleTouch(MotionEvent.obtain(3012857L, 3012940L, MotionEvent.ACTION_MOVE, currentX, currentY, 0));
            currentX = (Integer)controller.gestureLog.secondXs.get(controller.gestureLog.touchCount);
            currentY = (Integer)controller.gestureLog.secondYs.get(controller.gestureLog.touchCount);
            controller.handleTouch(MotionEvent.obtain(3012857L, 3012940L, MotionEvent.ACTION_MOVE, currentX, currentY, 0));
            break;
        case 2:
            controller.gestureLog.sensorCount++;
            currentX = (Integer)controller.gestureLog.sensorXs.get(controller.gestureLog.sensorCount);
            currentY = (Integer)controller.gestureLog.sensorYs.get(controller.gestureLog.sensorCount);
            if (controller.sensorActive) {
            	// Example: centerX 100, currentX 20 and knobHalfWidth 15 lay the knob from 105 to
            	// 135, centred on the offset.
            	controller.joystickKnob.layout(
                	(int) (controller.centerX + currentX - controller.knobHalfWidth),
                    (int) (controller.centerY + currentY - controller.knobHalfWidth),
                    (int) (controller.centerX + currentX + controller.knobHalfWidth),
                    (int) (controller.centerY + currentY + controller.knobHalfWidth)
                );
            }
            controller.updateAxes((int) currentX, (int) currentY);
            break;
        }
        // Restore the buttons once playback has finished
        if(controller.gestureLog.touchCount >= controller.gestureLog.firstXs.size() - 1) {
            if (!controller.sensorEnabled || controller.gestureLog.sensorCount >= controller.gestureLog.sensorXs.size() - 1) {
                controller.findViewById(ViewIds.playIdleIcon).setVisibility(View.VISIBLE);
                controller.findViewById(ViewIds.playingIcon).setVisibility(View.INVISIBLE);
                controller.state.playing = false;
                controller.state.playIdle = true;
                controller.findViewById(ViewIds.recordIdleIcon).setVisibility(View.VISIBLE);
                controller.findViewById(ViewIds.recordingIcon).setVisibility(View.INVISIBLE);
                controller.state.recording = false;
                controller.state.recordIdle = true;
            }
        }
        super.handleMessage(msg);
    }

}
