/*
 * Connects a channel-based camera message API to Android camera operations, and also acts as a
 * dependency provider that assembles an upload task. setUp binds each named CameraApi channel to
 * an ApiHandler that wraps this object. createCamera must run before the other camera methods,
 * because it stores the Camera that setImageFormat, startVideoRecording and stopVideoRecording
 * read from the camera field. The two recording methods share the Camera's recordingVideo flag and
 * videoFile, which decide what a stop returns. The untyped fields are cast to different types by
 * different methods, so one instance only supports the methods whose casts match what it holds.
 */
package camera;

import android.content.Context;
import android.graphics.ImageFormat;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.IOException;
import java.util.HashSet;
import java.util.concurrent.Executor;

import actions.CameraAction;
import async.TaskQueue;
import async.TimerKind;
import autofocus.AutoFocusFeature;
import backends.TransportBackends;
import callbacks.ResultCallback;
import cameraapi.ApiError;
import cameraapi.ApiHandler;
import cameraapi.Camera;
import cameraapi.CameraConfig;
import cameraapi.CameraResult;
import cameraapi.Codec;
import cameraapi.CreateParams;
import cameraapi.ImageFormatType;
import channels.MessageChannel;
import counters.Counter;
import fpsrange.FpsRangeFeature;
import host.HostContext;
import inject.InstanceHolder;
import io.grpc.ConnectivityState;
import lazy.CachedProvider;
import logging.Logger;
import messaging.ImageListener;
import messaging.Listener;
import messaging.Messenger;
import persistence.EventStorage;
import persistence.MetricsStorage;
import providers.InstanceProvider;
import refs.CameraRef;
import remote.ConnectivityTask;
import rpc.ConnectionChannel;
import scheduling.UploadScheduler;
import scheduling.UploadTask;
import synchronization.StorageGuard;
import tasks.TaskRunner;
import timing.Timer;
import uptime.UptimeClock;
import wallclock.WallClock;

public final class CameraApiHandler implements inject.Provider, binding.Provider {
    /**
     * Cast to HostContext in createCamera and setImageFormat's Camera path, but to InstanceHolder
     * in get().
     */
    public Object contextProvider;
    /**
     * Cast to Messenger in createCamera and to InstanceProvider in get().
     */
    public Object messengerProvider;
    /**
     * Cast to TaskQueue in monitorConnectivity and to InstanceProvider in get().
     */
    public Object cacheProvider;
    /**
     * Cast to HashSet in addListener but to CachedProvider in get().
     */
    public Object listeners;
    /**
     * Read as the renderer registry in createCamera, as a Timer in monitorConnectivity (which also
     * overwrites it with a new timer or null), and as an InstanceProvider in get().
     */
    public Object connectivityTimer;
    /**
     * Cast to ImageListener in startVideoRecording and to InstanceProvider in get().
     */
    public Object videoListener;
    /**
     * Holds the Camera that createCamera builds and the recording methods read; get() instead
     * casts it to InstanceProvider.
     */
    public Object camera;

    /**
     * Hands an ApiError to callback.error and neither throws nor returns anything; a
     * CameraAccessException gets code "CameraAccess", any other exception gets "error", and the
     * exception message, possibly null, is the detail in both cases.
     */
    public static void reportFailure(Exception exception, CameraResult callback) {
        ApiError error;
        if (exception instanceof CameraAccessException) {
            error = new ApiError(null, "CameraAccess", exception.getMessage());
        } else {
            error = new ApiError(null, "error", exception.getMessage());
        }
        callback.error(error);
    }

    /**
     * Uses the same mapping as reportFailure and differs only in taking a ResultCallback, so a
     * change to the error codes has to be made in both methods.
     */
    public static void reportError(Exception exception, ResultCallback callback) {
        ApiError error;
        if (exception instanceof CameraAccessException) {
            error = new ApiError(null, "CameraAccess", exception.getMessage());
        } else {
            error = new ApiError(null, "error", exception.getMessage());
        }
        callback.error(error);
    }

