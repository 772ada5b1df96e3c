package com.midavan.robovation.icontroller.screen;

import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;

import com.midavan.robovation.icontroller.ViewIds;

/**
 * Drives playback on the handler's thread: message 1 replays a two-touch stroke, and message 2
 * replays a joystick position.
 */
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
            // Pre-increment, so the first message reads index 1; a message past the end throws
            // IndexOutOfBoundsException.
            controller.gestureLog.pos++;
            currentX = (Integer)controller.gestureLog.firstXs.get(controller.gestureLog.pos);
            currentY = (Integer)controller.gestureLog.firstYs.get(controller.gestureLog.pos);
            // Fixed event times, so replayed events carry no real timing.
            controller.handleTouch(MotionEvent.obtain(3012857L, 3012940L, MotionEvent.ACTION_MOVE, currentX, currentY, 0));
            currentX = (Integer)controller.gestureLog.secondXs.get(controller.gestureLog.pos);
            currentY = (Integer)controller.gestureLog.secondYs.get(controller.gestureLog.pos);
            controller.handleTouch(MotionEvent.obtain(3012857L, 3012940L, MotionEvent.ACTION_MOVE, currentX, currentY, 0));
            break;
        case 2:
            controller.gestureLog.secondPos++;
            currentX = (Integer)controller.gestureLog.hXs.get(controller.gestureLog.secondPos);
            currentY = (Integer)controller.gestureLog.hYs.get(controller.gestureLog.secondPos);
            // The knob is moved only when sensorActive is set, but the axes are updated either
            // way.
            if (controller.sensorActive) {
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
        if(controller.gestureLog.pos >= controller.gestureLog.firstXs.size() - 1) {
            if (!controller.sensorEnabled || controller.gestureLog.secondPos >= controller.gestureLog.hXs.size() - 1) {
                controller.findViewById(ViewIds.firstIdleView).setVisibility(View.VISIBLE);
                controller.findViewById(ViewIds.firstBusyView).setVisibility(View.INVISIBLE);
                // These flag pairs are reset as a pair together with the view swap.
                controller.state.flagB = false;
                controller.state.flagA = true;
                controller.findViewById(ViewIds.secondIdleView).setVisibility(View.VISIBLE);
                controller.findViewById(ViewIds.secondBusyView).setVisibility(View.INVISIBLE);
                controller.state.flagZ = false;
                controller.state.flagY = true;
            }
        }
        super.handleMessage(msg);
    }

}
