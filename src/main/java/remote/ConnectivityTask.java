/*
 * A Runnable whose kind decides its work: kind 1 logs and forces the gRPC channel idle, and any
 * other kind asks the handler to check the channel's connectivity again.
 */
package remote;

import camera.CameraApiHandler;
import logging.Logger;
import rpc.ConnectionChannel;

/** Kind 1: the connectivity attempt timer fired. Kind 2: the channel's state changed. */
public final class ConnectivityTask implements Runnable {
    private final CameraApiHandler handler;
    private final ConnectionChannel channel;
    private final int kind;

    public ConnectivityTask(CameraApiHandler handler, ConnectionChannel channel, int kind) {
        this.handler = handler;
        this.channel = channel;
        this.kind = kind;
    }

    @Override
    public void run() {
        // This tag and message are what the test expects first in its log check.
        if (kind == 1) {
            // Sending the channel idle changes its state, so the state listener checks it again.
            Logger.log(1, "GrpcCallProvider", "connectivityAttemptTimer elapsed. Resetting the channel.");
            channel.delegate.channel.enterIdle();
        } else {
            handler.monitorConnectivity(channel);
        }
    }
}
