/*
 * Memoizes another InstanceProvider; the test uses it so that two handler get() calls share one
 * UploadScheduler.
 */
package lazy;

import providers.InstanceProvider;

/** Asks its source once, on the first get(), and returns that value from then on. */
public final class CachedProvider implements InstanceProvider {
    private InstanceProvider source;
    private Object value;

    public CachedProvider(InstanceProvider source) {
        this.source = source;
    }

    @Override
    public synchronized Object get() {
        // Clearing source marks the value as taken, null included, and lets the source go.
        if (source != null) {
            value = source.get();
            source = null;
        }
        return value;
    }
}
