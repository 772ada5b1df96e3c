/*
 * Drives iConGL under Robolectric as a user would: touches on the slider and joystick, button
 * clicks, accelerometer tilts, headset plug broadcasts and the power cycle. After each step it
 * checks DeviceState, the visible icons, view positions and the packet that PacketToneEncoder
 * builds from the state. openController prepares the host before the screen starts, then gives the
 * window focus, which fills in the geometry fields the touch tests rely on. packet re-encodes the
 * current state on each call, so it reflects every change made before it.
 */
package com.midavan.robovation.icontroller.screen;

import static android.view.MotionEvent.ACTION_DOWN;
import static android.view.MotionEvent.ACTION_MOVE;
import static android.view.MotionEvent.ACTION_UP;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.MotionEvent.PointerCoords;
import android.view.MotionEvent.PointerProperties;
import android.view.View;

import com.midavan.robovation.icontroller.PacketReader;
import com.midavan.robovation.icontroller.SignalThread;
import com.midavan.robovation.icontroller.ViewIds;
import com.nordatra.rd2.icontroller.encoder.PacketToneEncoder;
import com.nordatra.rd2.icontroller.goldlight.screen.iConGL;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.shadows.ShadowToast;

/**
 * iConGL as a user runs it: 480x320 dp centred on 640x360, so the slider track runs from y 100
 * (minY) to 260 (maxY) at x 150 and the joystick centre is (450, 180), in window pixels.
 */
@RunWith(RobolectricTestRunner.class)
public class ControllerTest {
    private ActivityController<iConGL> controller;
    private iCon screen;
    /**
     * Every MediaPlayer created while the screen runs, in order of creation; assertPoweredOff
     * checks that each one has ended.
     */
    private final List<MediaPlayer> players = new ArrayList<>();
    private Sensor accelerometer;

