/*
 * Camera's constructor takes one as its ids argument.
 */
package counters;

/** The camera's id source; no job here draws an id from it, so it holds nothing. */
public final class Counter {
    public Counter(int start) {
    }
}
