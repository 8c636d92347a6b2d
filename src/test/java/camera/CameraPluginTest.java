/*
 * Drives the camera plugin end to end under Robolectric. Each call is encoded with the shared
 * codec and sent through the in-process messenger, and the main looper is idled so posted work and
 * replies finish before any assertion. Before each test, attach() sets up a back camera "0" and
 * the API handlers. It also routes decoded events from "camera/0" and from the frames channel into
 * received, so tests can check events in the order they arrived.
 */
package camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.ImageFormat;
import android.os.Looper;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaRecorder;

import cameraapi.ApiError;
import cameraapi.Camera;
import cameraapi.Codec;
import cameraapi.CreateParams;
import cameraapi.ImageFormatType;
import engine.EngineMessenger;
import messaging.ImageListener;
import messaging.Listener;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {DeviceShadows.Session.class, DeviceShadows.SurfaceImage.class})
public class CameraPluginTest {
    // Prefix of every API channel; appending a method name such as "create" gives that method's
    // channel.
    static final String API = "dev.flutter.pigeon.camera_android.CameraApi.";
    final EngineMessenger messenger = new EngineMessenger();
    final List<Object> received = new ArrayList<>();
    CameraApiHandler handler;

    @Before
    public void attach() {
        handler = Example.attach(messenger);
        // Installed after attach so that whatever the plugin sends on these channels is captured
        // instead of being answered with null.
        messenger.setMessageHandler("camera/0", (message, reply) -> received.add(Codec.INSTANCE.decode(message)));
        messenger.setMessageHandler(ImageListener.CHANNEL + "/frames", (message, reply) -> received.add(Codec.INSTANCE.decode(message)));
    }

    // The one-element array lets the reply lambda hand back its value. Idling the looper runs
    // replies the handler posted instead of giving at once, and the result is null if no reply
    // came.
    Object call(String channel, Object message) {
        Object[] answer = new Object[1];
        messenger.send(channel, Codec.INSTANCE.encode(message), reply -> answer[0] = Codec.INSTANCE.decode(reply));
        shadowOf(Looper.getMainLooper()).idle();
        return answer[0];
    }

    Object create(String cameraName) {
        CreateParams params = new CreateParams();
        params.resolutionPreset = CreateParams.ResolutionPreset.LOW;
        return call(API + "create", Arrays.asList(cameraName, params));
    }

    @Test
    public void attachRegistersTheChannelsAndDetachClearsThem() {
        // Drops the two test handlers and anything else outside the API, so the count covers only
        // API channels and detach must remove all of them.
        messenger.handlers.keySet().removeIf(name -> !name.startsWith(API));
        assertEquals(28, messenger.handlers.size());
        CameraPlugin.detach(messenger);
        assertTrue(messenger.handlers.isEmpty());
    }

    @Test
    public void aListenerAddedTwiceIsHeldOnce() {
        Listener listener = new Listener() { };
        handler.addListener(listener);
        handler.addListener(listener);
        // The listener set holds the same listener once, however many times it is added.
        assertEquals(Set.of(listener), handler.listeners);
    }

    @Test
    public void repliesAnswerTheCallsAndTheirErrors() {
        // Initialize before any create fails with cameraNotFound, and an unknown camera name such
        // as "9" fails with the generic "error" code.
        assertEquals("cameraNotFound", ((ApiError) call(API + "initialize", List.of(ImageFormatType.YUV420))).code);
        assertEquals("unimplemented", ((ApiError) call(API + "getAvailableCameras", List.of())).code);
        assertEquals("error", ((ApiError) create("9")).code);
        // Two creates of the same camera give different replies, so the second does not reuse the
        // first one's result.
        assertNotEquals(create("0"), create("0"));
    }

    @Test
    public void recordingGivesTheFileAndStreamsFrames() {
        create("0");
        call(API + "initialize", List.of(ImageFormatType.YUV420));
        // Initialize sends exactly one event, "initialized", with the size that the LOW preset
        // chosen in create gives here: [320, 240].
        assertEquals(List.of(Arrays.asList("initialized", List.of(320, 240))), received);

        // A recording that starts successfully replies null rather than a value.
        assertEquals(null, call(API + "startVideoRecording", List.of(false)));
        File video = new File((String) call(API + "stopVideoRecording", null));
        assertTrue(video.exists() && video.getName().endsWith(".mp4"));
        assertEquals(RuntimeEnvironment.getApplication().getCacheDir(), video.getParentFile());
        Camera camera = (Camera) handler.camera;
        // Stopping returns the recorder to its initial state, which a later start depends on.
        assertEquals(ShadowMediaRecorder.STATE_INITIAL, shadowOf(camera.mediaRecorder).getState());
        // A second stop, with nothing recording, replies with an empty path rather than an error.
        assertEquals("", call(API + "stopVideoRecording", null));

        // With true, and after "listen" on the image channel, frames go to CHANNEL + "/frames";
        // received.get(1) is the first one, after the initialized event.
        call(API + "startVideoRecording", List.of(true));
        call(ImageListener.CHANNEL, "listen");
        // Posting a blank canvas to the reader's surface makes Robolectric produce one image; the
        // idle then delivers it. The frame begins with width, height and format.
        camera.imageReader.getSurface().unlockCanvasAndPost(camera.imageReader.getSurface().lockCanvas(null));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of(320, 240, ImageFormat.YUV_420_888), ((List<?>) received.get(1)).subList(0, 3));
    }
}
