/*
 * Returns the same object on every get(); the test hands the application context to the handler
 * this way.
 */
package inject;

import providers.InstanceProvider;

/** Provides the one instance it was given. */
public final class InstanceHolder implements InstanceProvider {
    public final Object instance;

    public InstanceHolder(Object instance) {
        this.instance = instance;
    }

    @Override
    public Object get() {
        return instance;
    }
}
