/*
 * An Android control screen that turns touches on a throttle slider and a joystick, or
 * accelerometer tilt, into throttle and four directional levels in a shared DeviceState, which is
 * handed to a SignalThread started on power-on. Layout constants start in dp, are scaled by
 * display density in onCreate, and are shifted by the screen padding on the first
 * onWindowFocusChanged, so touch geometry is only correct after that first focus. Buttons route
 * through onClick to toggle power, light, modes, channels, trim, sensor input, recording and
 * playback. Recording appends touch and tilt samples to gestureLog with elapsed-time Steps in
 * touchTimes and sensorTimes, and pressing play starts PlaybackThreads over those lists, with
 * gestureLog.touchCount reused as the replay position.
 */
package com.midavan.robovation.icontroller.screen;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.Drawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.Toast;

import com.midavan.robovation.icontroller.Channel;
import com.midavan.robovation.icontroller.DeviceState;
import com.midavan.robovation.icontroller.DrawableIds;
import com.midavan.robovation.icontroller.ImageIds;
import com.midavan.robovation.icontroller.PlaybackThread;
import com.midavan.robovation.icontroller.SignalThread;
import com.midavan.robovation.icontroller.SoundPlayer;
import com.midavan.robovation.icontroller.Step;
import com.midavan.robovation.icontroller.TouchTrack;
import com.midavan.robovation.icontroller.ToneEncoder;
import com.midavan.robovation.icontroller.ViewIds;

import java.util.ArrayList;

/**
 * The activity is its own click, long-click and sensor listener, so every wired button ends up in
 * onClick or onLongClick and accelerometer events in onSensorChanged.
 */
