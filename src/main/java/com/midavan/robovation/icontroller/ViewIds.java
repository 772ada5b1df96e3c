/*
 * Gathers the view IDs of the controller layout from R.id into one class of static int fields, so
 * tests in other packages can find views by names such as ViewIds.powerButton. Each field copies
 * one R.id entry and holds nothing else.
 */
package com.midavan.robovation.icontroller;

/**
 * View IDs of the controller layout, as generated in R.
 */
public final class ViewIds {

    /**
     * The overlay view, which ControllerTest expects to be invisible once the screen has opened.
     */
    public static final int overlay = R.id.overlay;
    /**
     * The slider knob and its anchor, then the joystick knob, whose left edge the tests read to
     * check where a touch or a tilt moved it.
     */
    public static final int sliderKnob = R.id.sliderKnob;
    public static final int sliderAnchor = R.id.sliderAnchor;
    public static final int joystickKnob = R.id.joystickKnob;
    /**
     * A clickable control: ControllerTest clicks each one and checks the state and the icons that
     * follow.
     */
    public static final int powerButton = R.id.powerButton;
    /**
     * The bar whose left edge moves with the trim.
     */
    public static final int indexBar = R.id.indexBar;
    public static final int channelAButton = R.id.channelAButton;
    public static final int channelBButton = R.id.channelBButton;
    public static final int channelCButton = R.id.channelCButton;
    public static final int recordButton = R.id.recordButton;
    public static final int playButton = R.id.playButton;
    public static final int stopButton = R.id.stopButton;
    public static final int lightButton = R.id.lightButton;
    public static final int sensorButton = R.id.sensorButton;
    public static final int upDownModeButton = R.id.upDownModeButton;
    public static final int rightLeftModeButton = R.id.rightLeftModeButton;
    public static final int rotateButton = R.id.rotateButton;
    public static final int haltButton = R.id.haltButton;
    public static final int trimLeftButton = R.id.trimLeftButton;
    public static final int trimRightButton = R.id.trimRightButton;
    public static final int upButton = R.id.upButton;
    public static final int downButton = R.id.downButton;
    /**
     * Icon pairs, one pair per two-state control. After each click the tests expect one icon of
     * the pair to be visible and the other not, so a new toggle needs both IDs.
     */
    public static final int powerOnIcon = R.id.powerOnIcon;
    public static final int powerOffIcon = R.id.powerOffIcon;
    public static final int lightOnIcon = R.id.lightOnIcon;
    public static final int lightOffIcon = R.id.lightOffIcon;
    public static final int sensorOnIcon = R.id.sensorOnIcon;
    public static final int sensorOffIcon = R.id.sensorOffIcon;
    public static final int upDownModeOnIcon = R.id.upDownModeOnIcon;
    public static final int upDownModeOffIcon = R.id.upDownModeOffIcon;
    public static final int rightLeftModeOnIcon = R.id.rightLeftModeOnIcon;
    public static final int rightLeftModeOffIcon = R.id.rightLeftModeOffIcon;
    public static final int channelANormalIcon = R.id.channelANormalIcon;
    public static final int channelAToggledIcon = R.id.channelAToggledIcon;
    public static final int channelBNormalIcon = R.id.channelBNormalIcon;
    public static final int channelBToggledIcon = R.id.channelBToggledIcon;
    public static final int channelCNormalIcon = R.id.channelCNormalIcon;
    public static final int channelCToggledIcon = R.id.channelCToggledIcon;
    public static final int recordIdleIcon = R.id.recordIdleIcon;
    public static final int recordingIcon = R.id.recordingIcon;
    public static final int playIdleIcon = R.id.playIdleIcon;
    public static final int playingIcon = R.id.playingIcon;

}
