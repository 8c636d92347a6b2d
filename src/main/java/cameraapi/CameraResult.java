package cameraapi;

import callbacks.ResultCallback;

/** The result callback of a camera call. */
public interface CameraResult extends ResultCallback {
}
