/*
 * Categories for files; FileUtils.getMediaType never yields APK.
 */
package com.synedor.sharethis;

public enum MediaType {
    VIDEO, PHOTO, AUDIO, APK, OTHER
}
