/*
 * Robolectric tests of CameraApiHandler. They cover connectivity monitoring on an in-process gRPC
 * channel driven by the main looper, get() building UploadTask values from its providers, and the
 * error codes that reportFailure and reportError give. Each test builds a bare handler and sets
 * its fields directly.
 */
package camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.camera2.CameraAccessException;
import android.os.Handler;
import android.os.Looper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import async.TaskQueue;
import backends.TransportBackends;
import cameraapi.ApiError;
import cameraapi.CameraResult;
import inject.InstanceHolder;
import io.grpc.ConnectivityState;
import io.grpc.ManagedChannel;
import io.grpc.inprocess.InProcessChannelBuilder;
import io.grpc.inprocess.InProcessServerBuilder;
import lazy.CachedProvider;
import persistence.EventStorage;
import persistence.MetricsStorage;
import providers.InstanceProvider;
import remote.ConnectivityTask;
import rpc.ConnectionChannel;
import scheduling.UploadScheduler;
import scheduling.UploadTask;
import synchronization.StorageGuard;

@RunWith(RobolectricTestRunner.class)
public class CameraApiHandlerTest {
    @Test
    public void monitorsConnectivityOnAGrpcChannel() throws Exception {
        String name = InProcessServerBuilder.generateName();
        // directExecutor runs server and channel work on the calling thread, so states change
        // during the calls themselves.
        InProcessServerBuilder.forName(name).directExecutor().build().start();
        ManagedChannel grpc = InProcessChannelBuilder.forName(name).directExecutor().build();
        CameraApiHandler handler = new CameraApiHandler();
        // A TaskQueue on the main looper; Robolectric holds the tasks posted to it until the
        // looper is advanced.
        handler.cacheProvider = new TaskQueue(new Handler(Looper.getMainLooper()));
        ConnectionChannel channel = new ConnectionChannel(grpc);

        handler.monitorConnectivity(channel);
        // getState(false) reads the state without asking the channel to connect.
        assertEquals(ConnectivityState.READY, grpc.getState(false));
        // Once the channel is READY, no attempt timer is left pending.
        assertNull(handler.connectivityTimer);

        // Clearing the log leaves only the lines written from the reset onward.
        ShadowLog.clear();
        new ConnectivityTask(handler, channel, 1).run();
        // Fifteen seconds of looper time runs any task the handler posted with a delay of up to
        // that.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
        List<String> passes = new ArrayList<>();
        ShadowLog.getLogsForTag("GrpcCallProvider").forEach(item -> passes.add(item.msg));
        // The expected order: the reset, the state passing IDLE, CONNECTING and READY, and a timer
        // set while connecting and cleared on READY.
        assertEquals(List.of("connectivityAttemptTimer elapsed. Resetting the channel.",
                "Current gRPC connectivity state: IDLE",
                "Current gRPC connectivity state: CONNECTING", "Setting the connectivityAttemptTimer",
                "Current gRPC connectivity state: READY", "Clearing the connectivityAttemptTimer"), passes);
        assertNull(handler.connectivityTimer);
    }

    @Test
    public void getGathersAnUploadTaskFromTheProviders() {
        Context context = RuntimeEnvironment.getApplication();
        TransportBackends backends = new TransportBackends() { };
        EventStorage events = new EventStorage() { };
        // Runs each command on the calling thread.
        Executor executor = Runnable::run;
        StorageGuard guard = new StorageGuard() { };
        MetricsStorage metrics = new MetricsStorage() { };
        CameraApiHandler handler = new CameraApiHandler();
        handler.contextProvider = new InstanceHolder(context);
        handler.messengerProvider = (InstanceProvider) () -> backends;
        handler.cacheProvider = (InstanceProvider) () -> events;
        // The scheduler comes through a CachedProvider, so both get() calls must see the same one.
        handler.listeners = new CachedProvider(() -> new UploadScheduler() { });
        handler.connectivityTimer = (InstanceProvider) () -> executor;
        handler.videoListener = (InstanceProvider) () -> guard;
        handler.camera = (InstanceProvider) () -> metrics;

        UploadTask first = (UploadTask) handler.get();
        UploadTask second = (UploadTask) handler.get();
        // List.of keeps order, so each provider's object must land in its matching field.
        assertEquals(List.of(context, backends, events, executor, guard, metrics),
                List.of(first.context, first.backends, first.eventStorage, first.executor, first.guard, first.metricsStorage));
        assertSame(first.scheduler, second.scheduler);
        // Unlike the scheduler, the clocks differ between calls.
        assertNotSame(first.wallClock, second.wallClock);
        assertNotSame(first.uptimeClock, second.uptimeClock);
    }

    @Test
    public void failuresAreReportedWithTheirCodes() {
        List<ApiError> errors = new ArrayList<>();
        CameraResult result = new CameraResult() {
            @Override
            public void success(Object value) {
            }

            @Override
            public void error(ApiError error) {
                errors.add(error);
            }
        };
        Exception access = new CameraAccessException(CameraAccessException.CAMERA_IN_USE, "in use");
        // Each exception goes through both methods, so errors fill in order: the access exception
        // by failure, then by error, then the IllegalStateException by each.
        for (Exception exception : List.of(access, new IllegalStateException())) {
            CameraApiHandler.reportFailure(exception, result);
            CameraApiHandler.reportError(exception, result);
        }
        List<String> codes = new ArrayList<>();
        errors.forEach(error -> codes.add(error.code));
        // CameraAccessException maps to CameraAccess and anything else maps to error.
        assertEquals(List.of("CameraAccess", "CameraAccess", "error", "error"), codes);
        // errors.get(1) came from reportError on the access exception, which keeps its message.
        assertEquals(access.getMessage(), errors.get(1).getMessage());
        // errors.get(2) is reportFailure's answer to an IllegalStateException built without a
        // message.
        assertNull(errors.get(2).getMessage());
    }
}
