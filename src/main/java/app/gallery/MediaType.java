/*
 * Kinds of media a gallery entry can be: video, audio or image.
 */
package app.gallery;

public enum MediaType {

    VIDEO, AUDIO, IMAGE;

}
