package providers;

/** Gives a value on request. */
public interface InstanceProvider {
    Object get();
}
