/*
 * A value holder of nine final fields, set once in the constructor. The test expects each
 * CameraApiHandler.get() to fill it from the handler's providers, to reuse the same scheduler
 * across calls, and to build new WallClock and UptimeClock objects every time.
 */
package scheduling;

import android.content.Context;

import java.util.concurrent.Executor;

import backends.TransportBackends;
import persistence.EventStorage;
import persistence.MetricsStorage;
import synchronization.StorageGuard;
import uptime.UptimeClock;
import wallclock.WallClock;

/** The values an upload needs, as CameraApiHandler.get() gathers them. */
public final class UploadTask {
    public final Context context;
    public final TransportBackends backends;
    public final EventStorage eventStorage;
    public final UploadScheduler scheduler;
    public final Executor executor;
    public final StorageGuard guard;
    public final WallClock wallClock;
    public final UptimeClock uptimeClock;
    public final MetricsStorage metricsStorage;

    /**
     * Arguments are stored as given, with no checks, so any field may be null.
     */
    public UploadTask(Context context, TransportBackends backends, EventStorage eventStorage, UploadScheduler scheduler,
            Executor executor, StorageGuard guard, WallClock wallClock, UptimeClock uptimeClock, MetricsStorage metricsStorage) {
        this.context = context;
        this.backends = backends;
        this.eventStorage = eventStorage;
        this.scheduler = scheduler;
        this.executor = executor;
        this.guard = guard;
        this.wallClock = wallClock;
        this.uptimeClock = uptimeClock;
        this.metricsStorage = metricsStorage;
    }
}
