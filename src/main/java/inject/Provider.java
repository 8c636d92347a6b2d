/*
 * A one-method interface whose get() returns an untyped Object.
 */
package inject;

/** Gives a value on request. */
public interface Provider {
    Object get();
}
