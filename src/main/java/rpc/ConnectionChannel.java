/*
 * Wraps a gRPC ManagedChannel so that the handler can read its state and be told of changes.
 */
package rpc;

import io.grpc.ConnectivityState;
import io.grpc.ManagedChannel;

/** A gRPC channel whose connectivity the camera API handler monitors. */
public final class ConnectionChannel {
    /**
     * delegate exposes the raw channel, which ConnectivityTask sends idle.
     */
    public final State delegate;

    public ConnectionChannel(ManagedChannel channel) {
        this.delegate = new State(channel);
    }

    /** Runs the callback once the channel leaves the given state. */
    public void notifyOnStateChange(ConnectivityState state, Runnable callback) {
        // gRPC calls back once, when the state differs from the one given, so a caller that wants
        // later changes must register again.
        delegate.channel.notifyWhenStateChanged(state, callback);
    }

    /** The channel's state. */
    public static final class State {
        public final ManagedChannel channel;

        State(ManagedChannel channel) {
            this.channel = channel;
        }

        /** Reading the state asks an idle channel to connect. */
        public ConnectivityState getState() {
            return channel.getState(true);
        }
    }
}
