/*
 * Holds a camera's settings for Camera: preset indexes its size table, and a null boxed option
 * makes prepareRecorder skip that setting, or record without audio.
 */
package cameraapi;

/** A camera's settings: the resolution preset from 1 up, and the create call's options. */
public final class CameraConfig {
    public final int preset;
    public final Boolean enableAudio;
    public final Integer minFps;
    public final Integer maxFps;
    public final Integer videoBitrate;

    public CameraConfig(int preset, Boolean enableAudio, Integer minFps, Integer maxFps, Integer videoBitrate) {
        this.preset = preset;
        this.enableAudio = enableAudio;
        this.minFps = minFps;
        this.maxFps = maxFps;
        this.videoBitrate = videoBitrate;
    }
}