    /** 设置相机 API 处理器與引擎通訊橋接 */
    public static void setUp(Messenger messenger, CameraApiHandler handler) {
        // All 28 channels share this one codec instance, and each channel name is the common
        // CameraApi prefix plus a method name; a non-null handler gets a new ApiHandler per
        // channel, while a null handler removes the handler from every channel.
        Codec codec = Codec.INSTANCE;

        // 0: 取得可用相機 (getAvailableCameras)
        MessageChannel availableCamerasChannel = new MessageChannel(messenger, "dev.flutter.pigeon.camera_android.CameraApi.getAvailableCameras", codec, null);
        // The integer given to ApiHandler is a selector whose meaning ApiHandler decides. The
        // values 0 to 27 each appear exactly once but do not follow the order of these numbered
        // comments: create passes 2, for example. Read the pairing of name and selector from each
        // call, not from the comment numbers.
        if (handler != null) {
            availableCamerasChannel.setMessageHandler(new ApiHandler(handler, 0));
        } else {
            availableCamerasChannel.setMessageHandler(null);
        }

        // 1: 建立相機 (create)
        MessageChannel createChannel = new MessageChannel(messenger, "dev.flutter.pigeon.camera_android.CameraApi.create", codec, null);
        if (handler != null) {
            createChannel.setMessageHandler(new ApiHandler(handler, 2));
        } else {
            createChannel.setMessageHandler(null);
        }

        // 2: 初始化 (initialize)
        MessageChannel initializeChannel = new MessageChannel(messenger, "dev.flutter.pigeon.camera_android.CameraApi.initialize", codec, null);
        if (handler != null) {
            initializeChannel.setMessageHandler(new ApiHandler(handler, 12));
        } else {
            initializeChannel.setMessageHandler(null);
        }

        // 3: 釋放資源 (dispose)
        MessageChannel disposeChannel = new MessageChannel(messenger, "dev.flutter.pigeon.camera_android.CameraApi.dispose", codec, null);
        if (handler != null) {
            disposeChannel.setMessageHandler(new ApiHandler(handler, 13));
        } else {
            disposeChannel.setMessageHandler(null);
        }

        // 4: 鎖定拍攝方向 (lockCaptureOrientation)
        MessageChannel lockOrientationChannel = new MessageChannel(messenger, "dev.flutter.pigeon.camera_android.CameraApi.lockCaptureOrientation", codec, null);
        if (handler != null) {
            lockOrientationChannel.setMessageHandler(new ApiHandler(handler, 14));
        } else {
            lockOrientationChannel.setMessageHandler(null);
        }

        // 5: 解除鎖定拍攝方向 (unlockCaptureOrientation)
        MessageChannel unlockOrientationChannel = new MessageChannel(messenger, "dev.flutter.pigeon.camera_android.CameraApi.unlockCaptureOrientation", codec, null);
        if (handler != null) {
            unlockOrientationChannel.setMessageHandler(new ApiHandler(handler, 15));
        } else {
            unlockOrientationChannel.setMessageHandler(null);
        }

        // 6: 拍攝照片 (takePicture)
        MessageChannel takePictureChannel = new MessageChannel(messenger, "dev.flutter.pigeon.camera_android.CameraApi.takePicture", codec, null);
        if (handler != null) {
            takePictureChannel.setMessageHandler(new ApiHandler(handler, 16));
        } else {
            takePictureChannel.setMessageHandler(null);
        }

        // 7: 開始錄製影片 (startVideoRecording)
        MessageChannel startRecordingChannel = new MessageChannel(messenger, "dev.flutter.pigeon.camera_android.CameraApi.startVideoRecording", codec, null);
        if (handler != null) {
            startRecordingChannel.setMessageHandler(new ApiHandler(handler, 17));
        } else {
            startRecordingChannel.setMessageHandler(null);
        }

        // 8: 停止錄製影片 (stopVideoRecording)
        MessageChannel stopRecordingChannel = new MessageChannel(messenger, "dev.flutter.pigeon.camera_android.CameraApi.stopVideoRecording", codec, null);
        if (handler != null) {
            stopRecordingChannel.setMessageHandler(new ApiHandler(handler, 18));
        } else {
            stopRecordingChannel.setMessageHandler(null);
        }

        // 9: 暫停錄製影片 (pauseVideoRecording)
        MessageChannel pauseRecordingChannel = new MessageChannel(messenger, "dev.flutter.pigeon.camera_android.CameraApi.pauseVideoRecording", codec, null);
        if (handler != null) {
            pauseRecordingChannel.setMessageHandler(new ApiHandler(handler, 19));
        } else {
            pauseRecordingChannel.setMessageHandler(null);
        }

        // 10: 恢復錄製影片 (resumeVideoRecording)
        MessageChannel resumeRecordingChannel = new MessageChannel(messenger, "dev.flutter.pigeon.camera_android.CameraApi.resumeVideoRecording", codec, null);
        if (handler != null) {
            // resumeVideoRecording takes selector 11, which sits out of sequence between pause's
            // 19 and startImageStream's 20.
            resumeRecordingChannel.setMessageHandler(new ApiHandler(handler, 11));
        } else {
            resumeRecordingChannel.setMessageHandler(null);
        }

        // 11: 開始影像串流 (startImageStream)
        MessageChannel startStreamChannel = new MessageChannel(messenger, "dev.flutter.pigeon.camera_android.CameraApi.startImageStream", codec, null);
        if (handler != null) {
            startStreamChannel.setMessageHandler(new ApiHandler(handler, 20));
        } else {
            startStreamChannel.setMessageHandler(null);
        }

        // 12: 停止影像串流 (stopImageStream)
        MessageChannel stopStreamChannel = new MessageChannel(messenger, "dev.flutter.pigeon.camera_android.CameraApi.stopImageStream", codec, null);
        if (handler != null) {
            stopStreamChannel.setMessageHandler(new ApiHandler(handler, 21));
        } else {
            stopStreamChannel.setMessageHandler(null);
        }

        // 13: 設定閃光燈模式 (setFlashMode)
        MessageChannel flashModeChannel = new MessageChannel(messenger, "dev.flutter.pigeon.camera_android.CameraApi.setFlashMode", codec, null);
        if (handler != null) {
            flashModeChannel.setMessageHandler(new ApiHandler(handler, 22));
        } else {
            flashModeChannel.setMessageHandler(null);
        }

        // 14: 設定曝光模式 (setExposureMode)
        MessageChannel exposureModeChannel = new MessageChannel(messenger, "dev.flutter.pigeon.camera_android.CameraApi.setExposureMode", codec, null);
        if (handler != null) {
            exposureModeChannel.setMessageHandler(new ApiHandler(handler, 23));
        } else {
            exposureModeChannel.setMessageHandler(null);
        }

        // 15: 設定曝光點 (setExposurePoint)
        MessageChannel exposurePointChannel = new MessageChannel(messenger, "dev.flutter.pigeon.camera_android.CameraApi.setExposurePoint", codec, null);
        if (handler != null) {
            exposurePointChannel.setMessageHandler(new ApiHandler(handler, 24));
        } else {
            exposurePointChannel.setMessageHandler(null);
        }

        // 16: 取得最小曝光補償 (getMinExposureOffset)
        MessageChannel minExposureChannel = new MessageChannel(messenger, "dev.flutter.pigeon.camera_android.CameraApi.getMinExposureOffset", codec, null);
        if (handler != null) {
            minExposureChannel.setMessageHandler(new ApiHandler(handler, 25));
        } else {
            minExposureChannel.setMessageHandler(null);
        }

        // 17: 取得最大曝光補償 (getMaxExposureOffset)
        MessageChannel maxExposureChannel = new MessageChannel(messenger, "dev.flutter.pigeon.camera_android.CameraApi.getMaxExposureOffset", codec, null);
        if (handler != null) {
            maxExposureChannel.setMessageHandler(new ApiHandler(handler, 26));
        } else {
            maxExposureChannel.setMessageHandler(null);
        }

        // 18: 取得曝光補償步長 (getExposureOffsetStepSize)
        MessageChannel exposureStepChannel = new MessageChannel(messenger, "dev.flutter.pigeon.camera_android.CameraApi.getExposureOffsetStepSize", codec, null);
        if (handler != null) {
            exposureStepChannel.setMessageHandler(new ApiHandler(handler, 27));
        } else {
            exposureStepChannel.setMessageHandler(null);
        }

        // 19: 設定曝光偏移值 (setExposureOffset)
        MessageChannel exposureOffsetChannel = new MessageChannel(messenger, "dev.flutter.pigeon.camera_android.CameraApi.setExposureOffset", codec, null);
        if (handler != null) {
            // setExposureOffset takes selector 1, the value skipped between getAvailableCameras
            // and create.
            exposureOffsetChannel.setMessageHandler(new ApiHandler(handler, 1));
        } else {
            exposureOffsetChannel.setMessageHandler(null);
        }

        // 20: 設定對焦模式 (setFocusMode)
        MessageChannel focusModeChannel = new MessageChannel(messenger, "dev.flutter.pigeon.camera_android.CameraApi.setFocusMode", codec, null);
        if (handler != null) {
            focusModeChannel.setMessageHandler(new ApiHandler(handler, 3));
        } else {
            focusModeChannel.setMessageHandler(null);
        }

        // 21: 設定對焦點 (setFocusPoint)
        MessageChannel focusPointChannel = new MessageChannel(messenger, "dev.flutter.pigeon.camera_android.CameraApi.setFocusPoint", codec, null);
        if (handler != null) {
            focusPointChannel.setMessageHandler(new ApiHandler(handler, 4));
        } else {
            focusPointChannel.setMessageHandler(null);
        }

        // 22: 取得最大縮放等級 (getMaxZoomLevel)
        MessageChannel maxZoomChannel = new MessageChannel(messenger, "dev.flutter.pigeon.camera_android.CameraApi.getMaxZoomLevel", codec, null);
        if (handler != null) {
            maxZoomChannel.setMessageHandler(new ApiHandler(handler, 5));
        } else {
            maxZoomChannel.setMessageHandler(null);
        }

        // 23: 取得最小縮放等級 (getMinZoomLevel)
        MessageChannel minZoomChannel = new MessageChannel(messenger, "dev.flutter.pigeon.camera_android.CameraApi.getMinZoomLevel", codec, null);
        if (handler != null) {
            minZoomChannel.setMessageHandler(new ApiHandler(handler, 6));
        } else {
            minZoomChannel.setMessageHandler(null);
        }

        // 24: 設定縮放等級 (setZoomLevel)
        MessageChannel zoomLevelChannel = new MessageChannel(messenger, "dev.flutter.pigeon.camera_android.CameraApi.setZoomLevel", codec, null);
        if (handler != null) {
            zoomLevelChannel.setMessageHandler(new ApiHandler(handler, 7));
        } else {
            zoomLevelChannel.setMessageHandler(null);
        }

        // 25: 暫停預覽 (pausePreview)
        MessageChannel pausePreviewChannel = new MessageChannel(messenger, "dev.flutter.pigeon.camera_android.CameraApi.pausePreview", codec, null);
        if (handler != null) {
            pausePreviewChannel.setMessageHandler(new ApiHandler(handler, 8));
        } else {
            pausePreviewChannel.setMessageHandler(null);
        }

        // 26: 恢復預覽 (resumePreview)
        MessageChannel resumePreviewChannel = new MessageChannel(messenger, "dev.flutter.pigeon.camera_android.CameraApi.resumePreview", codec, null);
        if (handler != null) {
            resumePreviewChannel.setMessageHandler(new ApiHandler(handler, 9));
        } else {
            resumePreviewChannel.setMessageHandler(null);
        }

        // 27: 切換錄製中相機 (setDescriptionWhileRecording)
        MessageChannel descriptionChannel = new MessageChannel(messenger, "dev.flutter.pigeon.camera_android.CameraApi.setDescriptionWhileRecording", codec, null);
        if (handler != null) {
            descriptionChannel.setMessageHandler(new ApiHandler(handler, 10));
        } else {
            descriptionChannel.setMessageHandler(null);
        }
    }

