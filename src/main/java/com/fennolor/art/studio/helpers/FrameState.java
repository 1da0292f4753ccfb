package com.fennolor.art.studio.helpers;

/**
 * The Adjust tool's slider values, in percent: 0 leaves the photo as it is.
 */
public class FrameState {
    public int brightness;
    public int contrast;
    public int saturation;

    public FrameState() {
    }

    public FrameState(FrameState src) {
        brightness = src.brightness;
        contrast = src.contrast;
        saturation = src.saturation;
    }
}
