/*
 * Wraps one camera2 device for the host. The constructor fixes the preset's size and sizes the
 * preview texture, open creates the image reader and opens the device, and each capture call
 * builds a session over the preview plus the recorder or reader surfaces. Device and session
 * callbacks run on the events Timer's Handler, which also carries events to the host. Call open
 * before any capture, prepareRecorder before startCapture with record, and let a session configure
 * before prepareStop.
 */
package cameraapi;

import android.content.Context;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureRequest;
import android.media.ImageReader;
import android.media.MediaRecorder;
import android.view.Surface;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import autofocus.AutoFocusFeature;
import counters.Counter;
import fpsrange.FpsRangeFeature;
import host.HostContext;
import io.flutter.embedding.engine.renderer.i_2;
import refs.CameraRef;
import timing.Timer;

/** A camera2 camera: its preview goes to the host's texture, and it records video and streams images. */
public final class Camera {
    /** Width and height of the presets 1 to 6. */
    private static final int[][] SIZES = {{320, 240}, {720, 480}, {1280, 720}, {1920, 1080}, {3840, 2160}, {4096, 2160}};

    public final HostContext context;
    public final Features features = new Features();
    public final CameraRef properties;
    public File videoFile;
    public boolean recordingVideo;
    public int lensFacing;
    public CameraCaptureSession captureSession;
    public MediaRecorder mediaRecorder;
    /**
     * Created by open; its surface is a capture target only when streaming.
     */
    public ImageReader imageReader;
    private final Surface preview;
    /** Its Handler also runs the device and session callbacks. */
    private final Timer events;
    private final CameraConfig config;
    private final int width;
    private final int height;
    private CameraDevice device;
    /**
     * The request for the current session; capture replaces it and refreshFeatures writes into it.
     */
    private CaptureRequest.Builder request;

    public Camera(HostContext context, i_2 texture, Counter ids, Timer events, CameraRef properties, CameraConfig config) {
        this.context = context;
        this.events = events;
        this.properties = properties;
        this.config = config;
        // preset must be 1 to 6, else the index throws; for example, preset 3 picks row 2, which
        // is 1280 by 720.
        this.width = SIZES[config.preset - 1][0];
        this.height = SIZES[config.preset - 1][1];
        features.entries.put("AUTO_FOCUS", new AutoFocusFeature(properties, false));
        features.entries.put("FPS_RANGE", new FpsRangeFeature(properties));
        // Sizing the texture's buffers to the preset sets the output size for the preview Surface
        // built from it.
        texture.surfaceTexture.setDefaultBufferSize(width, height);
        this.preview = new Surface(texture.surfaceTexture);
    }

    /** Opens the device with an image reader of the format; once the preview runs, the host gets "initialized". */
    public void open(Integer format) throws CameraAccessException {
        // At most two images may be held at once; CameraAction closes each one after copying it,
        // so the reader keeps delivering.
        imageReader = ImageReader.newInstance(width, height, format, 2);
        CameraManager manager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
        manager.openCamera(properties.name, new CameraDevice.StateCallback() {
            @Override
            public void onOpened(CameraDevice camera) {
                // The device must be stored before startPreview, since capture builds its request
                // and session from it.
                device = camera;
                try {
                    // "initialized" goes out only after the first repeating request is set,
                    // carrying the preset's size, for example [1280, 720].
                    startPreview(() -> events.send("initialized", Arrays.asList(width, height)));
                } catch (CameraAccessException | InterruptedException e) {
                    events.send("error", e.getMessage());
                }
            }

            @Override
            public void onDisconnected(CameraDevice camera) {
                camera.close();
            }

            @Override
            public void onError(CameraDevice camera, int error) {
                camera.close();
                events.send("error", "Camera device error " + error);
            }
        }, events.handler);
    }

