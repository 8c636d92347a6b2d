/*
 * Unchecked, so handler methods can throw it; ApiHandler answers it as is, code included.
 */
package cameraapi;

/** An error answered to the host, with its code. */
public class ApiError extends RuntimeException {
    public final String code;

    public ApiError(Object details, String code, String message) {
        super(message);
        this.code = code;
    }
}
