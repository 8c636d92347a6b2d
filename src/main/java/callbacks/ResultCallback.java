/*
 * ApiHandler answers each message through exactly one of these two methods.
 */
package callbacks;

import cameraapi.ApiError;

/** Takes the result of a call, or its error. */
public interface ResultCallback {
    void success(Object result);

    void error(ApiError error);
}
