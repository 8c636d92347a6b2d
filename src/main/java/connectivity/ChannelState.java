package connectivity;

/** A gRPC channel's connectivity state, under gRPC's names. */
public enum ChannelState {
    IDLE, CONNECTING, READY, TRANSIENT_FAILURE, SHUTDOWN
}