    /** Prepares a recorder of the preset's size into path, with audio when enabled and the bitrate and frame rate when given. */
    public void prepareRecorder(String path) throws IOException {
        // A previous recorder is released before a new one replaces the field.
        if (mediaRecorder != null) {
            mediaRecorder.release();
        }
        mediaRecorder = new MediaRecorder(context);
        // A null enableAudio counts as false.
        boolean audio = Boolean.TRUE.equals(config.enableAudio);
        if (audio) {
            mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        }
        mediaRecorder.setVideoSource(MediaRecorder.VideoSource.SURFACE);
        // MediaRecorder needs its sources set before the output format and its encoders after it,
        // with prepare last; reordering these calls makes setup throw IllegalStateException.
        mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        if (audio) {
            mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        }
        mediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
        // A null bitrate or frame rate leaves the recorder's own default.
        if (config.videoBitrate != null) {
            mediaRecorder.setVideoEncodingBitRate(config.videoBitrate);
        }
        if (config.maxFps != null) {
            mediaRecorder.setVideoFrameRate(config.maxFps);
        }
        mediaRecorder.setVideoSize(width, height);
        mediaRecorder.setOutputFile(path);
        mediaRecorder.prepare();
    }

    /** Applies the feature entries to the request being built. */
    public void refreshFeatures(CameraRef camera) {
        // request is null until the first capture builds one, so this runs only after
        // createCaptureRequest; the two features set different keys, so the HashMap's order does
        // not matter.
        features.entries.values().forEach(feature -> feature.accept(request));
    }

    /** Captures to the preview and, as asked, to the recorder, which starts with the session, and to the image reader. */
    public void startCapture(boolean record, boolean stream) throws CameraAccessException {
        // mediaRecorder::start binds the recorder at this point, so prepareRecorder must come
        // first; the recorder starts only once the session repeats and frames can reach its
        // surface.
        capture(record, stream, record ? mediaRecorder::start : null);
    }

    /** Ends the repeating request ahead of the recorder's stop. */
    public void prepareStop() throws CameraAccessException {
        // captureSession is set in onConfigured, so a session must have been configured first.
        captureSession.stopRepeating();
    }

    /** Captures to the preview alone; onStart, when given, runs once the session repeats. */
    public void startPreview(Runnable onStart) throws CameraAccessException, InterruptedException {
        capture(false, false, onStart);
    }

    private void capture(boolean record, boolean stream, Runnable onStart) throws CameraAccessException {
        // The preview is always the first target; recorder and reader surfaces are added after it.
        List<Surface> surfaces = new ArrayList<>(List.of(preview));
        if (record) {
            surfaces.add(mediaRecorder.getSurface());
        }
        if (stream) {
            surfaces.add(imageReader.getSurface());
        }
        // Example: record true and stream false gives two targets, preview and recorder, under the
        // record template.
        request = device.createCaptureRequest(record ? CameraDevice.TEMPLATE_RECORD : CameraDevice.TEMPLATE_PREVIEW);
        surfaces.forEach(request::addTarget);
        refreshFeatures(properties);
        // Each call creates a new session on the device, and creating it closes the previous one.
        device.createCaptureSession(surfaces, new CameraCaptureSession.StateCallback() {
            @Override
            public void onConfigured(CameraCaptureSession session) {
                captureSession = session;
                try {
                    session.setRepeatingRequest(request.build(), null, null);
                    if (onStart != null) {
                        onStart.run();
                    }
                } catch (CameraAccessException e) {
                    events.send("error", e.getMessage());
                }
            }

            @Override
            public void onConfigureFailed(CameraCaptureSession session) {
                events.send("error", "The capture session could not be configured");
            }
        }, events.handler);
    }

    /** The camera's features by name, each applied to the requests it builds. */
    public static final class Features {
        /**
         * Keys are the names AUTO_FOCUS and FPS_RANGE given in the constructor; putting a name
         * again replaces its feature.
         */
        public final Map<String, Consumer<CaptureRequest.Builder>> entries = new HashMap<>();
    }
}