    /**
     * Adds to the set held in listeners, so a listener equal to one already added is kept only
     * once.
     */
    public void addListener(Listener listener) {
        ((HashSet) this.listeners).add(listener);
    }

    /**
     * Changes the open format of the existing Camera, so createCamera must already have stored
     * one.
     */
    public void setImageFormat(ImageFormatType imageFormatGroup) {
        Camera camera = (Camera) this.camera;
        if (camera == null) {
            throw new ApiError(null, "cameraNotFound", "Camera not found. Please call the 'create' method before calling 'initialize'.");
        }
        try {
            Integer format;
            // Maps the enum position to an Android ImageFormat constant: 0 gives YUV_420_888, 1
            // gives JPEG and 2 gives NV21. A null argument throws NullPointerException from
            // ordinal(), and the catch below does not handle it.
            int ordinal = imageFormatGroup.ordinal();
            if (ordinal == 0) {
                format = ImageFormat.YUV_420_888;
            } else if (ordinal == 1) {
                format = ImageFormat.JPEG;
            } else if (ordinal == 2) {
                format = ImageFormat.NV21;
            } else {
                throw new IllegalStateException("Unreachable code");
            }
            // Only this call can throw CameraAccessException here. It is rethrown as an ApiError
            // with code "CameraAccessException", which is a different code from the "CameraAccess"
            // used by reportFailure and reportError.
            camera.open(format);
        } catch (CameraAccessException e) {
            throw new ApiError(null, "CameraAccessException", e.getMessage());
        }
    }

