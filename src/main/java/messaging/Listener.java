package messaging;

/** A listener that the camera API holds, added through addListener. */
public interface Listener {
}
