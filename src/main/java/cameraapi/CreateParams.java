/*
 * Serializable so that Codec can carry it; ApiHandler casts the second argument of a create call
 * to this type.
 */
package cameraapi;

import java.io.Serializable;

/** The settings of a create call; a null setting is left to the camera. */
public final class CreateParams implements Serializable {
    public Long minFps;
    public Long maxFps;
    public Long videoBitrate;
    public Boolean enableAudio;
    public ResolutionPreset resolutionPreset;

    /** The resolution presets, lowest first. */
    public enum ResolutionPreset {
        LOW, MEDIUM, HIGH, VERY_HIGH, ULTRA_HIGH, MAX
    }
}