    /**
     * Registers a texture with the renderer, builds the event plumbing and the Camera, stores the
     * Camera in the camera field and returns the texture id. A CameraAccessException raised during
     * this work is not caught and reaches the caller unwrapped.
     */
    public Long createCamera(String cameraName, CreateParams params) throws CameraAccessException {
        // 向 Flutter 渲染器請求紋理項目
        io.flutter.embedding.engine.renderer.i_2 flutterSurfaceTexture =
                ((io.flutter.embedding.engine.renderer.k_2) this.connectivityTimer).e();

        // The main-looper Handler goes into the Timer below, which carries this camera's events.
        Handler handler = new Handler(Looper.getMainLooper());

        // 以 Messenger 及紋理編號建立相機事件回調
        Messenger messenger = (Messenger) this.messengerProvider;
        TaskRunner deviceEvents = new TaskRunner(messenger, 25);

        // The event channel is keyed by the texture id as text, so a texture id of 7 gives the
        // CameraRef "7", and the same number is returned at the end.
        CameraRef eventChannel = new CameraRef(messenger, String.valueOf(flutterSurfaceTexture.a));
        Timer events = new Timer(handler, deviceEvents, eventChannel);

        // The CameraManager comes from the host context and resolves the given cameraName into its
        // own CameraRef.
        CameraManager cameraManager = (CameraManager) ((HostContext) this.contextProvider).getSystemService(Context.CAMERA_SERVICE);
        CameraRef cameraRef = new CameraRef(cameraName, cameraManager);

        // 將參數中的 int64 (Long) 轉換為 int (Integer)，若為 null 則傳遞 null
        Integer minFps = params.minFps != null ? params.minFps.intValue() : null;
        // These narrowings, like the one for minFps above, keep only the low 32 bits. For
        // example, a bitrate of 3000000000 becomes -1294967296 instead of failing. A null
        // parameter stays null.
        Integer maxFps = params.maxFps != null ? params.maxFps.intValue() : null;
        Integer videoBitrate = params.videoBitrate != null ? params.videoBitrate.intValue() : null;

        // 將解析度預設的序數轉換為從 1 起算的編號
        int targetPreset;
        // Preset positions 0 to 5 become numbers 1 to 6, so position 3 gives 4. A null
        // resolutionPreset throws NullPointerException here, before any Camera is built, which
        // leaves the camera field unchanged.
        int ordinal = params.resolutionPreset.ordinal();
        if (ordinal == 0) {
            targetPreset = 1;
        } else if (ordinal == 1) {
            targetPreset = 2;
        } else if (ordinal == 2) {
            targetPreset = 3;
        } else if (ordinal == 3) {
            targetPreset = 4;
        } else if (ordinal == 4) {
            targetPreset = 5;
        } else if (ordinal == 5) {
            targetPreset = 6;
        } else {
            throw new IllegalStateException("Unreachable code");
        }

        Counter idFactory = new Counter(18);

        // enableAudio passes through unchanged, while the fps and bitrate values may be null when
        // the params carried none.
        CameraConfig config = new CameraConfig(targetPreset, params.enableAudio, minFps, maxFps, videoBitrate);

        // Replaces any Camera already in the field; this method calls nothing on the previous one.
        this.camera = new Camera(
                (HostContext) this.contextProvider,
                flutterSurfaceTexture,
                idFactory,
                events,
                cameraRef,
                config
        );

        // The id returned matches the one used in the event channel name, so callers can match the
        // two.
        return flutterSurfaceTexture.a;
    }

