/*
 * Receives a decoded argument list from MessageChannel, calls the CameraApiHandler method chosen
 * by its index, and answers through the callback exactly once.
 */
package cameraapi;

import java.util.List;

import callbacks.ResultCallback;
import camera.CameraApiHandler;

/** Answers one channel with the CameraApiHandler method that setUp pairs with its index. */
public final class ApiHandler {
    private final CameraApiHandler api;
    private final int index;

    public ApiHandler(CameraApiHandler api, int index) {
        this.api = api;
        this.index = index;
    }

    /** The message is the list of the method's arguments. */
    public void onMessage(Object message, ResultCallback reply) {
        List<?> args = (List<?>) message;
        try {
            // Example: index 2 with ["0", params] calls createCamera("0", params) and replies with
            // its result; void methods reply success(null) so the caller still gets an answer.
            switch (index) {
                case 2 -> reply.success(api.createCamera((String) args.get(0), (CreateParams) args.get(1)));
                case 12 -> {
                    api.setImageFormat((ImageFormatType) args.get(0));
                    reply.success(null);
                }
                case 17 -> {
                    api.startVideoRecording((Boolean) args.get(0));
                    reply.success(null);
                }
                case 18 -> reply.success(api.stopVideoRecording());
                default -> reply.error(new ApiError(null, "unimplemented", "No method answers channel " + index));
            }
        } catch (ApiError e) {
            // An ApiError keeps its own code and message.
            reply.error(e);
        } catch (Exception e) {
            // Any other exception, such as a ClassCastException from a wrong argument, goes to
            // reportError; the test shows that CameraAccessException becomes code CameraAccess and
            // anything else becomes code error.
            CameraApiHandler.reportError(e, reply);
        }
    }
}
