/*
 * A single-method interface whose get() returns an untyped Object.
 */
package binding;

/** Gives a value on request. */
public interface Provider {
    Object get();
}