    /**
     * Handles one connectivity state. Any pending attempt timer is cancelled first, a new
     * 15-second timer is armed only while the state is CONNECTING, and a state-change callback is
     * registered on every call. For example, a CONNECTING call leaves one new timer in the field,
     * and a later READY call cancels it and leaves the field null.
     */
    public void monitorConnectivity(ConnectionChannel channel) {
        ConnectivityState state = channel.delegate.getState();
        Logger.log(1, "GrpcCallProvider", "Current gRPC connectivity state: " + state);
        Timer timer = (Timer) this.connectivityTimer;
        if (timer != null) {
            Logger.log(1, "GrpcCallProvider", "Clearing the connectivityAttemptTimer");
            // Because the timer is cancelled and the field cleared before the state check,
            // repeated CONNECTING calls restart the 15-second window instead of stacking timers.
            timer.cancel();
            this.connectivityTimer = null;
        }
        if (state == ConnectivityState.CONNECTING) {
            Logger.log(1, "GrpcCallProvider", "Setting the connectivityAttemptTimer");
            // 15000L is the delay in milliseconds. The returned handle is stored so the next call
            // can cancel it, and this task is built with 1 while the state-change task below gets
            // 2.
            this.connectivityTimer = ((TaskQueue) this.cacheProvider).enqueueAfterDelay(TimerKind.CONNECTIVITY_ATTEMPT_TIMER, 15000L, new ConnectivityTask(this, channel, 1));
        }
        // Registered for the state just read, whether or not a timer was set.
        channel.notifyOnStateChange(state, new ConnectivityTask(this, channel, 2));
    }