    @Before
    public void openController() {
        // The host: an Android release that shows the rotate button, the two raw sounds' media
        // info, and an accelerometer.
        ShadowBuild.setVersionRelease("5.1");
        // Every source reports 150 ms, and SoundPlayer schedules the second sound that long after
        // starting the first.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(150, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        controller = Robolectric.buildActivity(iConGL.class).setup();
        screen = controller.get();
        // The accelerometer is added after setup and before any test turns sensor mode on and
        // registers a listener.
        sensors().addSensor(accelerometer);
        // The first window focus makes the screen read its geometry, after which firstLayout is
        // false.
        controller.windowFocusChanged(true);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void closeController() {
        controller.pause();
    }

    private ShadowSensorManager sensors() {
        return shadowOf(screen.getSystemService(SensorManager.class));
    }

    private void click(int id) {
        screen.findViewById(id).performClick();
    }

    private boolean shows(int id) {
        return screen.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private void touch(int action, float x, float y) {
        screen.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    private void touchTwo(float x0, float y0, float x1, float y1) {
        PointerProperties[] properties = {new PointerProperties(), new PointerProperties()};
        properties[1].id = 1;
        PointerCoords[] coords = {new PointerCoords(), new PointerCoords()};
        coords[0].x = x0;
        coords[0].y = y0;
        coords[1].x = x1;
        coords[1].y = y1;
        // A two-pointer ACTION_MOVE with pointer ids 0 and 1, each at its own coordinates.
        screen.dispatchTouchEvent(MotionEvent.obtain(0, 0, ACTION_MOVE, 2, properties, coords,
                0, 0, 1, 1, 0, 0, 0, 0));
    }

    private void tilt(float x, float y) {
        // x and y carry the tilt, while z stays at 9.8 for every event.
        sensors().sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(accelerometer).setValues(new float[] {x, y, 9.8f}).setTimestamp(1).build());
    }

    private void plug(int state) {
        screen.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", state));
        // Idles the main looper so the screen's receiver has handled the broadcast before the next
        // step.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private int[] packet() {
        ((PacketToneEncoder) screen.device).encode(screen.state);
        return PacketReader.read(screen.device, 29);
    }

    private void assertPoweredOff(SignalThread worker) throws InterruptedException {
        worker.join(1000);
        assertFalse(worker.isAlive());
        assertFalse(screen.state.powerOn);
        assertTrue(shows(ViewIds.powerOffIcon));
        assertFalse(shows(ViewIds.powerOnIcon));
        // Power off must have released both sound players, leaving each one in END.
        for (MediaPlayer player : players) {
            assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
        }
    }

    @Test
    public void opensWithItsViewsBoundAndReadsTheGeometryOnFirstFocus() {
        assertNotNull(screen.sliderKnob);
        assertNotNull(screen.joystickKnob);
        assertNotNull(screen.indexBar);
        assertNotNull(screen.offIcon);
        assertEquals(View.INVISIBLE, screen.overlayView.getVisibility());
        assertFalse(screen.firstLayout);
        // Window-pixel geometry from the layout in the class comment: the joystick centre, the
        // slider track ends and the two bounds.
        assertEquals(450, screen.centerX);
        assertEquals(180, screen.centerY);
        assertEquals(100, screen.minY);
        assertEquals(260, screen.maxY);
        assertEquals(240, screen.leftBound);
        assertEquals(340, screen.rightBound);
        assertTrue(shows(ViewIds.powerOffIcon));
        assertFalse(shows(ViewIds.powerOnIcon));
    }

    @Test
    public void powerWithoutTheDongleShowsTheMessageAndStaysOff() {
        // No headset plug broadcast has arrived, so power shows noDeviceMessage and starts no
        // worker.
        click(ViewIds.powerButton);
        assertEquals(screen.noDeviceMessage, ShadowToast.getTextOfLatestToast());
        assertFalse(screen.state.powerOn);
        assertNull(screen.worker);
        assertTrue(shows(ViewIds.powerOffIcon));
    }

    @Test
    public void powerWithTheDongleSendsAndPlaysItsSoundsUntilPowerAgain() throws Exception {
        AudioManager audio = screen.getSystemService(AudioManager.class);
        // The volume is set to 1 before power, so the assertion below shows that power raises it
        // to the stream maximum.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 1, 0);
        plug(1);
        click(ViewIds.powerButton);
        assertTrue(screen.state.powerOn);
        assertTrue(shows(ViewIds.powerOnIcon));
        assertFalse(shows(ViewIds.powerOffIcon));
        assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC),
                audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertTrue(screen.worker.isAlive());
        // Two players: the first plays at once, and the second waits for the first's 150 ms.
        assertEquals(2, players.size());
        assertTrue(players.get(0).isPlaying());
        // The second sound starts once the first (150 ms) has played.
        for (int wait = 0; wait < 30 && !players.get(1).isPlaying(); wait++) {
            Thread.sleep(20);
        }
        assertTrue(players.get(1).isPlaying());
        SignalThread worker = screen.worker;
        click(ViewIds.powerButton);
        assertPoweredOff(worker);
    }

    @Test
    public void haltUnplugAndPauseEachTurnPowerOff() throws Exception {
        // Tries each way of turning power off in turn, plugging the headset and powering on again
        // before each one.
        Runnable[] offs = {() -> click(ViewIds.haltButton), () -> plug(0), () -> controller.pause()};
        for (Runnable off : offs) {
            plug(1);
            assertTrue(screen.state.devicePlugged);
            click(ViewIds.powerButton);
            assertTrue(screen.state.powerOn);
            SignalThread worker = screen.worker;
            off.run();
            assertPoweredOff(worker);
        }
    }

    @Test
    public void sliderSetsTheThrottleAndPacketByteZero() {
        // y 180 lies halfway along the 100 to 260 track, so throttle is 0.5, which packs to 127 in
        // byte 0.
        touch(ACTION_DOWN, 150, 180);
        assertEquals(0.5f, screen.state.throttle, 0.001f);
        assertEquals(127, packet()[0]);
    }

    @Test
    public void sliderIsClampedToItsTrackAndIgnoresTouchesOutsideIt() {
        // y 75 and y 285 lie 25 px beyond the track ends and clamp to full and zero throttle. y
        // 60, 40 px beyond, and x 250 leave the throttle where the previous move put it.
        touch(ACTION_DOWN, 150, 75);
        assertEquals(1f, screen.state.throttle, 0.001f);
        assertEquals(255, packet()[0]);
        touch(ACTION_MOVE, 150, 285);
        assertEquals(0f, screen.state.throttle, 0.001f);
        touch(ACTION_MOVE, 150, 180);
        touch(ACTION_MOVE, 150, 60);
        touch(ACTION_MOVE, 250, 120);
        assertEquals(0.5f, screen.state.throttle, 0.001f);
    }

    @Test
    public void joystickSetsTheLevelsAndPacketBytesAndReleaseRecentres() {
        touch(ACTION_DOWN, 150, 180);
        // The slider touch comes first because the joystick ignores input while throttle is zero,
        // as the next test shows. 45 px right of centre gives rightLevel 0.5 and moves the knob's
        // left edge to 450 + 45 − 20.
        touch(ACTION_DOWN, 495, 180);
        assertEquals(0.5f, screen.state.rightLevel, 0.001f);
        assertEquals(475, screen.joystickKnob.getLeft());
        int[] bytes = packet();
        assertEquals(31, bytes[1]); // 63 - 31.5
        // Byte 2 keeps 0x80, the bit the default channel sets in the channel test, with a centred
        // 31 below it.
        assertEquals(0x80 | 31, bytes[2]);
        touch(ACTION_UP, 495, 180);
        assertEquals(0f, screen.state.rightLevel, 0f);
        // Release recentres the knob to 450 − 20 and returns byte 1 to its centred 63.
        assertEquals(430, screen.joystickKnob.getLeft());
        assertEquals(63, packet()[1]);
    }

    @Test
    public void joystickLevelsFollowTheThresholdAndTheMaxOffsetCircle() {
        touch(ACTION_DOWN, 495, 120);
        assertEquals(0f, screen.state.rightLevel + screen.state.upLevel, 0f); // no throttle
        touch(ACTION_DOWN, 150, 180);
        // (20, −15) is under the threshold. The asserted levels fit a 30 px threshold and a 60 px
        // reach per axis: (45 − 30) / 30 = 0.5, (42 − 30) / 30 = 0.4, and 60 gives 1.
        touch(ACTION_MOVE, 470, 165);
        assertEquals(0f, screen.state.rightLevel + screen.state.upLevel, 0f); // under the threshold
        touch(ACTION_MOVE, 408, 138); // (-42, -42) lies inside the circle
        assertEquals(0.4f, screen.state.leftLevel, 0.001f);
        assertEquals(0.4f, screen.state.upLevel, 0.001f);
        // 0.4 × 63 = 25.2 truncates to 25 on byte 1, and 0.4 × 31.5 = 12.6 truncates to 12 on byte
        // 2.
        assertEquals(63 + 25, packet()[1]);
        assertEquals(0x80 | (31 + 12), packet()[2]);
        // (70, 70) lies about 99 px out, so it is scaled onto the 60 px circle: 70 × 60 / 99 ≈ 42
        // on each axis.
        touch(ACTION_MOVE, 520, 250); // (70, 70) ends on the circle at (42, 42)
        assertEquals(0.4f, screen.state.rightLevel, 0.001f);
        assertEquals(0.4f, screen.state.downLevel, 0.001f);
        assertEquals(450 + 42 - 20, screen.joystickKnob.getLeft());
        touch(ACTION_MOVE, 380, 180); // (-70, 0) ends at (-60, 0)
        assertEquals(1f, screen.state.leftLevel, 0.001f);
        assertEquals(0f, screen.state.rightLevel, 0f);
    }

    @Test
    public void trimButtonsMoveTheTrimThePacketAndTheIndexBar() {
        // One click and one long click to the left reach trim 2, then six right clicks reach −4.
        // The index bar moves 28 × trim / 23 px, to the left for positive trim (2 px at 2, 4 px at
        // −4). Byte 1 shifts by 63 × trim / 32 (+3, then −7).
        int rest = screen.indexBar.getLeft();
        click(ViewIds.trimLeftButton);
        screen.findViewById(ViewIds.trimLeftButton).performLongClick();
        assertEquals(2, screen.state.trim);
        assertEquals(rest - 28 * 2 / 23, screen.indexBar.getLeft());
        assertEquals(63 + 63 * 2 / 32, packet()[1]);
        for (int i = 0; i < 6; i++) {
            click(ViewIds.trimRightButton);
        }
        assertEquals(-4, screen.state.trim);
        assertEquals(rest + 28 * 4 / 23, screen.indexBar.getLeft());
        assertEquals(63 - 63 * 4 / 32, packet()[1]);
    }

    @Test
    public void trimStopsAt32EitherWayByClickAndLongClick() {
        // Forty clicks and a long click stop at 32, giving byte 1 = 63 + 63 = 126. Seventy long
        // clicks and a click to the right stop at −32, giving 0.
        for (int i = 0; i < 40; i++) {
            click(ViewIds.trimLeftButton);
        }
        screen.findViewById(ViewIds.trimLeftButton).performLongClick();
        assertEquals(32, screen.state.trim);
        assertEquals(126, packet()[1]);
        for (int i = 0; i < 70; i++) {
            screen.findViewById(ViewIds.trimRightButton).performLongClick();
        }
        click(ViewIds.trimRightButton);
        assertEquals(-32, screen.state.trim);
        assertEquals(0, packet()[1]);
    }

    @Test
    public void channelButtonsSwapTheirIconsAndTheChannelBits() {
        // The channel bits are the top bits of bytes 1 and 2: B clears both, C sets both, and A
        // sets only byte 2's. Choosing a channel restores the previous channel's normal icon.
        click(ViewIds.channelBButton);
        assertTrue(shows(ViewIds.channelBToggledIcon));
        assertFalse(shows(ViewIds.channelBNormalIcon));
        int[] bytes = packet();
        assertEquals(0, bytes[1] & 0x80);
        assertEquals(0, bytes[2] & 0x80);
        click(ViewIds.channelCButton);
        assertTrue(shows(ViewIds.channelCToggledIcon));
        assertTrue(shows(ViewIds.channelBNormalIcon));
        assertFalse(shows(ViewIds.channelBToggledIcon));
        bytes = packet();
        assertEquals(0x80, bytes[1] & 0x80);
        assertEquals(0x80, bytes[2] & 0x80);
        click(ViewIds.channelAButton);
        assertTrue(shows(ViewIds.channelAToggledIcon));
        assertTrue(shows(ViewIds.channelCNormalIcon));
        bytes = packet();
        assertEquals(0, bytes[1] & 0x80);
        assertEquals(0x80, bytes[2] & 0x80);
    }

    @Test
    public void lightAndModeButtonsToggleTheirIconsAndState() {
        click(ViewIds.lightButton);
        assertTrue(shows(ViewIds.lightOnIcon));
        assertFalse(shows(ViewIds.lightOffIcon));
        // The light sets bit 0x40 of byte 2.
        assertEquals(0x40, packet()[2] & 0x40);
        click(ViewIds.lightButton);
        assertTrue(shows(ViewIds.lightOffIcon));
        assertEquals(0, packet()[2] & 0x40);
        // The two modes turn on independently, and a second click turns a mode off.
        click(ViewIds.upDownModeButton);
        click(ViewIds.rightLeftModeButton);
        assertTrue(shows(ViewIds.upDownModeOnIcon));
        assertTrue(shows(ViewIds.rightLeftModeOnIcon));
        assertEquals(1, screen.state.upDownMode);
        assertEquals(1, screen.state.rightLeftMode);
        click(ViewIds.upDownModeButton);
        assertTrue(shows(ViewIds.upDownModeOffIcon));
        assertEquals(0, screen.state.upDownMode);
    }

    @Test
    public void sensorModeTiltsTheKnobAndLevelsAndOffUnregisters() {
        // The throttle is set first, as for the joystick touches. Sensor mode registers the screen
        // as the listener, and turning it off removes it.
        touch(ACTION_DOWN, 150, 180);
        click(ViewIds.sensorButton);
        assertTrue(shows(ViewIds.sensorOnIcon));
        assertTrue(sensors().hasListener(screen));
        tilt(0, 9); // 63 px, clamped to maxOffset
        assertEquals(1f, screen.state.rightLevel, 0.001f);
        // The knob's left edge sits at 450 + 60 − 20, the reach limit.
        assertEquals(450 + 60 - 20, screen.joystickKnob.getLeft());
        click(ViewIds.sensorButton);
        assertTrue(shows(ViewIds.sensorOffIcon));
        assertFalse(sensors().hasListener(screen));
    }

    @Test
    public void sensorHasADeadZoneAndFlipsInReverseLandscape() {
        touch(ACTION_DOWN, 150, 180);
        click(ViewIds.sensorButton);
        tilt(-6, 1); // (7, -42): only both axes inside the dead zone are zeroed
        assertEquals(0.4f, screen.state.upLevel, 0.001f);
        // (1, −6) is the mirror case and gives leftLevel 0.4. (1, 1) keeps both axes in the dead
        // zone and zeroes every level.
        tilt(1, -6);
        assertEquals(0.4f, screen.state.leftLevel, 0.001f);
        tilt(1, 1);
        assertEquals(0f, screen.state.leftLevel + screen.state.upLevel + screen.state.downLevel, 0f);
        // Rotating from landscape moves to reverse landscape, where the same tilt steers left
        // instead of right.
        screen.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        click(ViewIds.rotateButton);
        tilt(0, 9);
        assertEquals(1f, screen.state.leftLevel, 0.001f);
        assertEquals(0f, screen.state.rightLevel, 0f);
    }

    @Test
    public void playReplaysTheRecordedTouchesAndReturnsToIdle() throws Exception {
        // The log ends up with three entries, and entry 2 holds both pointers' x values.
        click(ViewIds.recordButton);
        assertTrue(shows(ViewIds.recordingIcon));
        touch(ACTION_DOWN, 150, 100);
        touchTwo(150, 180, 510, 180);
        click(ViewIds.recordButton);
        assertTrue(shows(ViewIds.recordIdleIcon));
        assertEquals(Arrays.asList(1, 0, 2), screen.gestureLog.pointerCounts);
        assertEquals(510, screen.gestureLog.secondXs.get(2));
        assertEquals(150, screen.gestureLog.firstXs.get(2));
        // Throttle is set to 0 after recording so the effect of the replay shows.
        touch(ACTION_DOWN, 150, 260);
        assertEquals(0f, screen.state.throttle, 0f);
        click(ViewIds.playButton);
        assertTrue(shows(ViewIds.playingIcon));
        // Waits for the playback thread, then idles the looper so its UI updates run. The replay
        // ends at y 180 and x 510, 60 px right of centre, giving 0.5 and 1.
        screen.touchPlayback.join(1000);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0.5f, screen.state.throttle, 0.001f);
        assertEquals(1f, screen.state.rightLevel, 0.001f);
        assertTrue(shows(ViewIds.playIdleIcon));
        assertFalse(shows(ViewIds.playingIcon));
        assertTrue(screen.state.playIdle);
    }

