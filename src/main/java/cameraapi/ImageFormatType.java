/*
 * Serializable enum values that ApiHandler casts from setImageFormat's argument.
 */
package cameraapi;

/** The image formats of the image stream, in the order setImageFormat maps them. */
public enum ImageFormatType {
    YUV420, JPEG, NV21
}
