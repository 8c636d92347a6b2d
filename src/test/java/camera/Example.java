/*
 * Registers a back-facing camera "0" with Robolectric's CameraManager and attaches the plugin with
 * a host context and a texture registry. It then walks through create, initialize and a short
 * recording, printing each decoded reply and each camera event. CameraPluginTest reuses attach(),
 * so both start from the same device.
 */
package camera;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.os.Looper;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowCameraCharacteristics;

import cameraapi.Codec;
import cameraapi.CreateParams;
import cameraapi.ImageFormatType;
import engine.EngineMessenger;
import host.HostContext;
import io.flutter.embedding.engine.renderer.k_2;

/** The README's example: the host's part, a camera "0" and the stand-in engine, around the camera API; it prints each reply and event. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {DeviceShadows.Session.class, DeviceShadows.SurfaceImage.class})
public class Example {
    static CameraApiHandler attach(EngineMessenger messenger) {
        Application app = RuntimeEnvironment.getApplication();
        CameraCharacteristics characteristics = ShadowCameraCharacteristics.newCameraCharacteristics();
        shadowOf(characteristics).set(CameraCharacteristics.LENS_FACING, CameraCharacteristics.LENS_FACING_BACK);
        // The camera is registered under id "0", the name that create must be given; other names
        // fail.
        shadowOf(app.getSystemService(CameraManager.class)).addCamera("0", characteristics);
        // The returned handler is what the tests use to reach listeners and the open camera.
        return CameraPlugin.attach(new HostContext(app), messenger, new k_2());
    }

    @Test
    public void run() {
        EngineMessenger messenger = new EngineMessenger();
        attach(messenger);
        // Registered before create so that the initialized event is printed too.
        messenger.setMessageHandler("camera/0", (message, reply) -> System.out.println("event: " + Codec.INSTANCE.decode(message)));
        CreateParams params = new CreateParams();
        params.resolutionPreset = CreateParams.ResolutionPreset.HIGH;
        send(messenger, "create", Arrays.asList("0", params));
        send(messenger, "initialize", List.of(ImageFormatType.YUV420));
        send(messenger, "startVideoRecording", List.of(false));
        // The order matters: initialize before create fails with cameraNotFound, and stop needs a
        // running recording to return a file.
        send(messenger, "stopVideoRecording", null);
    }

    static void send(EngineMessenger messenger, String method, Object args) {
        messenger.send("dev.flutter.pigeon.camera_android.CameraApi." + method, Codec.INSTANCE.encode(args),
                reply -> System.out.println(method + " replied: " + Codec.INSTANCE.decode(reply)));
        // Idling after each send runs posted work, so each reply prints before the next call is
        // made.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