    /**
     * Builds a new UploadTask on every call. Each dependency is pulled from its provider field in
     * a fixed order, and fresh WallClock and UptimeClock instances are created, so the fields must
     * hold provider objects here rather than the camera-side values other methods cast them to.
     */
    @Override
    public Object get() {
        // 此處各欄位作為依賴提供者使用
        Context context = (Context) ((InstanceHolder) this.contextProvider).instance;
        TransportBackends backends = (TransportBackends) ((InstanceProvider) this.messengerProvider).get();
        EventStorage eventStorage = (EventStorage) ((InstanceProvider) this.cacheProvider).get();
        // listeners is read through CachedProvider, unlike the other provider fields, which use
        // InstanceProvider or InstanceHolder.
        UploadScheduler scheduler = (UploadScheduler) ((CachedProvider) this.listeners).get();
        Executor executor = (Executor) ((InstanceProvider) this.connectivityTimer).get();
        StorageGuard guard = (StorageGuard) ((InstanceProvider) this.videoListener).get();
        WallClock wallClock = new WallClock();
        UptimeClock uptimeClock = new UptimeClock();
        MetricsStorage metricsStorage = (MetricsStorage) ((InstanceProvider) this.camera).get();

        return new UploadTask(context, backends, eventStorage, scheduler, executor, guard, wallClock, uptimeClock, metricsStorage);
    }