    @Test
    public void playReplaysRecordedTiltsAndPlayAgainStops() throws Exception {
        touch(ACTION_DOWN, 150, 180);
        click(ViewIds.sensorButton);
        click(ViewIds.recordButton);
        tilt(0, -9);
        tilt(0, 9);
        click(ViewIds.recordButton);
        // Tilts of ±9 are stored as the clamped ±60 px offsets.
        assertEquals(Arrays.asList(-60, 60), screen.gestureLog.sensorXs);
        // Tilting left before play means the replayed final +60 shows as rightLevel 1.
        tilt(0, -9);
        click(ViewIds.playButton);
        screen.sensorPlayback.join(1000);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1f, screen.state.rightLevel, 0.001f);
        assertTrue(shows(ViewIds.playIdleIcon));
        // One click starts a replay again, and a further click stops it and sets playing to false.
        click(ViewIds.playButton);
        assertTrue(shows(ViewIds.playingIcon));
        click(ViewIds.playButton);
        assertTrue(shows(ViewIds.playIdleIcon));
        assertFalse(screen.state.playing);
    }

    @Test
    public void touchesStillSteerWhilePlayingAnEmptyRecording() {
        // With an empty recording playing is true, yet the slider still answers touches.
        click(ViewIds.recordButton);
        click(ViewIds.recordButton);
        click(ViewIds.playButton);
        assertTrue(screen.state.playing);
        touch(ACTION_DOWN, 150, 180);
        assertEquals(0.5f, screen.state.throttle, 0.001f);
    }

    @Test
    public void rotateSwapsLandscapeAndReverseLandscape() throws Exception {
        // The host applies the orientation that the manifest declares.
        screen.setRequestedOrientation(screen.getPackageManager()
                .getActivityInfo(screen.getComponentName(), 0).screenOrientation);
        assertTrue(shows(ViewIds.rotateButton));
        // Each click swaps landscape and reverse landscape.
        click(ViewIds.rotateButton);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE, screen.getRequestedOrientation());
        click(ViewIds.rotateButton);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, screen.getRequestedOrientation());
    }
}