public class iCon extends BasicScreen implements View.OnClickListener,
		SensorEventListener, View.OnLongClickListener {

	private ImageButton lightButton;

	private ImageButton upDownModeButton;

	private ImageButton rightLeftModeButton;

	private ImageButton sensorToggleButton;

	/**
	 * Loaded from ImageIds resources in bindViews.
	 */
	Drawable dimIcon;

	Drawable offIcon;

	Drawable onIcon;

	private ImageButton channelAButton;
	private ImageButton channelBButton;
	private ImageButton channelCButton;
	private ImageButton anchorButton;
	protected ImageButton overlayView;
	protected ImageButton powerButton;

	private ImageButton recordButton;
	private ImageButton playButton;
	private ImageButton stopButton;

	public ImageButton joystickKnob;
	public ImageButton sliderKnob;
	private SensorManager sensorManager;
	protected ImageButton indexBar;
	/**
	 * Toggled by the sensor button. While true, registerSensors attaches the accelerometer, and
	 * handleTouch stops re-centering the joystick after touches.
	 */
	protected boolean sensorEnabled = false;

	/**
	 * Holds throttle, the four direction levels, trim, mode flags and record/play flags; this same
	 * object is given to each new SignalThread.
	 */
	protected DeviceState state;
	/**
	 * Together with a "Galaxy Nexus" model check, decides whether updateRunState creates and
	 * releases the tone player.
	 */
	protected boolean legacyDevice = false;
	protected String noDeviceMessage = "Please plug in iController!!";
	private final boolean isTablet;
	private final boolean isPortrait;
	/**
	 * Parallel lists of touch samples indexed by touchCount, plus tilt samples indexed by
	 * sensorCount.
	 */
	protected TouchTrack gestureLog;
	/**
	 * One Step per recorded touch sample, holding milliseconds since the previous sample.
	 */
	protected ArrayList touchTimes;
	protected ArrayList sensorTimes;
	/**
	 * Set by any accelerometer event during recording. Play only starts a sensor playback thread
	 * when it is set, and during playback it decides whether right-region touches still drive the
	 * joystick.
	 */
	protected boolean sensorActive;

	// measurements
	public float displayDensity;
	/**
	 * Requested screen orientation; onSensorChanged negates tilt whenever this is not plain
	 * LANDSCAPE.
	 */
	protected int orientation;
	/**
	 * Resting left edge of the index bar, captured lazily while this is 0; trim shifts are
	 * measured from it.
	 */
	protected int leftIndex;
	/**
	 * Pixels the index bar moves at full trim of 32; 28 dp before density scaling.
	 */
	protected int indexStep;

	// derived from the layout

	int sliderHalfWidth;
	int knobHalfWidth;
	/**
	 * Slider travel range in pixels: minY is the top (throttle 1) and maxY the bottom (throttle
	 * 0). The constructor values hold only until the first focus change measures the layout.
	 */
	int minY;
	int maxY;
	int knobLeft;
	int knobTop;
	int centerX;
	int centerY;
	/**
	 * Turns accelerometer readings into pixel offsets. For example, 7 dp at density 2 is 14, so a
	 * reading of 3.0 gives 42 px.
	 */
	int sensorScale;
	/**
	 * Joystick travel radius in pixels; offsets are clamped to it and direction levels are
	 * fractions of it.
	 */
	protected int maxOffset;
	/**
	 * Tilt offsets inside ±deadZone on both axes are treated as level.
	 */
	int deadZone;

	/**
	 * Touches with x below leftBound belong to the slider region and touches with x above
	 * rightBound to the joystick region; both regions also need topBound < y < bottomBound.
	 */
	protected int leftBound;
	protected int rightBound;
	protected int topBound;
	protected int bottomBound;
	/**
	 * When true the roles swap. The right region then sets throttle from touch height and
	 * left/right from x, while the left region sets up/down.
	 */
	protected boolean usingSlider;
	/**
	 * True until the first onWindowFocusChanged has read the measured view positions.
	 */
	boolean firstLayout;
	/**
	 * Fraction of maxOffset ignored before a direction registers; the rest is rescaled to 0..1.
	 * With maxOffset 60, an offset of 45 gives 0.75, then (0.75 - 0.5) / 0.5 = 0.5.
	 */
	protected float thresholdRatio;

	/**
	 * Receives headset plug and Bluetooth ACL broadcasts; registered in onCreate and unregistered
	 * in onDestroy.
	 */
	BroadcastReceiver headsetReceiver;
	/**
	 * Last sticky HEADSET_PLUG intent, returned by registerReceiver with a null receiver.
	 */
	Intent headsetIntent;
	IntentFilter headsetFilter;
	// rate limiting
	protected long toggleDelay;

	/**
	 * Time of the last accepted power toggle. Starting at 0 lets the first press pass the
	 * toggleDelay check.
	 */
	protected long lastToggleTime;
	private boolean pendingStop;
	/**
	 * Timestamp of the last recorded touch sample, used to compute each Step's elapsed time.
	 */
	protected long lastTouchTime;
	protected long lastSensorTime;

	/**
	 * Last recorded tilt offsets. A new sensor sample is only stored when either axis moved more
	 * than 1 px from these.
	 */
	int lastSensorX;
	int lastSensorY;
	// threading
	protected SignalThread worker;
	/**
	 * Started by the play button and cancelled by pressing play again while playing.
	 */
	protected PlaybackThread sensorPlayback;
	protected PlaybackThread touchPlayback;

	/**
	 * Created on power-on and released on power-off, only when the legacy/model test passes.
	 */
	SoundPlayer tonePlayer;

	/**
	 * Created on first need and reused, so repeated presses show one toast.
	 */
	protected Toast toast;

	/**
	 * Handed to each new SignalThread in startWorker.
	 */
	protected ToneEncoder device;

	/**
	 * A TouchHandler bound to this activity, created once in the constructor.
	 */
	public final Handler handler;

	/**
	 * Sets raw defaults in dp-like units; onCreate scales the distance fields by density and
	 * onWindowFocusChanged replaces the layout-derived ones.
	 */
	public iCon() {
		displayDensity = 0;
		orientation = 0;
		leftIndex = 0;
		indexStep = 28;
		sliderHalfWidth = 0;
		knobHalfWidth = 0;
		minY = 100;
		maxY = 225;
		// sliderHalfWidth is still 0 here, so homeY starts equal to maxY (225) until the first
		// focus change resets it.
		homeY = maxY - sliderHalfWidth;

		knobLeft = 0;
		knobTop = 0;
		centerX = 0;
		centerY = 0;
		sensorScale = 7;
		maxOffset = 60;
		deadZone = 10;
		leftBound = 200;
		rightBound = 280;
		topBound = 50;
		bottomBound = 270;
		usingSlider = false;
		firstLayout = true;
		thresholdRatio = .5f;
		lastToggleTime = 0; // starting off, we need to work right away
		toggleDelay = 0;
		pendingStop = false;
		isTablet = false;
		isPortrait = true;
		state = new DeviceState();
		gestureLog = new TouchTrack();
		touchTimes = new ArrayList();
		sensorTimes = new ArrayList();
		sensorActive = false;
		// The handler is created in the constructor, so it belongs to the thread that constructs
		// the activity.
		handler = new TouchHandler(this);
	}

	/**
	 * Updates one axis pair: x (right/left) when isY is false, y (down/up) when true. With
	 * throttle 0, all four levels are cleared whatever the offsets. An offset of 0 takes the left
	 * or up branch and yields 0 for both directions. For |offset| ≤ maxOffset the result lies in
	 * 0..1.
	 */
	private void setAxisOffsets(boolean isY, int xOffset, int yOffset) {

		if (0 == state.throttle) {
			state.rightLevel = state.leftLevel = state.upLevel = state.downLevel = 0;
		} else if (false == isY) {
			if (xOffset > 0) { // right
				// Example with maxOffset 60: xOffset 60 gives 1.0, which is kept as (1 - 0.5) /
				// 0.5 = 1; xOffset 24 gives 0.4, below the threshold, so 0.
				state.rightLevel = (float) Math.abs(xOffset * 1.0 / this.maxOffset);

				if (state.rightLevel < thresholdRatio) {
					state.rightLevel = 0;
				} else {
					state.rightLevel = (state.rightLevel - thresholdRatio)
							/ (1 - thresholdRatio);
				}
				// Clearing the opposite direction keeps at most one of each pair nonzero.
				state.leftLevel = 0;
			} else { // left
				state.leftLevel = (float) Math.abs(xOffset * 1.0 / this.maxOffset);
				if (state.leftLevel < thresholdRatio) {
					state.leftLevel = 0;
				} else {
					state.leftLevel = (state.leftLevel - thresholdRatio)
							/ (1 - thresholdRatio);
				}
				state.rightLevel = 0;
			}
		} else if (true == isY) {
			if (yOffset > 0) {
				state.downLevel = (float) Math.abs(yOffset * 1.0 / this.maxOffset);

				if (state.downLevel < thresholdRatio) {
					state.downLevel = 0;
				} else {
					state.downLevel = (state.downLevel - thresholdRatio)
							/ (1 - thresholdRatio);
				}
				state.upLevel = 0;
			} else {
				state.upLevel = (float) Math.abs(yOffset * 1.0 / this.maxOffset);
				if (state.upLevel < thresholdRatio) {
					state.upLevel = 0;
				} else {
					state.upLevel = (state.upLevel - thresholdRatio)
							/ (1 - thresholdRatio);
				}
				state.downLevel = 0;
			}
		}

	}

	/**
	 * Looks up controls and wires this activity as their listener. It needs the content view
	 * already set, because anchorButton, powerButton, indexBar, the trim buttons and the rotate
	 * button are used without null checks, while the other buttons are optional.
	 */
	protected final void bindViews() {
		overlayView = ((ImageButton) findViewById(ViewIds.overlay));
		if (null != overlayView)
			overlayView.setVisibility(View.INVISIBLE);
		sliderKnob = (ImageButton) findViewById(ViewIds.sliderKnob);
		anchorButton = (ImageButton) findViewById(ViewIds.sliderAnchor);
		anchorButton.setVisibility(View.INVISIBLE);
		joystickKnob = (ImageButton) findViewById(ViewIds.joystickKnob);

		powerButton = (ImageButton) findViewById(ViewIds.powerButton);
		indexBar = (ImageButton) findViewById(ViewIds.indexBar);
		// Places the index bar for the current trim; while leftIndex is 0 it takes the bar's
		// current left edge as the base.
		updateLevelDisplay();
		channelAButton = (ImageButton) findViewById(ViewIds.channelAButton);
		channelBButton = (ImageButton) findViewById(ViewIds.channelBButton);
		channelCButton = (ImageButton) findViewById(ViewIds.channelCButton);
		recordButton = (ImageButton) findViewById(ViewIds.recordButton);
		playButton = (ImageButton) findViewById(ViewIds.playButton);
		stopButton = (ImageButton) findViewById(ViewIds.stopButton);

		lightButton = (ImageButton) findViewById(ViewIds.lightButton);
		if (null != lightButton)
			lightButton.setOnClickListener(iCon.this);
		sensorToggleButton = (ImageButton) findViewById(ViewIds.sensorButton);
		if (null != sensorToggleButton)
			sensorToggleButton.setOnClickListener(iCon.this);
		upDownModeButton = (ImageButton) findViewById(ViewIds.upDownModeButton);
		if (null != upDownModeButton)
			upDownModeButton.setOnClickListener(iCon.this);

		rightLeftModeButton = (ImageButton) findViewById(ViewIds.rightLeftModeButton);
		if (null != rightLeftModeButton)
			rightLeftModeButton.setOnClickListener(iCon.this);

		if (null != recordButton)
			recordButton.setOnClickListener(iCon.this);
		if (null != playButton)
			playButton.setOnClickListener(iCon.this);
		if (null != stopButton)
			stopButton.setOnClickListener(iCon.this);
		// A string prefix test on the release name. Rotation is only offered on releases starting
		// with 2.3, 3., 4. or 5.; for example, "6.0" hides the button.
		if (Build.VERSION.RELEASE.startsWith("2.3")
				|| Build.VERSION.RELEASE.startsWith("3.")
				|| Build.VERSION.RELEASE.startsWith("4.")
				|| Build.VERSION.RELEASE.startsWith("5.")) {
			findViewById(ViewIds.rotateButton)
					.setOnClickListener(iCon.this);
		} else {
			findViewById(ViewIds.rotateButton)
					.setVisibility(View.INVISIBLE);
		}

		final View haltButton = findViewById(ViewIds.haltButton);
		if (null != haltButton) {
			haltButton.setOnClickListener(iCon.this);
		}

		powerButton.setOnClickListener(iCon.this);
		// Trim buttons get both listeners; a long press is handled in onLongClick.
		findViewById(ViewIds.trimLeftButton).setOnClickListener(this);
		findViewById(ViewIds.trimRightButton).setOnClickListener(this);
		findViewById(ViewIds.trimLeftButton).setOnLongClickListener(this);
		findViewById(ViewIds.trimRightButton).setOnLongClickListener(this);
		if (null != channelAButton)
			channelAButton.setOnClickListener(iCon.this);
		if (null != channelBButton)
			channelBButton.setOnClickListener(iCon.this);
		if (null != channelCButton)
			channelCButton.setOnClickListener(iCon.this);

		offIcon = getApplicationContext().getResources().getDrawable(
				ImageIds.offIcon);
		onIcon = getApplicationContext().getResources().getDrawable(
				ImageIds.onIcon);
		dimIcon = getApplicationContext().getResources().getDrawable(
				ImageIds.dimIcon);

		final View upButton = findViewById(ViewIds.upButton);
		if (null != upButton) {
			upButton.setOnClickListener(iCon.this);
		}
		final View downButton = findViewById(ViewIds.downButton);
		if (null != downButton) {
			downButton.setOnClickListener(iCon.this);
		}

	}

	/**
	 * Does nothing unless sensor input is enabled. sensorManager must be set first, as onCreate
	 * does before calling this.
	 */
	private void registerSensors() {
		if (this.sensorEnabled) {
			sensorManager.registerListener(this, sensorManager
					.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
					SensorManager.SENSOR_DELAY_GAME);
			// Registering a null receiver only returns the current sticky HEADSET_PLUG intent,
			// without subscribing.
			headsetIntent = registerReceiver(null, new IntentFilter(
					"android.intent.action.HEADSET_PLUG"), null, null);
		}
	}

	/**
	 * Resets the throttle to zero and moves the slider (or, in slider mode,
	 * the joystick knob) back to the bottom position.
	 */
	private void layoutIndicator() {
		// The throttle is zeroed before any knob or axis work, so the setAxisOffsets call below
		// clears all four levels.
		if (false == this.usingSlider) {
			state.throttle = 0;
			// The slider knob is centered on the anchor column at maxY, the position where
			// handleTouch's formula gives throttle 0.
			sliderKnob.layout(anchorButton.getLeft()
					+ anchorButton.getWidth() / 2 - this.knobHalfWidth,
					this.maxY - this.sliderHalfWidth, anchorButton.getLeft()
							+ anchorButton.getWidth() / 2 + this.knobHalfWidth,
					this.maxY + this.sliderHalfWidth);
		} else {
			state.throttle = 0;
			joystickKnob.layout(this.centerX - this.knobHalfWidth, this.maxY
					- this.sliderHalfWidth, this.centerX + this.knobHalfWidth,
					this.maxY + this.sliderHalfWidth);
			setAxisOffsets(false, 0, 0);
		}
	}

	/**
	 * Puts the joystick knob (or, in slider mode, the slider knob on the anchor column) at
	 * centerY; it changes no levels.
	 */
	private void centerKnob() {
		if (false == this.usingSlider) {
			joystickKnob.layout(this.centerX - this.knobHalfWidth, this.centerY
					- this.knobHalfWidth, this.centerX + this.knobHalfWidth,
					this.centerY + this.knobHalfWidth);

		} else {
			sliderKnob.layout(anchorButton.getLeft() + anchorButton.getWidth()
					/ 2 - this.knobHalfWidth, this.centerY
					- this.knobHalfWidth, anchorButton.getLeft()
					+ anchorButton.getWidth() / 2 + this.knobHalfWidth,
					this.centerY + this.knobHalfWidth);
		}
	}

	/**
	 * Height the joystick knob returns to in slider mode. It follows the last right-region touch,
	 * so the throttle knob stays where the finger left it.
	 */
	private int homeY;

	/**
	 * Same threshold mapping as setAxisOffsets, for both axes at once. Throttle 0 is checked first
	 * and clears everything even when axesHeld is set; otherwise axesHeld leaves the previous
	 * levels untouched.
	 */
	public final void updateAxes(int xOffset, int yOffset) {
		if (0 == state.throttle) {
			state.rightLevel = state.leftLevel = state.upLevel = state.downLevel = 0;
		} else if (false == state.axesHeld) {
			if (xOffset > 0) { // right
				state.rightLevel = (float) Math.abs(xOffset * 1.0 / this.maxOffset);

				if (state.rightLevel < thresholdRatio) {
					state.rightLevel = 0;
				} else {
					state.rightLevel = (state.rightLevel - thresholdRatio)
							/ (1 - thresholdRatio);
				}
				state.leftLevel = 0;
			} else { // left
				state.leftLevel = (float) Math.abs(xOffset * 1.0 / this.maxOffset);
				if (state.leftLevel < thresholdRatio) {
					state.leftLevel = 0;
				} else {
					state.leftLevel = (state.leftLevel - thresholdRatio)
							/ (1 - thresholdRatio);
				}
				state.rightLevel = 0;
			}

			if (yOffset > 0) {
				state.downLevel = (float) Math.abs(yOffset * 1.0 / this.maxOffset);

				if (state.downLevel < thresholdRatio) {
					state.downLevel = 0;
				} else {
					state.downLevel = (state.downLevel - thresholdRatio)
							/ (1 - thresholdRatio);
				}
				state.upLevel = 0;
			} else {
				state.upLevel = (float) Math.abs(yOffset * 1.0 / this.maxOffset);
				if (state.upLevel < thresholdRatio) {
					state.upLevel = 0;
				} else {
					state.upLevel = (state.upLevel - thresholdRatio)
							/ (1 - thresholdRatio);
				}
				state.downLevel = 0;
			}
		}

	}

	/**
	 * Maps a touch to slider and joystick positions and levels, records samples while recording,
	 * and clicks buttons under a lifted second finger. It returns true when the joystick or
	 * throttle moved. A null event skips the pointer loop and only runs the re-homing steps below,
	 * which onClick uses after toggling sensor input.
	 */
	protected final boolean handleTouch(MotionEvent me) {
		boolean joyTravel;
		boolean indicatorTravel;
		indicatorTravel = joyTravel = false;
		boolean setSlider = false;

		if (me != null) {

			int pointerCount;
			int touchX;
			int touchY;
			// An empty or exhausted log leaves a live touch during playback as it is.
			boolean replaying = state.playing && gestureLog.touchCount < gestureLog.pointerCounts.size();
			if (replaying) {
				// The recorded pointer count overrides the live one. Pointer 1 is then read from
				// the log rather than the event, so a one-finger event can replay a two-finger
				// sample.
				pointerCount = (Integer) gestureLog.pointerCounts.get(gestureLog.touchCount);
			} else {
				pointerCount = me.getPointerCount();
			}

			for (int i = 0; i < pointerCount; i++) {
				if (replaying && i != 0) {
					touchX = (Integer) gestureLog.secondXs.get(gestureLog.touchCount);
					touchY = (Integer) gestureLog.secondYs.get(gestureLog.touchCount);
				} else {
					touchX = (int) me.getX(i);
					touchY = (int) me.getY(i);
				}

				// Left (slider) region. touchY is clamped to the slider travel before use, so
				// throttle stays within 0..1.
				if (touchX < leftBound && touchY < bottomBound
						&& touchY > topBound) {
					if (touchY < minY) {
						touchY = minY;
					} else if (touchY > maxY) {
						touchY = maxY;
					}
					if (false == this.usingSlider) {
						sliderKnob.layout(anchorButton.getLeft(), touchY
								- this.sliderHalfWidth,
								anchorButton.getRight(), touchY
										+ this.sliderHalfWidth);
						// maxY>minY
						state.throttle = ((float) maxY - touchY)
								/ ((float) maxY - minY);
						setSlider = true;
					} else if (this.sensorEnabled) {

					} else {
						sliderKnob.layout(anchorButton.getLeft(), touchY
								- this.sliderHalfWidth,
								anchorButton.getRight(), touchY
										+ this.sliderHalfWidth);

						// Offsets from the joystick center are clamped to a ±maxOffset square
						// first and then pulled onto the circle below.
						int xOffset = touchX - centerX;
						int yOffset = touchY - centerY;

						if (xOffset > this.maxOffset) {
							xOffset = this.maxOffset;
						} else if (xOffset < (-1 * this.maxOffset)) {
							xOffset = -1 * this.maxOffset;
						}

						if (yOffset > this.maxOffset) {
							yOffset = this.maxOffset;
						} else if (yOffset < (-1 * this.maxOffset)) {
							yOffset = -1 * this.maxOffset;
						}

						// Because of the clamp above, |yOffset| ≤ maxOffset, so this branch needs
						// xOffset nonzero, and the atan division never divides by zero.
						if (Math.sqrt((xOffset * xOffset + yOffset * yOffset)) > this.maxOffset) {
							// Knob follows touch until it hits the edge, then
							// it stays at max range

							double theta = Math.atan(1.0 * yOffset / xOffset);
							// atan returns an angle in (-π/2, π/2), whose cosine is positive, so
							// left-side offsets negate both results. Example with maxOffset 60:
							// (-60, 60) gives θ = -π/4, so x = -42 and y = 42.
							if (xOffset > 0) { // right
								xOffset = (int) (this.maxOffset * Math
										.cos(theta));
								yOffset = (int) (this.maxOffset * Math
										.sin(theta));

							} else { // left
								xOffset = -1
										* (int) (this.maxOffset * Math
												.cos(theta));
								yOffset = -1
										* (int) (this.maxOffset * Math
												.sin(theta));

							}
						}
						this.setAxisOffsets(true, xOffset, yOffset);
						joyTravel = true;
					}

				} // end of slider

				// record touch samples
				if (state.recording) {
					if (i <= 0) {
						long time = System.currentTimeMillis()
								- this.lastTouchTime;

						// The Step holds milliseconds since the previous recorded sample, or since
						// the record press for the first one.
						touchTimes.add(gestureLog.touchCount, new Step(time));
						this.lastTouchTime = System.currentTimeMillis();

						gestureLog.pointerCounts.add(gestureLog.touchCount,
								Integer.valueOf(pointerCount));
						gestureLog.firstXs.add(gestureLog.touchCount,
								Integer.valueOf(touchX));
						gestureLog.firstYs.add(gestureLog.touchCount,
								Integer.valueOf(touchY));
						gestureLog.secondXs.add(gestureLog.touchCount,
								Integer.valueOf(touchX));
						gestureLog.secondYs.add(gestureLog.touchCount,
								Integer.valueOf(touchY));

						gestureLog.touchCount++;

					} else if (i == 1) {

						gestureLog.secondXs.add(gestureLog.touchCount - 1,
								Integer.valueOf(touchX));
						gestureLog.secondYs.add(gestureLog.touchCount - 1,
								Integer.valueOf(touchY));

					}




				}

				// Right (joystick) region. It responds when tilt is off, in slider mode, or during
				// playback when no tilt was recorded.
				if (((false == sensorActive && state.playing)
						|| false == this.sensorEnabled || this.usingSlider)
						&& touchX > rightBound && touchY < this.bottomBound
						&& touchY > this.topBound) {
					int xOffset = touchX - centerX;
					int yOffset = touchY - centerY;

					if (xOffset > this.maxOffset) {
						xOffset = this.maxOffset;
					} else if (xOffset < (-1 * this.maxOffset)) {
						xOffset = -1 * this.maxOffset;
					}

					if (yOffset > this.maxOffset) {
						yOffset = this.maxOffset;
					} else if (yOffset < (-1 * this.maxOffset)) {
						yOffset = -1 * this.maxOffset;
					}

					if (Math.sqrt((xOffset * xOffset + yOffset * yOffset)) > this.maxOffset) {
						// Knob follows touch until it hits the edge, then
						// it stays at max range

						double theta = Math.atan(1.0 * yOffset / xOffset);
						if (xOffset > 0) { // right
							xOffset = (int) (this.maxOffset * Math.cos(theta));
							yOffset = (int) (this.maxOffset * Math.sin(theta));

						} else { // left
							xOffset = -1
									* (int) (this.maxOffset * Math.cos(theta));
							yOffset = -1
									* (int) (this.maxOffset * Math.sin(theta));

						}
					}

					// Remembered so the slider-mode re-homing below keeps the knob at this height.
					homeY = this.centerY + yOffset;

					joystickKnob.layout(this.centerX + xOffset
							- this.knobHalfWidth,
							this.centerY + yOffset - this.knobHalfWidth,
							this.centerX + xOffset + this.knobHalfWidth,
							this.centerY + yOffset + this.knobHalfWidth);

					// In slider mode the right region acts as the throttle: touch height sets
					// throttle as on the left slider, and x sets left/right.
					if (this.usingSlider) {
						if (touchY < minY) {
							touchY = minY;
						} else if (touchY > maxY) {
							touchY = maxY;
						}
						// maxY>minY
						state.throttle = ((float) maxY - touchY)
								/ ((float) maxY - minY);
						setSlider = true;
						this.setAxisOffsets(false, xOffset, yOffset);
						indicatorTravel = true;

					} else {
						updateAxes(xOffset, yOffset);
						joyTravel = true;

					}
				}




				// Lifting either finger, ACTION_POINTER_UP for pointer index 0 or with index 1 packed
				// in, clicks any visible ImageButton under it, which lets a button be pressed while
				// another finger holds a control.
				if ((i == 0 && MotionEvent.ACTION_POINTER_UP == me.getAction())
						|| (i == 1 && (MotionEvent.ACTION_POINTER_UP | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT) == me.getAction())) {

					// Scans only the direct children of the content root; a button nested deeper
					// is not found. The hit test uses strict inequalities, so a touch exactly on
					// an edge misses.
					ViewGroup viewGroup = (ViewGroup) ((ViewGroup) this
							.findViewById(android.R.id.content)).getChildAt(0);
					final int childCount = viewGroup.getChildCount();
					for (int z = 0; z < childCount; z++) {
						final View child = viewGroup.getChildAt(z);
						// click any visible ImageButton under the released pointer
						if (child instanceof ImageButton
								&& child.isShown()) {
							if (child.getLeft() < touchX
									&& child.getRight() > touchX
									&& child.getTop() < touchY
									&& child.getBottom() > touchY) {

								this.onClick(child);
							}
						}
					}

				}

			}
		}



		// With tilt off, a touch that did not move the joystick, or an ACTION_UP that ends a
		// joystick drag, re-centers it. A drag on the slider alone therefore also re-centers the
		// joystick.
		if (false == sensorEnabled
				&& (!joyTravel || (joyTravel && me.getAction() == MotionEvent.ACTION_UP))) {
			if (false == this.usingSlider) {
				centerKnob();

				if (state.recording) {
					long time = System.currentTimeMillis() - this.lastTouchTime;

					touchTimes.add(gestureLog.touchCount, new Step(time));
					this.lastTouchTime = System.currentTimeMillis();

					// An all-zero entry with pointer count 0 marks the release in the recording.
					gestureLog.firstXs.add(gestureLog.touchCount, Integer.valueOf(0));
					gestureLog.firstYs.add(gestureLog.touchCount, Integer.valueOf(0));
					gestureLog.pointerCounts.add(gestureLog.touchCount, Integer.valueOf(0));
					gestureLog.secondXs.add(gestureLog.touchCount, Integer.valueOf(0));
					gestureLog.secondYs.add(gestureLog.touchCount, Integer.valueOf(0));

					gestureLog.touchCount++;

				}

				// With throttle nonzero and axes not held, offsets of 0 take the left and up
				// branches and zero all four levels.
				updateAxes(0, 0);
			} else {
				centerKnob();
				// Slider mode: the slider knob returns to center and up/down is cleared.
				setAxisOffsets(true, 0, 0);
			}
		}

		// Slider mode: unless the right region moved on this event, the joystick knob returns to
		// the center column at homeY and left/right is cleared, keeping its throttle height.
		if (false == indicatorTravel
				|| (indicatorTravel && me.getAction() == MotionEvent.ACTION_UP)) {

			if ((this.usingSlider)) {
				joystickKnob
						.layout(this.centerX - this.knobHalfWidth, homeY
								- this.knobHalfWidth, this.centerX
								+ this.knobHalfWidth, homeY
								+ this.knobHalfWidth);

				this.setAxisOffsets(false, 0, 0);

			}
		}


		if (joyTravel || setSlider) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Integer arithmetic: at density 2, indexStep is 56, so trim 16 shifts the bar 56 * 16 / 32 =
	 * 28 px left and trim -32 shifts it 56 px right.
	 */
	protected void updateLevelDisplay() {
		final int indexShift = this.indexStep * state.trim / 32;

		if (leftIndex == 0) {
			leftIndex = indexBar.getLeft();
		}
		indexBar.layout(leftIndex - indexShift, indexBar.getTop(),
				leftIndex - indexShift + indexBar.getWidth(),
				indexBar.getBottom());

	}

	/**
	 * A new SignalThread is built and started on every power-on, sharing state with this screen.
	 */
	protected void startWorker() {
		this.worker = new SignalThread(this.device, state);
		this.worker.start();
	}

	/**
	 * Blocks the calling thread for 200 ms before halting the worker, and only halts it if it is
	 * still running.
	 */
	protected void stopWorker() {
		try {
			Thread.sleep(200);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}


		if (this.worker != null && worker.isAlive()) {

			this.worker.halt();

		}
	}

	/**
	 * keeps any dependent variables that may have changed in sync with one
	 * another
	 */
	protected final void updateRunState() {
		// Starts or stops the worker and tone player to match state.powerOn, then syncs the power
		// icons. Callers change powerOn first and then call this.
		if (state.powerOn) {
			this.startWorker();

			// The contains test here and the indexOf test below check the same model condition, so
			// the player is released under the same rule it is created.
			if (false == this.legacyDevice|| Build.MODEL.contains("Galaxy Nexus")) {
				try {
					tonePlayer = new SoundPlayer(this.getApplicationContext(),
							DrawableIds.soundOff, DrawableIds.soundOn);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}

		} else {
			stopWorker();
			if (false == this.legacyDevice|| Build.MODEL.indexOf("Galaxy Nexus") != -1) {
				if (null != tonePlayer) {
					tonePlayer.release();
				}
			}
		}

		// Update power button content to show correct UI 
		if (null != powerButton && null != state && state.powerOn ) {
			findViewById(ViewIds.powerOffIcon).setVisibility(View.INVISIBLE);
			findViewById(ViewIds.powerOnIcon).setVisibility(View.VISIBLE);
		}else {
			findViewById(ViewIds.powerOffIcon).setVisibility(View.VISIBLE);
			findViewById(ViewIds.powerOnIcon).setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Required by SensorEventListener; accuracy changes are ignored.
	 */
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	/**
	 * Dispatches on view id. handleTouch also calls this directly for a button under a lifted
	 * finger.
	 */
	public void onClick(View imgBtn) {

		int id = imgBtn.getId();
		
		if (id ==ViewIds.rotateButton){// rotate
			// Flips between landscape and reverse landscape; any requested orientation other than
			// LANDSCAPE goes to LANDSCAPE. The stored value also decides tilt sign in
			// onSensorChanged.
			if (this.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE)
			{
				orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
			} else 
			{
				orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
			}
			this.setRequestedOrientation(orientation);
		} else if (id == ViewIds.haltButton) {// stop
		
			// layoutIndicator zeroes the throttle before power goes off, so levels are cleared
			// before the worker stops.
			this.layoutIndicator();
			state.powerOn = false;
			this.updateRunState();
		} else if (id == ViewIds.lightButton) {// light control

			// Each press flips lightMode between 0 and 1 and swaps the icons to match.
			if (state.lightMode == 0) {
				findViewById(ViewIds.lightOnIcon).setVisibility(View.VISIBLE);
				findViewById(ViewIds.lightOffIcon).setVisibility(View.INVISIBLE);
				state.lightMode = 1;
			} else {
				findViewById(ViewIds.lightOnIcon).setVisibility(View.INVISIBLE);
				findViewById(ViewIds.lightOffIcon).setVisibility(View.VISIBLE);
				state.lightMode = 0;
			}

		} else if (id == ViewIds.upDownModeButton) {// up down mode


			if (state.upDownMode == 0) {
				findViewById(ViewIds.upDownModeOnIcon).setVisibility(View.VISIBLE);
				findViewById(ViewIds.upDownModeOffIcon).setVisibility(View.INVISIBLE);
				state.upDownMode = 1;
			} else {
				findViewById(ViewIds.upDownModeOnIcon).setVisibility(View.INVISIBLE);
				findViewById(ViewIds.upDownModeOffIcon).setVisibility(View.VISIBLE);
				state.upDownMode = 0;
			}

		} else if (id == ViewIds.rightLeftModeButton) {// right left mode


			if (state.rightLeftMode == 0) {
				findViewById(ViewIds.rightLeftModeOnIcon).setVisibility(View.VISIBLE);
				findViewById(ViewIds.rightLeftModeOffIcon).setVisibility(View.INVISIBLE);
				state.rightLeftMode = 1;
			} else {
				findViewById(ViewIds.rightLeftModeOnIcon).setVisibility(View.INVISIBLE);
				findViewById(ViewIds.rightLeftModeOffIcon).setVisibility(View.VISIBLE);
				state.rightLeftMode = 0;
			}
			
		}else if(id == ViewIds.trimLeftButton){
			// Left trim raises trim by one step, capped at 32; right trim lowers it, floored at
			// -32.
			if ( state.trim < 32){
		 
				state.trim += 1;
			}
			updateLevelDisplay();	
		
		}else if(id == ViewIds.trimRightButton){
			if ( state.trim > -32){
		 
				state.trim -= 1;
			}
			
		
			updateLevelDisplay();
		}else if (id == ViewIds.powerButton) {// power
			// With toggleDelay 0, any press made at least 1 ms after the last toggle is accepted.
			if (System.currentTimeMillis() - lastToggleTime > toggleDelay) {
				lastToggleTime = System.currentTimeMillis();

				// This condition reduces to "unplugged and powered off". Only then is the
				// no-device toast shown; otherwise power toggles, so an unplugged device can still
				// be switched off.
				if (!state.devicePlugged && (state.devicePlugged || !state.powerOn)) {
					if ( !state.devicePlugged ){
						if ( toast== null ){
							toast = Toast.makeText(getApplicationContext() ,
								noDeviceMessage, 3);
						}
						toast.show();
						
					}
				} else {

			        		// The music stream is set to its maximum on every accepted toggle, on
			        		// or off.
			        		AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
			        		int maxVolume = audioManager.getStreamMaxVolume( AudioManager.STREAM_MUSIC );
			        		
			        		audioManager.setStreamVolume( AudioManager.STREAM_MUSIC, maxVolume, 0 );
			        		

					state.powerOn = !state.powerOn;
					if (!state.powerOn) {
						findViewById(ViewIds.powerOffIcon).setVisibility(View.VISIBLE);
						findViewById(ViewIds.powerOnIcon).setVisibility(View.INVISIBLE);
					} else {
						findViewById(ViewIds.powerOffIcon).setVisibility(View.INVISIBLE);
						findViewById(ViewIds.powerOnIcon).setVisibility(View.VISIBLE);

					}

					// After the toggle, the joystick is centered and the throttle reset to zero
					// before the worker is started or stopped.
					this.centerKnob();

					this.layoutIndicator();
					this.updateRunState();
				}
			}

		} else if (id == ViewIds.channelAButton
				&& state.channel != Channel.CHANNEL_A) {// channel A

			if (state.active) {
				findViewById(ViewIds.channelAToggledIcon).setVisibility(View.VISIBLE);
				findViewById(ViewIds.channelANormalIcon).setVisibility(View.INVISIBLE);
				state.active = false;
			} else {
				findViewById(ViewIds.channelAToggledIcon).setVisibility(View.INVISIBLE);
				findViewById(ViewIds.channelANormalIcon).setVisibility(View.VISIBLE);
				state.active = true;
			}

			state.visible = true;
			state.locked = true;
			findViewById(ViewIds.channelBNormalIcon).setVisibility(View.VISIBLE);
			findViewById(ViewIds.channelBToggledIcon).setVisibility(View.INVISIBLE);
			findViewById(ViewIds.channelCNormalIcon).setVisibility(View.VISIBLE);
			findViewById(ViewIds.channelCToggledIcon).setVisibility(View.INVISIBLE);
			state.channel = Channel.CHANNEL_A;

		} else if (id == ViewIds.channelBButton
				&& state.channel != Channel.CHANNEL_B) {// channel B

			// Channel B follows the same pattern, flipping state.visible.
			if (state.visible) {
				findViewById(ViewIds.channelBToggledIcon).setVisibility(View.VISIBLE);
				findViewById(ViewIds.channelBNormalIcon).setVisibility(View.INVISIBLE);

				state.visible = false;
			} else {
				findViewById(ViewIds.channelBToggledIcon).setVisibility(View.INVISIBLE);
				findViewById(ViewIds.channelBNormalIcon).setVisibility(View.VISIBLE);
				state.visible = true;
			}

			state.active = true;
			state.locked = true;
			findViewById(ViewIds.channelANormalIcon).setVisibility(View.VISIBLE);
			findViewById(ViewIds.channelAToggledIcon).setVisibility(View.INVISIBLE);
			findViewById(ViewIds.channelCNormalIcon).setVisibility(View.VISIBLE);
			findViewById(ViewIds.channelCToggledIcon).setVisibility(View.INVISIBLE);
			state.channel = Channel.CHANNEL_B;

		} else if (id == ViewIds.channelCButton
				&& state.channel != Channel.CHANNEL_C) {// channel C
			// Channel C follows the same pattern, flipping state.locked.
			if (state.locked) {
				findViewById(ViewIds.channelCToggledIcon).setVisibility(View.VISIBLE);
				findViewById(ViewIds.channelCNormalIcon).setVisibility(View.INVISIBLE);
				state.locked = false;

			} else {
				findViewById(ViewIds.channelCToggledIcon).setVisibility(View.INVISIBLE);
				findViewById(ViewIds.channelCNormalIcon).setVisibility(View.VISIBLE);
				state.locked = true;

			}

			state.active = true;
			state.visible = true;
			findViewById(ViewIds.channelBNormalIcon).setVisibility(View.VISIBLE);
			findViewById(ViewIds.channelBToggledIcon).setVisibility(View.INVISIBLE);
			findViewById(ViewIds.channelANormalIcon).setVisibility(View.VISIBLE);
			findViewById(ViewIds.channelAToggledIcon).setVisibility(View.INVISIBLE);
			state.channel = Channel.CHANNEL_C;

		} else if (id == ViewIds.sensorButton) {// sensor mode
			// The flag is flipped before handleTouch(null), so knob re-homing uses the new mode.
			this.sensorEnabled = !this.sensorEnabled;
			this.handleTouch(null);

			if (this.sensorEnabled) {
				findViewById(ViewIds.sensorOffIcon).setVisibility(View.INVISIBLE);
				findViewById(ViewIds.sensorOnIcon).setVisibility(View.VISIBLE);
				this.registerSensors();
			} else {
				findViewById(ViewIds.sensorOffIcon).setVisibility(View.VISIBLE);
				findViewById(ViewIds.sensorOnIcon).setVisibility(View.INVISIBLE);
				sensorManager.unregisterListener(this);

			}
		}else if (id == ViewIds.recordButton){//RECORD
			
			// Starting a recording stops playback, clears every touch and tilt log, and sets both
			// timestamps to now, so the first Steps measure from this press. It returns early
			// because the indices are already reset here.
			if (state.recordIdle == true){
				findViewById(ViewIds.recordIdleIcon).setVisibility(View.INVISIBLE);
				findViewById(ViewIds.recordingIcon).setVisibility(View.VISIBLE);
				
				
				state.recording = true;
				state.recordIdle = false;
				state.playing = false;
				findViewById(ViewIds.playIdleIcon).setVisibility(View.VISIBLE);
				findViewById(ViewIds.playingIcon).setVisibility(View.INVISIBLE); 
				state.playIdle = true;
				state.playing = false;
				gestureLog.touchCount = 0;
				gestureLog.readIndex = 0;
				gestureLog.sensorCount = 0;//reset history
				gestureLog.firstXs.clear();
				gestureLog.firstYs.clear();
			    gestureLog.pointerCounts.clear();
				gestureLog.secondXs.clear();
				gestureLog.secondYs.clear();
				this.touchTimes.clear() ;
				this.sensorTimes.clear() ;
				gestureLog.sensorXs.clear();
				sensorActive = false;
				this.lastTouchTime = this.lastSensorTime
		                    = System.currentTimeMillis();
				return ;
			}else{
				// Stopping a recording keeps the logs and resets the read indices below, so
				// playback starts from the first sample.
				findViewById(ViewIds.recordIdleIcon).setVisibility(View.VISIBLE);
				findViewById(ViewIds.recordingIcon).setVisibility(View.INVISIBLE);
				state.recording = false;
				state.recordIdle = true;
			}
			
			gestureLog.touchCount = 0;
			gestureLog.readIndex = 0;
			gestureLog.sensorCount = 0;//reset history
		}else if (id == ViewIds.playButton){//Play
			
			this.pendingStop = false;
			
			
			if (state.playIdle) {
				findViewById(ViewIds.playIdleIcon).setVisibility(View.INVISIBLE);
				findViewById(ViewIds.playingIcon).setVisibility(View.VISIBLE);
				state.playing = true;
				state.playIdle = false;
				findViewById(ViewIds.recordIdleIcon).setVisibility(View.VISIBLE);
				findViewById(ViewIds.recordingIcon).setVisibility(View.INVISIBLE);
				state.recording = false;
				state.recordIdle = true;
				// One playback thread runs over touchTimes; a second over sensorTimes is only
				// started if tilt samples were recorded.
				touchPlayback = new PlaybackThread(this.touchTimes, this,1);	
				touchPlayback.start();
			
				if (this.sensorActive) {
					sensorPlayback = new PlaybackThread(this.sensorTimes, this,2);
					sensorPlayback.start();
				}
			}else{
				// A second press cancels any running playback threads before showing the idle
				// icon.
				if (state.playing) {
				
					if(touchPlayback != null)
					touchPlayback.cancel();
					if(sensorPlayback != null)
					sensorPlayback.cancel();
				
				}
				
				findViewById(ViewIds.playIdleIcon).setVisibility(View.VISIBLE);
				findViewById(ViewIds.playingIcon).setVisibility(View.INVISIBLE);
				state.playing = false;
				state.playIdle = true;
			}
			
			// Indices are reset whether playback starts or stops, so each play reads the logs from
			// the start.
			gestureLog.touchCount = 0;
			gestureLog.readIndex = 0;
			gestureLog.sensorCount = 0;//reset history
			return ;
		}
		
		
	}

	/**
	 * Sets fullscreen, keep-screen-on and landscape defaults, converts the dp constants to pixels,
	 * and subscribes to headset and Bluetooth connection broadcasts.
	 */
	public void onCreate(Bundle b) {
		super.onCreate(b);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		this.orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
			    
		displayDensity = this.getResources().getDisplayMetrics().density;

		// Each compound *= truncates back to int. At density 1.5, leftBound 200 becomes 300,
		// maxOffset 60 becomes 90, and deadZone 10 becomes 15.
		this.leftBound *=displayDensity;
		this.rightBound *=displayDensity;
		this.topBound *=displayDensity;
		this.bottomBound *=displayDensity;
		this.maxOffset *=displayDensity;
		this.deadZone *=displayDensity;
		this.sensorScale *=displayDensity;
		this.indexStep *= displayDensity;
		// hardware volume keys control the music stream
		this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
		
		

		// watch for headset plug changes
		headsetReceiver = new HeadsetReceiver(this);

		headsetFilter = new IntentFilter(
				"android.intent.action.HEADSET_PLUG");

		// also watch for bluetooth devices connecting and disconnecting
		headsetFilter
				.addAction("android.bluetooth.device.action.ACL_DISCONNECTED");
		headsetFilter
				.addAction("android.bluetooth.device.action.ACL_CONNECTED");

		registerReceiver(headsetReceiver, headsetFilter);

		// Must be fetched before registerSensors, which uses it when sensor input is enabled.
		sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
		this.registerSensors();
	}

	/**
	 * Back sends the task to the background instead of finishing the activity; returning true
	 * consumes the key.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			this.moveTaskToBack(true);
			return true;
		} else
			return super.onKeyDown(keyCode, event);
	}

	/**
	 * Long pressing a trim button adds one step with the same ±32 clamp. Returning false leaves
	 * the long press unconsumed, so Android still delivers the click on release, and one long
	 * press moves trim twice.
	 */
	public boolean onLongClick(View v) {
		if (v.getId() == ViewIds.trimLeftButton) {
			
			if ( state.trim < 32){
		 
				state.trim += 1;
			}
			
		
			updateLevelDisplay();
			
		}else if (v.getId() == ViewIds.trimRightButton) {
			
			if ( state.trim > -32){
		 
				state.trim -= 1;
			}
			
		
			updateLevelDisplay();
		}
		return false;
	}

	/**
	 * Leaving the screen powers off, zeroes the throttle and stops the worker before the
	 * superclass pauses.
	 */
	protected void onPause() {
		this.state.powerOn = false;
		this.layoutIndicator();
		this.updateRunState();
		
		super.onPause();
	}

	/**
	 * Re-attaches the accelerometer if tilt is enabled and refreshes the sticky headset intent.
	 */
	protected void onResume() {
		this.registerSensors();
		headsetIntent = this.registerReceiver(
				null,
				new IntentFilter("android.intent.action.HEADSET_PLUG"),
				null, null);
		super.onResume();

	}

	/**
	 * Turns accelerometer readings into joystick or slider offsets, records changed samples while
	 * recording, and moves the knobs unless playback is running.
	 */
	public void onSensorChanged(SensorEvent event) {

		if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER
				&& this.sensorEnabled) {

			// values[1] drives x and values[0] drives y. Example at sensorScale 14 and maxOffset
			// 120: a reading of 2.5 gives 35 px, and 10 gives 140, clamped to 120.
			int xOffset = (int) (event.values[1] * sensorScale);

			if (xOffset > this.maxOffset) {
				xOffset = this.maxOffset;
			} else if (xOffset < (-1 * this.maxOffset)) {
				xOffset = -1 * this.maxOffset;
			}

			int yOffset = (int) (event.values[0] * sensorScale);

			if (yOffset > this.maxOffset) {
				yOffset = this.maxOffset;
			} else if (yOffset < (-1 * this.maxOffset)) {
				yOffset = -1 * this.maxOffset;
			}

			// The dead zone only applies when both axes are small; a tilt of (25, 5) with deadZone
			// 20 is kept as is.
			if (deadZone > xOffset && xOffset > -1 * deadZone && deadZone > yOffset
					&& yOffset > -1 * deadZone) {
				xOffset = 0;
				yOffset = 0;
			}

			// In reverse landscape, the device's axes point the other way, so both offsets are
			// negated.
			if (this.orientation != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
				xOffset *= -1;
				yOffset *= -1;

			}

			// record sensor samples
			if (state.recording) {
				// Samples are only stored when either axis moved more than 1 px, which thins out
				// sensor noise in the log.
				if (Math.abs(xOffset - this.lastSensorX) > 1
						|| Math.abs(yOffset - this.lastSensorY) > 1) {

					long time = System.currentTimeMillis() - this.lastSensorTime;

					sensorTimes.add(gestureLog.sensorCount, new Step(time));
					this.lastSensorTime = System.currentTimeMillis();

					gestureLog.sensorXs.add(gestureLog.sensorCount, Integer.valueOf(xOffset));
					gestureLog.sensorYs.add(gestureLog.sensorCount, Integer.valueOf(yOffset));

					gestureLog.sensorCount++;

					this.lastSensorX = xOffset;
					this.lastSensorY = yOffset;

				}

				// Set on any event during recording, even when no sample was stored.
				sensorActive = true;

			}
			
			// while playing back, the knobs stay frozen
			if (false == state.playing) {
				// Joystick mode moves the joystick knob and both axes; slider mode moves the
				// slider knob by yOffset and updates up/down only.
				if (false == this.usingSlider) {
					joystickKnob.layout(this.centerX + xOffset
							- this.knobHalfWidth, this.centerY + yOffset
							- this.knobHalfWidth, this.centerX + xOffset
							+ this.knobHalfWidth, this.centerY + yOffset
							+ this.knobHalfWidth);
					updateAxes(xOffset, yOffset);
				} else {
					this.sliderKnob.layout(this.anchorButton.getLeft(),
							this.centerY + yOffset - this.knobHalfWidth,
							this.anchorButton.getRight(), this.centerY
									+ yOffset + this.knobHalfWidth);
					this.setAxisOffsets(true, xOffset, yOffset);
				}
			}
		}
	} // end of onsensor

	/**
	 * The return value from handleTouch tells Android whether the event was consumed.
	 */
	public boolean onTouchEvent(MotionEvent me) {
		return handleTouch(me);
	}

	@Override
	protected void onDestroy() {
		// Matches the registerReceiver call in onCreate.
		unregisterReceiver(headsetReceiver);
		super.onDestroy();
	}

	@Override
	protected void onStop() {
		// Only detaches the accelerometer when it was registered, since registerSensors skips it
		// while tilt is off.
		if (this.sensorEnabled)
			sensorManager.unregisterListener(this);
		super.onStop();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Measured positions are only reliable once the window has focus, so geometry is read on
		// the first focus only. Doing it again would add the padding to the bounds a second time.
		if (firstLayout) {

			firstLayout = false;
		
			this.sliderHalfWidth = this.sliderKnob.getWidth() / 2;
			this.knobHalfWidth = this.joystickKnob.getWidth() / 2;
			// The inherited paddingLeft and paddingTop convert view-relative positions into touch
			// coordinates.
			this.knobLeft = this.joystickKnob.getLeft() + this.paddingLeft;
			this.knobTop = this.joystickKnob.getTop() + this.paddingTop;
			this.centerX = this.knobLeft + this.knobHalfWidth;
			this.centerY = this.knobTop + this.knobHalfWidth;
			this.minY = this.paddingTop + this.anchorButton.getTop()
					+ this.anchorButton.getHeight() / 2;
			// maxY comes from the slider knob's starting center, so the layout must place that
			// knob at the zero-throttle end of its track.
			this.maxY = this.paddingTop + this.sliderKnob.getTop()
					+ this.sliderKnob.getHeight() / 2;
			this.homeY = this.maxY;
			// The bounds were already density-scaled in onCreate; here they are only shifted by
			// the padding.
			this.leftBound += this.paddingLeft;
			this.rightBound += this.paddingLeft;
			this.topBound += this.paddingTop;
			this.bottomBound += this.paddingTop;


		}
	}

}