    /**
     * Starts recording into a new temp file in the Camera's cache directory. camera is not
     * null-checked, so createCamera must have run first, and a null streamRecording throws
     * NullPointerException when it is unboxed below.
     */
    public void startVideoRecording(Boolean streamRecording) {
        Camera camera = (Camera) this.camera;
        // When streaming, videoListener supplies the image listener; otherwise listener stays null
        // and startCapture later gets false as its second argument.
        ImageListener listener = streamRecording ? (ImageListener) this.videoListener : null;
        File tempPath = camera.context.getCacheDir();

        File resultFile;
        try {
            // createTempFile adds a generated number between "REC" and ".mp4". The file is stored
            // on the Camera before the recorder is prepared, so stopVideoRecording can later
            // return its path.
            resultFile = File.createTempFile("REC", ".mp4", tempPath);
            camera.videoFile = resultFile;
        } catch (IOException | SecurityException e) {
            throw new ApiError(null, "cannotCreateFile", e.getMessage());
        }

        try {
            // If prepareRecorder fails, the flag and file are cleared, so a later
            // stopVideoRecording returns an empty string.
            camera.prepareRecorder(resultFile.getAbsolutePath());
        } catch (IOException e) {
            camera.recordingVideo = false;
            camera.videoFile = null;
            throw new ApiError(null, "videoRecordingFailed", e.getMessage());
        }

        // Replaces the AUTO_FOCUS entry with one built with true, and refreshFeatures then applies
        // the changed set; stopVideoRecording puts back a false one.
        camera.features.entries.put("AUTO_FOCUS", new AutoFocusFeature(camera.properties, true));
        camera.refreshFeatures(camera.properties);

        if (listener != null) {
            // Streaming listeners get a CameraAction bound to this Camera as their handler.
            listener.setHandler(new CameraAction(camera, 1));
        }

        // The lens facing is taken from the camera characteristics at the start of each recording.
        camera.lensFacing = camera.properties.characteristics.get(CameraCharacteristics.LENS_FACING);
        // The flag becomes true before startCapture, and both the flag and the file are reset if
        // startCapture throws CameraAccessException.
        camera.recordingVideo = true;

        try {
            camera.startCapture(true, listener != null);
        } catch (CameraAccessException e) {
            camera.recordingVideo = false;
            camera.videoFile = null;
            throw new ApiError(null, "videoRecordingFailed", e.getMessage());
        }
    }

    /**
     * Returns the absolute path of the recorded file, or an empty string when no recording is
     * active, as after a failed start. The flag is cleared before the recorder stops, so a second
     * call straight afterwards also returns an empty string.
     */
    public String stopVideoRecording() {
        Camera camera = (Camera) this.camera;
        if (!camera.recordingVideo) {
            return "";
        }

        // Puts back an AUTO_FOCUS feature built with false and installs a new FPS_RANGE feature in
        // place of any earlier one.
        camera.features.entries.put("AUTO_FOCUS", new AutoFocusFeature(camera.properties, false));
        camera.features.entries.put("FPS_RANGE", new FpsRangeFeature(camera.properties));
        camera.recordingVideo = false;

        // The three stop steps share one try block. The first CameraAccessException or
        // IllegalStateException skips the remaining steps, for example the recorder stop when
        // abortCaptures fails, and execution then carries on.
        try {
            camera.prepareStop();
            camera.captureSession.abortCaptures();
            camera.mediaRecorder.stop();
        } catch (CameraAccessException | IllegalStateException e) {
            // 忽略中止異常
        }

        // reset() runs whatever happened in the stop steps, returning the MediaRecorder to its
        // initial state.
        camera.mediaRecorder.reset();

        try {
            // The preview restarts before the path is read. If startPreview throws, videoFile
            // stays set and the error is reported as videoRecordingFailed; the file reference is
            // dropped only on success.
            camera.startPreview(null);
            String path = camera.videoFile.getAbsolutePath();
            camera.videoFile = null;
            return path;
        } catch (CameraAccessException | IllegalStateException | InterruptedException e) {
            throw new ApiError(null, "videoRecordingFailed", e.getMessage());
        }
    }
}
